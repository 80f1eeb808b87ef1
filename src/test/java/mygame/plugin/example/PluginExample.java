/*
 * Each result is printed rather than asserted, so a run shows every call's outcome without
 * stopping on one. The main looper is idled between steps so that posted loads, shows and the
 * splash timer take effect before the next calls read them.
 */
package mygame.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;

import mygame.plugin.activity.SplashActivity;
import mygame.plugin.myads.adsmob.AdmobMyBridge;

/**
 * The host's part, run under Robolectric: Android launches the splash screen, the game activity
 * starts, then the game's scripts call the ads bridge and build the audio controller by name.
 * Not one of the tests: run it with mvn -B test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * One ad unit id shared by every load below.
     */
    static final String AD_ID = "ca-app-pub-0000000000000000/0000000001";

    /**
     * Runs the main looper's tasks that fall due within the next millis.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void print(String call, Object result) {
        System.out.println("example: " + call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 600 ms is past the splash screen's 500 ms wait, so the game activity's intent is there
        // to read.
        idle(600);
        Intent gameIntent = shadowOf(splash).getNextStartedActivity();
        print("SplashActivity started", gameIntent.getComponent().getClassName());
        // Builds whichever activity the splash screen asked for, found by its class name and given
        // the same intent.
        Activity game = Robolectric.buildActivity(Class.forName(gameIntent.getComponent().getClassName())
                .asSubclass(Activity.class), gameIntent).setup().get();

        AdmobMyBridge.init(game);
        AdmobMyBridge.loadOpenAd(0, "app_start", AD_ID);
        AdmobMyBridge.loadFull(0, "level_end", AD_ID);
        AdmobMyBridge.loadGift(0, "shop", AD_ID);
        // Configures native full ads for key 0 ahead of their load and show below.
        AdmobMyBridge.setCfNtFull(0, 2, 0, 0, 0);
        AdmobMyBridge.loadNativeFull(0, "pause", AD_ID, 0);
        AdmobMyBridge.loadBanner(0, "home", false, AD_ID, false);
        AdmobMyBridge.loadBannerCl(0, "game", AD_ID, false);
        AdmobMyBridge.loadBannerRect(0, "menu", AD_ID);
        // Lets the queued loads finish so the shows below find ads to show.
        idle(0);
        print("showOpenAd(0, app_start)", AdmobMyBridge.showOpenAd(0, "app_start", 0));
        print("showFull(0, level_end)", AdmobMyBridge.showFull(0, "level_end", 0));
        print("showGift(0, shop)", AdmobMyBridge.showGift(0, "shop"));
        print("showNativeFull(0, pause)", AdmobMyBridge.showNativeFull(0, "pause", 0, 3, false));
        print("showBanner(0, home)", AdmobMyBridge.showBanner(0, "home", false, 1, 0, 0, false, 0f));
        print("showBannerCl(0, game)", AdmobMyBridge.showBannerCl(0, "game", 0, 0, 0, false, 0f));
        print("showBannerRect(0, menu)", AdmobMyBridge.showBannerRect(0, "menu", 2, 1f, 0f, 0f));
        // A show under a key with nothing loaded prints false rather than throwing.
        print("showFull(1, level_end), key 1 has loaded nothing", AdmobMyBridge.showFull(1, "level_end", 0));
        // Runs what the shows posted to the UI thread.
        idle(0);

        // as Unity's JNI does: the class by name, its no-argument constructor, then its methods
        Class<?> audioClass = Class.forName("com.evtavio.androidaudiomobplugin.AudioController");
        // The constructor is looked up as declared and made accessible, so it is reached whatever
        // its access.
        Constructor<?> constructor = audioClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object audio = constructor.newInstance();
        call(audio, "SetAudioManager", new Class<?>[] {Context.class}, game);
        call(audio, "SetCallbacks", new Class<?>[] {Runnable.class}, (Runnable) () -> print("volume callback", "called"));
        print("GetDeviceVolume", call(audio, "GetDeviceVolume", new Class<?>[0]));
        call(audio, "SetDeviceVolume", new Class<?>[] {float.class}, 0.5f);
        print("GetDeviceVolume after SetDeviceVolume(0.5)", call(audio, "GetDeviceVolume", new Class<?>[0]));
        print("GetHeadphonesConnectedState", call(audio, "GetHeadphonesConnectedState", new Class<?>[0]));
        call(audio, "RequestAudioFocus", new Class<?>[0]);
        call(audio, "AbandonAudioFocus", new Class<?>[0]);
        print("RequestAudioFocus, AbandonAudioFocus", "done");
    }

    /**
     * Finds the method declared on the target's own class by name and exact parameter types, then
     * invokes it; inherited methods are not found, and an exception thrown inside arrives wrapped
     * by reflection.
     */
    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
