package ch.beekeeper.sdk.ui.utils.fields;

/**
 * Thrown when a field has no value to show, so its row can be hidden.
 */
public class NoValueException extends RuntimeException {
}
