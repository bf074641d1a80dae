package ch.beekeeper.sdk.core.utils.gson;

import ch.beekeeper.sdk.core.utils.DateUtil;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * The Gson used for the server's JSON and for everything the app stores as JSON: field names as
 * the models declare them, dates in the server's ISO 8601 form (see DateUtil).
 */
public class GsonUtil {

    public static Gson createDefaultSerializer() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
                .setExclusionStrategies(new RealmExclusionStrategy())
                .create();
    }

    private static class DateAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(DateUtil.formatDate(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            String text = in.nextString();
            try {
                return DateUtil.parseDate(text);
            } catch (ParseException e) {
                throw new JsonParseException(e.getMessage(), e);
            }
        }
    }

    /**
     * Leaves out the fields the storage's own base classes carry, so a stored model reads and
     * writes only its own fields.
     */
    private static class RealmExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass().getName().startsWith("io.realm.");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
