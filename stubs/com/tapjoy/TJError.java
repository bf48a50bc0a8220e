// Stand-in for the Tapjoy SDK's request error, which the game brings.
package com.tapjoy;

/**
 * It carries no code or message here, unlike the SDK's error.
 */
public class TJError {
}
