/*
 * Saves poll options into a Bundle as three parallel lists of ids, texts and vote counts, and
 * rebuilds options from them. It also compares two option lists. toBundle and fromBundle rely on
 * index i of each list describing the same option. equals compares ids and texts position by
 * position and ignores vote counts.
 */
package ch.beekeeper.sdk.ui.utils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.model.PollOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PollUtils {
    private final static String KEY_IDS = "ids";
    private final static String KEYS_TEXTS = "texts";
    private final static String KEYS_VOTES = "votes";

    @NonNull
    public static Bundle toBundle(@NonNull List<PollOption> options) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<Integer> voteCounts = new ArrayList<>();

        for (PollOption option : options) {
            ids.add(option.getId());
            texts.add(option.getText());
            voteCounts.add(option.getVoteCount());
        }

        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(KEY_IDS, ids);
        bundle.putStringArrayList(KEYS_TEXTS, texts);
        bundle.putIntegerArrayList(KEYS_VOTES, voteCounts);

        return bundle;
    }

    @NonNull
    public static List<PollOption> fromBundle(@NonNull Bundle bundle) {
        List<PollOption> options;

        ArrayList<Integer> ids = bundle.getIntegerArrayList(KEY_IDS);
        ArrayList<String> texts = bundle.getStringArrayList(KEYS_TEXTS);
        ArrayList<Integer> voteCounts = bundle.getIntegerArrayList(KEYS_VOTES);

        // If any of the three lists is missing, an empty immutable list is returned instead of a
        // partial result.
        if (ids != null && texts != null && voteCounts != null) {
            options = new ArrayList<>(ids.size());

            // The loop is driven by the size of ids, so the three lists must have equal length.
            for (int i = 0; i < ids.size(); i++) {
                options.add(new PollOption(ids.get(i), texts.get(i), voteCounts.get(i)));
            }
        } else {
            options = Collections.emptyList();
        }

        return options;
    }

    /**
     * Different sizes give false at once. Same sizes give true unless some pair at the same
     * position differs in text or id; two null texts count as equal. Reordered options give false,
     * changed vote counts alone still give true, and two empty lists give true.
     */
    public static boolean equals(List<PollOption> newOptions, List<PollOption> oldOptions) {
        boolean equals = false;

        if (newOptions.size() == oldOptions.size()) {
            equals = true;

            Iterator<PollOption> itNewOptions = newOptions.iterator();
            Iterator<PollOption> itOldOptions = oldOptions.iterator();

            while (itNewOptions.hasNext() && itOldOptions.hasNext()) {
                PollOption newOption = itNewOptions.next();
                PollOption oldOption = itOldOptions.next();

                if (!TextUtils.equals(newOption.getText(), oldOption.getText()) || newOption.getId() != oldOption.getId()) {
                    equals = false;
                    break;
                }
            }
        }

        return equals;
    }
}
