package com.greedygame.android.core.network;

import java.util.Locale;

/**
 * The ad server's addresses and the names the SDK sends it.
 */
public class RequestConstants {

    /**
     * VolleyMan replaces this host with the "sdk.api.host" system property when that is set.
     */
    public static final String API_HOST = "https://api.sdk-vendor.example";
    public static final String INIT_URL = API_HOST + "/v1.6/init";
    private static final String SIGNALS_URL = API_HOST + "/v1.6/signals/";

    public static String getSignalsUrl(SignalPath path) {
        return SIGNALS_URL + path;
    }

    /**
     * toString gives the wire name, e.g. "campaign_available".
     */
    public enum Signals {
        CAMPAIGN_AVAILABLE,
        CAMPAIGN_ERROR,
        CAMPAIGN_UNAVAILABLE,
        GG_UNIT_IMPRESSION,
        UII_CLICK,
        UII_INIT,
        UII_CLOSE,
        UII_OPEN,
        UII_LOADED,
        UNIT_CLICK,
        GG_CLICK,
        GG_CLOSED,
        GG_FAILED,
        GG_IMPRESSION,
        GG_LEFTAPP,
        GG_LOADED,
        GG_OPENED,
        GG_PREPARED,
        UNIT_DOWNLOAD_FAILED;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum SignalPath {
        CAMPAIGN,
        UII,
        UNIT_CLICK;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public enum MediationPartner {
        BASIC,
        ADMOB,
        FACEBOOK,
        MOPUB,
        INVALID;

        /**
         * The name the campaign JSON uses, e.g. "admob"; INVALID gives "".
         */
        @Override
        public String toString() {
            return this == INVALID ? "" : name().toLowerCase(Locale.US);
        }
    }

    public enum AdFillType {
        SDK,
        S2S,
        INVALID;

        /**
         * The name the campaign JSON uses, e.g. "sdk"; INVALID gives "".
         */
        @Override
        public String toString() {
            return this == INVALID ? "" : name().toLowerCase(Locale.US);
        }
    }
}
