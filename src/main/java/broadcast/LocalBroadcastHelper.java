package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's one registry of in-process receivers: each receiver's filters, and each action's
 * filters. Callers lock receivers while they change either map.
 */
public final class LocalBroadcastHelper {
    private static LocalBroadcastHelper instance;

    public final HashMap<BroadcastReceiver, ArrayList<ReceiverFilter>> receivers = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverFilter>> actions = new HashMap<>();

    public static LocalBroadcastHelper getInstance(Context context) {
        synchronized (LocalBroadcastHelper.class) {
            if (instance == null) {
                instance = new LocalBroadcastHelper();
            }
            return instance;
        }
    }

    /** One registration: a receiver with its filter; dead once unregistered. */
    public static final class ReceiverFilter {
        public final BroadcastReceiver receiver;
        public final IntentFilter filter;
        public boolean dead;

        public ReceiverFilter(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }
}
