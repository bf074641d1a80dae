/*
 * Stores one pair of a key string and a detail string as a Realm object with no primary key.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.RealmObject;

public class MentionDetail extends RealmObject {

	private String key;
	private String detail;

	/**
	 * Sets both fields to empty strings, so a fresh instance holds no nulls until a setter fills
	 * them.
	 */
	public MentionDetail() {
		// no-args constructor required by Realm
		key = "";
		detail = "";
	}

	public MentionDetail(final String key, final String detail) {
		this.key = key;
		this.detail = detail;
	}

	public String getKey() {
		return key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(final String detail) {
		this.detail = detail;
	}
}
