package com.mivorio.dev315366.app310068;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: the ad network's provider type, which is not rebuilt here. It only declares what
 * NoOpBannerAd and NoOpInterstitialAd implement.
 */
public abstract class AdProvider {
	public abstract boolean showBanner(Activity activity, ViewGroup viewGroup, SearchParams searchParams);

	public abstract boolean showInterstitial(Activity activity);

	protected abstract boolean isInitialized();

	protected abstract int getLayoutId();

	protected abstract int getAdViewId();

	protected abstract boolean attachAdView(Activity activity, View moreView);
}
