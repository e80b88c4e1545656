// Stand-in for the ad service's SDK, which no registry here serves: a banner that reaches no ad
// server; loadAd hands its listener a received ad at once and shows a plain "Ad" box.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}

	public void destroy() {
		listener = null;
	}
}
