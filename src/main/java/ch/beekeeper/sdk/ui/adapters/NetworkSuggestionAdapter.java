/*
 * Base adapter for autocomplete lists whose entries come from a blocking fetch run inside an
 * Android Filter. Each filtering pass sets searching, fetches through the subclass's
 * fetchSuggestions, then swaps in the new list and clears the flag, with every flag change and
 * redraw posted to the main thread. Subclasses decide whether a constraint triggers a fetch, how
 * it becomes a query string and how a chosen item becomes text.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;

import java.util.List;

import javax.inject.Inject;

public abstract class NetworkSuggestionAdapter<T> extends BaseAdapter implements Filterable {
    @Inject
    protected BeekeeperClient client;
    /**
     * Bound to the main looper, so posted updates run on the UI thread even when filtering runs
     * elsewhere.
     */
    private final Handler handler;
    protected Context context;
    private List<T> suggestions;
    private Filter filter;
    private boolean searching = false;

    public NetworkSuggestionAdapter(Context context) {
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
        handler = new Handler(context.getMainLooper());
    }

    private void notifyChanged(final boolean newSearching) {
        // Posting keeps the searching flag and the redraw on the UI thread, since performFiltering
        // calls this from a worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                searching = newSearching;
                notifyDataSetChanged();
            }
        });
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return (suggestions == null) ? 0 : suggestions.size();
    }

    @Override
    public T getItem(int position) {
        // Callers must stay below getCount, which is 0 until a filtering pass has published a
        // list.
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    List<T> getSuggestions() {
        return suggestions;
    }

    boolean isSearching() {
        return searching;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                // Carries the fetched list from performFiltering to publishResults, which ignores
                // its results argument and reads this field.
                private List<T> newSuggestions;

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    notifyChanged(true);
                    FilterResults filterResults = new FilterResults();
                    // A null constraint, or one the subclass rejects, clears the suggestions
                    // without fetching.
                    if (constraint != null && enableFilter(constraint)) {
                        newSuggestions = fetchSuggestions(getQueryString(constraint));
                        filterResults.values = newSuggestions;
                        filterResults.count = newSuggestions.size();
                    } else {
                        newSuggestions = null;
                        filterResults.values = null;
                        filterResults.count = 0;
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    suggestions = newSuggestions;
                    notifyChanged(false);
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return getSuggestionString((T) resultValue);
                }
            };
        }
        return filter;
    }

    protected boolean enableFilter(CharSequence constraint) {
        return true;
    }

    protected String getQueryString(CharSequence constraint) {
        return constraint.toString();
    }

    protected abstract List<T> fetchSuggestions(String query);

    protected abstract String getSuggestionString(T item);
}
