// Stand-in for the com.lzy.okhttputils library (not served by any registry): a POST whose fields go
// form-urlencoded, as multipart/form-data when a file is added, or as a JSON body with postJson.
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.model.HttpParams;

import java.io.File;
import java.util.Map;

public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(Map<String, String> map) {
        params.urlParamsMap.putAll(map);
        return this;
    }

    public PostRequest params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        params.fileParamsMap.putAll(httpParams.fileParamsMap);
        return this;
    }

    public PostRequest params(String key, File file) {
        params.put(key, file, file.getName());
        return this;
    }

    public PostRequest postJson(String json) {
        this.json = json;
        return this;
    }
}
