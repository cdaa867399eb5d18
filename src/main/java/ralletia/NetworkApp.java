/*
 * Reports whether the device has a usable network. It uses the capabilities API from API 23 and
 * the older network-info API below that.
 */
package ralletia;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkApp extends Application {
    public static String userAgent = "";
    public static int sdkVersion;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23, only a validated network counts. If there is no active network, the
        // capabilities are null and the result is false.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Below API 23, a connection that is still being set up counts as online.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
    }
}
