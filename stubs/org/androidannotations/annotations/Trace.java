// Stand-in for the forked AndroidAnnotations method trace annotation (the served 3.3.2 one takes a tag and
// a level); its one element names the log group of the annotated method.
package org.androidannotations.annotations;

import com.cyrevia.mobile.client.debug.SettingGroup;

public @interface Trace {
    SettingGroup group();
}
