/*
 * Stand-in for the Paytm payment SDK (com.paytm.pgsdk), which no registry here serves. An order:
 * the request parameters (ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...) the app sends to pay.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    public Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
