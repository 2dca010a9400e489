/*
 * Creates the combined home-screen widget through Robolectric's widget manager shadow, which runs
 * the provider's update. It then checks the view the update produced and where a tap on that view
 * leads.
 */
package com.cyrevia.mobile.widget;

import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.flat.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget the manifest registers gets its views on an update. */
@RunWith(RobolectricTestRunner.class)
public class IcqCombinedWidgetProviderTest {
    @Test
    public void updateGivesTheWidgetItsLayoutAndATapOpensTheApp() {
        App app = App.getInstance();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates widget_combined for a new widget id and runs the provider's update
        // for that id.
        int id = manager.createWidget(IcqCombinedWidgetProvider.class, R.layout.widget_combined);
        assertEquals(R.id.widget_root, manager.getViewFor(id).getId());
        manager.getViewFor(id).performClick();
        // The tap on the root must start MainActivity, which the shadow application reports as its
        // next started activity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
