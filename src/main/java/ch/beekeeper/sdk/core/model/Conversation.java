/*
 * Holds one conversation as a Realm object that Gson can also fill from JSON, with three fields
 * taking snake_case keys through @SerializedName. Every public getter and setter passes through a
 * matching realmGet$ or realmSet$ method, which on a plain instance reads or writes the field
 * directly. The constructor first calls realm$injectObjectContext when the instance is a
 * RealmObjectProxy. It then gives every new object the one-on-one type and an empty addon list.
 * The is... helpers compare the stored strings and counts against the FOLDER_ and TYPE_ constants.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import com.google.gson.annotations.SerializedName;

import io.realm.ConversationRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Conversation extends RealmObject implements Updatable, HasDate, ConversationRealmProxyInterface {

    /**
     * Field-name strings for queries, each matching the Java field name rather than the JSON key,
     * so FIELD_CONVERSATION_TYPE is "conversationType" even though the JSON key is
     * conversation_type.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_MODIFIED = "modified";
    public static final String FIELD_PROFILE = "profile";
    public static final String FIELD_FOLDER = "folder";
    public static final String FIELD_CONVERSATION_TYPE = "conversationType";

    /**
     * Values of folder; only FOLDER_ARCHIVE is tested in this class, by isArchived.
     */
    public static final String FOLDER_INBOX = "inbox";
    public static final String FOLDER_ARCHIVE = "archive";

    /**
     * Values of conversationType; TYPE_ONE_ON_ONE is the default set in the constructor and has no
     * helper here, while isGroup, isCampaign and isSurvey each test one of the other three.
     */
    public static final String TYPE_ONE_ON_ONE = "one_on_one";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_CAMPAIGN = "campaign";
    public static final String TYPE_SURVEY = "survey";

    /**
     * Primary key, so the id identifies one stored conversation.
     */
    @PrimaryKey
    private int id;
    private String avatar;
    private String name;
    private String snippet;
    /**
     * Count read by isUnread, which treats only values above zero as unread, so zero and any
     * negative count both read as not unread.
     */
    private int unread;
    private Date modified;
    private String profile;
    private String folder;
    private boolean muted;

    /**
     * Read from the JSON key muted_until and kept beside the muted flag; nothing in this class
     * compares the two.
     */
    @SerializedName("muted_until")
    private Date mutedUntil;

    @SerializedName("is_admin")
    private boolean admin;

    /**
     * Served by the getTimestamp/setTimestamp overrides; getDate does not use it and returns
     * modified instead.
     */
    private long timestamp;

    /**
     * The constructor puts an empty list here, so getAddons returns a list rather than null on a
     * freshly built object until setAddons stores something else.
     */
    private RealmList<AddonWrapper> addons;

    @SerializedName("conversation_type")
    private String conversationType;

    /**
     * The context is injected before the two defaults are written through realmSet$, so a proxy
     * has it first. Because Gson uses this no-arg constructor, a JSON object lacking
     * conversation_type keeps TYPE_ONE_ON_ONE and one lacking addons keeps the empty list.
     */
    public Conversation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setConversationType(TYPE_ONE_ON_ONE);
        setAddons(new RealmList<AddonWrapper>());
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getSnippet() {
        return realmGet$snippet();
    }

    public void setSnippet(String snippet) {
        realmSet$snippet(snippet);
    }

    public int getUnread() {
        return realmGet$unread();
    }

    public void setUnread(int unread) {
        realmSet$unread(unread);
    }

    public Date getModified() {
        return realmGet$modified();
    }

    public void setModified(Date modified) {
        realmSet$modified(modified);
    }

    public String getProfile() {
        return realmGet$profile();
    }

    public void setProfile(String profile) {
        realmSet$profile(profile);
    }

    public String getFolder() {
        return realmGet$folder();
    }

    public void setFolder(String folder) {
        realmSet$folder(folder);
    }

    public boolean isMuted() {
        return realmGet$muted();
    }

    public void setMuted(boolean muted) {
        realmSet$muted(muted);
    }

    public Date getMutedUntil() {
        return realmGet$mutedUntil();
    }

    public void setMutedUntil(Date mutedUntil) {
        realmSet$mutedUntil(mutedUntil);
    }

    public boolean isAdmin() {
        return realmGet$admin();
    }

    public void setAdmin(boolean admin) {
        realmSet$admin(admin);
    }

    @Override
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Implements HasDate with the modified date, not with timestamp, so HasDate callers get null
     * when modified was never set.
     */
    @Override
    public Date getDate() {
        return realmGet$modified();
    }

    /**
     * The constant is the receiver, so a null folder gives false, as do FOLDER_INBOX and any other
     * string.
     */
    public boolean isArchived() {
        return FOLDER_ARCHIVE.equals(getFolder());
    }

    public RealmList<AddonWrapper> getAddons() {
        return realmGet$addons();
    }

    public void setAddons(RealmList<AddonWrapper> addons) {
        realmSet$addons(addons);
    }

    public String getConversationType() {
        return realmGet$conversationType();
    }

    public void setConversationType(String conversationType) {
        realmSet$conversationType(conversationType);
    }

    /**
     * Exact, case-sensitive match on the stored type; a null type gives false, and the same holds
     * for isCampaign and isSurvey below.
     */
    public boolean isGroup() {
        return TYPE_GROUP.equals(getConversationType());
    }

    public boolean isCampaign() {
        return TYPE_CAMPAIGN.equals(getConversationType());
    }

    public boolean isSurvey() {
        return TYPE_SURVEY.equals(getConversationType());
    }

    /**
     * For example, an unread count of 3 gives true and 0 gives false.
     */
    public boolean isUnread() {
        return getUnread() > 0;
    }

    /**
     * From here on the realmGet$/realmSet$ pairs only read or write the plain fields; since every
     * public accessor calls them, a RealmObjectProxy subclass overriding them changes all
     * accessors at once.
     */
    @Override
    public RealmList realmGet$addons() {
        return addons;
    }

    @Override
    public boolean realmGet$admin() {
        return admin;
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$conversationType() {
        return conversationType;
    }

    @Override
    public String realmGet$folder() {
        return folder;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public Date realmGet$modified() {
        return modified;
    }

    @Override
    public boolean realmGet$muted() {
        return muted;
    }

    @Override
    public Date realmGet$mutedUntil() {
        return mutedUntil;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$profile() {
        return profile;
    }

    @Override
    public String realmGet$snippet() {
        return snippet;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$unread() {
        return unread;
    }

    /**
     * Takes a raw RealmList; getAddons hands it back typed as RealmList<AddonWrapper> without any
     * check on the element type.
     */
    @Override
    public void realmSet$addons(RealmList addons) {
        this.addons = addons;
    }

    @Override
    public void realmSet$admin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$conversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    @Override
    public void realmSet$folder(String folder) {
        this.folder = folder;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$modified(Date modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$muted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void realmSet$mutedUntil(Date mutedUntil) {
        this.mutedUntil = mutedUntil;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$profile(String profile) {
        this.profile = profile;
    }

    @Override
    public void realmSet$snippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$unread(int unread) {
        this.unread = unread;
    }

}
