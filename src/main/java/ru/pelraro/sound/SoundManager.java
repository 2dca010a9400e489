/*
 * Plays the prepared sound when a theme is set and the ringer is in normal mode. The fields are
 * read and written from different threads: the initializer's background thread, the preference
 * listener and the callers of play. That is why they are volatile. Until prepare has run, play
 * does nothing.
 */
package ru.pelraro.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

import ru.pelraro.instantmessanger.App;

/**
 * Plays the app's sounds with the chosen sound theme. SoundThemeInitializer prepares it and sets
 * the saved theme on a background thread; later changes of the settings arrive as preference changes.
 */
public class SoundManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final AudioManager audioManager;
    public volatile SoundTheme customTheme;
    private volatile SoundTheme theme;
    private volatile Ringtone sound;

    public SoundManager() {
        audioManager = (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static SoundTheme getDefaultTheme() {
        return SoundThemes.DEFAULT;
    }

    /** Loads the sound played for messages. */
    public void prepare() {
        // The device's default notification ringtone, loaded here once and reused by every play.
        sound = RingtoneManager.getRingtone(App.getInstance(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    public SoundTheme getTheme() {
        return theme;
    }

    public void setTheme(SoundTheme theme) {
        this.theme = theme;
    }

    /** Plays the sound of the event, unless the phone is silenced or nothing is prepared. */
    public void play(SoundType type) {
        // The volatile field is read once, so the null check and the play use the same ringtone
        // even if prepare runs in between.
        Ringtone ringtone = sound;
        // Silent and vibrate modes both fail this check, so nothing plays in them.
        if (ringtone != null && theme != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            ringtone.play();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("sound_theme".equals(key)) {
            // fromId gives null for an empty or unknown id; "" is neither "default" nor a
            // "custom:" id. The main theme then falls back to the default, while customTheme below
            // simply becomes null.
            SoundTheme chosen = SoundThemes.fromId(prefs.getString(key, ""));
            setTheme(chosen != null ? chosen : getDefaultTheme());
        } else if ("custom_sound_theme".equals(key)) {
            customTheme = SoundThemes.fromId(prefs.getString(key, ""));
        }
    }
}
