package com.lorroto.cart;

import java.util.Map;

/**
 * The answer of an Alipay payment, read from the map PayTask.payV2 returns.
 */
public class PayResult {
    private String resultStatus;

    /**
     * Keeps only resultStatus, which is null when the map has no such key.
     */
    public PayResult(Map<String, String> result) {
        resultStatus = result.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
