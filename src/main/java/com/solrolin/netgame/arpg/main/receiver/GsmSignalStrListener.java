/*
 * Listens for mobile signal strength and keeps it in curSignalStr as 0..100, the signal level
 * (0..4) scaled to percent. UnityPlugin.getSignalStr turns it back into bars.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class GsmSignalStrListener extends PhoneStateListener {
    public static int curSignalStr = 0;

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        curSignalStr = signalStrength.getLevel() * 100 / (SignalStrength.NUM_SIGNAL_STRENGTH_BINS - 1);
    }
}
