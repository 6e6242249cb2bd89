/* Stand-in for the old Sina Weibo Android SDK's StatusesAPI: posts a status with a picture. There is
 * no Weibo here: it reads the picture and answers with what would be posted. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StatusesAPI
{
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token)
	{
		this.token = token;
	}

	public void upload(String status, String picturePath, String lat, String lon, RequestListener listener)
	{
		byte[] picture;
		try {
			picture = Files.readAllBytes(Paths.get(picturePath));
		} catch (IOException e) {
			listener.onIOException(e);
			return;
		}
		if (!token.isSessionValid()) {
			listener.onError(new WeiboException("invalid access token"));
			return;
		}
		listener.onComplete("{\"text\":\"" + status + "\",\"geo\":[" + lat + "," + lon + "],\"pic_bytes\":" + picture.length + "}");
	}
}
