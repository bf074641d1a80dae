/*
 * Thrown for an extension that cannot be shown; the list view skips it.
 */
package ch.beekeeper.sdk.ui.customviews.navigationextensions

internal class InvalidNavigationExtensionException : IllegalArgumentException()
