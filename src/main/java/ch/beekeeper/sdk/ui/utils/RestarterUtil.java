/*
 * Wraps a source and a listener into a Restartable whose start registers and whose stop
 * unregisters the listener, so a subscription can follow a lifecycle. Overloads cover list data,
 * single-item data, RecyclerView scrolling, EventSource observers and EditText text watchers. Each
 * wrapper captures one listener instance, so stop removes exactly what start added.
 */
package ch.beekeeper.sdk.ui.utils;

import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.widget.EditText;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;

public class RestarterUtil {

    public static Restartable attach(final ListData<?> data, final DataChangedListener listener) {
        return new Restartable() {

            @Override
            public void start() {
                data.addChangeListener(listener);
                // Notifying right after adding lets the listener see the current data at once, for
                // example after a stop/start cycle, instead of waiting for the next change.
                data.notifyChangeListeners();
            }

            @Override
            public void stop() {
                data.removeChangeListener(listener);
            }
        };
    }

    public static Restartable attach(final SingleItemData<?> data, final DataChangedListener listener) {
        return new Restartable() {

            @Override
            public void start() {
                data.addChangeListener(listener);
                data.notifyChangeListeners();
            }

            @Override
            public void stop() {
                data.removeChangeListener(listener);
            }
        };
    }

    /**
     * Unlike the data overloads, this overload and the ones after it fire nothing on start; the
     * listener only sees events that happen after registration.
     */
    public static Restartable attach(final RecyclerView list, final RecyclerView.OnScrollListener scrollListener) {
        return new Restartable() {
            @Override
            public void start() {
                list.addOnScrollListener(scrollListener);
            }

            @Override
            public void stop() {
                list.removeOnScrollListener(scrollListener);
            }
        };
    }

    public static <T> Restartable attach(final EventSource<T> source, final EventSource.Observer<T> observer) {
        return new Restartable() {
            @Override
            public void start() {
                source.add(observer);
            }

            @Override
            public void stop() {
                source.remove(observer);
            }
        };

    }

    public static Restartable attach(final EditText editText, final TextWatcher textWatcher) {
        return new Restartable() {
            @Override
            public void start() {
                editText.addTextChangedListener(textWatcher);
            }

            @Override
            public void stop() {
                editText.removeTextChangedListener(textWatcher);
            }
        };
    }
}
