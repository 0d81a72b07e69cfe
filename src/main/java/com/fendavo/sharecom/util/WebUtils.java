/*
 * Rewrites img tags in HTML strings with regular expressions for display in a WebView. The edits
 * remove or add width, centre images, add an onclick handler and collect src URLs. It also bridges
 * a WebView: it registers a JavaScript interface named webObject, runs scripts that read from or
 * write to localStorage, and parses a colon-separated login result into UserPrefs.
 */
package com.fendavo.sharecom.util;

import android.content.Context;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.impl.WebDataInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebUtils {

	/**
	 * 处理html
	 *
	 * @param webString
	 * @return
	 */
	public static String parseHtml(final String webString) {

		// Removes width= from img tags, case-insensitively. The value runs to the next whitespace or >,
		// so <img width="100" src="a.png"> becomes <img src="a.png">.
		String html = webString.replaceAll("(?i)(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+",
				"$1");
		// Applies the same removal to height, so <img height=50 src="a.png"> becomes <img
		// src="a.png">.
		html = html.replaceAll("(?i)(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+", "$1");
		return html;
	}

	/**
	 * 获得所有图片地址
	 *
	 * @param webString
	 * @return
	 */
	public static List getAllImgUrl(final String webString) {
		// Captures a quoted src value; img tags with an unquoted src are skipped. URLs are
		// returned in document order.
		Pattern p = Pattern.compile("(?i)<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Matcher m = p.matcher(webString);
		List imgs = new ArrayList();
		while (m.find()) {
			HhxhLog.d("m.group(1)"+m.group(1));
			imgs.add(m.group(1));
		}
		return imgs;
	}

	/**
	 * 添加宽度
	 *
	 * @param webString
	 * @param width
	 * @return
	 */
	public static String addWidth(final String webString, final String width) {
		// Matches only src=" written with no spaces. The greedy \S+ backs off to the closing
		// quote, so <img src="a.png"> becomes <img src="a.png" width="100" > when width is 100.
		String html = webString.replaceAll("((?i)<img[^>]+src=\")(\\S+)\"",
				"$1$2\" width=\"" + width + "\" ");
		return html;
	}
	
	/**
	 * 居中显示
	 * 
	 * @param webString
	 * @return
	 */
	public static String addCenter(final String webString) {
		// Matches only an img that comes straight after <p>, a newline and a tab. That paragraph
		// gets align="center", and the closing quote gets two spaces after it.
		String html = webString.replaceAll("<p>\n"+"\t((?i)<img[^>]+src=\")([^\"]*)\"",
				"<p align=\"center\">\n"+"\t$1$2\"  ");
		return html;
	}

	/**
	 * 在图片上添加方法事件
	 */
	public static String addOnclickFunction(final String webString,
			final String function) {
		// Inserts the handler right after src, so <img src="a.png"> with function f() becomes <img
		// src="a.png" onclick="f()">.
		String html = webString.replaceAll("(<(?i)img[^>]+src=\")(\\S+)\"",
				"$1$2\" onclick=\"" + function + "\"");
		return html;
	}

	/**
	 * 设置web js交互
	 *
	 * @param webView
	 * @param context
	 */
	public static void setWebObject(final WebView webView, final Context context) {
		// The name webObject must match the window.webObject calls in the scripts of getUserInfo.
		webView.addJavascriptInterface(new WebDataInterface(context), "webObject");
	}

	/**
	 * 获取用户信息
	 *
	 * @param webView
	 */
	public static void getUserInfo(final WebView webView) {
		if (webView != null) {
			// Reads accessToken and userId from the page's localStorage and passes them to the
			// bridge's getToken and getUserId. This needs setWebObject to have run first.
			webView.loadUrl("javascript:(function(){ var localStorage = window.localStorage;" +
					" window.webObject.getToken(localStorage.getItem('accessToken'));" +
					" window.webObject.getUserId(localStorage.getItem('userId'))})()");
		}
	}

	public static void setData(final WebView webView) {
		if (webView != null) {
			final String script = "window.localStorage.setItem('isApp','isApp')";
			final String jsUrl = "javascript:(function(){var localStorage = window.localStorage;localStorage.setItem('isApp','isApp')})()";
			// evaluateJavascript exists from API 19; older versions run the script as a
			// javascript: URL and then reload the page.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script, new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						//此处为 js 返回的结果
						HhxhLog.i("value---------------------:" + value);
					}
				});
			} else {
				webView.loadUrl(jsUrl);
				webView.reload();
			}
		}
	}

	/**
	 * 解析登录返回数据
	 *
	 * @param result
	 * @return
	 */
	public static boolean resolveLogin(final String result) {
		boolean isSuccess = false;
		try {
			if (!StringUtil.isEmpty(result)) {
				HhxhLog.i("result received");
				// The expected form is loginSuccess:token:userId. loginSuccess:abc:42 splits into
				// 3 parts and stores both values. loginSuccess on its own returns true and stores
				// nothing. A value containing a colon gives more than 3 parts, so true is returned
				// with nothing stored.
				String[] info = result.split(":");
				if (info[0].equals("loginSuccess")) {
					isSuccess = true;
				}
				if (isSuccess && info.length == 3) {
					String token = info[1];
					String userID = info[2];
					if (!StringUtil.isEmpty(token)) {
						UserPrefs.setToken(token);
					}
					if (!StringUtil.isEmpty(userID)) {
						UserPrefs.setUserId(userID);
					}
				}
			}
		}
			catch(Exception e) {
		}
		return isSuccess;
	}
}
