/*
 * Static helpers for the messenger client: pixel and density conversions, size, count, duration
 * and age formatting, spans and view animation, keyboard and toast handling, file and storage
 * work, telephony checks and UTF-8 byte counting. Density, tablet and high-density results are
 * cached in static fields. They are read again when DeviceUtils.isConfigChanged() returns true.
 * truncateToUtf8Bytes and splitToUtf8Chunks both count bytes through getUtf8ByteCount. The storage
 * report, cache trimming and data clearing share the recursive size and delete routines. Most
 * methods reach resources and system services through App.getInstance(), so they need the
 * application instance to exist first.
 */
package ru.pelraro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.client.util.CipherException;
import com.cyrevia.mobile.client.util.CryptoUtils;
import com.cyrevia.mobile.controller.FragmentNavigator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.SequenceGenerator;
import ru.pelraro.instantmessanger.contacts.ChatMember;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.instantmessanger.roles.ChatRole;
import ru.pelraro.instantmessanger.sharing.SharedMessage;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.toolkit.Util;
import ru.pelraro.util.mime.MimeTypeChecks;
import ru.pelraro.widget.AvatarImageView;
import ru.pelraro.widget.PrefixSpan;

/**
 * Every member is static. LOCALE, shorten, isBlockedHost, readBytes and getSystemLanguage are used
 * unqualified and without static imports, so they are inherited from Util.
 */
public final class AppUtils extends Util {

    /**
     * Used only by getCountryCode. Because of the star quantifier it also matches the empty
     * string.
     */
    private static Pattern lettersOnlyPattern = Pattern.compile("^[a-zA-Z]*$");
    /**
     * Loaded from resources on the first formatFileSize call and never reloaded afterwards, so the
     * unit names stay in the language that was active at that first call.
     */
    private static String[] sizeUnits = null;
    /**
     * Null until the first isTablet call. After that it is recomputed only when
     * DeviceUtils.isConfigChanged() is true.
     */
    private static Boolean cachedIsTablet;
    private static Boolean cachedIsHighDensity;
    /**
     * Indexed by a 4-bit value from 0 to 15, so index 10 gives 'a'.
     */
    protected static final char[] hexDigits = "0123456789abcdef".toCharArray();
    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable parsing state and can't be
     * shared across threads. Locale.US keeps the digits and separators fixed whatever the device
     * locale is.
     */
    private static final ThreadLocal<DateFormat> fileDateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss.SSS", Locale.US);
        }
    };

    /**
     * Shared by floatDpToPx and dpToPx. A value of 0 means it hasn't been read from the display
     * metrics yet.
     */
    private static float cachedDensity;
    /**
     * Held weakly so that a toast that has finished can be garbage-collected. showToast reads it
     * only to cancel the previous toast.
     */
    private static WeakReference<Toast> lastToast;

    /**
     * Byte limit per chunk in splitToUtf8Chunks.
     */
    private static final int UTF8_CHUNK_SIZE = 2048;
    /**
     * Byte limit applied by truncateToUtf8Bytes.
     */
    private static final int MAX_ALLOWED_KEY_LENGTH = 64;

    public static boolean isNetworkUsable(ICQProfile profile) {
        // The network counts as usable when it is available and the profile's host isn't blocked.
        // It also counts as usable whenever enableNetworkActions is set, whatever the other two
        // say.
        return (profile.getNetworkState().isNetworkAvailable && !isBlockedHost(profile.getHost())) || profile.getNetworkState().enableNetworkActions;
    }

    public static float floatDpToPx(float dpPx) {
        // Density is fetched lazily and fetched again after a configuration change. This is the
        // same cache that dpToPx fills.
        if (cachedDensity == 0.0f || DeviceUtils.isConfigChanged()) {
            cachedDensity = App.getInstance().getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds to the nearest whole pixel, so the float result
        // never has a fraction. For example, 1.3 dp at density 3.0 gives 3.9 + 0.5, which becomes
        // 4.0.
        return (int) ((dpPx * cachedDensity) + 0.5);
    }

    public static String getProgressText(SharedMessage msg) {
        long total = msg.getSize();
        // A size of zero gives no progress text, rather than a "0 of 0" string.
        if (total == 0) {
            return "";
        }

        // progress is a percentage. With a size of 2048 bytes and progress 50, current is 2048 ×
        // 0.5 = 1024 bytes.
        long current = (long) (total * (msg.progress / 100f));
        String formattedCurrent = formatFileSize(Locale.getDefault(), current);
        String formattedTotal = formatFileSize(Locale.getDefault(), msg.getSize());

        return App.getInstance().getResources().getString(R.string.text_progress_bytes, formattedCurrent, formattedTotal);
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte into 0 to 255. For example, -1 becomes 255, which
            // prints as "ff", and 0x0A prints as "0a".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String encryptToBase64(byte[] array) {
        InputStream stream = null;
        try {
            // The bytes of raw resource R.raw.i are read in full and passed as the second argument
            // of CryptoUtils.encrypt.
            stream = App.getInstance().getResources().openRawResource(R.raw.i);
            byte[] bytes = CryptoUtils.encrypt(array, readBytes(stream));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            // A read failure is rethrown as CipherException. The finally block still closes the
            // stream.
            throw new CipherException(e);
        } finally {
            closeQuietly(stream, false);
        }
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Null keys and null values are left out. Each kept entry is followed by ", ", so
            // {a=1} gives "a='1', " with the separator at the end.
            if (key != null && bundle.get(key) != null) {
                sb.append(key).append('=').append('\'').append(bundle.get(key).toString()).append('\'').append(',').append(' ');
            }
        }
        return sb.toString();
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From KitKat on, the system flag decides. Older versions fall back to the memory-class
        // heuristic below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return am.isLowRamDevice();
        }
        int memoryClass = am.getMemoryClass();
        int largeMemoryClass = am.getLargeMemoryClass();
        // The device counts as low-RAM when its heap class is at most 64 MB and a large heap
        // wouldn't give more. For example, 48/48 gives true, and 64/128 gives false.
        return memoryClass <= 64 && memoryClass >= largeMemoryClass;
    }

    public static String getDensityBucket(Context context) {
        // densityDpi is mapped to a bucket name by upper bounds. For example, 240 dpi falls below
        // 320 and gives "hdpi", and 480 falls below 560 and gives "xxhdpi".
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi < 160) {
            return "ldpi";
        } else if (dpi < 213) {
            return "mdpi";
        } else if (dpi < 320) {
            return "hdpi";
        } else if (dpi < 400) {
            return "xhdpi";
        } else if (dpi < 560) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    public static int getRoleIcon(ChatParticipant icqChat, IMContact contact) {
        // For a chat contact, the icon reflects the user's own role and the chat's creator flag.
        if (contact.isChat()) {
            ChatRole userRole = icqChat.getSelfRole();
            boolean creator = icqChat.cid.creator;
            return getRoleIcon(creator, userRole);
        }

        // For a member, a missing entry is treated as a plain member who isn't the creator, which
        // gives icon 0.
        final ChatMember member = icqChat.findMember(contact.getContactId());

        ChatRole memberRole = ChatRole.member;
        if (member != null) {
            memberRole = member.role;
        }
        boolean isCreator = member != null && member.creator;
        return getRoleIcon(isCreator, memberRole);
    }

    private static int getRoleIcon(boolean isCreator, ChatRole role) {
        int icon = 0;
        // Creator status wins over any role. 0 means no icon, for example for an ordinary member.
        if (isCreator || role == ChatRole.admin) {
            icon = R.drawable.crown;
        } else if (role == ChatRole.moder) {
            icon = R.drawable.mod;
        } else if (role == ChatRole.readonly) {
            icon = R.drawable.msglock;
        }
        return icon;
    }

    public static View inflateView(Context context, int id) {
        return inflateView(context, id, null);
    }

    public static View inflateView(Context context, int id, ViewGroup parent) {
        // The view is attached only when a parent is given. With a null parent, LayoutInflater
        // doesn't apply the parent's layout params to the root.
        return LayoutInflater.from(context).inflate(id, parent, parent != null);
    }

    public static View inflateView(Context context, int id, ViewGroup parent, boolean attachToParent) {
        return LayoutInflater.from(context).inflate(id, parent, attachToParent);
    }

    public static boolean isLaunchedFromHistory(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    public static CharSequence boldSpan(CharSequence meta, int from, int to) {
        Spannable sb = new SpannableString(meta);
        // The span covers characters from inclusive to exclusive, with no span flags. A new
        // SpannableString is built, so the input itself isn't changed.
        sb.setSpan(new StyleSpan(Typeface.BOLD), from, to, 0);
        return sb;
    }

    public static CharSequence boldText(CharSequence meta) {
        return boldSpan(meta, 0, meta.length());
    }

    public static CharSequence applyCustomSpan(CharSequence meta, int size, int color, int font, int dpiToleration) {
        // A no-break space is put in front so the PrefixSpan has a character of its own to draw
        // on. All of meta is moved right by one character.
        Spannable spannable = new SpannableString("\u00A0" + meta);
        spannable.setSpan(new PrefixSpan(App.getInstance(), size, color, font, dpiToleration), 0, 1, 0);
        return spannable;
    }

    private static String formatFileSize(Locale locale, long size) {
        if (sizeUnits == null) {
            sizeUnits = App.getInstance().getResources().getStringArray(R.array.long_size_units);
        }
        // Sizes below 1024 are shown whole with the first unit name and no decimal.
        if (size < 1024) {
            return size + " " + sizeUnits[0];
        }
        // The unit index is floor(log base 1024 of size). For example, 1536 gives 1.058, so index
        // 1, and the text is "1.5" followed by sizeUnits[1]. A value of 5 × 1024² gives index 2.
        int digitsCount = (int) (Math.log(size) / Math.log(1024));
        return String.format(locale, "%.1f %s", size / Math.pow(1024, digitsCount), sizeUnits[digitsCount]);
    }

    public static String formatSize(long size) {
        return formatFileSize(Locale.getDefault(), size);
    }

    public static String formatDuration(long millis) {
        // Example: 3,725,000 ms is 3725 s, giving seconds 5, minutes 2 and hours 1, so "1:02:05".
        // 65,000 ms gives "01:05", and the hour part is left out when it is zero.
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long totalMinutes = totalSeconds / 60;
        long minutes = totalMinutes % 60;
        long hours = totalMinutes / 60;

        return (hours > 0 ? hours + ":" : "")
                + (minutes > 9 ? "" : "0") + minutes + ":"
                + (seconds > 9 ? "" : "0") + seconds;
    }

    public static void runAfterMeasure(final View view, Activity a, final ViewMeasureListener listener) {
        Logger.debug("Util.measureView frame:{}, tag:{}", view, view.getTag());
        ViewTreeObserver observer = view.getViewTreeObserver();

        // A dead observer can't take listeners, so this is reported and the listener is never
        // called.
        if (!observer.isAlive()) {
            DebugUtils.reportException(new RuntimeException("ViewTreeObserver is not active!"));
            return;
        }

        // A soft reference lets the pending layout listener exist without keeping a closed
        // activity in memory.
        final SoftReference<Activity> activityRef = new SoftReference<Activity>(a);

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.debug("Util.measureView(onGlobalLayout) frame :{}, tag:{}", view, view.getTag());

                Activity activity = activityRef.get();
                // In this case the listener returns without removing itself, so it runs again on
                // the next layout pass.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                // Before Jelly Bean only the older, misspelled removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int widthMeasure = view.getMeasuredWidth();
                int heightMeasure = view.getMeasuredHeight();

                // The listener has already been removed at this point. A view measured as zero in
                // either dimension therefore never reaches onMeasured through this registration.
                if (widthMeasure != 0 && heightMeasure != 0) {
                    listener.onMeasured(view);
                }
            }
        });
    }

    public static boolean isHighDensityScreen() {
        if (cachedIsHighDensity == null || DeviceUtils.isConfigChanged()) {
            // Tablets count as high density whatever their dpi.
            if (isTablet(App.getInstance())) {
                cachedIsHighDensity = true;
            } else {
                // Only the listed dpi constants count as high. Any other value, including values
                // between the listed ones, gives false.
                switch (App.getInstance().getResources().getDisplayMetrics().densityDpi) {
                    case DisplayMetrics.DENSITY_XHIGH:
                    case DisplayMetrics.DENSITY_360:
                    case DisplayMetrics.DENSITY_400:
                    case DisplayMetrics.DENSITY_420:
                    case DisplayMetrics.DENSITY_XXHIGH:
                    case DisplayMetrics.DENSITY_560:
                    case DisplayMetrics.DENSITY_XXXHIGH:
                        cachedIsHighDensity = true;
                        break;
                    default:
                        cachedIsHighDensity = false;
                        break;
                }
            }
        }

        return cachedIsHighDensity;
    }

    public static boolean isRtl(Context context) { return isLayoutRtl(context.getResources()); }

    public static boolean isLayoutRtl(Resources resources) {
        Locale locale;
        // The locale comes from getLocales().get(0) when DeviceUtils.isConfigChanged() is true,
        // and from the older locale field otherwise.
        if (DeviceUtils.isConfigChanged()) {
            locale = resources.getConfiguration().getLocales().get(0);
        } else {
            locale = resources.getConfiguration().locale;
        }

        return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isTabletLandscape(Context context) {
        return isTablet(context) && isLandscape(context.getResources());
    }

    public static boolean isTablet(Context context) {
        if (cachedIsTablet == null || DeviceUtils.isConfigChanged()) {
            // The boolean comes from the resource system, which picks the value matching the
            // current configuration.
            cachedIsTablet = context.getResources().getBoolean(R.bool.isTabletResource);
        }

        return cachedIsTablet;
    }

    public static boolean isLandscape(Resources res) {
        return res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public interface ViewMeasureListener {
        void onMeasured(View view);
    }

    public static void submitAndWait(ExecutorService executorService, Runnable runnable) {
        // This blocks until the task ends. Any failure, including InterruptedException, is
        // reported and swallowed, and the thread's interrupt status isn't set again here.
        Future future = executorService.submit(runnable);
        try {
            future.get();
        } catch (Exception e) {
            DebugUtils.reportException(e);
        }
    }

    public static void submitAndWaitUninterruptibly(ExecutorService executorService, Runnable runnable) {
        Future future = executorService.submit(runnable);
        boolean interrupted = false;
        // Each interrupt is noted and the wait starts again, so the method returns only once the
        // task has finished or failed.
        while (true) {
            try {
                future.get();
                break;
            } catch (InterruptedException ignored) {
                interrupted = true;
            } catch (Exception e) {
                DebugUtils.reportException(e);
                break;
            }
        }

        if (interrupted) {
            // The interrupt that was swallowed during the wait is restored, so code further up
            // still sees it.
            Thread.currentThread().interrupt();
        }
    }

    public static void fadeView(View view, boolean isShow) {
        animateVisibility(view, isShow, 0);
    }

    public static void animateVisibility(final View view, final boolean isShow, long startDelay) {
        if (view != null) {
            // Both directions animate alpha over 250 ms after the given delay.
            ViewPropertyAnimatorCompat animation = ViewCompat.animate(view)
                    .alpha(isShow ? 1 : 0)
                    .setDuration(250)
                    .setStartDelay(startDelay);
            if (isShow) {
                // The view is made visible at the start, otherwise the fade-in would run while the
                // view is hidden.
                animation.withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }
            if (!isShow) {
                // INVISIBLE is set only after the fade-out ends, so the view keeps its layout
                // space, unlike GONE.
                animation.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
            animation.start();
        }
    }

    public static void setClickableSpan(TextView textView, ClickableSpan span) {
        setClickableSpan(textView, span, 0, textView.getText().length());
    }

    public static void setClickableSpan(TextView textView, ClickableSpan span, int from, int to) {
        CharSequence originalText = textView.getText();
        // The span is placed on a copy made by Spannable.Factory, so spans already in the text are
        // kept.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(originalText);
        spannable.setSpan(span, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // Without LinkMovementMethod, touches on a ClickableSpan don't trigger onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void closeQuietly(Closeable closeable) {
        // Close failures are ignored without reporting.
        closeQuietly(closeable, false);
    }

    /** The whole file as UTF-8 text. */
    public static String readFile(File file) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        InputStream in = new java.io.FileInputStream(file);
        try {
            FileUtils.copyStream(in, out);
        } finally {
            // The input is closed even if the copy fails. The IOException still propagates.
            closeQuietly(in);
        }
        return out.toString("UTF-8");
    }

    /** Replaces the file's content with the text, as UTF-8. */
    public static void writeFile(File file, String text) throws IOException {
        java.io.OutputStream out = new java.io.FileOutputStream(file);
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out.write(text.getBytes("UTF-8"));
        } finally {
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable, boolean reportException) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                if (reportException) {
                    DebugUtils.reportException(e);
                }
            }
        }
    }

    public static int getAgeInYears(Date birthday) {
        // A null birthday gives an age of 0.
        if (birthday == null) return 0;

        GregorianCalendar cDay = new GregorianCalendar();
        int curYear = cDay.get(Calendar.YEAR);
        int curMonth = cDay.get(Calendar.MONTH);
        int curDay = cDay.get(Calendar.DAY_OF_MONTH);

        cDay.setTime(birthday);
        int bornMonth = cDay.get(Calendar.MONTH);
        int bornDay = cDay.get(Calendar.DAY_OF_MONTH);
        int bornYear = cDay.get(Calendar.YEAR);

        int age = curYear - bornYear;
        // The year difference is reduced by one when this year's birthday hasn't come yet, meaning
        // the current month is earlier, or the month is the same and the day is earlier.
        if (curMonth < bornMonth || (curMonth == bornMonth && curDay < bornDay)) {
            age--;
        }
        return age;
    }

    public static String getZodiacName(Date date) {
        if (date == null) {
            return "";
        }

        String[] zodiacNames = App.getInstance().getResources().getStringArray(R.array.profile_zodiac_signs);
        // getZodiacIndex chooses the entry in the resource array of names.
        return zodiacNames[getZodiacIndex(date)];
    }

    public static int getZodiacIconRes(Date date) {
        if (date == null) {
            return 0;
        }

        TypedArray icons = App.getInstance().getResources().obtainTypedArray(R.array.profile_zodiac_signs_icons);
        int zodiacIconRes = icons.getResourceId(getZodiacIndex(date), 0);
        // TypedArray must be recycled after use, so the id is read first.
        icons.recycle();
        return zodiacIconRes;
    }

    private static int getZodiacIndex(Date date) {
        Calendar c = GregorianCalendar.getInstance();
        c.setTimeInMillis(date.getTime());

        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Each entry encodes a boundary as month × 100 + day.
        int[] eventDatesMap = {120, 219, 321, 420, 521, 621, 722, 823, 923, 1023, 1122, 1222};
        int dateKey = (month + 1) * 100 + day;
        // Keys at or above the last boundary, 1222, keep this default of 10.
        int zodiacIndex = 10;

        for (int i = 0; i < 12; i++) {
            int mapDate = eventDatesMap[i];
            if (dateKey < mapDate) {
                // The first boundary above the key decides the index. For example, key 501 is
                // first below 521 at i = 4, giving index 2, and key 110 is below 120 at i = 0,
                // giving index 10.
                if (i > 2) {
                    zodiacIndex = i - 2;
                    break;
                } else {
                    zodiacIndex = i + 10;
                    break;
                }
            }
        }

        return zodiacIndex;
    }

    public static View findMarkedChild(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            // Only direct children are searched, and the first one with id marked_child wins.
            if (child.getId() == R.id.marked_child) {
                return child;
            }
        }
        return null;
    }

    private static void appendStorageInfo(StringBuilder sb, String label, File... files) {
        sb.append(", ").append(label).append(": ");
        boolean hasError = false;
        boolean hasData = false;
        long size = 0L;
        for (int i = 0; i < files.length; ++i) {
            // A null entry marks a location that couldn't be resolved. It adds nothing to the size
            // but sets the error marker.
            if (files[i] != null) {
                size += computeRecursiveSize(files[i]);
                hasData = true;
            } else {
                hasError = true;
            }
        }

        if (hasData) {
            sb.append(formatFileSize(Locale.US, size));
            if (hasError) {
                // Some locations were measured and some failed, so " + ???" marks the total as
                // partial.
                sb.append(" + ???");
            }
        } else {
            sb.append("unavailable");
        }
    }

    public static String getStorageUsageReport() {
        StringBuilder sb = new StringBuilder();
        PackageManager pm = App.getInstance().getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package can't be looked up, the report is just the exception text.
            return e.toString();
        }

        File dataDir = new File(info.applicationInfo.dataDir);
        sb.append("internal: [");
        long total = 0;
        boolean first = true;
        // total counts every entry, plain files included, but only directories with a non-zero
        // size are listed by name.
        for (File f : dataDir.listFiles()) {
            long dirSize = computeRecursiveSize(f);
            total += dirSize;

            if (f.isDirectory() && dirSize > 0) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }

                sb.append(f.getName()).append(": ").append(formatFileSize(Locale.US, dirSize));
            }
        }
        // The result looks like "internal: [dir: size, ...]: total", formatted with Locale.US so
        // decimal points don't depend on the device locale.
        sb.append("]: ").append(formatFileSize(Locale.US, total));

        // The storage part sums the three media locations that FileUtils resolves for any, image
        // and video types.
        appendStorageInfo(sb, "storage", FileUtils.resolveMediaFile("*/*", ""),
                FileUtils.resolveMediaFile("image/*", ""),
                FileUtils.resolveMediaFile("video/*", ""));

        return sb.toString();
    }

    public static void clearAppData() {
        PackageManager pm = App.getInstance().getPackageManager();
        File dataDir;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
            dataDir = new File(packageInfo.applicationInfo.dataDir);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the parent of the files directory is used as the data
            // directory instead.
            dataDir = App.getInstance().getFilesDir().getParentFile();
        }

        for (File file : dataDir.listFiles()) {
            // The "lib" entry is kept and every other top-level entry is removed.
            if (!"lib".equals(file.getName())) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                }

                // A directory is emptied first, so this delete can succeed for it too.
                file.delete();
            }
        }
    }

    public static void restartApp() {
        Intent startActivity = FragmentNavigator.createIntent(App.getInstance(), null);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code before
        // this one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, startActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 100 ms later and starts the activity again after System.exit has killed
        // the process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    public static File createImageFile() {
        try {
            File storageDir;

            // Mounted external storage gets a named folder under Pictures. Otherwise the app's
            // private "images" directory is used.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storageDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getPicturesFolderName());
            } else {
                storageDir = App.getInstance().getDir("images", Context.MODE_PRIVATE);
            }
            // mkdirs returns false when the folder already exists, and that result isn't checked.
            storageDir.mkdirs();

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.getDefault()).format(new Date());
            // The sequence number keeps names distinct when several files are created within the
            // same second.
            return new File(storageDir, timeStamp + SequenceGenerator.next() + ".jpg");
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPicturesFolderName() {
        return App.getInstance().getString(R.string.pictures_folder_name);
    }

    public static boolean clearIfExceeds(File path, long maxSize) {
        // The limit is inclusive: a directory exactly at maxSize is cleared.
        if (path.exists() && sumFileLengths(path) >= maxSize) {
            deleteRecursively(path);
            return true;
        }
        return false;
    }

    public static void deleteRecursively(File directory) {
        // Only the contents are deleted, not the directory itself. An unreadable or non-directory
        // path is left alone.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursively(file);
                }

                file.delete();
            }
        }
    }

    private static long sumFileLengths(File directory) {
        long sum = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Anything that isn't a regular file is walked as a directory. A failed listing
                // counts as 0.
                if (file.isFile()) {
                    sum += file.length();
                } else {
                    sum += sumFileLengths(file);
                }
            }
        }

        return sum;
    }

    private static long computeRecursiveSize(File fileOrDirectory) {
        long size = 0;
        // Unlike sumFileLengths, a single file can be passed in. Entries that are neither a file
        // nor a directory count as 0.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += computeRecursiveSize(file);
                }
            }
        } else if (fileOrDirectory.isFile()) {
            size += fileOrDirectory.length();
        }

        return size;
    }

    public static String getCountryCode() {
        Locale currentLocale = Locale.getDefault();
        String countryCode = currentLocale.getCountry().trim();

        // An empty country also matches, so "" is returned either way for a locale with no
        // country.
        if (lettersOnlyPattern.matcher(countryCode).matches()) {
            return countryCode;
        } else {
            return "";
        }
    }

    public static boolean isRussianRegion() {
        // The default "UNDEFINED" can never equal "RU", so without a SIM country only the language
        // decides.
        if (getSystemLanguage().startsWith("ru") || "RU".equals(getSimCountryCode("UNDEFINED"))) {
            return true;
        }
        return false;
    }

    public static boolean isSimReadyForSms(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isCellular = false;

        // Any one of the three telephony features marks the device as cellular.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            isCellular = true;
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) {
            isCellular = true;
        }
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) {
            isCellular = true;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }

            boolean isSmsCapable;
            if (!DeviceUtils.isSmsCapable()) {
                isSmsCapable = false;
            } else {
                isSmsCapable = tm.isSmsCapable();
            }

            // A probe smsto intent shows whether some activity can handle sending an SMS.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + "123456789"));
            List<ResolveInfo> smsActivities = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean hasSmsCapableActivity = smsActivities.size() > 0;

            // Any of the three signals is enough, but the SIM must still be in the READY state.
            if (isCellular || isSmsCapable || hasSmsCapableActivity) {
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false; // false for WiFi-only tabs, for example
            }
        } catch (Exception e) {
            DebugUtils.reportException(e);
        }

        return false;
    }

    public static boolean requestFocusSafe(View view) {
        if (view == null) {
            return false;
        }

        try {
            // A NullPointerException thrown during requestFocus is treated as a failure to focus.
            return view.requestFocus();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system decline to show the keyboard. forceShowKeyboard uses
        // SHOW_FORCED instead.
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }

        InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(Context context, final int resId, final boolean longDuration) {
        // The previous toast is cancelled so toasts replace each other instead of queuing.
        if (lastToast != null) {
            Toast t = lastToast.get();
            if (t != null) {
                t.cancel();
            }
        }

        if (context == null) {
            // With no context given, the application context is used.
            context = App.getInstance();
        }

        Toast toast = Toast.makeText(context, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        lastToast = new WeakReference<>(toast);
        toast.show();
    }

    public static void showSoftInputDelayedLong(View view) {
        showSoftInputAfterDelay(view, 100);
    }

    public static void showSoftInputDelayedShort(View view) {
        showSoftInputAfterDelay(view, 10);
    }

    private static void showSoftInputAfterDelay(final View view, final int delayMillis) {
        if (view != null) {
            // The request runs later through DatabaseGuard.postDelayed, giving the view time to be
            // attached and focused.
            DatabaseGuard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftInput(view);
                }
            }, delayMillis);
        }
    }

    public static int dpToPx(int dp) {
        // Same density cache as floatDpToPx. For example, at density 1.5, 3 dp gives 4.5 + 0.5,
        // which becomes 5 px.
        if (cachedDensity == 0.0f || DeviceUtils.isConfigChanged()) {
            cachedDensity = App.getInstance().getResources().getDisplayMetrics().density;
        }
        return (int) ((dp * cachedDensity) + 0.5);
    }

    public static int getDimensionPixelSize(int id) {
        return App.getInstance().getResources().getDimensionPixelSize(id);
    }

    public static void closeParser(XmlResourceParser parser) {
        if (parser == null) {
            return;
        }
        parser.close();
    }

    public static void closeCursor(Cursor cursor) {
        // Null and already closed cursors are skipped.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static String getSimCountryCode(String defaultValue) {
        // A non-empty debug preference overrides the SIM value.
        String overrideCountry = App.getPreferences().getString("debug_sim_country_iso_override", null);
        if (!TextUtils.isEmpty(overrideCountry)) {
            return overrideCountry.toUpperCase(LOCALE);
        }
        TelephonyManager telephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        // The SIM country is used only while the SIM is READY. An empty ISO falls through to
        // defaultValue.
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simCountryIso = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountryIso)) {
                return simCountryIso.toUpperCase(LOCALE);
            }
        }
        return defaultValue;
    }

    public interface ResultCallback<R> {

        void onComplete();

        void onError(Throwable throwable);
    }

    public static boolean parseBoolean(String value) {
        // "true" in any case or "1" gives true. "yes", "0", null and empty give false.
        return !TextUtils.isEmpty(value) && (Boolean.parseBoolean(value) || "1".equals(value));
    }

    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()){
                // isDestroyed only exists from API 17, so older versions check isFinishing alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                    return activity;
                }                if (!activity.isDestroyed()){
                    return activity;
                }
            }
            return null;
        }
        return null;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // Hidden views use GONE and give up their layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isPhoneNumberLike(String contact) {
        // Only strings of 5 to 10 digits count. isDigitsOnly accepts the empty string, but the
        // length check rejects it.
        return TextUtils.isDigitsOnly(contact) && contact.length() >= 5 && contact.length() <= 10;
    }

    public static String formatPhoneNumber(String identifier) {
        DatabaseGuard.ensureReady();

        if (!TextUtils.isEmpty(identifier)) {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // With a null default region, libphonenumber parses only numbers written with a
                // leading '+'. Others throw and come back unchanged.
                Phonenumber.PhoneNumber number = phoneUtil.parse(identifier, null);
                // Numbers that parse but aren't valid are also returned as typed.
                if (!phoneUtil.isValidNumber(number)) {
                    return identifier;
                }

                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                return identifier;
            }
        }
        return identifier;
    }

    public static String stripIcqDomain(String identifier) {
        if(!TextUtils.isEmpty(identifier)){
            int atPos = identifier.indexOf("@uin.icq");
            if(atPos > 0){
                identifier = identifier.substring(0, atPos);
            }
        }
        return identifier;
    }

    public static int getAvatarType(IMContact contact) {
        // Profile contacts that aren't groups or SMS get the plain avatar, and this check runs
        // before the marked one.
        boolean plain = !contact.isGroup() && !contact.isSms() && AppUtils.isProfileContact(contact);
        if (plain) {
            return AvatarImageView.AvatarType.PLAIN;
        }

        // A non-group ICQContact whose status equals 8 gets the marked avatar.
        boolean isIcq = !contact.isGroup() && contact instanceof ICQContact && ((ICQContact) contact).getStatus() == 8;
        if (isIcq) {
            return AvatarImageView.AvatarType.MARKED;
        }
        return AvatarImageView.AvatarType.REGULAR;
    }

    public static boolean isVisibleContact(IMContact contact) {
        return !contact.isGroup() && !contact.isSms() && !contact.isNonIcqProtocol() && (contact.isPlainContact() || contact.isDirectChat());
    }

    public static boolean isProfileContact(IMContact contact) {
        // && binds tighter than ||, so the online and lastSeenTime pair forms one alternative.
        return contact.isChat() || contact.getContactId().equals(contact.getProfileId()) || contact.isOnline() && contact.getLastSeenTime() == 0;
    }

    public static String formatDateTime(Date date) {
        return fileDateFormat.get().format(date);
    }

    public static String getFilePath(String uri) {
        return getColumnValue(uri, MediaStore.MediaColumns.DATA);
    }

    public static String getMimeType(String uri) {
        return getColumnValue(uri, MediaStore.MediaColumns.MIME_TYPE);
    }

    private static String getColumnValue(String uri, String columnName) {
        if (!TextUtils.isEmpty(uri)) {
            // Strings that don't start with "content:" are returned as given, without a query.
            if (!uri.startsWith("content:")) {
                return uri;
            }

            Cursor cr = App.getInstance().getContentResolver().query(Uri.parse(uri), new String[] { columnName }, null, null, null);
            if (cr != null) {
                try {
                    // An empty result, or a missing column, falls through to null. The cursor is
                    // closed in every path.
                    if (cr.moveToFirst()) {
                        int pathIndex = cr.getColumnIndex(columnName);
                        if (pathIndex != -1) {
                            return cr.getString(pathIndex);
                        }
                    }
                } finally {
                    cr.close();
                }
            }
        }

        return null;
    }

    public static void copyToClipboard(String label, String value) {
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, value);
        clipboard.setPrimaryClip(clip);
    }

    public static String shortenText(String text) {
        return shorten(text, false);
    }

    public static void setImageAlphaCompat(ImageView view, int alpha) {
        if (DeviceUtils.supportsImageAlpha()) {
            view.setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static void setTextIfChanged(TextView view, String text) {
        // TextUtils.equals compares characters, so unchanged text skips setText and the relayout
        // it triggers.
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    public static String truncateToUtf8Bytes(String value) {
        int codePointByteSize = 0;
        for (int i = 0; i < value.length(); i++) {
            // Example: 22 characters of 3 bytes each reach 66 bytes at the 22nd, which is over 64,
            // so the first 21 characters (63 bytes) are returned.
            int codePoint = Character.codePointAt(value, i);
            codePointByteSize += getUtf8ByteCount(codePoint);
            if (codePointByteSize > MAX_ALLOWED_KEY_LENGTH) {
                return value.substring(0, i);
            }
            // The low half of a surrogate pair is counted with its high half.
            i += Character.charCount(codePoint) - 1;
        }
        return value;
    }

    public static String maskText(String text) {
        // Every character except a space becomes 'x', so "ab cd" gives "xx xx".
        return text.replaceAll("[^ ]", "x");
    }

    /**
     * The UTF-8 length: 1 below 0x80, 2 below 0x800, 3 below 0x10000, and 4 otherwise. Both
     * truncateToUtf8Bytes and splitToUtf8Chunks depend on this count.
     */
    private static int getUtf8ByteCount(int codePoint) {
        int byteSize = 1;
        // Each shift tests whether the value needs more bits. For example, 0x41 gives 1 byte,
        // 0x7FF gives 2, 0x20AC gives 3 and 0x1F600 gives 4.
        if((codePoint >> 7)!=0) {
            if ((codePoint >> 11)!=0) {
                if ((codePoint >> 16)!=0) {
                    byteSize = 4;
                } else {
                    byteSize = 3;
                }
            } else {
                byteSize = 2;
            }
        }
        return byteSize;
    }

    /**
     * Split text into chunks of at most UTF8_CHUNK_SIZE bytes, counted by getUtf8ByteCount.
     */
    public static List<String> splitToUtf8Chunks(String text) {
        List<String> chunks = new ArrayList<String>();

        // chunkSize is the byte count since rememberedOffset, the index where the current chunk
        // starts.
        int chunkSize = 0;
        int rememberedOffset = 0;

        for (int i = 0; i < text.length(); i++) {
            int codePoint = Character.codePointAt(text, i);
            int byteSize = AppUtils.getUtf8ByteCount(codePoint);
            chunkSize += byteSize;
            // The low half of a surrogate pair is counted and cut with its high half.
            if (chunkSize == UTF8_CHUNK_SIZE) {
                chunkSize = 0;
                // Skipping to the last char of the code point lets an exact fit include a full
                // surrogate pair.
                i += Character.charCount(codePoint) - 1;
                chunks.add(text.substring(rememberedOffset, i + 1));
                rememberedOffset = i + 1;
            } else if (chunkSize > UTF8_CHUNK_SIZE) {
                // The current code point does not fit, so it starts the next chunk.
                chunkSize = 0;
                // Example: 2047 ASCII characters followed by a 2-byte character reach 2049 bytes,
                // so the chunk holds the 2047 characters and the 2-byte character is counted
                // again.
                chunks.add(text.substring(rememberedOffset, i));
                rememberedOffset = i;
                // Process the same code point again in the next iteration.
                i--;
            } else {
                i += Character.charCount(codePoint) - 1;
            }
        }

        // We must save a remaining chunk if it is smaller than UTF8_CHUNK_SIZE.
        if (chunkSize > 0) {
            // An empty text adds nothing and gives an empty list.
            chunks.add(text.substring(rememberedOffset, text.length()));
        }

        return chunks;
    }

    public static String formatCount(int value) {
        // Values below 1000, negatives included, are returned whole.
        if (value < 1000) {
            return String.valueOf(value);
        }

        if (value < 100000) {
            int thousands = value / 1000;
            // The remainder is one digit of hundreds. For example, 1500 gives "1.5K" and 2050
            // gives "2K".
            int remainder = (value - thousands * 1000) / 100;
            return thousands + (remainder == 0 ? "" : ("." + remainder)) + "K";
        }

        if (value < 1000000) {
            int thousands = value / 1000;
            // From 100,000 on, the fraction is dropped, so 150,000 gives "150K".
            return thousands + "K";
        }

        if (value < 100000000) {
            int millions = value / 1000000;
            // For example, 2,500,000 gives "2.5M". From 100,000,000 on, the result is whole
            // millions only, such as "150M".
            int remainder = (value - 1000000 * millions) / 100000;
            return millions + (remainder == 0 ? "" : ("." + remainder)) + "M";
        }

        return (value / 1000000) + "M";
    }

    public static String generateFileName(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            // With no media id, a random lower-case UUID is used as the name.
            return UUID.randomUUID().toString().toLowerCase(LOCALE);
        } else {
            // The name is the prefix getMediaPrefix gives for image/jpeg followed by the id's
            // hashCode, which can be negative and then adds a '-'.
            return getMediaPrefix("image/jpeg") + mediaId.hashCode();
        }
    }

    public static String getMediaPrefix(String mimeType) {
        String prefix = "bin";
        if (!TextUtils.isEmpty(mimeType)) {
            // Types that aren't image or video, and empty types, keep the "bin" prefix.
            if (MimeTypeChecks.isImage(mimeType)) {
                prefix = "img";
            } else if (MimeTypeChecks.isVideo(mimeType)) {
                prefix = "vid";
            }
        }

        return prefix;
    }

    public static Integer parseColor(String value) {
        if (TextUtils.isEmpty(value)) return null;

        String parseableValue = value;
        // A missing '#' is added, so "ff0000" and "#ff0000" parse alike. Color.parseColor throws
        // IllegalArgumentException on malformed input.
        if (value.charAt(0) != '#') {
            parseableValue = "#" + value;
        }
        return Color.parseColor(parseableValue);
    }

    /** Focuses the view and forces the soft keyboard up, even where it would stay hidden. */
    public static void forceShowKeyboard(View view) {
        // The keyboard is forced only when the view could take focus.
        if (!requestFocusSafe(view)) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /** A path as the file picker shows it: without a trailing separator, "/" for the root. */
    public static String getDisplayPath(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        // Example: "/sdcard/Download/" gives "/sdcard/Download". A one-character "/" is left as it
        // is.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
