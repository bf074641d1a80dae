/*
 * Records an attached file by id, URL, name and size as a Realm object keyed by id. The
 * four-argument constructor injects the Realm context and then writes all four values through
 * realmSet$. The no-arg form leaves id and size at 0 and the strings null. The getters and setters
 * only forward to realmGet$/realmSet$ over the plain fields.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.FileAttachmentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class FileAttachment extends RealmObject implements FileAttachmentRealmProxyInterface {

    /**
     * Primary key. Every object built with the no-arg constructor starts with id 0, so the id has
     * to be set before two such objects can be told apart when stored.
     */
    @PrimaryKey
    private int id;
    private String url;
    private String name;
    /**
     * A long, so sizes beyond the int range fit; this class stores the number without giving it a
     * unit.
     */
    private long size;

    public FileAttachment() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public FileAttachment(int id, String url, String name, long size) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$url(url);
        realmSet$name(name);
        realmSet$size(size);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public long getSize() {
        return realmGet$size();
    }

    public void setSize(long size) {
        realmSet$size(size);
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

}
