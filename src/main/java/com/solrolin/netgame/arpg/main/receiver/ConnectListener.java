/*
 * The connectivity receiver GameActivity registers while resumed. Nothing reads its state: the
 * game asks UnityPlugin.getCurrentNetType when it needs the network, so a change is only logged.
 */
package com.solrolin.netgame.arpg.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.norvofen.union.extend.util.Logger;

public class ConnectListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("connectivity changed, no connectivity: "
                + intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
    }
}
