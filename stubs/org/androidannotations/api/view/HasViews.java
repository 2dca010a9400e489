// Stand-in for AndroidAnnotations' org.androidannotations.api.view.HasViews: the served 3.3.2 interface
// declares a plain findViewById(int), which clashes with View's final generic one on API 26+.
package org.androidannotations.api.view;

import android.view.View;

/**
 * Implementers get the view back as any View subtype without a cast, where the 3.3.2 library
 * method returns plain View.
 */
public interface HasViews {
    <T extends View> T findViewById(int id);
}
