/*
 * Holds a stream post as Gson reads it from JSON and Realm stores it. Each public getter and
 * setter delegates to a realmGet$ or realmSet$ accessor, which a managed Realm proxy overrides, so
 * the same calls work on a detached copy and on a stored row. transform derives uppercaseLabels
 * from labels and must run again after labels change; isNew, isPublished and containsFailedMedia
 * answer questions from id, status and media. getDate reports the creation date to HasDate code,
 * and the timestamp accessors serve Updatable.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.database.RealmString;
import ch.beekeeper.sdk.core.utils.MediumUtil;

import com.google.gson.annotations.SerializedName;

import io.realm.PostRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.Locale;

/**
 * Persisted stream post, filled from JSON through the SerializedName field names; id is the
 * primary key, so saving again with the same id replaces the stored post. Every field has a public
 * getter and setter because real-time updates merge the received fields into the stored post by
 * reflection.
 */
public class Post extends RealmObject implements Updatable, HasDate, Transformable, PostRealmProxyInterface {

    /**
     * Only status value compared in this class; every other value, null included, makes
     * isPublished false.
     */
    public static final String STATUS_PUBLISHED = "published";

    @PrimaryKey
    private int id;
    /**
     * JSON key is streamid, with no underscore, unlike the snake_case keys of the other fields.
     */
    @SerializedName("streamid")
    private int streamId;
    private String profile;
    private String avatar;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("display_name_extension")
    private String displayNameExtension;
    /**
     * A string, unlike the int post id.
     */
    @SerializedName("user_id")
    private String userId;
    private String name;
    private String source;
    private String title;
    private String text;
    /**
     * Returned by getDate as well as getCreated; edited is not used there.
     */
    private Date created;
    private Date edited;
    @SerializedName("like_count")
    private int likeCount;
    @SerializedName("comment_count")
    private int commentCount;
    /**
     * Read through hasVoted; there is no isVoted.
     */
    private boolean voted;
    /**
     * Post-level total from vote_count, separate from the per-option counts in options.
     */
    @SerializedName("vote_count")
    private int voteCount;
    /**
     * Checked by containsFailedMedia and wrapped one by one when a PostDraft is made from this
     * post.
     */
    private RealmList<Medium> media;
    /**
     * Source for transform; uppercaseLabels only changes when transform runs.
     */
    private RealmList<RealmString> labels;
    /**
     * PostDraft copies each option into a new PollOption rather than sharing it.
     */
    private RealmList<PollOption> options;
    private RealmList<Link> links;
    /**
     * From liked_by_user; setLikedByUser changes it without touching likeCount.
     */
    @SerializedName("liked_by_user")
    private boolean likedByUser;
    @SerializedName("subscribed_by_user")
    private boolean subscribedByUser;
    @SerializedName("posted_by_user")
    private boolean postedByUser;
    @SerializedName("reported_by_user")
    private boolean reportedByUser;
    /**
     * No SerializedName, so the JSON key is reportable itself.
     */
    private boolean reportable;
    /**
     * One nested object from language_information; null when the key is missing.
     */
    @SerializedName("language_information")
    private LanguageInformation languageInformation;
    /**
     * Compared with STATUS_PUBLISHED by isPublished; other values are kept as given.
     */
    private String status;
    /**
     * Keys locked and sticky map by field name, as no SerializedName is set.
     */
    private boolean locked;
    private boolean sticky;
    /**
     * Served to Updatable through getTimestamp and setTimestamp.
     */
    private long timestamp;
    /**
     * From mention_details; PostDraft adds these same objects to its own list.
     */
    @SerializedName("mention_details")
    private RealmList<MentionDetail> mentionDetails;
    /**
     * From state_id; PostTranslation has a field read from the same key.
     */
    @SerializedName("state_id")
    private String stateId;
    /**
     * The labels upper-cased and each padded with spaces (" NEWS HR "), written by transform so
     * that a label filter can match whole labels with a contains query.
     */
    private String uppercaseLabels;
    /**
     * Separate from media; containsFailedMedia checks only media.
     */
    private RealmList<FileAttachment> files;

    /**
     * Runs for Gson and Realm alike; title and text start empty and every list starts empty, so a
     * post built from JSON that lacks these keys still returns non-null values from their getters.
     */
    public Post() {
        // A managed proxy must get its object context before the realmSet$ calls below.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$title("");
        realmSet$text("");
        realmSet$media(new RealmList<Medium>());
        realmSet$labels(new RealmList<RealmString>());
        realmSet$options(new RealmList<PollOption>());
        realmSet$links(new RealmList<Link>());
        realmSet$mentionDetails(new RealmList<MentionDetail>());
        realmSet$files(new RealmList<FileAttachment>());
    }

    public int getId() {
        return realmGet$id();
    }

    /**
     * Changing it on a managed post is refused by Realm, as it is the primary key.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public int getStreamId() {
        return realmGet$streamId();
    }

    public void setStreamId(int streamId) {
        realmSet$streamId(streamId);
    }

    public String getProfile() {
        return realmGet$profile();
    }

    public void setProfile(String profile) {
        realmSet$profile(profile);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public String getDisplayNameExtension() {
        return realmGet$displayNameExtension();
    }

    public void setDisplayNameExtension(String displayNameExtension) {
        realmSet$displayNameExtension(displayNameExtension);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    public String getTitle() {
        return realmGet$title();
    }

    /**
     * Null is accepted here, even though the constructor starts title at an empty string.
     */
    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public Date getCreated() {
        return realmGet$created();
    }

    /**
     * Also changes what getDate returns.
     */
    public void setCreated(Date created) {
        realmSet$created(created);
    }

    public Date getEdited() {
        return realmGet$edited();
    }

    public void setEdited(Date edited) {
        realmSet$edited(edited);
    }

    public int getLikeCount() {
        return realmGet$likeCount();
    }

    public void setLikeCount(int likeCount) {
        realmSet$likeCount(likeCount);
    }

    public int getCommentCount() {
        return realmGet$commentCount();
    }

    public void setCommentCount(int commentCount) {
        realmSet$commentCount(commentCount);
    }

    public boolean hasVoted() {
        return realmGet$voted();
    }

    public void setVoted(boolean voted) {
        realmSet$voted(voted);
    }

    public int getVoteCount() {
        return realmGet$voteCount();
    }

    public void setVoteCount(int voteCount) {
        realmSet$voteCount(voteCount);
    }

    public RealmList<Medium> getMedia() {
        return realmGet$media();
    }

    /**
     * Replaces the whole list, so the empty list made in the constructor is dropped.
     */
    public void setMedia(RealmList<Medium> media) {
        realmSet$media(media);
    }

    public RealmList<RealmString> getLabels() {
        return realmGet$labels();
    }

    /**
     * labels must not be null when transform runs, which iterates them; after any change call
     * transform, or uppercaseLabels keeps the old labels.
     */
    public void setLabels(RealmList<RealmString> labels) {
        realmSet$labels(labels);
    }

    public RealmList<PollOption> getOptions() {
        return realmGet$options();
    }

    public void setOptions(RealmList<PollOption> options) {
        realmSet$options(options);
    }

    public RealmList<Link> getLinks() {
        return realmGet$links();
    }

    public void setLinks(RealmList<Link> links) {
        realmSet$links(links);
    }

    public boolean isLikedByUser() {
        return realmGet$likedByUser();
    }

    public void setLikedByUser(boolean likedByUser) {
        realmSet$likedByUser(likedByUser);
    }

    public boolean isSubscribedByUser() {
        return realmGet$subscribedByUser();
    }

    public void setSubscribedByUser(boolean subscribedByUser) {
        realmSet$subscribedByUser(subscribedByUser);
    }

    public boolean isPostedByUser() {
        return realmGet$postedByUser();
    }

    public void setPostedByUser(boolean postedByUser) {
        realmSet$postedByUser(postedByUser);
    }

    public boolean isReportedByUser() {
        return realmGet$reportedByUser();
    }

    public void setReportedByUser(boolean reportedByUser) {
        realmSet$reportedByUser(reportedByUser);
    }

    public boolean isReportable() {
        return realmGet$reportable();
    }

    public void setReportable(boolean reportable) {
        realmSet$reportable(reportable);
    }

    public LanguageInformation getLanguageInformation() {
        return realmGet$languageInformation();
    }

    public void setLanguageInformation(LanguageInformation languageInformation) {
        realmSet$languageInformation(languageInformation);
    }

    public String getStatus() {
        return realmGet$status();
    }

    /**
     * Decides isPublished: only STATUS_PUBLISHED gives true.
     */
    public void setStatus(String status) {
        realmSet$status(status);
    }

    public boolean isLocked() {
        return realmGet$locked();
    }

    public void setLocked(boolean locked) {
        realmSet$locked(locked);
    }

    public boolean isSticky() {
        return realmGet$sticky();
    }

    public void setSticky(boolean sticky) {
        realmSet$sticky(sticky);
    }

    @Override
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public RealmList<MentionDetail> getMentionDetails() {
        return realmGet$mentionDetails();
    }

    public void setMentionDetails(RealmList<MentionDetail> mentionDetails) {
        realmSet$mentionDetails(mentionDetails);
    }

    public String getStateId() {
        return realmGet$stateId();
    }

    public void setStateId(String stateId) {
        realmSet$stateId(stateId);
    }

    /**
     * Null on a fresh post until transform runs, as the constructor does not set it.
     */
    public String getUppercaseLabels() {
        return realmGet$uppercaseLabels();
    }

    /**
     * Overwritten by the next transform, which rebuilds the value from labels.
     */
    public void setUppercaseLabels(String uppercaseLabels) {
        realmSet$uppercaseLabels(uppercaseLabels);
    }

    public RealmList<FileAttachment> getFiles() {
        return realmGet$files();
    }

    public void setFiles(RealmList<FileAttachment> files) {
        realmSet$files(files);
    }

    /**
     * Same value as getCreated, so an edited post keeps its original date here.
     */
    @Override
    public Date getDate() {
        return realmGet$created();
    }

    /**
     * A post that has not been saved on the server yet has id 0.
     */
    public boolean isNew() {
        // Because id is an int, a post read from JSON with no id key also stays at 0 and counts as
        // new; setId with any non-zero value, negative included, makes it not new.
        return realmGet$id() == 0;
    }

    /**
     * Prepared and pending posts are still being processed and are shown apart from published ones.
     */
    public boolean isPublished() {
        // Constant first in equals, so a null status gives false rather than a
        // NullPointerException; "pending" gives false too.
        return STATUS_PUBLISHED.equals(realmGet$status());
    }

    public boolean containsFailedMedia() {
        // Decided by MediumUtil over media only; files are not passed.
        return MediumUtil.containsFailedMedia(getMedia());
    }

    @Override
    public void transform() {
        // Locale.US, as in the label filter, so the result does not depend on the device locale.
        StringBuilder uppercaseLabels = new StringBuilder(" ");
        // Labels "sales" and " q1 " give " SALES Q1 "; with no labels the result is a single
        // space, not an empty string.
        for (RealmString label : getLabels()) {
            // trim runs before the padding, so spaces around a label never double the separator.
            uppercaseLabels.append(label.getString().trim().toUpperCase(Locale.US)).append(' ');
        }
        // Goes through realmSet$, so on a managed post this needs a Realm write transaction like
        // any other setter.
        realmSet$uppercaseLabels(uppercaseLabels.toString());
    }

    /**
     * Accessors from here on are the only code in this class touching the fields; a managed proxy
     * overrides them to read and write the stored row, which is why the public getters and setters
     * above go through them.
     */
    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public int realmGet$commentCount() {
        return commentCount;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$displayNameExtension() {
        return displayNameExtension;
    }

    @Override
    public Date realmGet$edited() {
        return edited;
    }

    /**
     * Raw RealmList, as the proxy interface declares; the typed getters above hand it out under
     * their element type by unchecked conversion.
     */
    @Override
    public RealmList realmGet$files() {
        return files;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$labels() {
        return labels;
    }

    @Override
    public LanguageInformation realmGet$languageInformation() {
        return languageInformation;
    }

    @Override
    public int realmGet$likeCount() {
        return likeCount;
    }

    @Override
    public boolean realmGet$likedByUser() {
        return likedByUser;
    }

    @Override
    public RealmList realmGet$links() {
        return links;
    }

    @Override
    public boolean realmGet$locked() {
        return locked;
    }

    @Override
    public RealmList realmGet$media() {
        return media;
    }

    @Override
    public RealmList realmGet$mentionDetails() {
        return mentionDetails;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$options() {
        return options;
    }

    @Override
    public boolean realmGet$postedByUser() {
        return postedByUser;
    }

    @Override
    public String realmGet$profile() {
        return profile;
    }

    @Override
    public boolean realmGet$reportable() {
        return reportable;
    }

    @Override
    public boolean realmGet$reportedByUser() {
        return reportedByUser;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public String realmGet$stateId() {
        return stateId;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public boolean realmGet$sticky() {
        return sticky;
    }

    @Override
    public int realmGet$streamId() {
        return streamId;
    }

    @Override
    public boolean realmGet$subscribedByUser() {
        return subscribedByUser;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$uppercaseLabels() {
        return uppercaseLabels;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public int realmGet$voteCount() {
        return voteCount;
    }

    @Override
    public boolean realmGet$voted() {
        return voted;
    }

    /**
     * Setters write the field only; none calls transform or touches timestamp, so derived values
     * stay as they were.
     */
    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$commentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$displayNameExtension(String displayNameExtension) {
        this.displayNameExtension = displayNameExtension;
    }

    @Override
    public void realmSet$edited(Date edited) {
        this.edited = edited;
    }

    @Override
    public void realmSet$files(RealmList files) {
        this.files = files;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    /**
     * Does not refresh uppercaseLabels; transform does that.
     */
    @Override
    public void realmSet$labels(RealmList labels) {
        this.labels = labels;
    }

    @Override
    public void realmSet$languageInformation(LanguageInformation languageInformation) {
        this.languageInformation = languageInformation;
    }

    @Override
    public void realmSet$likeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public void realmSet$likedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    @Override
    public void realmSet$links(RealmList links) {
        this.links = links;
    }

    @Override
    public void realmSet$locked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void realmSet$media(RealmList media) {
        this.media = media;
    }

    @Override
    public void realmSet$mentionDetails(RealmList mentionDetails) {
        this.mentionDetails = mentionDetails;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$options(RealmList options) {
        this.options = options;
    }

    @Override
    public void realmSet$postedByUser(boolean postedByUser) {
        this.postedByUser = postedByUser;
    }

    @Override
    public void realmSet$profile(String profile) {
        this.profile = profile;
    }

    @Override
    public void realmSet$reportable(boolean reportable) {
        this.reportable = reportable;
    }

    @Override
    public void realmSet$reportedByUser(boolean reportedByUser) {
        this.reportedByUser = reportedByUser;
    }

    @Override
    public void realmSet$source(String source) {
        this.source = source;
    }

    @Override
    public void realmSet$stateId(String stateId) {
        this.stateId = stateId;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$sticky(boolean sticky) {
        this.sticky = sticky;
    }

    @Override
    public void realmSet$streamId(int streamId) {
        this.streamId = streamId;
    }

    @Override
    public void realmSet$subscribedByUser(boolean subscribedByUser) {
        this.subscribedByUser = subscribedByUser;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$uppercaseLabels(String uppercaseLabels) {
        this.uppercaseLabels = uppercaseLabels;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$voteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    @Override
    public void realmSet$voted(boolean voted) {
        this.voted = voted;
    }
}
