/*
 * Holds session state as typed values and turns each analytics signal into a SignalsRequest that
 * it submits. Values put into the shared concurrent map through addProperty are read by onSignal
 * to compute elapsed times, to fill headers such as session and advertiser ids, and to add the
 * campaign id; properties not yet added are left out or count as zero. onSignal is synchronized,
 * while addProperty is not, so a property can change while a signal is being built. One instance
 * is shared through getInstance.
 */
package com.greedygame.android.core.reporting.signals;

import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.core.network.RequestConstants.SignalPath;
import com.greedygame.android.core.network.RequestConstants.Signals;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.requests.SignalsRequest;

import java.util.concurrent.ConcurrentHashMap;

public class SignalsManager implements ISignalManager {

    private static final String TAG = "SignMgr";
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    ConcurrentHashMap<Property, SignalValue> mValueMap = new ConcurrentHashMap<>();

    /**
     * Holder class: the JVM creates INSTANCE the first time getInstance touches this class, lazily
     * and once.
     */
    private static class SingletonHelper {
        /**
         * Instance for the singleton
         */
        private static final SignalsManager INSTANCE = new SignalsManager();
    }

    private SignalsManager() {
    }

    /**
     * Method that can be used to obtain an instance of the SignalsManager
     *
     * @return The instance of the SignalsManager
     */
    public static synchronized SignalsManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    @Override
    public synchronized boolean onSignal(Signals signal, SignalData... signalData) {

        // Read once so every elapsed time and the ts parameter share the same instant.
        long currentTimeStamp = System.currentTimeMillis();
        if (signal == null) {
            Logger.d(TAG, "Cannot send Signal without a valid signal");
            return false;
        }
        Logger.d(TAG, "Sending signal: " + signal.toString());
        RequestParams params = new RequestParams();
        RequestHeaders headers = new RequestHeaders();

        SignalPath path = null;

        // Each stays 0 when its timestamp property was never added.
        long time_since_init = 0, time_since_campaign_available = 0, campaign_found_timestamp = 0;

        // The second get after the null check still returns a value because this class never
        // removes entries. Example: INIT_TIMESTAMP 1000 and now 4500 give time_since_init 3500.
        if (mValueMap.get(Property.INIT_TIMESTAMP) != null) {
            time_since_init = currentTimeStamp - mValueMap.get(Property.INIT_TIMESTAMP).toLong();
        }

        if (mValueMap.get(Property.CAMPAIGN_AVAILABLE_TIMESTAMP) != null) {
            time_since_campaign_available = currentTimeStamp - mValueMap.get(Property.CAMPAIGN_AVAILABLE_TIMESTAMP).toLong();
        }

        if (mValueMap.get(Property.CAMPAIGN_FOUND_TIMESTAMP) != null) {
            campaign_found_timestamp = mValueMap.get(Property.CAMPAIGN_FOUND_TIMESTAMP).toLong();
        }


        // Chooses the request path and timing fields per signal; campaign-level signals with
        // timings also attach the previous session id header when it is set. Signals outside these
        // cases leave path null.
        switch (signal) {
            case CAMPAIGN_AVAILABLE:
                path = SignalPath.CAMPAIGN;
                params.set("time_since_init", time_since_init);
                // Measured from CAMPAIGN_FOUND_TIMESTAMP; without it campaign_found_timestamp is 0
                // and the value equals the current time in milliseconds.
                params.set("time_to_download", currentTimeStamp - campaign_found_timestamp);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case CAMPAIGN_ERROR:
                path = SignalPath.CAMPAIGN;
                params.set("time_since_init", time_since_init);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case CAMPAIGN_UNAVAILABLE:
                path = SignalPath.CAMPAIGN;
                params.set("time_since_init", time_since_init);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case GG_UNIT_IMPRESSION:
                path = SignalPath.CAMPAIGN;
                params.set("time_since_init", time_since_init);
                addHeaderValue(headers, "last_session_id", Property.PREVIOUS_SESSION_ID);
                break;
            case UII_CLICK:
                path = SignalPath.UII;
                params.set("time_since_available", time_since_campaign_available);
                break;
            case UII_INIT:
                path = SignalPath.UII;
                params.set("time_since_available", time_since_campaign_available);
                break;
            case UII_CLOSE:
                path = SignalPath.UII;
                break;
            case UII_OPEN:
                path = SignalPath.UII;
                params.set("time_since_available", time_since_campaign_available);
                break;
            case UII_LOADED:
                path = SignalPath.UII;
                break;
            case UNIT_CLICK:
                path = SignalPath.UNIT_CLICK;
                params.set("time_since_available", time_since_campaign_available);
                break;
            case GG_CLICK:
            case GG_CLOSED:
            case GG_FAILED:
            case GG_IMPRESSION:
            case GG_LEFTAPP:
            case GG_LOADED:
            case GG_OPENED:
            case GG_PREPARED:
            case UNIT_DOWNLOAD_FAILED:
                path = SignalPath.CAMPAIGN;
                break;
            default:
                break;
        }

        // Caller-supplied extras; an entry with a null property or value is skipped on its own,
        // the rest are still added.
        if (signalData != null)
            for (SignalData data : signalData) {
                if (data == null || data.getProperty() == null || data.getSignalValue() == null) {
                    Logger.d(TAG, "Trying to add null property or null Signal value to RequestParams");
                    continue;
                }
                params.set(data.getProperty(), data.getSignalValue().toString());
            }

        // These shared fields are set after the per-signal and caller-supplied parameters.
        addParamValue(params, "campaign_id", Property.CAMPAIGN_ID);


        params.set("ts", currentTimeStamp);
        params.set("status", signal.toString());
        addHeaderValue(headers, "session_id", Property.SESSION_ID);
        // Both headers carry the same session id value.
        addHeaderValue(headers, "random", Property.SESSION_ID);
        addHeaderValue(headers, "advid", Property.ADV_ID);
        addHeaderValue(headers, "ai5", Property.AI5);
        addHeaderValue(headers, "game_id", Property.GAME_ID);


        SignalsRequest signalsRequest = new SignalsRequest(path, headers, params);
        signalsRequest.submit();
        Logger.d(TAG, "Signal sent");
        return true;
    }

    /**
     * Copies a stored property into params under key; does nothing when the property has not been
     * added, the key is empty, or params is null.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void addParamValue(RequestParams params, String key, Property property) {
        // Checked before the map lookup because ConcurrentHashMap.get throws NullPointerException
        // on a null key.
        if (property == null) {
            Logger.d(TAG, "[ERROR] Passing null property to add to RequestParams");
            return;
        }
        SignalValue signalValue = mValueMap.get(property);

        if (signalValue == null || TextUtils.isEmpty(key)) {
            Logger.d(TAG, "[ERROR] Trying to add empty signal to request params");
            return;
        }
        if (params == null) {
            Logger.d(TAG, "[ERROR] Passing null RequestParams to add");
            return;
        }
        params.set(key, signalValue.toString());

    }

    /**
     * Header counterpart of addParamValue, with the same skip rules.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    void addHeaderValue(RequestHeaders headers, String key, Property property) {
        if (property == null) {
            Logger.d(TAG, "[ERROR] Passing null property to add to RequestHeaders");
            return;
        }
        SignalValue signalValue = mValueMap.get(property);

        if (signalValue == null || TextUtils.isEmpty(key)) {
            Logger.d(TAG, "Trying to add empty signal to request params");
            return;
        }
        if (headers == null) {
            Logger.d(TAG, "[ERROR] Passing null RequestHeaders to add");
            return;
        }
        headers.set(key, signalValue.toString());


    }

    /**
     * Null checks come first because ConcurrentHashMap rejects null keys and values with
     * NullPointerException.
     */
    @Override
    public void addProperty(Property property, SignalValue value) {
        if (value == null || property == null) {
            Logger.d(TAG, "[ERROR] Cannot add null property or value to ValuesMap");
            return;
        }
        Logger.d(TAG, "Adding " + property.toString() + " with value " + value.toString());
        mValueMap.put(property, value);
    }

    /**
     * Keys for stored values; toString returns the snake_case text given to each constant rather
     * than the constant name.
     */
    public enum Property {
        INIT_TIMESTAMP("init_timestamp"),
        CAMPAIGN_FOUND_TIMESTAMP("campaign_found_timestamp"),
        CAMPAIGN_AVAILABLE_TIMESTAMP("campaign_available_timestamp"),
        CAMPAIGN_ID("campaign_id"),
        SESSION_ID("session_id"),
        PREVIOUS_SESSION_ID("previous_session_id"),
        ADV_ID("adv_id"),
        AI5("ai5"),
        ERROR("error"),
        UNIT_ID("unit_id"),
        GAME_ID("game_id"),
        UII_LOAD_TIMESTAMP("uii_load_timestamp");

        private final String mValue;

        Property(String text) {
            this.mValue = text;

        }

        @Override
        public String toString() {
            return this.mValue;
        }
    }
}
