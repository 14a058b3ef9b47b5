// Stands in for the IMA SDK's AdErrorEvent: an ad error, with its listener.
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
