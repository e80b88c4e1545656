// Stand-in for the ad service's SDK, which no registry here serves: a request for one ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {}
}
