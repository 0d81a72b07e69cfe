// Stand-in for the com.lzy.okhttputils library (not served by any registry): the callbacks of a request,
// all run on the Android main thread except onBefore, which runs on the calling thread before sending.
package com.lzy.okhttputils.callback;

import android.support.annotation.Nullable;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

    public void onBefore(BaseRequest request) {
    }

    /** Any HTTP answer, whatever its status code. */
    public abstract void onResponse(boolean isFromCache, String body, Request request, @Nullable Response response);

    /** The request could not be sent or its answer not read. */
    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
    }

    public void onAfter(boolean isFromCache, @Nullable String body, Call call, @Nullable Response response, @Nullable Exception e) {
    }
}
