/*
 * Stand-in for the AdRequest of Google's ads SDK, which no registry here serves: a request that
 * holds nothing, for the stand-in AdView.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
