// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; not served by any registry).
// Nothing is paid: pay() answers "user cancelled" (resultStatus 6001), unless a test set the next
// answer with setNextAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "resultStatus={6001};result={};memo={用户中途取消}";
    private static String nextAnswer = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Runs on the caller's worker thread, as the real one must. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored here; the real PayTask sends the order to
        // Alipay for payment.
        String answer = nextAnswer;
        nextAnswer = UNPAID;
        return answer;
    }

    /** For tests: the answer of the next pay() call only. */
    public static void setNextAnswer(String answer) {
        nextAnswer = answer;
    }
}
