/*
 * Runs the app under Robolectric as a launcher. It boots App and starts the loopback
 * MessengerServer. When -Dscreen names an activity class, it seeds the data that screen needs,
 * opens the screen and dumps its views. Seeding runs before the activity is built, so the screen
 * finds the profile or contacts when it is created. After setup the main looper is idled so that
 * posted results arrive. The decor view is then laid out to the display size if needed, printed as
 * an indented tree and drawn into target/screen.png.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.App;

/**
 * The start command, not a test: {@code mvn test -Dtest=Start -Dscreen=<activity class>}. Robolectric
 * boots App (the manifest's application), opens the activity, prints its view tree and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        App app = App.getInstance();
        System.out.println("App booted: " + app + ", version " + app.version);
        // The messenger's servers: the loopback stand-in from stubs/, which every app request reaches from here on.
        loopback.MessengerServer.start(app.getString(ru.pelraro.instantmessanger.R.string.session_authentication_key), 0);
        System.out.println("Loopback server: " + System.getProperty("messenger.server"));
        // The empty default lets the app and server start without opening any screen.
        String screen = System.getProperty("screen", "");
        if (screen.isEmpty()) {
            System.out.println("No -Dscreen=<activity class> given: nothing to open.");
            return;
        }
        // The media screens open on input made here: photos and a video in the media store, or a photo to edit.
        android.content.Intent input = com.cyrevia.mobile.client.gallery.MediaStoreFixture.startIntent(app, screen);
        if (screen.endsWith(".SettingsActivity")) { // the settings screen is for a signed-in user: one made here
            ru.pelraro.components.AppComponents.profiles.updateProfile(new ru.pelraro.instantmessanger.icq.ICQProfile("100", "me@example.org"));
        }
        if (screen.endsWith(".ContactPickerActivity")) { // the picker lists the signed-in user's contacts: some made here
            ru.pelraro.instantmessanger.icq.ICQProfile me = new ru.pelraro.instantmessanger.icq.ICQProfile("100", "me@example.org");
            AppComponents.profiles.updateProfile(me);
            // Worked flags: 16 is in the contact list only, 24 is 16+8 so also official, and 17 is
            // 16+1 so also ignored.
            String[][] contacts = {{"200", "Bob", "16"}, {"300", "Alice", "24"}, {"400", "Carol", "16"}, {"500", "Spam", "17"}};
            for (String[] c : contacts) { // id, name, flags (16 in the contact list, 8 official, 1 ignored)
                me.addContact(new ru.pelraro.instantmessanger.contacts.ICQContact(me, new ru.pelraro.dao.IcqContactData(null, "100", c[0], c[1], null, 0, Integer.parseInt(c[2]), 0, 0, 0, 0, null)));
            }
        }
        if (screen.endsWith(".ChatActivity")) { // a chat of the signed-in user with a contact, both made here
            ru.pelraro.instantmessanger.icq.ICQProfile me = new ru.pelraro.instantmessanger.icq.ICQProfile("100", "me@example.org");
            AppComponents.profiles.updateProfile(me);
            // Called for its effect on the profile; the returned contact is not kept.
            me.getIcqContact("200", "Bob", true);
            // Replaces whatever intent the media fixture returned, so the chat screen always
            // starts with just the contact id extra.
            input = new android.content.Intent().putExtra("contact_id", "200");
        }
        Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume with a visible window. A
        // null input uses the builder's default intent.
        Activity activity = (input != null ? Robolectric.buildActivity(type, input) : Robolectric.buildActivity(type)).setup().get();
        // Fifty rounds of idling, each with a 20 ms sleep, give background work about one second
        // to post its results to the main thread.
        for (int i = 0; i < 50; i++) { // let background loaders deliver
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A zero size would make Bitmap.createBitmap throw, so when the window has not sized the
        // decor, it is measured and laid out at exactly the display's pixel size.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        print(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Prints one line per view, then recurses into the children with two more spaces of indent. A
     * line holds the class, the id, quoted text for TextViews, then left,top and width x height,
     * with hidden added for any visibility other than VISIBLE.
     */
    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " id=" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + id + text + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
