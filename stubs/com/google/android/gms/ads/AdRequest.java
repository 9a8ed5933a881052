// Stand-in for the AdMob SDK: an ad request that carries nothing, since the stand-in never goes to the network.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
