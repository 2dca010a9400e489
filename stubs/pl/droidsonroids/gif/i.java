// Stand-in for the GIF drawable library's loader (shrunk name pl.droidsonroids.gif.i): holds the
// application context the app hands it.
package pl.droidsonroids.gif;

import android.content.Context;

public final class i {
    public static Context doh;

    private i() {
    }
}
