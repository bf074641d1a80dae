/*
 * Realm model for a comment on a post, filled from JSON by Gson and stored under its integer id as
 * primary key. @SerializedName maps the snake_case JSON keys onto camelCase fields. The FIELD_
 * constants name the id, postId and created fields so query code can refer to them without literal
 * strings. It implements Updatable through its timestamp.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Comment extends RealmObject implements Updatable {

    /**
     * These must match the Java field names, not the JSON names: FIELD_POST_ID is "postId", while
     * the JSON key is "postid".
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_POST_ID = "postId";
    public static final String FIELD_CREATED = "created";

    /**
     * As primary key, id makes copyToRealmOrUpdate replace a stored comment that has the same id
     * instead of adding a second one.
     */
    @PrimaryKey
    private int id;
    /**
     * text, name, profile, avatar and source carry no annotation, so Gson reads JSON keys spelled
     * exactly like the fields.
     */
    private String text;
    private String name;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("display_name_extension")
    private String displayNameExtension;
    private String profile;
    private String avatar;
    /**
     * Read and written through the Updatable getTimestamp and setTimestamp overrides; it is filled
     * from a JSON key named timestamp.
     */
    private long timestamp;
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("posted_by_user")
    private boolean postedByUser;
    @SerializedName("liked_by_user")
    private boolean likedByUser;
    @SerializedName("reported_by_user")
    private boolean reportedByUser;
    private boolean reportable;
    /**
     * Unlike the other snake_case names, the JSON key here is the all-lowercase postid.
     */
    @SerializedName("postid")
    private int postId;
    /**
     * The constructor leaves created and edited null, as it does userId, languageInformation and
     * stateId.
     */
    private Date created;
    private Date edited;
    private String source;
    @SerializedName("mention_details")
    private RealmList<MentionDetail> mentionDetails;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("language_information")
    private LanguageInformation languageInformation;
    @SerializedName("state_id")
    private String stateId;

    /**
     * Defaults every String field except userId and stateId to "" and the mention list to an empty
     * unmanaged RealmList, so a freshly built comment returns no null from those getters. Gson may
     * still overwrite them with null when the JSON holds an explicit null.
     */
    public Comment() {
        text = "";
        name = "";
        displayName = "";
        displayNameExtension = "";
        profile = "";
        avatar = "";
        source = "";
        mentionDetails = new RealmList<>();
    }

    /*
     * Getter an Setter
     */

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNameExtension() {
        return displayNameExtension;
    }

    public void setDisplayNameExtension(String displayNameExtension) {
        this.displayNameExtension = displayNameExtension;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Required by Updatable, together with setTimestamp below.
     */
    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isPostedByUser() {
        return postedByUser;
    }

    public void setPostedByUser(boolean postedByUser) {
        this.postedByUser = postedByUser;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public boolean isReportedByUser() {
        return reportedByUser;
    }

    public void setReportedByUser(boolean reportedByUser) {
        this.reportedByUser = reportedByUser;
    }

    public boolean isReportable() {
        return reportable;
    }

    public void setReportable(boolean reportable) {
        this.reportable = reportable;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getEdited() {
        return edited;
    }

    public void setEdited(Date edited) {
        this.edited = edited;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public RealmList<MentionDetail> getMentionDetails() {
        // Returns the stored list itself rather than a copy, so changes made through it change
        // this comment.
        return mentionDetails;
    }

    public void setMentionDetails(RealmList<MentionDetail> mentionDetails) {
        // Replaces the list reference, so passing null leaves the field null and drops the empty
        // default.
        this.mentionDetails = mentionDetails;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public LanguageInformation getLanguageInformation() {
        return languageInformation;
    }

    public void setLanguageInformation(LanguageInformation languageInformation) {
        this.languageInformation = languageInformation;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}
