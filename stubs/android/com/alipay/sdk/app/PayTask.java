/*
 * Stand-in for Alipay's PayTask (a billing service: answers UNPAID). payV2 shows nothing and
 * answers at once with the map {"resultStatus": testResultStatus, "result": "", "memo": ...};
 * by default "6001", the user cancelled.
 *
 * Test hook, for tests only: PayTask.testResultStatus (default "6001"); a test may set e.g.
 * "9000" to have payV2 answer paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** For tests only: the resultStatus payV2 answers with. */
    public static String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and isShowPayLoading are ignored, while Alipay's payV2 parses orderInfo to start
     * that payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "\u7528\u6237\u53d6\u6d88" : ""); // "user cancelled"
        return result;
    }
}
