/*
 * Keeps a set of Restartable items in step with one started flag. start and stop reach every item,
 * and an item owned while started is started at once so it joins the running state.
 */
package ch.beekeeper.sdk.core.util;

import java.util.HashSet;
import java.util.Set;

public class Restarter {

    private final Set<Restartable> items = new HashSet<>();

    private boolean started;

    public <T extends Restartable> T own(T restartable) {
        if (started) {
            restartable.start();
        }
        items.add(restartable);
        return restartable;
    }

    public void start() {
        for (Restartable item : items) {
            item.start();
        }
        started = true;
    }

    public void stop() {
        started = false;
        for (Restartable item : items) {
            item.stop();
        }
    }

    public void clear() {
        if (started) {
            stop();
        }
        items.clear();
    }

}
