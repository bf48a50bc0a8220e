// Stand-in for the Tapjoy SDK's placement, which the game brings: content gets ready on request
// while connected, and shown content is dismissed at once.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady = false;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {

        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /**
     * The callbacks run before this returns, while the SDK requests content from its servers and
     * calls back later.
     */
    public void requestContent() {

        if (Tapjoy.isConnected()) {
            contentReady = true;
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        } else {
            listener.onRequestFailure(this, new TJError());
        }
    }

    public void showContent() {

        if (contentReady) {
            contentReady = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        }
    }
}
