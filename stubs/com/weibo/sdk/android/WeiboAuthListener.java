/* Stand-in for the old Sina Weibo Android SDK's WeiboAuthListener: the end of a sign-in. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener
{
	void onComplete(Bundle values);

	void onCancel();

	void onError(WeiboDialogError error);

	void onWeiboException(WeiboException exception);
}
