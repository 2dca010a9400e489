/*
 * For each widget id the system asks to update, inflates the widget layout. When the package has a
 * launch intent, it also makes a tap on the widget root open that intent.
 */
package ru.pelraro.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.pelraro.instantmessanger.R;

/** Home-screen widget: shows the app and opens it on a tap. */
public class BaseWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Looked up once and shared by every widget. It is null when the package has no launcher
        // activity, and then the widgets get no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_combined);
            if (launch != null) {
                // The widget id is the request code, so each widget gets its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE stops senders
                // from altering the intent.
                views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, appWidgetId, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
