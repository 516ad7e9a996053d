// Stand-in for the AnyThink Toutiao (Pangle) adapter's TTATInitManager: only the members this SDK calls.
package com.anythink.network.toutiao;

import android.util.Log;

public final class TTATInitManager {

    private static final TTATInitManager INSTANCE = new TTATInitManager();

    private volatile boolean openDirectDownload = true;

    private TTATInitManager() {
    }

    public static TTATInitManager getInstance() {
        return INSTANCE;
    }

    public void setIsOpenDirectDownload(boolean open) {
        openDirectDownload = open;
        Log.i("TTATInitManagerStandIn", "setIsOpenDirectDownload(" + open + ")");
    }
}
