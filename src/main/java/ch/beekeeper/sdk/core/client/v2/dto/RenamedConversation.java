/*
 * An id and a name, as plain public fields for JSON mapping.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

public class RenamedConversation {

    public int id;
    public String name;

}
