// Stand-in for the method trace annotation that the shrinker moved into org.androidannotations.a
// (shrunk name c); its one element names the log group of the annotated method.
package org.androidannotations.a;

import com.cyrevia.mobile.client.debug.SettingGroup;

public @interface c {
    SettingGroup aay();
}
