/*
 * Holds the text and uuid; the private final fields have no getters, so only reflection-based
 * serialization can read them.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

/**
 * Comment creation body; the uuid lets the server recognise a request it has already handled.
 */
public class CreateComment {

    private final String text;
    private final String uuid;

    public CreateComment(String text, String uuid) {
        this.text = text;
        this.uuid = uuid;
    }

}
