// Stand-in for the Google Mobile Ads banner view, which no registry here serves. No ad service is
// reached: a request that is sent stays pending, and the view shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private boolean loading;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		loading = true;
	}

	public boolean isLoading() {
		return loading;
	}

	public void destroy() {
		loading = false;
	}
}
