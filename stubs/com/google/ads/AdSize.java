// Stand-in for the ad service's SDK, which no registry here serves: the banner sizes.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
