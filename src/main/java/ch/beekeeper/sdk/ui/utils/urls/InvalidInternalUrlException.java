package ch.beekeeper.sdk.ui.utils.urls;

/**
 * Thrown when a URI of the tenant is not one of the app's internal URLs, or its path does not
 * fit the URL type. Unchecked, since the URL constructors throw it while parsing.
 */
public class InvalidInternalUrlException extends RuntimeException {
}
