/*
 * Exercises EventSource's observer list. add returns a Destroyable handle, remove and removeAll
 * detach observers, and bind delivers a current value before any later one. An observer may also
 * change the list while it is being notified. EventPipe is itself an observer that forwards
 * whatever its sources send to its own observers. Recorder keeps every item it receives, in order,
 * so each test compares whole sequences.
 */
package ch.beekeeper.sdk.core.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventSourceTest {

    private static class Recorder<T> implements EventSource.Observer<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public void on(T item) {
            items.add(item);
        }
    }

    @Test
    public void observersHearEventsUntilTheirHandleIsDestroyedOrTheyAreRemoved() {
        EventSource<String> source = new EventSource<>();
        Recorder<String> first = new Recorder<>();
        Recorder<String> second = new Recorder<>();
        Destroyable firstHandle = source.add(first);
        source.add(second);

        source.notifyObservers("a");
        // Destroying the handle from add detaches first, so "b" reaches only second.
        firstHandle.destroy();
        source.notifyObservers("b");
        // After second is removed no observer is left, so "c" is heard by nobody.
        source.remove(second);
        source.notifyObservers("c");

        assertEquals(java.util.Arrays.asList("a"), first.items);
        assertEquals(java.util.Arrays.asList("a", "b"), second.items);
    }

    @Test
    public void bindDeliversTheCurrentValueFirstAndAnObserverMayLeaveWhileBeingNotified() {
        final EventSource<Integer> source = new EventSource<>();
        Recorder<Integer> bound = new Recorder<>();
        // bind hands 1 to bound at once, before any notifyObservers call.
        source.bind(1, bound);
        final Recorder<Integer> late = new Recorder<>();
        // While 2 is being delivered, this observer removes itself and adds late. bound still
        // receives 2 and 3, so changing the list mid-delivery does not break the delivery in
        // progress.
        source.add(new EventSource.Observer<Integer>() {
            @Override
            public void on(Integer item) {
                source.remove(this);
                source.add(late);
            }
        });

        source.notifyObservers(2);
        source.notifyObservers(3);

        assertEquals(java.util.Arrays.asList(1, 2, 3), bound.items);
        // Added during the first notification, so it only hears the second.
        assertEquals(java.util.Arrays.asList(3), late.items);
    }

    @Test
    public void pipePassesOnWhatTheSourcesItObservesSendAndRemoveAllStopsIt() {
        EventSource<String> one = new EventSource<>();
        EventSource<String> two = new EventSource<>();
        EventPipe<String> pipe = new EventPipe<>();
        Recorder<String> recorder = new Recorder<>();
        pipe.add(recorder);
        one.add(pipe);
        two.add(pipe);

        one.notifyObservers("from one");
        two.notifyObservers("from two");
        // removeAll detaches the pipe from one only; two still holds it.
        one.removeAll();
        one.notifyObservers("dropped");

        assertEquals(java.util.Arrays.asList("from one", "from two"), recorder.items);
    }
}
