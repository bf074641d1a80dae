/*
 * Describes one form field: a key, a label, a type from the TYPE_ constants, required and editable
 * flags, a visibility string, dropdown options and the current value. Both constructors fill every
 * string with "" and options with an empty list. A new Field therefore has no null string or list
 * until a setter stores one, and both booleans start false. Every public accessor passes through
 * realmGet$/realmSet$ methods over the plain fields.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.FieldRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class Field extends RealmObject implements FieldRealmProxyInterface {
    /**
     * Values for type. None of them is checked here: setType stores any string, and the default is
     * "" rather than one of these.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_TEXTAREA = "textarea";
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_DROPDOWN = "dropdown";
    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_PHONE = "phone";

    private String key;
    private String label;
    private String type;
    private boolean required;
    private String visibility;
    private boolean editable;
    /**
     * Choices for a TYPE_DROPDOWN field. Nothing here ties them to the type, so fields of other
     * types simply keep the empty list set by the constructors.
     */
    private RealmList<DropdownOption> options;
    /**
     * Stored as a string whatever the type, so a number or date field holds its value in text
     * form.
     */
    private String value;

    /**
     * The context is injected first; the defaults then go through realmSet$, leaving required and
     * editable at false.
     */
    public Field() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key("");
        realmSet$label("");
        realmSet$type("");
        realmSet$visibility("");
        realmSet$options(new RealmList<DropdownOption>());
        realmSet$value("");
    }

    /**
     * Writes the same defaults as the no-arg constructor and then replaces key, so passing null
     * leaves key null while the other strings stay "". For example, new Field("email") ends with
     * key "email", label "", type "" and an empty options list.
     */
    public Field(String key) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key("");
        realmSet$label("");
        realmSet$type("");
        realmSet$visibility("");
        realmSet$options(new RealmList<DropdownOption>());
        realmSet$value("");

        realmSet$key(key);
    }

    public String getKey() {
        return realmGet$key();
    }

    public void setKey(String key) {
        realmSet$key(key);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        realmSet$label(label);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public boolean isRequired() {
        return realmGet$required();
    }

    public void setRequired(boolean required) {
        realmSet$required(required);
    }

    public String getVisibility() {
        return realmGet$visibility();
    }

    public void setVisibility(String visibility) {
        realmSet$visibility(visibility);
    }

    public boolean isEditable() {
        return realmGet$editable();
    }

    public void setEditable(boolean editable) {
        realmSet$editable(editable);
    }

    public RealmList<DropdownOption> getOptions() {
        return realmGet$options();
    }

    public void setOptions(RealmList<DropdownOption> options) {
        realmSet$options(options);
    }

    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    @Override
    public boolean realmGet$editable() {
        return editable;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    /**
     * Returns the raw list; getOptions exposes it as RealmList<DropdownOption> without a check on
     * the element type.
     */
    @Override
    public RealmList realmGet$options() {
        return options;
    }

    @Override
    public boolean realmGet$required() {
        return required;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public String realmGet$visibility() {
        return visibility;
    }

    @Override
    public void realmSet$editable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$label(String label) {
        this.label = label;
    }

    @Override
    public void realmSet$options(RealmList options) {
        this.options = options;
    }

    @Override
    public void realmSet$required(boolean required) {
        this.required = required;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    @Override
    public void realmSet$visibility(String visibility) {
        this.visibility = visibility;
    }

}
