/*
 * A broadcast receiver that calls a single listener when a connectivity change leaves Wi-Fi as the
 * connected active network. Callers take the one shared instance, set its listener and register it
 * for CONNECTIVITY_ACTION. Broadcasts of other actions, or any arriving while no listener is set,
 * are dropped.
 */
package com.tortetec.LuckyCam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** One shared receiver for CONNECTIVITY_ACTION: tells its listener when Wi-Fi connects. */
public class Receiver extends BroadcastReceiver {

    public interface WifiConnectedListener {
        void wifiConnectedListener();
    }

    /**
     * Created eagerly. With one listener slot, each setWifiConnectedListener call replaces the
     * previous listener, and passing null silences it.
     */
    private static final Receiver instance = new Receiver();
    private WifiConnectedListener listener;

    public static Receiver getInstance() {
        return instance;
    }

    public void setWifiConnectedListener(WifiConnectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || listener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (null info), a disconnected network or a non-Wi-Fi type calls nothing.
        // A connected Wi-Fi network fires the listener again on every such broadcast.
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            listener.wifiConnectedListener();
        }
    }
}
