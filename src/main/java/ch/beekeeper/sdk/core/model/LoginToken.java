package ch.beekeeper.sdk.core.model;

/**
 * Body of the logout response. The app only waits for the call to finish and reads nothing from
 * it.
 */
public class LoginToken {
}
