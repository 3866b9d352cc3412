/*
 * Reports a network only when an active network exists and says it is connected. It reaches
 * ConnectivityManager through the static AppController instance, so AppController.onCreate must
 * already have run.
 */
package word.flow.keyboard.bubble.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import word.flow.keyboard.bubble.MitUtils.AdsGridServiceUtils.AppController;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectivityReceiver {

    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
