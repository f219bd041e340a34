/*
 * AdProvider whose every override does nothing. Both show methods and attachAdView return false,
 * isInitialized reports false, and the layout and ad view ids are 0, so nothing is displayed and
 * callers see each attempt as unsuccessful.
 */
package com.mivorio.dev315366.app310068;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAd extends AdProvider {
    @Override
    public final boolean showBanner(Activity activity, ViewGroup viewGroup, SearchParams searchParams) {
        return false;
    }

    @Override
    protected final boolean isInitialized() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getAdViewId() {
        return 0;
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected final boolean attachAdView(Activity activity, View moreView) {
        return false;
    }
}
