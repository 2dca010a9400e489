/*
 * Runs once on a background thread from App.onCreate. It prepares the app's SoundManager, picks
 * the saved sound theme or the default, sets the custom theme slot, and then subscribes the
 * manager to preference changes.
 */
package ru.pelraro.instantmessanger;

import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.sound.SoundManager;
import ru.pelraro.sound.SoundTheme;
import ru.pelraro.sound.SoundThemeType;
import ru.pelraro.sound.SoundThemes;

/**
* Class that asynchronously initializes sound manager
*/
final class SoundThemeInitializer implements Runnable {
    final App app;

    SoundThemeInitializer(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        SoundManager soundManager = app.soundManager;

        // Asserts that it runs off the UI thread.
        DatabaseGuard.checkBackgroundThread();

        soundManager.prepare();

        SoundTheme theme;
        theme = SoundThemes.fromId(App.getPreferences().getString("sound_theme", ""));
        // An unknown or missing id gives null, which falls back to the default theme.
        if (theme == null) {
            theme = SoundManager.getDefaultTheme();
        }


        if (theme.getType() == SoundThemeType.custom) {
            soundManager.customTheme = theme;
        } else {
            // For a built-in theme, the remembered custom theme is loaded separately and may be
            // null.
            soundManager.customTheme = SoundThemes.fromId(App.getPreferences().getString("custom_sound_theme", ""));
        }
        soundManager.setTheme(theme);

        // Registered last, so preference changes reach a manager that has already been prepared
        // and themed.
        App.getPreferences().registerOnSharedPreferenceChangeListener(soundManager);
    }
}
