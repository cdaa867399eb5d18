/*
 * Receives the ads SDK initialization result and ignores it, for callers that must pass a listener
 * but need no follow-up.
 */
package ralletia;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class NoOpCompleteCallback implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
