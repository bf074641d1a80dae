/*
 * Receives the clicked list item, or the item a clicked part belongs to.
 */
package ch.beekeeper.sdk.ui.adapters.clicklisteners;

/**
 * Called when an item of a list, or a part of it, is clicked.
 */
public interface OnItemClickListener<T> {
    void onItemClicked(T item);
}
