// Stand-in for the Tapjoy SDK's connect callbacks, which the game brings.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
