/* Stand-in for the old Sina Weibo Android SDK's WeiboDialogError: a sign-in dialog that failed. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception
{
	public WeiboDialogError(String message)
	{
		super(message);
	}
}
