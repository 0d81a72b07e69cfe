/*
 * Parses a raw payment result into status, result and memo by splitting it on ";" and matching
 * each segment's key prefix. Segments with other keys are ignored, and a missing key leaves its
 * field null.
 */
package com.fendavo.sharecom.alipay;

/**
 * 支付宝支付结果，原文形如 "resultStatus={9000};result={...};memo={...}"
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = value(part);
            } else if (part.startsWith("result=")) {
                result = value(part);
            } else if (part.startsWith("memo=")) {
                memo = value(part);
            }
        }
    }

    private static String value(String part) {
        // Takes the text between the first "={" and the last "}". For "memo={}" this is
        // substring(6, 6), which is an empty string.
        return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
