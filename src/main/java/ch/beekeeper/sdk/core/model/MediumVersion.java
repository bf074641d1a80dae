/*
 * Describes one rendition of a medium, made of a url, a version name, a media type and a pixel
 * size, as Realm stores it and Gson reads it, with media_type mapped to mediaType. Medium keeps
 * lists of these as versions and thumbnails and builds one on the fly in getThumbnailNullVersion.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class MediumVersion extends RealmObject {

	private String url;
	private String name;

	@SerializedName("media_type")
	private String mediaType = "image/jpeg";

	private int height;
	private int width;

	public MediumVersion() {
        // no-args constructor required by Realm
	}

	/**
	 * Takes height before width, the reverse of Medium's four-argument constructor.
	 */
	public MediumVersion(final String url, final String name, final int height, final int width) {
		this.url = url;
		this.name = name;
		this.height = height;
		this.width = width;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(final String namespace) {
		this.name = namespace;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(final String mediaType) {
		this.mediaType = mediaType;
	}
}
