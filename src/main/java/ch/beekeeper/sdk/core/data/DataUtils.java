/*
 * This finds the earliest date among the items of a list data set, ignoring Realm objects that are
 * no longer valid.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.model.HasDate;

import io.realm.RealmObject;

import java.util.Date;

public class DataUtils {

    @NonNull
    public static Date getOldestCreationDate(ListData<? extends HasDate> data) {
        // The search starts at the current time, so an empty or fully invalid list returns now,
        // and items dated in the future are never chosen.
        Date date = new Date();

        for (int i = 0; i < data.getCount(); i++) {
            HasDate item = data.getItem(i);
            // Invalid Realm objects are skipped, since their fields must not be read after
            // deletion.
            if (item instanceof RealmObject && !((RealmObject) item).isValid()) continue;
            if (item.getDate().before(date)) {
                date = item.getDate();
            }
        }

        return date;
    }
}
