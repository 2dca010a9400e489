/*
 * Binds one chat message to a reusable row view, adding only the decorations that message needs:
 * date header, new-messages marker, sender name with a downloaded honor icon, avatar, time with
 * delivery icon, reads count, head icon and forward button. Each bind moves the previously
 * attached parts into a pending set and re-attaches whatever the new message needs.
 * removeStaleParts then takes off the parts left in that set, so inflated part views are kept and
 * reused across binds. Part getters go through findPart, which returns a view only if the current
 * bind attached it. Before bind, createContentView must have run and themeManager, viewInflater,
 * animations and avatarBinder must be set; prepareHonorIconRequest must run before a multichat
 * name can load its icon.
 */
package com.cyrevia.mobile.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.client.list.SnapListener;
import com.cyrevia.mobile.theme.HonorIcons;
import com.cyrevia.mobile.theme.ThemeManager;
import com.cyrevia.mobile.ui.avatar.ContactAvatarBinder;
import com.cyrevia.mobile.ui.contact.ContactAvatarView;

import java.util.EnumSet;

import ru.pelraro.R;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DeliveryStatus;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ContactUtils;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.flat.chat.ChatListener;
import ru.pelraro.instantmessanger.flat.main.MessageAnimations;
import ru.pelraro.instantmessanger.imageloading.ImageLoadListener;
import ru.pelraro.instantmessanger.imageloading.ImageLoadTask;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.util.DateTimeUtils;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.widget.TintTextView;

/**
 * M is the message type handed to the content view, and C is a View that also implements
 * MessageContent<M>, so a subclass's createContent supplies both the widget and its binding.
 */
public abstract class MessageView<M extends IMMessage, C extends View & MessageContent<M>> extends MessageLayout implements SnapListener {
    /**
     * Static, so every row shares it; alpha runs from 1 to 1, which leaves the view fully opaque
     * while it is the active animation.
     */
    private static final Animation holdAnimation = new AlphaAnimation(1f, 1f);
    final int honorIconSize = AppUtils.dpToPx(12);
    final int drawablePadding = AppUtils.dpToPx(2);
    ThemeManager themeManager;
    ViewInflater viewInflater;
    MessageAnimations animations;
    int groupPadding;
    int topPadding;
    int avatarPadding;
    int minContentHeight;
    int fixedContentWidth;
    /**
     * Parts attached by the current bind; findPart and the get...View overrides answer only for
     * these.
     */
    private final EnumSet<ViewPart> attachedParts = EnumSet.noneOf(ViewPart.class);
    /**
     * Parts attached by the previous bind. bind fills this set and removeStaleParts empties it, so
     * it holds anything only while a bind is running.
     */
    private final EnumSet<ViewPart> pendingDetachParts = EnumSet.noneOf(ViewPart.class);
    private C contentView;
    private boolean initialized;
    /**
     * Set at the end of bind; the avatar handlers, getDateAsString and recycle all read it, so
     * before the first bind it is null.
     */
    IMMessage lastMessage;
    AvatarClickListener avatarClickListener;
    private boolean hasNewMessagesMarker;
    private ChatListener chatListener;
    private ImageLoadTask honorIconTask;
    /**
     * Reports lastMessage rather than a captured message, so the one handler instance serves
     * whichever message the row shows now.
     */
    private final OnClickListener avatarClickHandler = new OnClickListener() {
        @Override
        public final void onClick(final View v) {
            if (avatarClickListener != null) {
                avatarClickListener.onAvatarClick(lastMessage);
            }
        }
    };
    private final OnLongClickListener avatarLongClickHandler = new OnLongClickListener() {
        @Override
        public final boolean onLongClick(final View view) {
            if (avatarClickListener != null) {
                return avatarClickListener.onAvatarLongClick(lastMessage);
            }
            return false;
        }
    };

    ContactAvatarBinder avatarBinder;
    private ImageLoader honorIconRequest;

    public MessageView(final Context context) {
        super(context);
    }

    public MessageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears any running honor icon load so its onLoaded cannot set the icon on a name that now
     * belongs to another message.
     */
    private void cancelHonorIconLoad() {
        if (honorIconTask != null) {
            honorIconTask.clear();
            honorIconTask = null;
        }
    }

    /**
     * For each part from the previous bind that this bind did not attach again, removes the view
     * that viewInflater cached for its layout. A part that is still attached stays in place and is
     * not re-added.
     */
    private void removeStaleParts() {
        for (final ViewPart part : pendingDetachParts) {
            if (! attachedParts.contains(part)) {
                final ViewInflater inflater = viewInflater;
                final int layout = part.layout;
                final View view = inflater.inflatedViews.get(layout);
                if (view == null) {
                    // A stale part with no cached view should not occur, because inflatePart
                    // always goes through getOrInflate; it is reported instead of thrown, so the
                    // bind still completes.
                    DebugUtils.reportException(new IllegalStateException(new StringBuilder("View ").append(layout).append(" wasn't inflated").toString()));
                } else {
                    removeView(view);
                }
            }
        }
        // Emptied so the next bind starts with only the parts this bind attached.
        pendingDetachParts.clear();
    }

    /**
     * Marks the part as attached before fetching it, so removeStaleParts keeps it and findPart can
     * return it. The cast to E is unchecked: the caller's variable type must match the root view
     * of the part's layout.
     */
    private <E extends View> E inflatePart(final ViewPart part) {
        attachedParts.add(part);
        return (E) viewInflater.getOrInflate(this, part.layout);
    }

    /**
     * Uses getDayLabel's label when it returns one and otherwise formats the local timestamp as
     * day and month, so the date header and getDateAsString show the same text.
     */
    private static String formatLocalTime(final IMMessage m) {
        final long localTimestamp = m.getLocalTimestamp();
        final String label = DateTimeUtils.getDayLabel(localTimestamp);
        if (label != null) {
            return label;
        }
        return DateTimeUtils.getDayMonthFormat().format(localTimestamp);
    }

    /**
     * Maps the message's place in its group to the bubble ends to round: a message on its own
     * (NONE) gets both, the first gets the top, the last gets the bottom, a middle one neither;
     * any other grouping value also gets both.
     */
    public static BubbleStyle getBubbleStyle(final IMMessage message) {
        switch (message.getGroupingType()) {
            case NONE:
                return BubbleStyle.BOTH;
            case FIRST:
                return BubbleStyle.TOP;
            case LAST:
                return BubbleStyle.BOTTOM;
            case MIDDLE:
                return BubbleStyle.NONE;
            default:
                return BubbleStyle.BOTH;
        }
    }

    /**
     * Must run once before bind or recycle, which both use contentView. Setting initialized only
     * lets the content == null report in bind tell whether this ran.
     */
    final void createContentView() {
        contentView = createContent();
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setMinimumHeight(minContentHeight);
        addView(contentView);
        initialized = true;
    }

    /**
     * Builds the shared loader options used for every honor icon request in bind; only onLoaded
     * does anything.
     */
    final void prepareHonorIconRequest() {
        final ImageLoader.ImageLoaderBuilder builder = ImageLoader.newBuilder();
        builder.listener = new ImageLoadListener() {
            @Override
            public final void onFailed() {

            }

            @Override
            public final void onLoaded(final Bitmap bitmap, final boolean cached) {
                // The name part may have been dropped by a later bind; a null here means a load
                // outlived its name view.
                final TextView textView = findPart(ViewPart.NAME);
                if (textView == null) {
                    DebugUtils.reportException(new IllegalStateException("NAME was hidden but honor image loading was not cancelled"));
                    return;
                }
                final BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
                // A square of honorIconSize (12dp), set 2dp away from the text.
                icon.setBounds(0, 0, honorIconSize, honorIconSize);
                // On API 17 and later the relative variant puts the icon at the end of the text,
                // which in RTL layouts is on the left.
                if (DeviceUtils.hasJellyBeanMr1()) {
                    textView.setCompoundDrawablesRelative(null, null, icon, null);
                } else {
                    textView.setCompoundDrawables(null, null, icon, null);
                }
                textView.setCompoundDrawablePadding(drawablePadding);
            }

            @Override
            public final void onStarted() {

            }
        };
        builder.context = getContext();
        honorIconRequest = builder.build();
    }

    protected abstract C createContent();

    /**
     * A null animation clears any running one. A message whose delivery FAILED always has its
     * animation cleared, whatever is passed, so its time and status icon stay steady.
     */
    public final void animateTimeView(final Animation animation) {
        final View view = findPart(ViewPart.TIME);
        if (view != null) {
            if (getLastMessage() == null || getLastMessage().getDeliveryStatus() != DeliveryStatus.FAILED) {
                if (animation != null) {
                    view.startAnimation(holdAnimation);
                    view.setAnimation(animation);
                } else if (view.getAnimation() != null) {
                    view.clearAnimation();
                }
            } else {
                view.clearAnimation();
            }
        }
    }

    /**
     * bind runs in this order: mark the old parts pending, bind content, attach the parts this
     * message needs, set alignment and padding, remove stale parts, then start the time animation.
     * setAlignment runs after TIME and READS_COUNT are attached so their gravity applies to the
     * current views. listener must not be null.
     */
    public final void bind(final M currentMessage, final IMMessage prevMessage, final boolean lastInGroup, final ChatListener listener) {
        // Parts from the last bind become candidates for removal; any that are re-attached below
        // are kept.
        pendingDetachParts.addAll(attachedParts);
        attachedParts.clear();

        final C content = getContentView();
        if (content != null) {
            content.bindMessage(currentMessage);
        }
        else {
            DebugUtils.reportException(new RuntimeException("content == null", new RuntimeException("wasInit = " + this.initialized + ", class " + this.getClass().getSimpleName())));
        }
        int bubbleLeftPadding = 0;
        // Grouped bubbles share fixedContentWidth so a run of messages lines up, while a message
        // on its own passes 0.
        final boolean group = currentMessage.getGroupingType() != IMMessage.GroupingType.NONE;
        int contentWidth;
        if (group) {
            contentWidth = fixedContentWidth;
        }
        else {
            contentWidth = 0;
        }
        setFixedContentWidth(contentWidth);
        // The date header shows for the first message in the list or when the day changes from the
        // previous message.
        final boolean showDate = prevMessage == null || !DateTimeUtils.isSameDay(currentMessage.getLocalTimestamp(), prevMessage.getLocalTimestamp());
        if (showDate) {
            final TextView dateView = inflatePart(ViewPart.DATE);
            dateView.setText(formatLocalTime(currentMessage));
        }
        this.chatListener = listener;
        // Stored so recycle can tell whether this row held the new-messages marker and must notify
        // the listener.
        hasNewMessagesMarker = listener.isFirstNewMessage(currentMessage);
        if (hasNewMessagesMarker) {
            inflatePart(ViewPart.NEW_MESSAGES);
        }
        boolean showTime = false;
        boolean showReads = false;
        if (currentMessage.getContentType() == MessageType.SERVICE) {
            setAlignment(Alignment.CENTER);
        }
        else {
            // Time shows only at the start of a group (FIRST) or on a message on its own. Reads
            // show only at the end (LAST or NONE), so in a three-message group the first carries
            // the time and the last carries the reads.
            showTime = (currentMessage.getGroupingType() == IMMessage.GroupingType.FIRST || currentMessage.getGroupingType() == IMMessage.GroupingType.NONE);
            if (showTime) {
                final TextView timeView = inflatePart(ViewPart.TIME);
                final long localTimestamp = currentMessage.getLocalTimestamp();
                timeView.setText(DateTimeUtils.getTimeOfDayFormat().format(localTimestamp));
                timeView.setTextColor(themeManager.getInfoTextColor(getContext()));
                if (DeviceUtils.hasJellyBeanMr1()) {
                    timeView.setCompoundDrawablesRelativeWithIntrinsicBounds(currentMessage.getDeliveryStatus().getIconRes(), 0, 0, 0);
                }
                else {
                    timeView.setCompoundDrawablesWithIntrinsicBounds(currentMessage.getDeliveryStatus().getIconRes(), 0, 0, 0);
                }
            }
            showReads = (ContactUtils.supportsReadsCount(currentMessage.getContact()) && currentMessage.getReadsCount() > 0);
            if (showReads && (currentMessage.getGroupingType() != IMMessage.GroupingType.LAST && currentMessage.getGroupingType() != IMMessage.GroupingType.NONE)) {
                showReads = false;
            }
            if (showReads) {
                final TintTextView readsView = inflatePart(ViewPart.READS_COUNT);
                readsView.setText(AppUtils.formatCount(currentMessage.getReadsCount()));
                final int color = themeManager.readsCountColor;
                if (DeviceUtils.hasJellyBeanMr1()) {
                    readsView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_message_reads, 0, 0, 0);
                }
                else {
                    readsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_reads, 0, 0, 0);
                }
                readsView.setTextColor(color);
                readsView.setTintColor(color);
            }
            if (currentMessage.isIncoming()) {
                if (currentMessage.isMultichat()) {
                    // Any earlier honor load is dropped before a new one may start, including when
                    // this bind shows no name.
                    this.cancelHonorIconLoad();
                    // A name and avatar are shown when the sender changes, after a service
                    // message, at the top of the list, under a date header or under the
                    // new-messages marker.
                    final boolean unGrouped = (prevMessage == null) || (prevMessage.getContentType() == MessageType.SERVICE) || !currentMessage.getSender().equals(prevMessage.getSender());
                    if (unGrouped || showDate || this.hasNewMessagesMarker) {
                        final TextView nameText = this.inflatePart(ViewPart.NAME);
                        nameText.setText(currentMessage.getFullSenderName());
                        nameText.setTextColor(this.themeManager.getInfoTextColor(this.getContext()));

                        final IMContact contact = currentMessage.getContact().getProfile().findContact(currentMessage.getSenderId());
                        // Contacts with no extra info get their compound drawables cleared, so a
                        // honor icon left from the view's previous message does not stay.
                        if (contact != null && !TextUtils.isEmpty(contact.getExtraInfo())) {
                            final String iconUrl = HonorIcons.getIconUrl(contact.getExtraInfo());
                            this.honorIconTask = App.getImageLoader().load(iconUrl, honorIconSize, this.honorIconSize, this.honorIconRequest);
                        }
                        else {
                            if (DeviceUtils.hasJellyBeanMr1()) {
                                nameText.setCompoundDrawablesRelative(null, null, null, null);
                            }
                            else {
                                nameText.setCompoundDrawables(null, null, null, null);
                            }
                            this.cancelHonorIconLoad();
                        }
                        final ContactAvatarView avatar = this.inflatePart(ViewPart.AVATAR);
                        // The avatar is bound to the sender's contact in the chat's profile, not
                        // to the chat contact, which the head icon below uses.
                        final ICQContact multiContact = currentMessage.getContact().getProfile().getIcqContact(currentMessage.getSenderId(), null, false);
                        this.avatarBinder.bind(multiContact, avatar.getContactListener());
                        avatar.setOnClickListener(this.avatarClickHandler);
                        avatar.setOnLongClickListener(this.avatarLongClickHandler);
                    } else {
                        // same sender as the previous message: no name or avatar, indent the bubble instead
                        bubbleLeftPadding = avatarPadding;
                    }
                }
                this.setAlignment(Alignment.LEFT);
            }
            else {
                this.setAlignment(Alignment.RIGHT);
            }
        }
        // Chooses the gap above the bubble; the first matching case wins. For example, an incoming
        // message whose previous message is incoming on the same day, in a different or null
        // group, with no marker, gets groupPadding. An outgoing message after an outgoing one with
        // the same sender id and no marker also gets groupPadding. A date header always gets
        // topPadding.
        int topPadding;
        if (showDate) {
            topPadding = this.topPadding;
        }
        else if (prevMessage == null) {
            topPadding = 0;
        }
        else if (currentMessage.getContentType() != MessageType.SERVICE && prevMessage.getContentType() == MessageType.SERVICE) {
            topPadding = this.topPadding;
        }
        else if ((currentMessage.getContentType() == MessageType.SERVICE || prevMessage.getContentType() == MessageType.SERVICE) && !this.hasNewMessagesMarker) {
            topPadding = 0;
        }
        else if (currentMessage.isIncoming() != prevMessage.isIncoming()) {
            topPadding = this.topPadding;
        }
        else if (currentMessage.getGroup() == prevMessage.getGroup() && currentMessage.getGroup() != null) {
            topPadding = 0;
        }
        else if (currentMessage.isIncoming() && !this.hasNewMessagesMarker) {
            topPadding = this.groupPadding;
        }
        else if (currentMessage.getSenderId().equals(prevMessage.getSenderId()) && !this.hasNewMessagesMarker) {
            topPadding = this.groupPadding;
        }
        else {
            topPadding = this.topPadding;
        }
        // In RTL layouts the indent that lines the bubble up under the avatar goes on the right
        // edge.
        if (this.isRtl) {
            this.setPadding(0, topPadding, bubbleLeftPadding, 0);
        }
        else {
            this.setPadding(bubbleLeftPadding, topPadding, 0, 0);
        }
        // Only the last message of a group gets the head icon, bound to the chat contact.
        if (lastInGroup) {
            final ContactAvatarView icon = this.inflatePart(ViewPart.HEAD);
            this.avatarBinder.bind(currentMessage.getContact(), icon.getContactListener());
        }
        // The base class returns null; a subclass whose override returns a listener gets the
        // forward button.
        final ForwardClickListener forwardClickListener = this.createForwardListener(currentMessage);
        if (forwardClickListener != null) {
            final ImageView forwardView = this.inflatePart(ViewPart.FORWARD);
            forwardView.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    forwardClickListener.onForwardClick(currentMessage);
                }
            });
        }
        // Must come after every inflatePart above; removing earlier would drop parts this bind
        // still means to re-attach.
        this.removeStaleParts();
        lastMessage = currentMessage;
        final MessageAnimations animations = this.animations;
        // With animations turned off in preferences, MessageAnimations.defaultAnimation is passed
        // instead of the time animation.
        final Animation animation = App.getPreferences().isAnimationEnabled() ? animations.timeAnimation : MessageAnimations.defaultAnimation;
        this.animateTimeView(animation);
    }

    protected ForwardClickListener createForwardListener(IMMessage message) {
        return null;
    }

    /**
     * Returns null for a part that the current bind did not attach, even while its cached view is
     * still a child awaiting removeStaleParts.
     */
    final <E extends View> E findPart(final ViewPart part) {
        if (attachedParts.contains(part)) {
            return (E) viewInflater.getOrInflate(this, part.layout);
        }
        return null;
    }

    @Override
    protected final View getAvatarView() {
        return findPart(ViewPart.AVATAR);
    }

    @Override
    public final C getContentView() {
        return contentView;
    }

    public String getDateAsString() {
        return formatLocalTime(lastMessage);
    }

    @Override
    public final View getDateView() {
        return findPart(ViewPart.DATE);
    }

    @Override
    protected final View getForwardView() {
        return findPart(ViewPart.FORWARD);
    }

    @Override
    protected final View getHeadView() {
        return findPart(ViewPart.HEAD);
    }

    public IMMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    protected final View getNameView() {
        return findPart(ViewPart.NAME);
    }

    @Override
    protected final View getNewMessagesView() {
        return findPart(ViewPart.NEW_MESSAGES);
    }

    @Override
    protected final View getReadsCountView() {
        return findPart(ViewPart.READS_COUNT);
    }

    @Override
    protected final View getTimeView() {
        return findPart(ViewPart.TIME);
    }

    /**
     * If this row held the new-messages marker, its contact's savedLastSeen is reset to 0 and the
     * chat listener is invalidated. chatListener is set only by bind, so that branch needs a bind
     * to have run.
     */
    @Override
    public final void recycle() {
        if (hasNewMessagesMarker) {
            if (lastMessage != null) {
                lastMessage.getContact().savedLastSeen = 0L;
            }
            chatListener.invalidate();
        }
        hasNewMessagesMarker = false;
        contentView.recycle();
        cancelHonorIconLoad();
    }

    /**
     * Time text follows the bubble side, START for left and END otherwise. The reads count is only
     * centred vertically.
     */
    @Override
    protected void setAlignment(Alignment alignment) {
        super.setAlignment(alignment);
        final TextView time = findPart(ViewPart.TIME);
        if (time != null) {
            time.setGravity(alignment == Alignment.LEFT ? Gravity.START : Gravity.END);
        }

        final TextView read = findPart(ViewPart.READS_COUNT);
        if (read != null) {
            read.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    public void setAvatarClickListener(AvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    public interface AvatarClickListener {
        void onAvatarClick(IMMessage message);
        boolean onAvatarLongClick(IMMessage message);
    }

    public interface ForwardClickListener {
        void onForwardClick(IMMessage message);
    }

    /**
     * Each optional decoration and the layout viewInflater inflates and caches for it; the layout
     * id is also the key into inflatedViews.
     */
    private enum ViewPart {
        DATE(R.layout.message_date),
        NAME(R.layout.message_name),
        AVATAR(R.layout.message_avatar),
        TIME(R.layout.message_time),
        HEAD(R.layout.message_head),
        READS_COUNT(R.layout.message_reads_count),
        FORWARD(R.layout.message_forward),
        NEW_MESSAGES(R.layout.message_new_messages);

        int layout;

        ViewPart(final int layout) {
            this.layout = layout;
        }
    }
}
