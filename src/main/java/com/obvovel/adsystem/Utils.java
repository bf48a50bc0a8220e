/*
 * Helpers shared by the modules and providers. ForEach walks a set of weakly held listeners and
 * prunes it. JSONEmptyIfNull and JSONPut build parameter objects without null checks or checked
 * exceptions. RunOnUiThreadSync lets a caller wait for work done on the UI thread, as Banners does
 * when it adds and removes banner views.
 */
package com.obvovel.adsystem;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returns true to drop the listener it was performed on.
     */
    public interface Action<T> {
        boolean perform(T element);
    }

    /**
     * An Action that keeps every listener.
     */
    public static abstract class SimpleAction<T> implements Action<T> {

        public abstract void simplePerform(T element);

        @Override
        public boolean perform(T element) {

            simplePerform(element);

            // False, so ForEach keeps the listener.
            return false;
        }
    }

    /**
     * Performs the action on each listener still alive, and drops the cleared references and the
     * listeners that the action returns true for.
     */
    public static <T> void ForEach(@NonNull Set<WeakReference<T>> listeners, @NonNull Action<T> action) {

        // A copy, so that a listener may add or remove listeners while it is called.
        for (WeakReference<T> reference : new ArrayList<>(listeners)) {

            // Null once the listener has been garbage collected.
            T element = reference.get();

            // The action never runs on a collected listener. Example: with three references, the
            // second cleared and the action returning true for the third, only the first is left
            // in the set.
            if (element == null || action.perform(element)) {
                listeners.remove(reference);
            }
        }
    }

    @NonNull
    public static JSONObject JSONEmptyIfNull(@Nullable JSONObject object) {
        return (object != null) ? object : new JSONObject();
    }

    public static void JSONPut(@NonNull JSONObject object, @NonNull String name, @Nullable Object value) {

        try {
            // put removes the name when value is null, and throws JSONException for numbers JSON
            // cannot hold, such as NaN.
            object.put(name, value);
        } catch (JSONException e) {
            // A value that JSON cannot hold is left out.
        }
    }

    /**
     * Runs the runnable on the activity's UI thread and returns once it has run.
     */
    public static void RunOnUiThreadSync(@NonNull Activity activity, @NonNull final Runnable runnable) {

        final CountDownLatch done = new CountDownLatch(1);

        // On the UI thread itself, runOnUiThread runs it at once.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Counted down in finally, so the waiting caller is released even if the runnable
                // throws.
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });

        try {
            done.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag and returns without waiting further, so the runnable may
            // not have run yet.
            Thread.currentThread().interrupt();
        }
    }
}
