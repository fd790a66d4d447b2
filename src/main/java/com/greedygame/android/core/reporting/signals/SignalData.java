/*
 * An immutable pair of a param name and its SignalValue, carried by a signal; SignalsTest expects
 * an entry with a null value to be left out of the body.
 */
package com.greedygame.android.core.reporting.signals;

/**
 * One param that a signal carries.
 */
public class SignalData {

    private final String mProperty;
    private final SignalValue mSignalValue;

    public SignalData(String property, SignalValue signalValue) {
        mProperty = property;
        mSignalValue = signalValue;
    }

    public String getProperty() {
        return mProperty;
    }

    public SignalValue getSignalValue() {
        return mSignalValue;
    }
}
