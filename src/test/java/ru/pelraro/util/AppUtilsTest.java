/*
 * Checks the AppUtils helpers under Robolectric. It covers duration, count, size and hex
 * formatting, UTF-8 byte limits and chunking, zodiac labels, density conversion, view, toast and
 * clipboard helpers, and folder clearing by size. It also covers SIM-based country checks, contact
 * presentation rules, phone formatting, encryption with a bundled key and blocking task
 * submission. Each test sets up only the system state it needs through Robolectric shadows.
 */
package ru.pelraro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;

import com.cyrevia.mobile.client.util.CipherException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.widget.AvatarImageView.AvatarType;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsTextAndNumbers() {
        // 3725000 ms is 1 h 2 min 5 s, giving "1:02:05". 65000 ms has no hours and shows minutes
        // padded to two digits, "01:05".
        assertEquals("1:02:05", AppUtils.formatDuration(3725000));
        assertEquals("01:05", AppUtils.formatDuration(65000));
        // Counts show one decimal with a suffix: 1250 as "1.2K", 2500000 as "2.5M".
        assertEquals("1.2K", AppUtils.formatCount(1250));
        assertEquals("2.5M", AppUtils.formatCount(2500000));
        assertEquals("0aff", AppUtils.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        // Six hex digits with no '#' come back with a full alpha byte added.
        assertEquals(Integer.valueOf(0xFFFF0000), AppUtils.parseColor("ff0000"));
        assertEquals("123", AppUtils.stripIcqDomain("123@uin.icq"));
    }

    @Test
    public void utf8LimitsCountRealBytes() {
        // 65 one-byte chars are cut to 64, so the limit is 64 bytes.
        assertEquals(64, AppUtils.truncateToUtf8Bytes(repeat("a", 65)).length());
        // 'é' takes 2 bytes in UTF-8, so 33 of them (66 bytes) are cut to 32
        assertEquals(32, AppUtils.truncateToUtf8Bytes(repeat("é", 33)).length());
        // Chunks hold 2048 bytes: 4097 bytes need three chunks, and 1025 two-byte chars (2050
        // bytes) put 1024 of them in the first.
        assertEquals(3, AppUtils.splitToUtf8Chunks(repeat("a", 4097)).size());
        assertEquals(1024, AppUtils.splitToUtf8Chunks(repeat("é", 1025)).get(0).length());
        // An emoji is one 4-byte code point: a chunk filled by it keeps both of its halves
        assertEquals(Arrays.asList(repeat("a", 2044) + "\uD83D\uDE00", "b"), AppUtils.splitToUtf8Chunks(repeat("a", 2044) + "\uD83D\uDE00b"));
    }

    @Test
    public void resourceLabels() {
        // The decimal separator depends on the locale, so a comma is turned into a dot before
        // comparing; 1536 bytes are 1.5 KB.
        assertEquals("1.5 KB", AppUtils.formatSize(1536).replace(',', '.'));
        assertEquals("Taurus", AppUtils.getZodiacName(date(2000, Calendar.MAY, 5)));
        // Boundary dates: 1 March is still Pisces, and 30 December is Capricorn, whose span
        // crosses the year end.
        assertEquals("Pisces", AppUtils.getZodiacName(date(2000, Calendar.MARCH, 1)));
        assertEquals("Capricorn", AppUtils.getZodiacName(date(2000, Calendar.DECEMBER, 30)));
        assertTrue(AppUtils.getZodiacIconRes(date(2000, Calendar.MAY, 5)) != 0);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void displayMetrics() {
        // hdpi scales by 1.5, so 10 dp become 15 px.
        assertEquals(15, AppUtils.dpToPx(10));
        assertEquals("hdpi", AppUtils.getDensityBucket(context));
        assertFalse(AppUtils.isTablet(context));
    }

    @Test
    public void viewHelpers() {
        AppUtils.showToast(context, android.R.string.ok, false);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        View view = new View(context);
        AppUtils.setVisible(view, false);
        // Hiding sets GONE, not INVISIBLE.
        assertEquals(View.GONE, view.getVisibility());
        AppUtils.copyToClipboard("label", "value");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("value", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Spanned bold = (Spanned) AppUtils.boldText("ab");
        // The whole text "ab" gets exactly one bold StyleSpan.
        assertEquals(1, bold.getSpans(0, 2, StyleSpan.class).length);
        assertTrue(AppUtils.isLaunchedFromHistory(new Intent().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)));
    }

    @Test
    public void clearsAFolderThatReachesItsLimit() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        for (String name : new String[]{"a", "b"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[10]);
            }
        }
        // Two 10-byte files total 20 bytes. A limit of 21 leaves them alone, while a limit of 20
        // is reached, so the folder is emptied and true returned.
        assertFalse(AppUtils.clearIfExceeds(dir, 21));
        assertTrue(AppUtils.clearIfExceeds(dir, 20));
        // Only the contents are removed; the folder itself stays.
        assertTrue(dir.exists());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void simCountryIsReadOnlyFromAReadySim() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("ru");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent, the fallback "X" is returned even though a SIM country is set, and
        // the region is not Russian.
        assertEquals("X", AppUtils.getSimCountryCode("X"));
        assertFalse(AppUtils.isRussianRegion());
        // The telephony feature is enabled first so that only the SIM state decides readiness for
        // SMS.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertFalse(AppUtils.isSimReadyForSms(context));
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Once the SIM is ready its country is returned upper-cased, "ru" becoming "RU".
        assertEquals("RU", AppUtils.getSimCountryCode("X"));
        assertTrue(AppUtils.isRussianRegion());
        assertTrue(AppUtils.isSimReadyForSms(context));
    }

    @Test
    public void contactPresentationRules() {
        ICQProfile profile = new ICQProfile("100", "u@x");
        ICQContact self = profile.getIcqContact("100", "Ann", true);
        ICQContact bob = profile.getIcqContact("200", "Bob", true);
        ICQContact chat = profile.getIcqContact("1@chat.agent", "Team", true);
        // The profile's own uin gives a plain avatar, another contact a regular one, and status 8
        // a marked one.
        assertEquals(AvatarType.PLAIN, AppUtils.getAvatarType(self));
        assertEquals(AvatarType.REGULAR, AppUtils.getAvatarType(bob));
        bob.getData().status = 8; // online in the ICQ network
        assertEquals(AvatarType.MARKED, AppUtils.getAvatarType(bob));
        assertTrue(AppUtils.isProfileContact(chat));
        bob.setFlag(ICQContact.FLAG_ONLINE, true);
        assertTrue(AppUtils.isProfileContact(bob));
        assertTrue(AppUtils.isVisibleContact(bob));
        assertFalse(AppUtils.isVisibleContact(chat));
        // Disabling network actions still counts as usable; only a null host makes the network
        // unusable.
        profile.getNetworkState().enableNetworkActions = false;
        assertTrue(AppUtils.isNetworkUsable(profile));
        profile.host = null;
        assertFalse(AppUtils.isNetworkUsable(profile));
        // A full Russian number is grouped as "+7 495 123-45-67"; partial or non-numeric input is
        // returned unchanged.
        assertEquals("+7 495 123-45-67", AppUtils.formatPhoneNumber("+74951234567"));
        assertEquals("+7 12", AppUtils.formatPhoneNumber("+7 12"));
        assertEquals("abc", AppUtils.formatPhoneNumber("abc"));
    }

    @Test
    public void encryptsWithTheShippedKey() throws Exception {
        // The test decrypts with AES in ECB mode with PKCS5 padding, under the key read from the
        // raw resource and after Base64 decoding without line wrapping. It fails if the helper
        // uses any other scheme, key or encoding.
        String encrypted = AppUtils.encryptToBase64("secret".getBytes());
        byte[] key = App.getInstance().getResources().openRawResource(com.cyrevia.mobile.client.R.raw.i).readAllBytes();
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
        assertEquals("secret", new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP))));
    }

    @Test
    public void waitsForTheTaskAndSwallowsItsFailure() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        final boolean[] ran = new boolean[1];
        AppUtils.submitAndWait(executor, new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        // ran is checked right after the call, which shows submitAndWait blocks until the task is
        // done.
        assertTrue(ran[0]);
        AppUtils.submitAndWait(executor, new Runnable() {
            @Override
            public void run() {
                // No assert follows: the test passes only if the task's exception stays inside
                // submitAndWait instead of reaching the caller.
                throw new CipherException(new RuntimeException("boom"));
            }
        });
        executor.shutdown();
    }

    private static java.util.Date date(int year, int month, int day) {
        // Months are zero-based Calendar constants, and the date is built in the default time zone
        // at midnight.
        return new GregorianCalendar(year, month, day).getTime();
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
