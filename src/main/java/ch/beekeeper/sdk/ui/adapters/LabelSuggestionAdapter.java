/*
 * Supplies autocomplete suggestions for the labels of one stream, fetched from the stream's label
 * suggestion endpoint and shown as plain dropdown rows. Suggestions the linked LabelAdapter
 * already holds are dropped, so only labels not yet added are offered.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.core.model.Suggestion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Response;

public class LabelSuggestionAdapter extends NetworkSuggestionAdapter<Suggestion> {

    private int streamId;
    private LabelAdapter labelAdapter;

    public LabelSuggestionAdapter(Context context, int streamId, LabelAdapter labelAdapter) {
        super(context);
        this.streamId = streamId;
        this.labelAdapter = labelAdapter;
    }

    @Override
    protected List<Suggestion> fetchSuggestions(String query) {
        List<Suggestion> suggestions;
        try {
            // Blocking call; it is made from Filter.performFiltering, which runs on a worker
            // thread.
            Response<List<Suggestion>> response = client.streams().getLabelSuggestions(streamId, query).execute();
            List<Suggestion> body = response.body();
            if (body == null) {
                return Collections.emptyList();
            }
            // Copies the body so entries can be removed while iterating; hasLabel ignores case, so
            // "news" is dropped when the adapter holds "News".
            suggestions = new ArrayList<>(body);
            Iterator<Suggestion> iterator = suggestions.iterator();
            while (iterator.hasNext()) {
                String label = iterator.next().getValue();
                if (labelAdapter.hasLabel(label)) {
                    iterator.remove();
                }
            }
        } catch (IOException e) {
            // A network failure yields an empty list instead of an error.
            suggestions = Collections.emptyList();
        }
        return suggestions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView;
        Suggestion suggestion = getItem(position);
        textView.setText(suggestion.getValue());
        return convertView;
    }

    @Override
    protected String getSuggestionString(Suggestion item) {
        // The trailing space becomes part of the text placed into the input when a suggestion is
        // picked.
        return item.getValue() + " ";
    }
}
