/*
 * Holds the client id and page URL that are serialized as the analytics request body.
 */
package ch.beekeeper.sdk.core.authentication;

public class AnalyticsDTO {

    private String clientId;
    private String url;

    public AnalyticsDTO(final String clientId, final String url) {
        this.clientId = clientId;
        this.url = url;
    }
}
