/*
 * Marker type shared by the action kinds that ActionWrapper can return.
 */
package ch.beekeeper.sdk.core.model.addons.actions;

public interface Action {}
