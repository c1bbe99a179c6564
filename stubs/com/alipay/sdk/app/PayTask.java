// Stand-in for the Alipay SDK's PayTask: no Alipay here, so every payment answers unpaid (resultStatus 6001, cancelled); only a test's own call may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static String nextResultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payV2 call answers, once. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultForTest = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultForTest != null ? nextResultForTest : CANCELLED;
            nextResultForTest = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", CANCELLED.equals(status) ? "Payment cancelled: Alipay is not available" : "");
        return result;
    }
}
