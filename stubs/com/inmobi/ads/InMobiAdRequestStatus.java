// Stand-in for the InMobi ad SDK's load status, which the game brings.
package com.inmobi.ads;

/**
 * Only three status codes exist here, fewer than the SDK's enum holds.
 */
public class InMobiAdRequestStatus {

    public enum StatusCode {
        REQUEST_INVALID,
        REQUEST_PENDING,
        EARLY_REFRESH_REQUEST
    }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
