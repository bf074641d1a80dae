/*
 * Has no setters and no constructor parameters, so both fields can only be filled by reflection; a
 * field absent from the data stays null.
 */
package ch.beekeeper.sdk.core.model;

/**
 * One form field of an upload token, sent along with the uploaded file.
 */
public class NameValuePair {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
