/*
 * Listener that AppOpenManager tells of each activity resume, in registration order.
 */
package mygame.plugin.openad;

import android.app.Activity;

public interface MyAppLifecycle {
    void onActivityResume(Activity activity);
}
