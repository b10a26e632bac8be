// Stand-in for the PAXSTORE SDK (an app-store client, not served here). init succeeds for a
// non-empty app key and secret, else fails; the terminal info, this device's model and serial, is
// given only after a successful init.
package com.pax.market.android.app.sdk;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.pax.market.android.app.sdk.dto.TerminalInfo;

public class StoreSdk {
    private static final StoreSdk instance = new StoreSdk();
    private boolean initialized;

    public static StoreSdk getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String appSecret, BaseApiService.Callback callback) {
        initialized = appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
        if (initialized) {
            callback.initSuccess();
        } else {
            callback.initFailed(new RemoteException("appKey and appSecret are required"));
        }
    }

    public void getBaseTerminalInfo(Context context, BaseApiService.ICallBack callback) {
        if (initialized) {
            callback.onSuccess(new TerminalInfo(Build.MODEL, Build.SERIAL));
        } else {
            callback.onError(new IllegalStateException("StoreSdk is not initialized"));
        }
    }
}
