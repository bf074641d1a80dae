/*
 * Gson fills error from the error key of a failed response body.
 */
package ch.beekeeper.sdk.core.client.v2.dto;

/**
 * The body of a failed API call, e.g. {"error": "Not found"}.
 */
public class ErrorResponse {

    public String error;

}
