package ch.beekeeper.sdk.core.model.addons;

/**
 * Marker type for the payload an AddonWrapper resolves from its addon_type; it declares no
 * members.
 */
public interface Addon {}
