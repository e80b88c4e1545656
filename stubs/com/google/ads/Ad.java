// Stand-in for the ad service's SDK, which no registry here serves: an ad the banner has received.
package com.google.ads;

public interface Ad {
}
