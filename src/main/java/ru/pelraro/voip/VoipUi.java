/*
 * Connects the call screens to the Voip2 native renderer. It opens the call activities, builds the
 * renderer's window settings and avatar animations, and tracks the surface the renderer draws
 * into. addSurface must run first: it registers the surface with WindowAdd and stores it in
 * rendererSurface. Theme, background, layout, controls, swap and avatar-position calls all act on
 * that stored surface, and removeSurface clears it. Every renderer call fetches the Voip2
 * interface again and reports a NullPointerException when it is absent instead of throwing. The
 * window mode, the call title bitmap, the watermark and the preview size are kept between calls.
 */
package ru.pelraro.voip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.cyrevia.mobile.controller.FragmentNavigator;
import com.cyrevia.mobile.controller.rating.CallRatingController;

import org.androidannotations.api.sharedpreferences.SharedPreferencesCompat;

import ru.pelraro.components.AppComponents;
import ru.pelraro.data.access.DatabaseGuard;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IntentHelper;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.voip.CallActivity_;
import ru.pelraro.instantmessanger.flat.voip.CallBaseActivity;
import ru.pelraro.instantmessanger.flat.voip.IncallActivity_;
import ru.pelraro.instantmessanger.flat.voip.IncomingCallBaseActivity;
import ru.pelraro.statistics.Statistics;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.BitmapUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.Logger;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

/**
 * Абстрагирует Voip работу с UI.
 * Поддерживает Voip.WindowTheme.
 * Поддерживает Voip.Surface.
 */
public class VoipUi {

    /**
     * Compared with App.getVoip().getCallDuration(): at least this value counts a call for
     * statistics, and more than twice this value counts it toward the rating prompt.
     */
    private static final int MIN_STAT_CALL_DURATION = 10000;
    /**
     * These are dimension resource ids, not pixels; callers resolve them through
     * AppUtils.getDimensionPixelSize.
     */
    public static final int PANEL_HEIGHT = R.dimen.call_panel_height;
    public static final int PREVIEW_PADDING = R.dimen.preview_padding;
    public static final int AVATAR_SIZE = R.dimen.avatar_size;
    public static final int AVATAR_RINGING_MARGIN_LEFT = R.dimen.avatar_ringing_margin;
    public static final int AVATAR_RINGING_SIZE = R.dimen.avatar_ringing_size;
    /**
     * Passed to WindowSetControlsStatus as the animation length when the control panels are shown
     * or hidden.
     */
    public static final int PANELS_ANIMATION_DURATION = 180;
    public static final int TOP_PANEL_SIZE = R.dimen.call_top_panel_size;
    public static final int BOTTOM_PANEL_SIZE = R.dimen.call_bottom_panel_size;

    /**
     * Eagerly created singleton; the private constructor leaves get() as the only way to reach the
     * instance state.
     */
    private static final VoipUi instance = new VoipUi();

    public static VoipUi get() {
        return instance;
    }

    private VoipUi() {
    }

    /**
     * Sizes and images measured by the call screen and handed to addSurface. A null instance there
     * means zero frame dimensions and no avatar contexts.
     */
    public static class MeasureInfo {
        public int parentFrameWidth;
        public int parentFrameHeight;
        public int titleWidth;
        public int titleHeight;
        public int subtitleMaxWidth;
        public int subtitleMaxHeight;
        public Bitmap cameraFocusBitmap;

        /**
         * prepareAvatarMain picks one of these two status contexts by video mode, so every avatar
         * context shares these instances.
         */
        public Voip2.ChannelStatusContext statusImagesAudio = new Voip2.ChannelStatusContext();
        public Voip2.ChannelStatusContext statusImagesVideo = new Voip2.ChannelStatusContext();
    }

    /**
     * Maps the four audio/video and connecting/connected states to renderer theme values. The same
     * values also index windowSettings._avatarMain in addSurface.
     */
    private enum WindowTheme {
        AudioConnecting(Types.WindowThemeType.WindowTheme_One.get()),
        AudioConnected(Types.WindowThemeType.WindowTheme_Two.get()),
        VideoConnecting(Types.WindowThemeType.WindowTheme_Three.get()),
        VideoConnected(Types.WindowThemeType.WindowTheme_Four.get());

        private final int value;

        WindowTheme(int value) {
            this.value = value;
        }

        public final int get() {
            return value;
        }
    }

    /**
     * Null until getWindowMode or updateWindowMode computes it from the display rotation.
     */
    private WindowMode windowMode;

    /**
     * Snapshot of the avatar stub view taken by updateTitles; setWindowTheme sends it as the user
     * text avatar.
     */
    private Bitmap callTitleBitmap;
    /**
     * The surface currently registered with the renderer, or null. Most instance methods pass it
     * to Voip2.
     */
    private SurfaceView rendererSurface;
    /**
     * Flipped by each swapSurfaces call that actually changes the primary stream, so it records
     * the parity of swaps.
     */
    private boolean swapped;
    /**
     * Decoded lazily for video themes and cached; removeSurface drops it, so the next surface
     * decodes it again.
     */
    private Bitmap waterMark;

    /**
     * Cached preview area in square pixels; -1 means not yet computed, and it stays cached for the
     * life of the process.
     */
    private static int PREVIEW_SIZE = -1;

    /**
     * Returns an area, not a side length; addSurface uses it as both the minimum and the maximum
     * detached stream area.
     */
    public static int getPreviewSize(int width, int height) {
        // Without frame dimensions, a cached size above 0 is reused. Otherwise the area of an
        // avatar square is returned and not cached.
        if (width == 0 || height == 0){
            final int avatarSize = AppUtils.getDimensionPixelSize(VoipUi.AVATAR_SIZE);
            return PREVIEW_SIZE <= 0? avatarSize * avatarSize: PREVIEW_SIZE;
        }

        // Example: a 1080x1920 frame has an area of 2073600, which gives (int) 98910.72 = 98910,
        // cached for later calls.
        if (PREVIEW_SIZE <= 0) {
            // preview area is a fixed share of the parent frame area
            PREVIEW_SIZE = (int) (width * height * 0.0477);

            // A very small frame can round down to 0. The avatar area is returned then, and the
            // cache stays at 0, so the next call with dimensions computes it again.
            if (PREVIEW_SIZE == 0) {
                // avatar_size x avatar_size
                final int avatarSize = AppUtils.getDimensionPixelSize(VoipUi.AVATAR_SIZE);
                return avatarSize * avatarSize;
            }
        }
        return PREVIEW_SIZE;
    }

    /**
     * Fills one renderer avatar context for a given video/connected combination. While ringing,
     * the larger ringing size and left margin are used; once connected, the regular size with no
     * offsets is used. Video contexts also get the watermark logo with 24dp/20dp insets.
     */
    private void prepareAvatarMain(boolean videoMode, boolean connected, MeasureInfo info, Voip2.AvatarMain avatarMainContext) {
        int avatarSize;
        if (connected) {
            avatarSize = AppUtils.getDimensionPixelSize(AVATAR_SIZE);
        } else {
            avatarSize = AppUtils.getDimensionPixelSize(AVATAR_RINGING_SIZE);
        }

        int preferredBlockSize = avatarSize;

        int defaultOffset = AppUtils.dpToPx(2);

        avatarMainContext._width = avatarSize;
        avatarMainContext._height = avatarSize;

        avatarMainContext._textWidth = info.titleWidth;
        avatarMainContext._textHeight = info.titleHeight;

        avatarMainContext._connectingSizeRatio = .0f;

        avatarMainContext._status = videoMode ? info.statusImagesVideo : info.statusImagesAudio;

        avatarMainContext._offsetVertical = -defaultOffset;
        avatarMainContext._offsetLeft = connected? 0: AppUtils.getDimensionPixelSize(AVATAR_RINGING_MARGIN_LEFT);
        // While not connected, the top offset is the ringing avatar size resource, the same value
        // as the avatar width.
        avatarMainContext._offsetTop = connected? 0: AppUtils.getDimensionPixelSize(AVATAR_RINGING_SIZE);

        if (videoMode) {
            try {
                // The decoded bitmap is reused across all video contexts until removeSurface
                // clears it. On a decode failure the exception is only logged and the logo is
                // whatever waterMark holds, possibly null.
                if (waterMark == null) {
                    waterMark = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.watermark);
                }
            } catch (Exception e) {
                Logger.schannel("VoipUi: failed to decode watermark: {}", e);
            }
            avatarMainContext._logoImage = waterMark;
            avatarMainContext._logoOffsetT = AppUtils.dpToPx(24);
            avatarMainContext._logoOffsetL = AppUtils.dpToPx(20);
            avatarMainContext._logoOffsetB = AppUtils.dpToPx(24);
            avatarMainContext._logoOffsetR = AppUtils.dpToPx(20);
        }

        // Every visual effect frame is 16dp larger than its block. For example, with a 100px block
        // at 2x density the frame is 132px.
        int frameSize = AppUtils.dpToPx(16) + preferredBlockSize;
        // Sizes and the 1000 ms period are set on every effect slot; prepareGlowWaves then
        // overwrites only the curves of the connecting and reconnecting slots.
        for (int i = 0, length = Types.VisualEffectTypes.kVisualEffectType_Total.get(); i < length; ++i) {
            Voip2.VisualEffectContext visualEffectContext = avatarMainContext._visualEffect[i];
            visualEffectContext._width = preferredBlockSize;
            visualEffectContext._height = preferredBlockSize;
            visualEffectContext._frameWidth = frameSize;
            visualEffectContext._frameHeight = frameSize;
            visualEffectContext._animationPeriodMs = 1000;
        }
        prepareGlowWaves(avatarMainContext);
    }

    /**
     * Builds one shared keyframe curve for the connecting and reconnecting glow: a ring grows,
     * pauses, then keeps growing while fading. The two effects differ only in base color.
     */
    private static void prepareGlowWaves(Voip2.AvatarMain avatarMainContext) {
        final int ALPHA_MAX = 255;
        final int color = App.getInstance().getResources().getColor(R.color.avatar_glow_animation_start);
        final int color_rep = App.getInstance().getResources().getColor(R.color.avatar_glow_animation_end);


        Voip2.VisualEffectContext connectingWaves = avatarMainContext._visualEffect[Types.VisualEffectTypes.kVisualEffectType_Connecting.get()];
        Voip2.VisualEffectContext reconnectingWaves = avatarMainContext._visualEffect[Types.VisualEffectTypes.kVisualEffectType_Reconnecting.get()];

        float time = .0f;

        int i;
        // 125 samples at 0.02 steps cover times 0.0 to about 2.48.
        for (i = 0; i < 125 ; i++) {
            float geometry;
            float alpha = .6f;

            // Growth: at time 0.1 the geometry is 0.15, and it reaches 0.3 at 0.2.
            if (time <= 0.2f) { // 0.0 - 0.2
                geometry = 1.5f * time;
            } else if (time <= 0.4) { // 0.2 - 0.4
                geometry = 0.3f;
            } else { // after 0.4
                // Worked value at time 1.0: geometry is 0.6/3 + 0.3 = 0.5 and alpha is 0.6 -
                // 0.2/0.7*0.6 ≈ 0.43. Near 2.48, geometry is about 0.99 and alpha about 0.006,
                // which stays above zero.
                geometry = 1f / 3f * (time - 0.4f) + 0.3f;

                alpha = 0.6f - 0.2f / 0.7f * (time - 0.4f);
            }

            connectingWaves._geometry_animation_curve[i] = geometry;
            reconnectingWaves._geometry_animation_curve[i] = geometry;

            // The alpha moves into the top byte. For example, 0.6 * 255 gives 153, which is
            // 0x99000000; values of 128 and above make the int negative, which the bitwise OR
            // below still handles.
            int alphaInt = (int) (alpha * ALPHA_MAX) << 24;

            // Only the low 24 color bits of the resource color are kept, so its own alpha is
            // replaced by the curve alpha.
            connectingWaves._color_bgra_animation_curve[i] = (color & 0xffffff) | alphaInt;
            reconnectingWaves._color_bgra_animation_curve[i] = (color_rep & 0xffffff) | alphaInt;

            // 0.02 step
            time = time + 0.02f;
        }

        // Both lengths equal the loop count, 125.
        connectingWaves._animation_curve_len = i;

        reconnectingWaves._animation_curve_len = i;
    }

    /**
     * Without a foreground activity, the navigator intent carries an extra telling it what to
     * open. Otherwise the call activity is started directly. CLEAR_TOP is added only in the
     * navigator case.
     */
    private static Intent createCallIntent() {
        // With no activity in front, the app is launched through FragmentNavigator. NEW_TASK is
        // required to start an activity from the application context, so both intents carry it.
        if (App.getInstance().currentActivity == null) {
            return FragmentNavigator.createIntent(App.getInstance(), null)
                    .putExtra("start for", 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return CallActivity_.intent(App.getInstance()).intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Same two paths as createCallIntent, but it opens the incoming-call screen and uses a
     * different start extra.
     */
    private static Intent createIncallIntent() {
        if (App.getInstance().currentActivity == null) {
            return FragmentNavigator.createIntent(App.getInstance(), null)
                    .putExtra("start for", 3)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return IncallActivity_.intent(App.getInstance()).intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Starts the call screen unless a call activity is already in front and not finishing. For
     * example, with a chat screen in front, the intent is fired.
     */
    public static void openCall() {
        final Activity activity = App.getInstance().currentActivity;
        if (activity == null || !(activity instanceof CallBaseActivity) || activity.isFinishing()) {
            App.getInstance().startActivity(createCallIntent());
        }
    }

    /**
     * Same rule as openCall, checked against IncomingCallBaseActivity.
     */
    public static void openIncomingCall() {
        final Activity activity = App.getInstance().currentActivity;
        if (activity == null || !(activity instanceof IncomingCallBaseActivity) || activity.isFinishing()) {
            App.getInstance().startActivity(createIncallIntent());
        }
    }

    /**
     * Linear search for the renderer enum whose value matches; an unmatched value throws instead
     * of returning null.
     */
    private Types.WindowThemeType getWindowTheme(int windowTheme) {
        Types.WindowThemeType windowThemeType = null;
        for (Types.WindowThemeType theme : Types.WindowThemeType.values()) {
            if (theme.get() == windowTheme) {
                windowThemeType = theme;
                break;
            }
        }
        if (windowThemeType == null) {
            throw new RuntimeException("wrong theme value!");
        }
        return windowThemeType;
    }

    private void updateBackground() {
        // The background is a single-pixel bitmap, white for audio-only non-selfie calls and black
        // otherwise.
        Bitmap backgroundBitmap = BitmapUtils.drawableToBitmap(new ColorDrawable(isWhiteBackground() ? Color.WHITE : Color.BLACK), 1, 1);
        Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            voipInterface.WindowSetBackground(rendererSurface, backgroundBitmap);
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
    }

    /**
     * Picks the theme from video and connected state, refreshes the title avatar, then applies the
     * theme and background to the current surface.
     */
    public void setWindowTheme(IMContact contact, boolean videoMode, boolean connected) {
        Logger.schannel("VoipUi.setWindowTheme contact:{}, video: {}", contact, videoMode);
        int windowTheme;
        if (videoMode) {
            windowTheme = connected ? WindowTheme.VideoConnected.get() : WindowTheme.VideoConnecting.get();
        } else {
            windowTheme = connected ? WindowTheme.AudioConnected.get() : WindowTheme.AudioConnecting.get();
        }
        // The lookup runs before the surface check, so an unknown theme value throws even when no
        // surface is attached.
        final Types.WindowThemeType windowThemeType = getWindowTheme(windowTheme);
        if (rendererSurface == null) {
            return;
        }

        // On a white background the captured title is tinted first; without a prior updateTitles
        // call this step is skipped.
        if (callTitleBitmap != null) {
            Bitmap bitmap = isWhiteBackground() ? BitmapUtils.tintBitmapWithResourceColor(callTitleBitmap) : callTitleBitmap;
            setAvatar(contact.getContactId(), bitmap, Types.AvatarType.AvatarType_UserText);
        }

        Logger.schannel("VoipUi.setWindowTheme theme: {}, video: {}", windowThemeType, videoMode);

        final Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            voipInterface.WindowSetTheme(rendererSurface, windowThemeType);
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
        // Runs even when the Voip2 interface was missing, and then reports a second
        // NullPointerException from updateBackground.
        updateBackground();
    }

    /**
     * Lazily initialises the mode on the first call; later calls return the cached value until
     * updateWindowMode runs again.
     */
    public WindowMode getWindowMode() {
        if (windowMode == null) {
            updateWindowMode();
        }
        return windowMode;
    }

    /**
     * Recomputes the mode from the default display rotation and returns true only when it differs
     * from the previous value. The first call always returns true, because the previous value is
     * null.
     */
    public boolean updateWindowMode() {
        DatabaseGuard.api();
        final WindowMode old = windowMode;
        final Display display = ((WindowManager)App.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();

        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        if (AppUtils.isTablet(App.getInstance())) {
            boolean unrotated = !rotated;
            // On tablets, rotation 0 or 180 gives TABLET_LAND and rotation 90 or 270 gives TABLET.
            windowMode = unrotated ? WindowMode.TABLET_LAND : WindowMode.TABLET;
            return windowMode != old;

        } else {
            if (!rotated) {
                windowMode = WindowMode.PHONE;
                return windowMode != old;
            } else {
                // Phones distinguish the two landscape rotations, because WindowMode picks
                // mirrored control layouts for each.
                switch (rotation) {
                    case Surface.ROTATION_90:
                        windowMode = WindowMode.PHONE_LAND_RIGHT;
                        break;
                    case Surface.ROTATION_270:
                        windowMode = WindowMode.PHONE_LAND_LEFT;
                        break;
                }
                return windowMode != old;
            }
        }
    }

    /**
     * White only when neither outgoing nor incoming video is active and selfie mode is off. Any
     * video or selfie mode gives black.
     */
    public boolean isWhiteBackground() {
        VoipStreams streams = App.getVoip().getStreams();
        boolean noVideo = !(streams.videoOut() || streams.videoIn());

        return noVideo && !streams.selfieMode();
    }

    /**
     * Renders the view with id avatar_stub_screen into a bitmap and keeps it in callTitleBitmap
     * for the next setWindowTheme call.
     */
    public void updateTitles(View view) {
        View avatarStubScreen = view.findViewById(R.id.avatar_stub_screen);
        callTitleBitmap = BitmapUtils.captureView(avatarStubScreen);
    }

    /**
     * Sends the renderer one of two avatar position codes, chosen by the connected flag.
     */
    public void onConnected(boolean connected) {
        Logger.schannel("VoipUi.onConnected connected:{}", connected);
        final Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            voipInterface.WindowSetAvatarPosition(rendererSurface, connected ? 18 : 9);
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
    }

    /**
     * Forwards the aspect-mode toggle for the given peer; unlike most methods, it uses the surface
     * passed in, not rendererSurface.
     */
    public void switchAspectRatio(SurfaceView surface, String peerId) {
        Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            voipInterface.WindowSwitchAspectMode(surface, peerId);
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
    }

    /**
     * Records call statistics and may show the rating prompt. It reads the call's contact before
     * any checks, so a current call is required.
     */
    public static void callEndedSuccessfullyIntent() {
        long callDuration = App.getVoip().getCallDuration();
        if (callDuration >= MIN_STAT_CALL_DURATION) {
            Statistics.callStats.call_10s();
        }

        CallRatingController callRatingController = AppComponents.callRating;
        IMContact contact = App.getVoip().getCall().getContact();
        // Strictly greater than 20000, so a call of exactly 20000 counts for statistics but not
        // for the rating counter.
        if (callDuration > MIN_STAT_CALL_DURATION * 2) {
            // Example: a stored count of 2 becomes 3, is saved, and triggers the prompt; counts 4
            // through 9 do not.
            int callCountersValue = callRatingController.prefs.intField("callCount", 0).getOr(0) + 1;
            // stores the new counter value and applies the preferences editor
            SharedPreferencesCompat.apply(callRatingController.prefs.edit().intField("callCount").put(callCountersValue).editor);
            switch (callCountersValue) {
            case 3:
            case 10:
            case 20:
                CallRatingController.showRating(contact.getContactId());
                break;
            }
        }
    }

    /**
     * Copies the bitmap into a new bitmap of the same size with the requested config by drawing it
     * at the origin.
     */
    private static Bitmap convert(Bitmap bitmap, Bitmap.Config newConfig) {
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), newConfig);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return convertedBitmap;
    }

    /**
     * Sends one avatar bitmap to the renderer for each theme. Only main user avatars are converted
     * to ARGB_8888 and get a white glow 8dp wide with alpha 70; other types get zero glow.
     */
    public static void setAvatar(String peerId, Bitmap bitmap, Types.AvatarType avatarType) {
        final boolean isUserAvatar = avatarType == Types.AvatarType.AvatarType_UserMain;

        // user avatars are passed in ARGB_8888 config
        if (isUserAvatar && bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = convert(bitmap, Bitmap.Config.ARGB_8888);
        }

        final Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            final int glow = isUserAvatar ? Color.WHITE : 0;
            final int glowWidth = isUserAvatar ? AppUtils.dpToPx(8) : 0;
            final int glowAlpha = isUserAvatar ? 70 : 0;
            // Themes are visited in declaration order, and the loop stops at WindowTheme_Total, so
            // only the themes declared before it receive the avatar.
            for (Types.WindowThemeType theme : Types.WindowThemeType.values()) {
                if (theme.equals(Types.WindowThemeType.WindowTheme_Total)) {
                    break;
                }
                voipInterface.WindowSetAvatar(peerId, bitmap, avatarType, theme, glow, glowWidth, glowAlpha);
            }
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
    }

    /**
     * Registers a surface with the renderer, replacing any earlier one. It configures the preview,
     * animation curves and four avatar contexts, then applies the connection state, background and
     * layout.
     */
    public void addSurface(SurfaceView surfaceView, MeasureInfo measureInfo) {
        Logger.schannel("UiVoip.addSurface window:{}, info:{}", surfaceView, measureInfo);

        final Voip2 voipInterface = App.getVoip().getVoipInterface();
        // Without the interface nothing changes, and rendererSurface keeps its previous value.
        if (voipInterface == null) {
            Logger.schannel("UiVoip.addSurface voip == null");
            DebugUtils.report(new NullPointerException("voip == null"));
            return;

        } else if (rendererSurface != null) {
            Logger.schannel("UiVoip.addSurface remove old: {}", rendererSurface);
            // The old surface is removed from the renderer before the field is overwritten, so
            // only one window stays registered through this class.
            voipInterface.WindowRemove(rendererSurface);
        }

        rendererSurface = surfaceView;

        // Without measurements, both dimensions are 0, so getPreviewSize returns the cached size
        // or the avatar area.
        final int parentFrameWidth = measureInfo != null ? measureInfo.parentFrameWidth : 0;
        final int parentFrameHeight = measureInfo != null ? measureInfo.parentFrameHeight : 0;
        final int previewSize = VoipUi.getPreviewSize(parentFrameWidth, parentFrameHeight);

        Voip2.WindowSettings windowSettings = new Voip2.WindowSettings();

        windowSettings._previewSelfieMode = true;
        windowSettings._previewIsButton = false;
        windowSettings._previewDisable = false;
        windowSettings._previewRounded = true;

        windowSettings._channelStatusDisplayW = 0;
        windowSettings._channelStatusDisplayH = 0;


        windowSettings._desiredAspectRatioInVideoconf = (4.f / 3.f);
        windowSettings._headerHeightPix = 5;
        windowSettings._gapWidthPix = 30;
        windowSettings._lentaBetweenChannelOffset = 16;
        windowSettings._blocksBetweenChannelOffset = 30;
        windowSettings._forcePrimaryVideoCropIfConference = true;
        windowSettings._trayHeightPix = AppUtils.dpToPx(165);

        windowSettings._avatarAnimationCurveLen = 0;


        // Equal minimum and maximum areas keep the detached preview at a single size.
        windowSettings._detachedStreamMaxArea = previewSize;
        windowSettings._detachedStreamMinArea = previewSize;

        // The length is reset because the loop below uses it as the write index.
        windowSettings._avatarAnimationCurveLen = 0;
        // About 125 samples of a damped oscillation around 1.0. At i = 0.1 the value is 0.15 *
        // sin(0.48π) * e^-0.15 + 1 ≈ 1.13.
        for (float i = 0.f; i < 2.5f; i += 0.02f) {
            float val;
            if (i <= 0.5f) {
                val = (float) (0.15 * Math.sin(Math.PI * 12 * (i / 2.5f)) * Math.exp(-1 * 1.5 * i) + 1.0f);
            } else {
                // After 0.5 the amplitude is at most 0.13 * e^-2.5 ≈ 0.011, so the curve settles
                // close to 1.0.
                val = (float) (0.13 * Math.sin(Math.PI * 8 * (i / 2.5f - 0.25)) * Math.exp(-1 * 5.0 * i) + 1.0f);
            }
            windowSettings._avatarAnimationCurve[windowSettings._avatarAnimationCurveLen++] = val;
        }

        // Avatar contexts and the focus effect are set only when measurements exist; WindowTheme
        // values act as indices into _avatarMain.
        if (measureInfo != null) {
            prepareAvatarMain(false, false, measureInfo, windowSettings._avatarMain[WindowTheme.AudioConnecting.get()]);
            prepareAvatarMain(false, true, measureInfo, windowSettings._avatarMain[WindowTheme.AudioConnected.get()]);
            prepareAvatarMain(true, false, measureInfo, windowSettings._avatarMain[WindowTheme.VideoConnecting.get()]);
            prepareAvatarMain(true, true, measureInfo, windowSettings._avatarMain[WindowTheme.VideoConnected.get()]);

            if (measureInfo.cameraFocusBitmap != null) {
                windowSettings._cameraFocusEffectContext._image = measureInfo.cameraFocusBitmap;

                windowSettings._cameraFocusEffectContext._curveLen = 0;
                for (float i = 0.0f; i < 1.0f; i += 0.02f) { // with step 0.02, 50 points по времени
                    // 6.3 is close to one full cosine period over the 0..1 range. The value starts
                    // at 1.3, dips to about 0.7 near i = 0.5 and returns toward 1.3.
                    float value = 1.0f + 0.3f * ((float) Math.cos(6.3f * i));
                    windowSettings._cameraFocusEffectContext._curve[windowSettings._cameraFocusEffectContext._curveLen++] = value;
                }
            }
        }


        // The renderer must know the window before the calls below, because each of them targets
        // rendererSurface.
        voipInterface.WindowAdd(surfaceView, windowSettings);

        onConnected(App.getVoip().getStreams().isConnected());
        updateBackground();
        updateLayout(App.getVoip().getCall());
    }

    /**
     * windowMode is read directly, so getWindowMode or updateWindowMode must have run before this
     * call.
     */
    public void adjustSurface(boolean showControls) {
        int margins = AppUtils.getDimensionPixelSize(VoipUi.PREVIEW_PADDING);
        // Example: in side landscape modes only the preview padding applies; in other modes the
        // panel height is added while controls are shown.
        margins += windowMode.isSide() ? 0 : (showControls ? AppUtils.getDimensionPixelSize(VoipUi.PANEL_HEIGHT) : 0);
        Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            voipInterface.WindowSetControlsStatus(rendererSurface, showControls, 0, margins, 0, margins, PANELS_ANIMATION_DURATION, true);
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
    }

    /**
     * Acts only when given the currently registered surface, so a late call for an
     * already-replaced surface does not remove the new one.
     */
    public void removeSurface(SurfaceView surfaceView) {
        Logger.schannel("VoipUi.removeSurface view:{}", surfaceView);

        if (surfaceView == rendererSurface && rendererSurface != null) {

            final Voip2 voipInterface = App.getVoip().getVoipInterface();
            if (voipInterface != null) {
                voipInterface.WindowRemove(rendererSurface);
            } else {
                DebugUtils.report(new NullPointerException("voip == null"));
            }
            rendererSurface = null;
            // The watermark is dropped together with the surface; the next video avatar setup
            // decodes it again.
            waterMark = null;
        } else {
            Logger.schannel("removeSurface: skip view removal, view: {}!", surfaceView);
        }
    }

    public boolean isSwapped() {
        return swapped;
    }

    /**
     * Makes the given peer's stream primary, but only when video flows in either direction;
     * audio-only calls leave the swapped flag unchanged.
     */
    public void swapSurfaces(String peerId) {
        Logger.schannel("VoipUi.swapSurfaces(peerId: {})", peerId);

        final Voip2 voipInterface = App.getVoip().getVoipInterface();
        if (voipInterface != null) {
            VoipStreams streams = App.getVoip().getStreams();

            if (streams.videoIn() || streams.videoOut()) {
                voipInterface.WindowSetPrimary(rendererSurface, peerId);
                swapped = !swapped;
            }
        } else {
            DebugUtils.report(new NullPointerException("voip == null"));
        }
    }

    /**
     * Unlike openIncomingCall, this always starts the incoming-call activity directly and adds the
     * caller and video flag as extras.
     */
    public static void showIncomingCall(IMContact caller, boolean withVideo) {
        Intent incallIntent = IncallActivity_.intent(App.getInstance()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).intent;
        IntentHelper.putContactExtras(incallIntent, caller, withVideo);
        App.getInstance().startActivity(incallIntent);
    }

    /**
     * Picks the four-tile layout only when the call has more than one peer and outgoing video is
     * on; otherwise it uses the single layout. Needs both a surface and a call.
     */
    public void updateLayout(VoipCall call) {
        Logger.schannel("VoipUi.updateLayout call:{}, rendererSurface: {}", call, rendererSurface);
        if (rendererSurface != null && call != null) {

            final Voip2 voipInterface = App.getVoip().getVoipInterface();
            if (voipInterface != null) {
                VoipStreams streams = App.getVoip().getStreams();
                boolean videoOut = streams.videoOut();
                Types.LayoutType layoutType = call.getPeers().size() > 1 && videoOut ?
                    Types.LayoutType.LayoutType_Four : Types.LayoutType.LayoutType_One;

                voipInterface.WindowSetLayoutType(rendererSurface, layoutType);
            } else {
                DebugUtils.report(new NullPointerException("voip == null"));
            }

        } else {
            Logger.schannel("VoipUi.updateLayout -- invalid state (call:{}, rendererSurface:{})", call, rendererSurface);
        }
    }

    /**
     * Device and orientation category for the call screen; each mode supplies its own control
     * layout resources.
     */
    public enum WindowMode {
        PHONE {
            @Override
            public final int getEndControlsLayout() {
                return R.layout.call_controls_end_phone;
            }

            @Override
            public final int getTopControlsLayout() {
                return R.layout.call_controls_top_phone;
            }

            @Override
            public final int getBottomControlsLayout() {
                return R.layout.call_controls_bottom_phone;
            }
        },
        PHONE_LAND_RIGHT {
            @Override
            public final int getEndControlsLayout() {
                return R.layout.call_controls_end_phone_land_right;
            }

            @Override
            public final int getTopControlsLayout() {
                return R.layout.call_controls_top_phone_land_right;
            }

            @Override
            public final int getBottomControlsLayout() {
                return R.layout.call_controls_bottom_phone_land_right;
            }

            @Override
            public final boolean isSide() {
                return true;
            }
        },
        PHONE_LAND_LEFT {
            @Override
            public final int getEndControlsLayout() {
                return R.layout.call_controls_end_phone_land_left;
            }

            @Override
            public final int getTopControlsLayout() {
                return R.layout.call_controls_top_phone_land_left;
            }

            @Override
            public final int getBottomControlsLayout() {
                return R.layout.call_controls_bottom_phone_land_left;
            }

            @Override
            public final boolean isSide() {
                return true;
            }
        },
        /**
         * Tablet modes return 0 for every layout, meaning no resource id.
         */
        TABLET {
            @Override
            public final int getEndControlsLayout() {
                return 0;
            }

            @Override
            public final int getTopControlsLayout() {
                return 0;
            }

            @Override
            public final int getBottomControlsLayout() {
                return 0;
            }
        },
        TABLET_LAND {
            @Override
            public final int getEndControlsLayout() {
                return 0;
            }

            @Override
            public final int getTopControlsLayout() {
                return 0;
            }

            @Override
            public final int getBottomControlsLayout() {
                return 0;
            }
        };

        public abstract int getEndControlsLayout();

        public abstract int getTopControlsLayout();

        public abstract int getBottomControlsLayout();

        /**
         * True only for the two phone landscape modes; adjustSurface then leaves out the panel
         * height from the margins.
         */
        public boolean isSide() {
            return false;
        }
    }
}
