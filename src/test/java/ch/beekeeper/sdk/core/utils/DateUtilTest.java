/*
 * Checks how DateUtil writes and reads server date strings, and that the Gson from GsonUtil
 * applies the same format to Date fields. Dates are written in UTC with no zone and no fraction.
 * On reading, a Z, an offset, or a fraction all parse, and only milliseconds survive. Text that is
 * no date fails, with ParseException from DateUtil and JsonParseException through Gson.
 */
package ch.beekeeper.sdk.core.utils;

import static org.junit.Assert.assertEquals;

import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.ParseException;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    /**
     * The smallest holder Gson can map a "created" Date onto.
     */
    private static class Dated {
        Date created;
    }

    @Test
    public void datesAreWrittenInUtcAndReadWithOrWithoutFractionAndZone() throws ParseException {
        Date date = new Date(1488359100000L); // 2017-03-01 09:05:00 UTC

        assertEquals("2017-03-01T09:05:00", DateUtil.formatDate(date));
        assertEquals(date, DateUtil.parseDate("2017-03-01T09:05:00"));
        assertEquals(date, DateUtil.parseDate("2017-03-01T09:05:00Z"));
        // 10:05 at +01:00 is the same instant as 09:05 UTC, so the offset is applied, not dropped.
        assertEquals(date, DateUtil.parseDate("2017-03-01T10:05:00+01:00"));
        // Of the six-digit fraction .250123, only 250 ms survive, since Date holds milliseconds.
        assertEquals(new Date(date.getTime() + 250), DateUtil.parseDate("2017-03-01T09:05:00.250123"));
    }

    @Test(expected = ParseException.class)
    public void textThatIsNoDateIsRefused() throws ParseException {
        DateUtil.parseDate("yesterday");
    }

    @Test
    public void theClientsGsonReadsAndWritesDatesTheServersWay() {
        Gson gson = GsonUtil.createDefaultSerializer();

        Dated dated = gson.fromJson("{\"created\": \"2017-03-01T09:05:00Z\"}", Dated.class);

        assertEquals(1488359100000L, dated.created.getTime());
        // Written back without the Z it was read with.
        assertEquals("{\"created\":\"2017-03-01T09:05:00\"}", gson.toJson(dated));
        // A JSON null leaves the field null instead of failing.
        assertEquals(null, gson.fromJson("{\"created\": null}", Dated.class).created);
    }

    @Test(expected = JsonParseException.class)
    public void aMalformedDateInJsonFailsTheParse() {
        GsonUtil.createDefaultSerializer().fromJson("{\"created\": \"01.03.2017\"}", Dated.class);
    }
}
