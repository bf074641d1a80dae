/*
 * Implementations fix all arguments themselves; callers only call build and get a T back.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Creates a fragment with its arguments; each fragment's Builder implements it.
 */
public interface FragmentBuilder<T extends Fragment> {
    T build();
}
