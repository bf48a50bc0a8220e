// Stand-in for the Tapjoy SDK's action request, which the game brings.
package com.tapjoy;

/**
 * It has no methods here, while the SDK's action request has completed and cancelled.
 */
public interface TJActionRequest {
}
