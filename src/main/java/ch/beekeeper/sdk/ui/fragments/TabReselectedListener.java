/*
 * A single callback with no arguments and no result.
 */
package ch.beekeeper.sdk.ui.fragments;

/**
 * Implemented by home tab fragments that react when their already active tab is tapped again.
 */
public interface TabReselectedListener {
    void onTabReselected();
}
