/* Stand-in for the old Sina Weibo Android SDK's Oauth2AccessToken: a token that lasts expiresIn
 * seconds from when it is made. */
package com.weibo.sdk.android;

public class Oauth2AccessToken
{
	private final String token;
	private final long expiresAt;

	public Oauth2AccessToken(String token, String expiresIn)
	{
		this.token = token;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid()
	{
		return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresAt;
	}
}
