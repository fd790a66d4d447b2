package com.greedygame.android.core.reporting.signals;

/**
 * A text or number value for a signal.
 */
public class SignalValue {

    private final String mValue;

    private SignalValue(String value) {
        mValue = value;
    }

    public static SignalValue create(String value) {
        return new SignalValue(value);
    }

    public static SignalValue create(long value) {
        return new SignalValue(String.valueOf(value));
    }

    /**
     * 0 when the value is not a number.
     */
    public long toLong() {
        try {
            return Long.parseLong(mValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return mValue;
    }
}
