/*
 * Methods marked @JavascriptInterface can be called from a WebView page's JavaScript. They store a
 * token and a user id passed in by the page into UserPrefs. Each value is stored only when it is
 * non-empty.
 */
package com.fendavo.sharecom.impl;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.util.HhxhLog;
import com.fendavo.sharecom.util.StringUtil;

public class WebDataInterface{
	public static final String WEB_DATA = "webObject";
	Context context;
	
	public WebDataInterface(Context context){
		this.context = context;
	}
	
	@JavascriptInterface
	public void getToken(String token){
		// A fixed marker is logged here in place of the token value.
		HhxhLog.i("token------------:***");
		// An empty token leaves the stored token unchanged, so a page cannot clear it this way.
		if(!StringUtil.isEmpty(token)){
			UserPrefs.setToken(token);
		}
	}
	@JavascriptInterface
	public void getUserId(String userId){
		HhxhLog.i("userId------------:"+userId);
		if(!StringUtil.isEmpty(userId)){
			UserPrefs.setUserId(userId);
		}
	}
}
