// Stand-in for Facebook Audience Network's NativeAd: no ad service is reached, so every load
// ends in a "No fill" error on the main thread, as a load without an ad does.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        // Unlike the SDK, no ad is requested; each load only posts a no-fill error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill for " + placementId));
            }
        });
    }
}
