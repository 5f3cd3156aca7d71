// Stand-in for the Alipay SDK's PayTask: answers "6001" (user cancelled) unless a test set a paid answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile Map<String, String> answerForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer payV2 gives from now on; null goes back to "6001". */
    public static void setAnswerForTest(Map<String, String> answer) {
        answerForTest = answer;
    }

    /**
     * Never contacts Alipay: orderInfo and showPayLoading are ignored.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> answer = answerForTest;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
