/*
 * Declares a widget provider that adds nothing to BaseWidgetProvider.
 */
package com.cyrevia.mobile.widget;

import ru.pelraro.appwidget.BaseWidgetProvider;

public class IcqCombinedWidgetProvider extends BaseWidgetProvider {
}
