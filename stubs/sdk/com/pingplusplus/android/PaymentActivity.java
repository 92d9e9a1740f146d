// Stand-in for the Ping++ payment SDK (a billing service, not rebuilt): it never takes money.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers at once with pay_result "fail" (unpaid). Only a test's own call to answerForTest may
 * make it answer something else, such as "cancel" or "success".
 */
public class PaymentActivity extends Activity {

    private static String answer = "fail";

    public static void answerForTest(String payResult) {
        answer = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", answer);
        result.putExtra("error_msg", "fail".equals(answer) ? "no payment service here" : "");
        result.putExtra("extra_msg", "");
        setResult(RESULT_OK, result);
        finish();
    }
}
