/*
 * Stand-in for AdMob (play-services-ads, pre-20 API), which no registry here serves. An ad request
 * carries nothing: there is no ad network to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
