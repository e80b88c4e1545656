/*
 * A plain holder for one suggested app: its icon, its display name and the package opened in the
 * store.
 */
package com.ixlefen.GuessGeneral;

import android.graphics.Bitmap;

public class OtherApp {

	public Bitmap imageIcon;
	public String appName;
	public String launch_PackageName;

	public OtherApp(Bitmap imageIcon, String appName, String launch_PackageName) {
		this.imageIcon = imageIcon;
		this.appName = appName;
		this.launch_PackageName = launch_PackageName;
	}
}
