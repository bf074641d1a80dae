/*
 * Keeps the editable state of a post: title, text, labels, poll options, mentions and an ordered
 * list of MediumWrappers mixing server media with local uploads. A draft is either created empty
 * for a stream and post id or built from a Post, and all three constructors make fresh empty lists
 * first so the getters never return null on an unmanaged draft. The query methods walk
 * mediumWrappers in order to report ready media and upload problems, each returning false or empty
 * for a draft with no media.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.database.RealmString;

import io.realm.PostDraftRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Local draft of a post being written or edited, keyed by the post id (0 for a new post) and
 * looked up together with its stream id. Media are MediumWrappers, so a draft can hold files still
 * uploading next to media already on the server.
 */
public class PostDraft extends RealmObject implements PostDraftRealmProxyInterface {

    /**
     * Post id as primary key, without the stream id, so only one stored draft can have id 0 at a
     * time, whatever its stream.
     */
    @PrimaryKey
    private int id;
    private int streamId;
    private String title;
    private String text;
    private RealmList<RealmString> labels;
    private RealmList<PollOption> options;
    /**
     * Order is the order media appear in the draft; getMedia keeps it.
     */
    private RealmList<MediumWrapper> mediumWrappers;
    private RealmList<MentionDetail> mentionDetails;

    /**
     * For Realm; title and text stay null here, unlike in the other constructors.
     */
    public PostDraft() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        initLists();
    }

    /**
     * postId is 0 for a post not yet on the server, matching Post.isNew.
     */
    public PostDraft(int streamId, int postId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        initLists();
        realmSet$streamId(streamId);
        realmSet$id(postId);
        // A new draft starts with empty texts, as a new Post does; the editor shows them as they are.
        realmSet$title("");
        realmSet$text("");
    }

    public PostDraft(Post post) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Must run before the loops below, which add to these lists.
        initLists();
        realmSet$streamId(post.getStreamId());
        realmSet$id(post.getId());
        // Title and text are taken as they are, so a null title on the post stays null here.
        realmSet$title(post.getTitle());
        realmSet$text(post.getText());
        // Labels and options are copied, so editing the draft never changes the stored post.
        for (RealmString label : post.getLabels()) {
            getLabels().add(new RealmString(label.getString()));
        }
        for (PollOption option : post.getOptions()) {
            getOptions().add(new PollOption(option.getId(), option.getText(), option.getVoteCount()));
        }
        // Media keep the post's order.
        for (Medium medium : post.getMedia()) {
            getMediumWrappers().add(new MediumWrapper(medium));
        }
        // Adds the post's MentionDetail objects themselves, not new ones as done for labels and
        // options.
        getMentionDetails().addAll(post.getMentionDetails());
    }

    public int getId() {
        return realmGet$id();
    }

    public int getStreamId() {
        return realmGet$streamId();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    /**
     * Returns the field itself, so adding to it changes the draft.
     */
    public RealmList<RealmString> getLabels() {
        return realmGet$labels();
    }

    public void setLabels(RealmList<RealmString> labels) {
        realmSet$labels(labels);
    }

    public RealmList<PollOption> getOptions() {
        return realmGet$options();
    }

    /**
     * No setter; change the media by editing this list.
     */
    public RealmList<MediumWrapper> getMediumWrappers() {
        return realmGet$mediumWrappers();
    }

    public RealmList<MentionDetail> getMentionDetails() {
        return realmGet$mentionDetails();
    }

    /**
     * Replaces all four lists with new empty ones, so calling it on a filled draft would drop its
     * content; it is only called from the constructors.
     */
    private void initLists() {
        realmSet$labels(new RealmList<RealmString>());
        realmSet$options(new RealmList<PollOption>());
        realmSet$mediumWrappers(new RealmList<MediumWrapper>());
        realmSet$mentionDetails(new RealmList<MentionDetail>());
    }

    /**
     * The media already on the server, in draft order; files still uploading are left out.
     */
    public List<Medium> getMedia() {
        // A new list each call; changing it leaves the draft as it was. Example: wrappers [server
        // A, upload in progress, server B] give [A, B].
        List<Medium> media = new ArrayList<>();
        for (MediumWrapper mediumWrapper : getMediumWrappers()) {
            if (mediumWrapper.hasMedium()) {
                media.add(mediumWrapper.getMedium());
            }
        }
        return media;
    }

    /**
     * True while a file was refused for being bigger than the upload limit.
     */
    public boolean hasTooBigMedia() {
        for (MediumWrapper mediumWrapper : getMediumWrappers()) {
            // hasFileUpload is checked first so getFileUpload is only called on wrappers that have
            // one; the loop stops at the first match.
            if (mediumWrapper.hasFileUpload() && mediumWrapper.getFileUpload().isFileTooBig()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while a file failed to upload; such a file is not in getMedia.
     */
    public boolean hasFailedUploads() {
        for (MediumWrapper mediumWrapper : getMediumWrappers()) {
            // Same guard and early return as hasTooBigMedia.
            if (mediumWrapper.hasFileUpload() && mediumWrapper.getFileUpload().hasFailed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while a medium is still uploading, being preprocessed or waiting to be processed by the
     * server; failed and ready media do not count.
     */
    public boolean hasPendingOrUploadingMedia() {
        for (MediumWrapper mediumWrapper : getMediumWrappers()) {
            // Every other state falls to default and is skipped, so a new state counts as not
            // pending until it is added to these cases.
            switch (mediumWrapper.getState()) {
                case UPLOADING_IMAGE:
                case UPLOADING_VIDEO:
                case PREPROCESSING_VIDEO:
                case PENDING_VIDEO:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Only code touching the fields; a managed proxy overrides these, which is why the public
     * methods above go through them.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$labels() {
        return labels;
    }

    @Override
    public RealmList realmGet$mediumWrappers() {
        return mediumWrappers;
    }

    @Override
    public RealmList realmGet$mentionDetails() {
        return mentionDetails;
    }

    @Override
    public RealmList realmGet$options() {
        return options;
    }

    @Override
    public int realmGet$streamId() {
        return streamId;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$labels(RealmList labels) {
        this.labels = labels;
    }

    @Override
    public void realmSet$mediumWrappers(RealmList mediumWrappers) {
        this.mediumWrappers = mediumWrappers;
    }

    @Override
    public void realmSet$mentionDetails(RealmList mentionDetails) {
        this.mentionDetails = mentionDetails;
    }

    @Override
    public void realmSet$options(RealmList options) {
        this.options = options;
    }

    @Override
    public void realmSet$streamId(int streamId) {
        this.streamId = streamId;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
