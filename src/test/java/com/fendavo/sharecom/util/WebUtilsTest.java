/*
 * Checks three parts of WebUtils: its string helpers on img tags, its parsing of login strings
 * into UserPrefs, and the bridge through which a WebView page hands back the token and user id.
 * setWebObject registers a WebDataInterface under WEB_DATA. getUserInfo loads JavaScript that
 * calls it with values from localStorage, and the interface's setters then write UserPrefs.
 */
package com.fendavo.sharecom.util;

import android.webkit.WebView;

import com.fendavo.sharecom.data.UserPrefs;
import com.fendavo.sharecom.impl.WebDataInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {

    @Test
    public void htmlHelpersRewriteImgTags() {
        String html = "<p><img width=\"100\" src=\"a.png\" height=\"50\"></p><img src='b.jpg'>";
        // Width and height attributes are removed in any case and order, while other attributes
        // and quoting stay as they were. getAllImgUrl accepts both double and single quotes.
        assertEquals("<p><img src=\"a.png\"></p><img src='b.jpg'>", WebUtils.parseHtml(html));
        assertEquals("<IMG src=\"a.png\">", WebUtils.parseHtml("<IMG WIDTH=\"640\" HEIGHT=\"480\" src=\"a.png\">"));
        assertEquals(Arrays.asList("a.png", "b.jpg"), WebUtils.getAllImgUrl(html));
        assertEquals("<img src=\"a.png\" width=\"100%\" >", WebUtils.addWidth("<img src=\"a.png\">", "100%"));
        assertEquals("<img src=\"a.png\" onclick=\"show(this)\">",
                WebUtils.addOnclickFunction("<img src=\"a.png\">", "show(this)"));
        // addCenter adds align to the paragraph and a pair of trailing spaces to the img tag,
        // whether src is empty or not.
        assertEquals("<p align=\"center\">\n\t<img src=\"\"  >", WebUtils.addCenter("<p>\n\t<img src=\"\">"));
        assertEquals("<p align=\"center\">\n\t<img src=\"a.png\"  >", WebUtils.addCenter("<p>\n\t<img src=\"a.png\">"));
    }

    @Test
    public void resolveLoginStoresTokenAndUserId() {
        // The string splits on colons into exactly three parts: loginSuccess, the token and the
        // user id.
        assertTrue(WebUtils.resolveLogin("loginSuccess:tok:42"));
        assertEquals("tok", UserPrefs.getToken());
        assertEquals("42", UserPrefs.getUserId());
    }

    @Test
    public void malformedLoginStoresNothing() {
        // Four parts, two parts and a different first word are all rejected, so the prefs keep
        // their empty defaults.
        WebUtils.resolveLogin("loginSuccess:a:b:c");
        WebUtils.resolveLogin("loginSuccess:tok");
        assertFalse(WebUtils.resolveLogin("logout:tok:42"));
        assertEquals("", UserPrefs.getToken());
        assertEquals("", UserPrefs.getUserId());
    }

    @Test
    public void pageValuesReachUserPrefsAndEmptyKeepsStored() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebUtils.setWebObject(webView, RuntimeEnvironment.getApplication());
        WebUtils.getUserInfo(webView);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js.contains("window.webObject.getToken(localStorage.getItem('accessToken'))"));
        assertTrue(js.contains("window.webObject.getUserId(localStorage.getItem('userId'))"));

        WebDataInterface page = (WebDataInterface) shadowOf(webView).getJavascriptInterface(WebDataInterface.WEB_DATA);
        page.getToken("tk1001");
        page.getUserId("u1001");
        // Empty and null values are ignored, so the values stored just before remain.
        page.getToken("");
        page.getUserId(null);
        assertEquals("tk1001", UserPrefs.getToken());
        assertEquals("u1001", UserPrefs.getUserId());
    }
}
