/*
 * Records each bridge callback as one string in a shared list, so tests can check which ad events
 * fired and in what order. install clears static state that an earlier test may have left, puts
 * the recorder in the inherited static Instance, and only then calls the bridge's init, so init
 * finds it already in place. Callbacks can arrive later, so tests poll with waitFor. find collects
 * the views of a given type in a laid-out tree.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mygame.plugin.openad.AppOpenManager;

/**
 * The bridge with its callbacks written down as "callback type placement id [message]".
 */
class Recorder extends AdmobMyBridge {
    /**
     * Copy-on-write, so callbacks appended from other threads and the polling contains checks in
     * waitFor never throw ConcurrentModificationException.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();

    /** Starts the plug-in as the game does, with this recorder as the bridge. */
    static Recorder install(Activity activity) {
        AppOpenManager.Instance = null;
        NativeFullView.CountAfterClick = 0;
        Recorder recorder = new Recorder();
        Instance = recorder;
        AdmobMyBridge.init(activity);
        return recorder;
    }

    /** Waits for callbacks sent from other threads. */
    boolean waitFor(String call) throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about two seconds, then returns false instead
        // of throwing.
        for (int i = 0; i < 200 && !calls.contains(call); i++) {
            Thread.sleep(10);
        }
        return calls.contains(call);
    }

    /**
     * Pre-order and depth-first: the root itself, then each child's subtree in child order.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private void add(String name, int type, String placement, String id, String... message) {
        // Keeps only the first message. For example, onLoadFail with key 1, placement "p", id "x"
        // and message "m" records "onLoadFail 1 p x m".
        calls.add(name + " " + type + " " + placement + " " + id + (message.length > 0 ? " " + message[0] : ""));
    }

    @Override
    public void onDismissed(int key, String placement, String id) {
        add("onDismissed", key, placement, id);
    }

    @Override
    public void onPaidEvent(int key, String placement, String id, int precisionType, String currencyCode, long valueMicros) {
        // The revenue arguments are dropped, so a paid event is recorded like any other.
        add("onPaidEvent", key, placement, id);
    }

    @Override
    public void onClick(int key, String placement, String id) {
        add("onClick", key, placement, id);
    }

    @Override
    public void onLoaded(int key, String placement, String id) {
        add("onLoaded", key, placement, id);
    }

    @Override
    public void onLoadFail(int key, String placement, String id, String message) {
        add("onLoadFail", key, placement, id, message);
    }

    @Override
    public void onImpresstion(int key, String placement, String id) {
        add("onImpresstion", key, placement, id);
    }

    @Override
    public void onShowed(int key, String placement, String id) {
        add("onShowed", key, placement, id);
    }

    @Override
    public void onShowFail(int key, String placement, String id, String message) {
        add("onShowFail", key, placement, id, message);
    }

    @Override
    public void onDesTroyAd(int key, String placement, String id) {
        add("onDesTroyAd", key, placement, id);
    }

    @Override
    public void onRewarded(int key, String placement, String id) {
        add("onRewarded", key, placement, id);
    }
}
