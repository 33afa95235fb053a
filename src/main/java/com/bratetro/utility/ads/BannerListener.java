/*
 * Loads a banner ad once consent is known and reports each outcome to the shared ad loader. loadAd
 * asks ConsentHandler for the current status, then queues a "Banner" job on Admob.adsLoader; the
 * job builds a request and hands it to adView, or marks the entry completed at once. The load
 * callbacks also mark it completed, and a successful load sets loaded and calls
 * Admob.admob_show_impl.
 */
package com.bratetro.utility.ads;

import android.widget.RelativeLayout;

import com.bratetro.utility.ConsentHandler;
import com.bratetro.utility.ConsentHandlerCompletion;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.BaseAdView;

class BannerListener extends AdListener {
	boolean adRequested = false;
	int position = 0;
	int smartWidth = -1;
	int smartHeight = -1;
	BaseAdView adView;
	RelativeLayout bannerLayout;
	String adUnitId;
	/**
	 * Guarded by this object's lock; while true, buildAdRequest returns null, so later loadAd
	 * calls just complete their queue entry until a failed load clears it.
	 */
	boolean loaded = false;
	Boolean designedForFamily = false;
	boolean requestPending = false;
	
	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(LoadAdError error) {
		Admob.adsLoader.markCompleted("Banner");

		synchronized (this){
			loaded = false;
		}
	}

	@Override
	public void onAdLoaded() {
		Admob.adsLoader.markCompleted("Banner");
		
		synchronized (this){
			loaded = true;
			Admob.admob_show_impl();
		}
	}

	@Override
	public void onAdOpened() {
	}

	
	/**
	 * Returns null when the SDK flag is not 1, or when the banner is already loaded; the caller
	 * then completes the queue entry. The request is built from designedForFamily; the under-age
	 * and GDPR arguments are not read.
	 */
	private AdRequest buildAdRequest(final int state, final boolean tagForUnderAgeOfConsent, final boolean requestAgeGDPRConsent){
		synchronized (this) {
			requestPending = true;
			if (Admob.AdsMobileInitilized != 1) {
				return null;
			}

			if (adView != null && !adView.isLoading() && !loaded) {
				loaded = false;

				return Admob.getAdRequest(designedForFamily, state, Admob.BANNER_REQUEST);
			}
		}

		return null;
	}
	
	public void loadAd(){
		final BannerListener banner = this;
		ConsentHandler.shared.updateConsent(new ConsentHandlerCompletion(){
			@Override
			public void onGettingConsentStatus(final int state, final boolean tagForUnderAgeOfConsent, final boolean requestAgeGDPRConsent) {
				Admob.adsLoader.AddQueue("Banner", new Runnable(){
					@Override
					public void run() {
						try{
							AdRequest adRequest= banner.buildAdRequest(state, tagForUnderAgeOfConsent, requestAgeGDPRConsent);

							// On success the outcome arrives in onAdLoaded or onAdFailedToLoad,
							// which complete the queue entry; the other paths complete it here.
							if(adRequest != null) {
								adView.loadAd(adRequest);
							}else{
								Admob.adsLoader.markCompleted("Banner");
							}
						}catch(Throwable err){
							// A throw from building or loading still completes the "Banner" entry.
							Admob.adsLoader.markCompleted("Banner");
						}
					}
				});
			}
		}, "Banner");
	}
}
