// Stand-in for the Umeng social SDK's com.umeng.socialize.UMShareAPI (not served by any registry).
// No third-party app is asked: a sign-in answers "not signed in" (onError) on the main thread,
// unless a test set the next answer with setNextSignIn.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> nextSignIn;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Signs in on the platform and hands the user's profile to the listener. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> answer = nextSignIn;
        nextSignIn = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onError(platform, 0, new IllegalStateException("not signed in"));
                } else {
                    listener.onComplete(platform, 0, answer);
                }
            }
        });
    }

    /** The real SDK reads the platform app's answer here; the stand-in has already answered. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** For tests: the profile the next sign-in answers with. */
    public static void setNextSignIn(Map<String, String> profile) {
        nextSignIn = profile;
    }
}
