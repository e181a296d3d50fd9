/*
 * A plain stand-in for a Google Play in-app billing purchase (see README and IabHelper). The
 * billing stand-in makes none, as it answers every purchase unpaid.
 */
package com.ralralix.Billing;

public class Purchase {
    private String sku;
    private long purchaseTime;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
