/*
 * Posts a text and image to Weibo through the Weibo Android SDK and reports the outcome to native
 * code through UploadFinish. share leads to shareToSina, which reuses a token saved in shared
 * preferences when its session is valid and otherwise runs SSO authorization, saves the returned
 * token, then uploads. Each failure callback in the authorization and upload paths calls
 * shareFailed, a successful upload calls shareSuccess, and both forward the result to the native
 * method.
 */
package org.obrinix.trib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

public class ToPublish {
	private static final String[] FBPERMISSIONS = new String[] {
		"publish_stream", "read_stream","offline_access",
		"user_photos"};
	private String sharedName = "JewelsHun";
	private String fbAppIdString = "YOUR_FACEBOOK_APP_ID";
	
	private String sinaAppId = "YOUR_SINA_APP_ID";
	private String sinaCallbackUrl = "http://callback.example/";
	
	
	Trib context;
	String shareString;
	String imgPath;
	private int sinaOrfacebook = 1;
	
	Weibo sinaWeibo;
	SsoHandler sinaSso;
	Oauth2AccessToken sinaAccessToken;
	/**
	 * Implemented in native code; the boolean tells it whether the post went through.
	 */
	private native static void UploadFinish(boolean result);

	
	ToPublish(Trib context,int type,String str,String imagepath){
		this.context = context;
		this.shareString = str;
		this.imgPath = imagepath;
		this.sinaOrfacebook = type;
		sinaWeibo = Weibo.getInstance(sinaAppId, sinaCallbackUrl);
		// The SSO handler is tied to the activity passed in, which hosts the authorization flow.
		sinaSso = new SsoHandler(context,sinaWeibo);
	}
	
	void share(){
			shareToSina();
	}
	
	void shareToSina(){
		System.out.println("share to sina");
		SharedPreferences settings = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);  
		String token = settings.getString("access_token_sina", null);  
		String expires = settings.getString("expires_in_sina", null);  
		
		// A token is built only when both values were saved; otherwise sinaAccessToken keeps
		// whatever it held, null on a new instance.
		if (token != null && expires != null) {
			sinaAccessToken = new Oauth2AccessToken(token, expires);  
		}
		
		if (sinaAccessToken != null && sinaAccessToken.isSessionValid()) {
			this.uploadImgSina(this.shareString, this.imgPath);
		} else {
			sinaSso.authorize(new WeiboAuthListener(){

				@Override
				public void onCancel() {
					System.out.println("sina on cancel");
					shareFailed();
				}

				@Override
				public void onComplete(Bundle values) {
					String token = values.getString("access_token");  
			        String expires = values.getString("expires_in");  
			        SharedPreferences settings = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);  
			        // Saved before the validity check so a later share can reuse the token without
			        // authorizing again.
			        settings.edit().putString("access_token_sina", token).putString("expires_in_sina", expires).commit();
			        sinaAccessToken = new Oauth2AccessToken(token, expires);
			        // An expired or unusable token from the dialog ends the share as a failure
			        // rather than retrying authorization.
			        if(sinaAccessToken.isSessionValid()){
			        	uploadImgSina(shareString,imgPath);
			        }else{
			        	shareFailed();
			        }
				}

				@Override
				public void onError(WeiboDialogError error) {
					System.out.println("onError" + error.getMessage());
					shareFailed();
				}

				@Override
				public void onWeiboException(WeiboException e) {
					System.out.println("WeiboException" + e.getMessage());
					shareFailed();
				}
				
			});
		}
	}
	
	private void uploadImgSina(String str,String filepath){
		System.out.println("begin upload sina");
		StatusesAPI api = new StatusesAPI(sinaAccessToken);
		// Runs asynchronously; exactly one of the three callbacks reports the result.
		api.upload(str, filepath, "0.000", "0.000", new RequestListener(){

			@Override
			public void onComplete(String response) {
				shareSuccess();
			}

			@Override
			public void onError(WeiboException e) {
				System.out.println("WeiboException" + e.getMessage());
				shareFailed();
			}

			@Override
			public void onIOException(IOException e) {
				System.out.println("IOException" + e.getMessage());
				shareFailed();
				
			}
			
		});
	}
	
	
	private void shareFailed(){
		System.out.println("share fail");
		UploadFinish(false);
	}
	
	private void shareSuccess(){
		System.out.println("share success");
		UploadFinish(true);
	}

	
}
