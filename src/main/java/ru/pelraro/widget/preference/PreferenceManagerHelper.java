/*
 * Reaches PreferenceManager's constructor and methods by reflection. Each lookup uses
 * getDeclaredMethod or getDeclaredConstructor, calls setAccessible, and then invokes on the given
 * manager or activity. Any reflective failure is rethrown as IllegalStateException, so callers see
 * one unchecked exception type.
 */
package ru.pelraro.widget.preference;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.lang.reflect.Method;

/** Calls PreferenceManager's members that the framework keeps for its own PreferenceActivity. */
public final class PreferenceManagerHelper {
    /**
     * The class has only static helpers, so no instance is ever made.
     */
    private PreferenceManagerHelper() {
    }

    private static Object call(PreferenceManager manager, String name, Class<?>[] types, Object... args) {
        try {
            // The method is looked up again on every call with the exact parameter types. A
            // mismatch throws NoSuchMethodException, which is wrapped below with the method name
            // as the message.
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(manager, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    public static PreferenceScreen inflateFromResource(PreferenceManager manager, Context context, int resId, PreferenceScreen root) {
        return (PreferenceScreen) call(manager, "inflateFromResource", new Class<?>[]{Context.class, int.class, PreferenceScreen.class}, context, resId, root);
    }

    public static PreferenceScreen getPreferenceScreen(PreferenceManager manager) {
        return (PreferenceScreen) call(manager, "getPreferenceScreen", new Class<?>[0]);
    }

    /** True when the screen was changed. */
    public static boolean setPreferences(PreferenceManager manager, PreferenceScreen screen) {
        // The result is cast and unboxed, so the reflected method must return a Boolean.
        return (Boolean) call(manager, "setPreferences", new Class<?>[]{PreferenceScreen.class}, screen);
    }

    static PreferenceManager newManager(android.app.Activity activity) {
        try {
            java.lang.reflect.Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(android.app.Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, 100);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
