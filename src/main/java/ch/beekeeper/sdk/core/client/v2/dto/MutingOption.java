/*
 * Holds a single public, mutable count of hours.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

public class MutingOption {

    public long hours;

}
