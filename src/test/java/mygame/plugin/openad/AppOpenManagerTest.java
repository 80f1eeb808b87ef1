/*
 * Builds a game activity under Robolectric and checks how AppOpenManager reports resumes. Every
 * registered listener must hear each resume, even when one listener unregisters itself while it is
 * being told. A listener registered twice must still be told only once per resume.
 */
package mygame.plugin.openad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    @Test
    public void everyListenerHearsEachResumeEvenWhenOneLeavesWhileTold() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        AppOpenManager manager = new AppOpenManager(game.get().getApplication());
        List<String> heard = new ArrayList<>();
        MyAppLifecycle once = new MyAppLifecycle() {
            @Override
            public void onActivityResume(Activity activity) {
                heard.add("once");
                manager.unRegisterMyAppLifecycle(this);
            }
        };
        MyAppLifecycle always = activity -> heard.add("always");
        manager.registerMyAppLifecycle(once);
        manager.registerMyAppLifecycle(always);
        manager.registerMyAppLifecycle(always);

        game.pause().resume();
        game.pause().resume();
        // The first cycle gives "once", then a single "always", because the double registration
        // counts once. The second cycle gives only "always", since once has already left.
        assertEquals(asList("once", "always", "always"), heard);
    }
}
