package mygame.plugin.openad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Listens to the application's activity lifecycle and tells every registered MyAppLifecycle when
 * an activity resumes. The last one built is Instance.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    public static AppOpenManager Instance;

    private final ArrayList<MyAppLifecycle> listAppLifecycle = new ArrayList<>();
    // brings a shown banner's container to the front
    private boolean isFixBugBanner = true;

    public AppOpenManager(Application application) {
        Instance = this;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void registerMyAppLifecycle(MyAppLifecycle lifecycle) {
        if (!listAppLifecycle.contains(lifecycle)) {
            listAppLifecycle.add(lifecycle);
        }
    }

    public void unRegisterMyAppLifecycle(MyAppLifecycle lifecycle) {
        listAppLifecycle.remove(lifecycle);
    }

    public boolean isFixBugBanner() {
        return isFixBugBanner;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // a copy, so a listener may unregister while being told
        for (MyAppLifecycle lifecycle : new ArrayList<>(listAppLifecycle)) {
            lifecycle.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
