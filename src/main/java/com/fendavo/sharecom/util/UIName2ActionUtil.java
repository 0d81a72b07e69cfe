/*
 * Maps UI names and type codes to action strings; every method gives null for null input and an
 * empty string otherwise.
 */
package com.fendavo.sharecom.util;

import android.content.Context;

public class UIName2ActionUtil {

    public static final String TABLEAU_MODEL = "SV.android.tableau";

    public static String getAction(String uiName, Context mContext) {
        String result = null;
        if (uiName != null) {
            result = "";
        }
        return result;
    }

    public static String getCircleAction(String type) {
        String result = null;
        if (type != null) {
            // Both branches assign "", so the type value makes no difference to the result.
            if (type.equals("1"))
                result = "";
            else
                result = "";
        }
        return result;
    }

    public static String getSettingAction(String type) {
        String result = null;
        if (type != null) {
            // Every branch yields "" for any non-null type.
            if (type.equals("2"))
                result = "";
            else if (type.equals("2"))
                result = "";
            else
                result = "";
        }
        return result;
    }
}
