// Stand-in for the Google Mobile Ads SDK (its >= 20 API is not served by the registry); every load answers "no fill".
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {

    public static class Builder {

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
