/*
 * Returns true only when obj is non-null and key maps to a value other than JSON null.
 */
package com.fendavo.sharecom.util;

import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtils {

    /**
     * 对象存在且含有非空的该字段
     */
    public static boolean isExistObj(JSONObject obj, String key) {
        return obj != null && obj.has(key) && !obj.isNull(key);
    }
}
