/* Stand-in for the old Sina Weibo Android SDK's Weibo (no registry serves that SDK): the one entry to
 * Weibo. With no real sign-in here, the app's key and redirect URL are not used. */
package com.weibo.sdk.android;

public class Weibo
{
	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl)
	{
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}
}
