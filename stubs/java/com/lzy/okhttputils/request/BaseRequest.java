// Stand-in for the com.lzy.okhttputils library (not served by any registry): builds the okhttp3 request
// and hands its answer to a StringCallback on the main thread.
// With the system property sharecom.server set (e.g. http://127.0.0.1:18080), the request keeps its
// path and query and goes to that scheme, host and port.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseRequest {
    protected String url;
    protected HttpParams params = new HttpParams();
    protected String json;

    public BaseRequest(String url) {
        this.url = url;
    }

    protected HttpUrl targetUrl() {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("sharecom.server");
        if (server != null && server.length() > 0) {
            HttpUrl to = HttpUrl.get(server);
            httpUrl = httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        return httpUrl;
    }

    protected RequestBody body() {
        if (json != null) {
            return RequestBody.create(MediaType.get("application/json; charset=utf-8"), json);
        }
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, HttpParams.FileWrapper> e : params.fileParamsMap.entrySet()) {
            HttpParams.FileWrapper f = e.getValue();
            multipart.addFormDataPart(e.getKey(), f.fileName,
                    RequestBody.create(MediaType.get("application/octet-stream"), f.file));
        }
        return multipart.build();
    }

    public void execute(final StringCallback callback) {
        callback.onBefore(this);
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(targetUrl()).post(body()).build();
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // isFromCache is always false in this stub, whereas okhttputils can answer
                        // from its cache, depending on the cache mode.
                        callback.onError(false, call, null, e);
                        callback.onAfter(false, null, call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every status code reaches onResponse in this stub, whereas okhttputils
                        // sends a 404 or 5xx answer to onError instead.
                        callback.onResponse(false, body, call.request(), response);
                        callback.onAfter(false, body, call, response, null);
                    }
                });
            }
        });
    }
}
