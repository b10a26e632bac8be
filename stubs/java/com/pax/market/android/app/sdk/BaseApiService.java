// Stand-in for the PAXSTORE SDK (an app-store client, not served here): its callback types.
package com.pax.market.android.app.sdk;

import android.os.RemoteException;

public class BaseApiService {
    public interface Callback {
        void initSuccess();

        void initFailed(RemoteException e);
    }

    public interface ICallBack {
        void onSuccess(Object object);

        void onError(Exception exception);
    }
}
