/*
 * Describes one server medium, an image or a video, as Realm stores it and Gson parses it: its
 * status, server versions, video thumbnails, an optional local version and processing progress.
 * The status checks compare the status string with the three STATUS constants. The image and video
 * checks pass mediaType to FileUtils. The thumbnail helpers then use the video check to choose
 * between the thumbnails and versions lists and fall back to the main url and size.
 */
package ch.beekeeper.sdk.core.model;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.utils.FileUtils;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Collections;
import java.util.List;

public class Medium extends RealmObject {
	/**
	 * Holds the name of the primary key field below.
	 */
	public static final String FIELD_ID = "id";

	public static final String STATUS_READY = "ready";
	public static final String STATUS_ERROR = "error";
	public static final String STATUS_PENDING = "pending";

	public static final String USAGE_TYPE_IMAGE = "attachment_image";
	public static final String USAGE_TYPE_VIDEO = "attachment_video";

	/**
	 * Name given to the fallback version that getThumbnailNullVersion builds.
	 */
	private static final String VERSION_ORIGINAL = "original";

	@PrimaryKey
	private int id;

	/**
	 * Starts as an empty string instead of null, so a fresh instance gives getThumbnailUrl and
	 * getThumbnailNullVersion an empty url rather than null.
	 */
	private String url = "";

	@Nullable
	private RealmList<MediumVersion> versions;

	@Nullable
	private MediumVersion localVersion;

	/**
	 * Starts as image/jpeg, so isImage and isVideo see a JPEG type unless JSON or a setter
	 * supplies another one.
	 */
	@SerializedName("media_type")
	private String mediaType = "image/jpeg";

	// Params below are used for images only
	private int height;
	private int width;

	@Nullable
	private RealmList<MediumVersion> thumbnails;

	/**
	 * Starts empty, which equals none of the STATUS constants, so isReady, isError and isPending
	 * all return false until a status is set.
	 */
	private String status = "";

	@SerializedName("usage_type")
	private String usageType = USAGE_TYPE_IMAGE;

	private MediumProgress progress;

	public Medium() {
		// no-args constructor required by Realm
	}

	public Medium(final String url) {
		this.url = url;
	}

	/**
	 * Parameters come width before height here, while MediumVersion's constructor takes height
	 * before width.
	 */
	public Medium(final int id, final String url, final int width, final int height) {
		this.id = id;
		this.url = url;
		this.height = height;
		this.width = width;
	}

	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public RealmList<MediumVersion> getVersions() {
		return versions;
	}

	public void setVersions(final RealmList<MediumVersion> versions) {
		this.versions = versions;
	}

	@Nullable
	public MediumVersion getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(@Nullable final MediumVersion localVersion) {
		this.localVersion = localVersion;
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

	@Nullable
	public RealmList<MediumVersion> getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(@Nullable final RealmList<MediumVersion> thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public String getUsageType() {
		return usageType;
	}

	public void setUsageType(final String usageType) {
		this.usageType = usageType;
	}

	public MediumProgress getProgress() {
		return progress;
	}

	public void setProgress(final MediumProgress progress) {
		this.progress = progress;
	}

	/**
	 * Calls equals on the constant, so a null status returns false instead of throwing.
	 */
	public boolean isReady() {
		return STATUS_READY.equals(getStatus());
	}

	public boolean isError() {
		return STATUS_ERROR.equals(getStatus());
	}

	public boolean isPending() {
		return STATUS_PENDING.equals(getStatus());
	}

	public boolean isImage() {
		return FileUtils.isImage(getMediaType());
	}

	public boolean isVideo() {
		return FileUtils.isVideo(getMediaType());
	}

	/**
	 * A video with at least one thumbnail yields the first thumbnail's url. An image, or a video
	 * whose thumbnails are null or empty, yields the main url.
	 */
	public String getThumbnailUrl() {
		return isVideo() && getThumbnails() != null && !getThumbnails().isEmpty()
				? getThumbnails().get(0).getUrl()
				: getUrl();
	}

	/**
	 * Videos use the thumbnails list and all other media the versions list. A null list becomes
	 * Collections.emptyList(), so callers never get null, but that empty list does not accept
	 * additions.
	 */
	public List<MediumVersion> getImageVersions() {
		final List<MediumVersion> thumbnails = isVideo() ? getThumbnails() : getVersions();
		return thumbnails == null ? Collections.emptyList() : thumbnails;
	}

	/**
	 * For a video, builds an "original" placeholder with an empty url and a 0×0 size. Otherwise it
	 * wraps the main url with this medium's height and width, passed in MediumVersion's
	 * height-then-width order.
	 */
	public MediumVersion getThumbnailNullVersion() {
		return isVideo()
				? new MediumVersion("", VERSION_ORIGINAL, 0, 0)
				: new MediumVersion(getUrl(), VERSION_ORIGINAL, getHeight(), getWidth());
	}

}
