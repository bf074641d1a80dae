/*
 * Queues an outgoing message in Realm until the server accepts it. It carries the text, an
 * optional local file and its uploaded Medium, addons and a status code. The full constructor sets
 * the identity fields (id, conversation, sequence, creation time), and no public setter exists for
 * them. Later steps of the sending work change only text, file, medium, type and status through
 * setters. As in the other Realm models, every public method goes through a realmGet$ or realmSet$
 * accessor, so a managed proxy reads and writes the stored row.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.UnsavedMessageRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * A message written in the app and not yet accepted by the server, keyed by a UUID. The sending
 * service works through them by sequence. status: 0 waiting, 1 uploading its attachment, 2 sending,
 * -1 failed and retried on the next run, -2 failed for good (statusMessage says why).
 */
public class UnsavedMessage extends RealmObject implements UnsavedMessageRealmProxyInterface {

    /**
     * UUID string primary key, so each queued message has its own row and rewriting the same id
     * updates that row.
     */
    @PrimaryKey
    private String id;
    /**
     * Set only by the full constructor; no public setter exists.
     */
    private int conversationId;
    private String text;
    private String localFilePath;
    /**
     * Kept separate from localFilePath, so the local path is still there after setUploadedMedium
     * links the uploaded result.
     */
    private Medium uploadedMedium;
    private Date created;
    /**
     * Has a setter and no public getter; realmGet$status is the only reader in this class. A new
     * message keeps the default 0, which is waiting.
     */
    private int status;
    private String statusMessage;
    private String messageType;
    private RealmList<AddonWrapper> addons;
    /**
     * Processing order, fixed at construction with no setter; a lower sequence is worked on first.
     */
    private int sequence;

    /**
     * No-arg form used for Realm and reflection; id, conversation and sequence stay at their
     * defaults (null and 0) until set through the accessors.
     */
    public UnsavedMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Starts an empty addon list, so getAddons can be appended to without a null check.
        realmSet$addons(new RealmList<AddonWrapper>());
    }

    /**
     * Sets the fields that have no public setters. status stays 0, so a message made here starts
     * out waiting.
     */
    public UnsavedMessage(String id, int conversationId, int sequence, Date created) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$addons(new RealmList<AddonWrapper>());
        realmSet$id(id);
        realmSet$conversationId(conversationId);
        realmSet$sequence(sequence);
        realmSet$created(created);
    }

    public String getId() {
        return realmGet$id();
    }

    public int getConversationId() {
        return realmGet$conversationId();
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public String getLocalFilePath() {
        return realmGet$localFilePath();
    }

    public void setLocalFilePath(String localFilePath) {
        realmSet$localFilePath(localFilePath);
    }

    public Medium getUploadedMedium() {
        return realmGet$uploadedMedium();
    }

    public void setUploadedMedium(Medium uploadedMedium) {
        realmSet$uploadedMedium(uploadedMedium);
    }

    public Date getCreated() {
        return realmGet$created();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public void setStatusMessage(String statusMessage) {
        realmSet$statusMessage(statusMessage);
    }

    public String getMessageType() {
        return realmGet$messageType();
    }

    public void setMessageType(String messageType) {
        realmSet$messageType(messageType);
    }

    public RealmList<AddonWrapper> getAddons() {
        return realmGet$addons();
    }

    public int getSequence() {
        return realmGet$sequence();
    }

    /**
     * Calls equals on the constant, so a null messageType gives false instead of throwing.
     */
    public boolean isEvent() {
        return Message.TYPE_EVENT.equals(realmGet$messageType());
    }

    /**
     * Plain field accessors for unmanaged instances; a managed proxy overrides them all.
     */
    @Override
    public RealmList realmGet$addons() {
        return addons;
    }

    @Override
    public int realmGet$conversationId() {
        return conversationId;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$localFilePath() {
        return localFilePath;
    }

    @Override
    public String realmGet$messageType() {
        return messageType;
    }

    @Override
    public int realmGet$sequence() {
        return sequence;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$statusMessage() {
        return statusMessage;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public Medium realmGet$uploadedMedium() {
        return uploadedMedium;
    }

    @Override
    public void realmSet$addons(RealmList addons) {
        this.addons = addons;
    }

    @Override
    public void realmSet$conversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$localFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Override
    public void realmSet$messageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public void realmSet$sequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$statusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$uploadedMedium(Medium uploadedMedium) {
        this.uploadedMedium = uploadedMedium;
    }
}
