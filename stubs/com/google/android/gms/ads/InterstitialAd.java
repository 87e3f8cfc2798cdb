// A stand-in for Google Mobile Ads, which no registry here serves: only what the app calls. There is
// no ad network: loadAd marks the ad loaded, and show only logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	private String adUnitId = null;
	private boolean loaded = false;
	
	public InterstitialAd(Context context)
	{}
	
	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}
	
	public void loadAd(AdRequest request)
	{
		// Loaded at once here, whereas Google Mobile Ads loads asynchronously and isLoaded turns
		// true only later.
		loaded = true;
		Log.i("InterstitialAd", "loaded " + adUnitId);
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
	public void show()
	{
		Log.i("InterstitialAd", "shown " + adUnitId);
	}
}
