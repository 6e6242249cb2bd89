/* Stand-in for the old Sina Weibo Android SDK's SsoHandler: sign-in, with no real login here. It
 * completes at once with a new access token that lasts a day. */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler
{
	public SsoHandler(Activity activity, Weibo weibo)
	{
	}

	public void authorize(WeiboAuthListener listener)
	{
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
