package launcher;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

/**
 * Starts a screen that grows out of the tapped view.
 */
public final class ActivityLauncher {
    public static void launch(View view, Intent intent) {
        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        view.getContext().startActivity(intent, options.toBundle());
    }
}
