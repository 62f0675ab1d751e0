// Stand-in for AdMob's ad request (ad services are not rebuilt here): nothing is ever requested.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
