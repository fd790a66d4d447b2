/*
 * Declares onSignal, which posts a signal with its data and returns a success flag, and
 * addProperty.
 */
package com.greedygame.android.core.reporting.signals;

import com.greedygame.android.core.network.RequestConstants.Signals;

public interface ISignalManager {

    boolean onSignal(Signals signal, SignalData... signalData);

    void addProperty(SignalsManager.Property property, SignalValue value);
}
