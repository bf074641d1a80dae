/*
 * Records when processing of a medium started and when it is expected to end, and turns the
 * elapsed share of that span into a whole percentage for display.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.RealmObject;

import java.util.Date;

public class MediumProgress extends RealmObject {

    private static final int MAX_PERCENTAGE = 98;

    private Date started;
    private Date eta;

    public MediumProgress() {
    }

    public Date getStarted() {
        return started;
    }

    public void setStarted(final Date started) {
        this.started = started;
    }

    public Date getEta() {
        return eta;
    }

    public void setEta(final Date eta) {
        this.eta = eta;
    }

    /**
     * Example: started at 0 s, eta at 100 s, now 40 s gives 100 × 40000 / 100000 = 40. At 150 s
     * the 150 is capped to 98, and before the start the negative result is raised to 0. Both dates
     * must be set and must differ, or long division by zero throws ArithmeticException.
     */
    public int calculateProgressPercentage() {
        final Date now = new Date();

        final long etaInMillis = eta.getTime() - started.getTime();
        final long percentage = 100 * (now.getTime() - started.getTime()) / etaInMillis;
        final int maxPercentage = Math.min((int) percentage, MAX_PERCENTAGE);

        return Math.max(maxPercentage, 0);
    }

}
