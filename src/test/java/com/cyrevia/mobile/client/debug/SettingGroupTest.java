/*
 * Checks the SettingGroup enum's size, defaults and logger names, and the debug action name built
 * from a prefix. Also checks that BackgroundSingleton returns one shared instance.
 */
package com.cyrevia.mobile.client.debug;

import com.cyrevia.mobile.client.background.BackgroundSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.instantmessanger.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Debug log groups on logback, the debug action name, and the background singleton. */
@RunWith(RobolectricTestRunner.class)
public class SettingGroupTest {
    @Test
    public void logGroupsHaveTheirLoggersAndDefaults() {
        assertEquals(32, SettingGroup.values().length);
        assertTrue(SettingGroup.CONNECTION.isDefaultOn());
        assertFalse(SettingGroup.DELAYS.isDefaultOn());
        // Each group's logger is named after its enum constant, and the debug action appends
        // .action.DEBUG_ACTION to the given prefix.
        assertEquals("CONNECTION", SettingGroup.CONNECTION.logger.getName());
        assertEquals("a.b.action.DEBUG_ACTION", DebugSettings.getDebugAction("a.b"));
    }

    @Test
    public void backgroundSingletonIsOnePerProcess() {
        BackgroundSingleton first = BackgroundSingleton.getInstance(App.getInstance());
        assertSame(first, BackgroundSingleton.getInstance(App.getInstance()));
        // getInstance also leaves that same instance in AppComponents.backgroundController, so
        // both routes reach one object.
        assertSame(first, ru.pelraro.components.AppComponents.backgroundController);
    }
}
