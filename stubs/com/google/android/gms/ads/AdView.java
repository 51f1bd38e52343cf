// Stand-in for Google Mobile Ads' banner AdView: inflates from XML as an empty view and never
// reaches an ad service, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad service here: no ad arrives, so the banner keeps no content.
    }
}
