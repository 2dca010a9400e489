/*
 * Backs a pager of messages with one page per list entry, each inflated fresh in instantiateItem
 * and removed in destroyItem. Group notifications and other messages show as a text line, shared
 * or camera images and videos as a centred media bubble filled by an asynchronous snapshot loader,
 * and stickers through a StickerItemPresenter loaded by a URL and size taken from the store. Every
 * page gets the same click listener. The list is kept by reference, so the caller must call
 * notifyDataSetChanged after changing it, and getItemPosition then forces every page to be
 * rebuilt.
 */
package ru.pelraro.instantmessanger.flat.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.ui.message.BubbleDrawables;
import com.cyrevia.mobile.ui.message.BubbleStyle;
import com.cyrevia.mobile.ui.image.SnapImageLoader_;
import com.cyrevia.mobile.ui.image.ThumbnailSize;
import com.cyrevia.mobile.ui.image.SnapImageLoader.BitmapSnapImage;
import com.cyrevia.mobile.ui.image.SnapImageLoader.LoadCallback;
import com.cyrevia.mobile.ui.image.SnapImageLoader.SnapImage;

import java.util.List;

import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.StickerDescription;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.instantmessanger.imageloading.ImageDisplayer;
import ru.pelraro.instantmessanger.modernui.chat.items.StickerItemPresenter;
import ru.pelraro.instantmessanger.notifications.NotificationBarManager;
import ru.pelraro.util.AppUtils;

public final class MessagePagerAdapter extends PagerAdapter
{
    private OnClickListener clickListener;
    private Context context;
    /**
     * Shared with the caller; getCount and instantiateItem read it directly, so its size must
     * match what the pager was last told.
     */
    private List<IMMessage> messages;

    public MessagePagerAdapter(Context context, List<IMMessage> messages, OnClickListener clickListener)
    {
        this.context = context;
        this.messages = messages;
        this.clickListener = clickListener;
    }

    @Override
    public final int getCount()
    {
        return this.messages.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key, so identity is the whole test.
        if (view == object)
        {
            return true;
        }
        return false;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        View view;
        ViewHolder viewHolder;
        IMMessage message = this.messages.get(position);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Group notifications are tested before the content type, so a group message always gets
        // the text layout whatever its type.
        if (NotificationBarManager.isGroupNotification(message))
        {
            view = inflater.inflate(R.layout.notification_popup_item, container, false);
            viewHolder = new ViewHolder((TextView) view.findViewById(R.id.notification_text));
            view.setTag(viewHolder);
        }
        else
        {
            // The four image and video types share the media bubble layout; any other type, TEXT
            // included, falls to the text layout.
            switch (message.getContentType())
            {
                case SHARED_VIDEO:
                case SHARED_IMAGE:
                case CAMERA_PHOTO:
                case CAMERA_VIDEO:
                    view = inflater.inflate(R.layout.media_bubble_view, container, false);
                    viewHolder = new MediaViewHolder(view);
                    break;
                case STICKER:
                    view = inflater.inflate(R.layout.message_item_msg_sticker, container, false);
                    // For stickers the holder wraps the presenter, not a view, so holder.view is
                    // cast to StickerItemPresenter when binding.
                    viewHolder = new ViewHolder<>(new StickerItemPresenter((ImageView) view.findViewById(R.id.sticker)));
                    break;
                default:
                    view = inflater.inflate(R.layout.notification_popup_item, container, false);
                    viewHolder = new ViewHolder<>((TextView) view.findViewById(R.id.notification_text));
                    break;
            }
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();
        // Binding repeats the same tests as inflation, so each cast below matches the holder type
        // stored for that branch.
        if (NotificationBarManager.isGroupNotification(message))
        {
            TextView textView = (TextView) viewHolder.view;
            String groupName = NotificationBarManager.formatGroupText(message.getGroup().text);
            textView.setText(App.getInstance().getString(R.string.chat_notification_line, new Object[]{groupName}));
            // Scrolling movement lets text longer than the view scroll inside it.
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setOnClickListener(this.clickListener);
        }
        else
        {
            switch (message.getContentType())
            {
                case SHARED_VIDEO:
                case SHARED_IMAGE:
                case CAMERA_PHOTO:
                case CAMERA_VIDEO:
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) viewHolder;
                    // Loading is asynchronous: the holder's callback swaps the placeholder bubble
                    // for the bitmap when it arrives, and clicks go on the bubble container.
                    SnapImageLoader_.getInstance_(App.getInstance()).load(message.getContent(), mediaViewHolder.imageListener);
                    mediaViewHolder.view.setOnClickListener(this.clickListener);
                    break;
                case STICKER:
                    StickerItemPresenter msgStickerItemPresenter = (StickerItemPresenter) viewHolder.view;
                    msgStickerItemPresenter.imageView.setOnClickListener(this.clickListener);
                    // Описание стикера пересчитывается только при смене сообщения
                    if (!message.equals(msgStickerItemPresenter.message) || msgStickerItemPresenter.sticker == null)
                    {
                        msgStickerItemPresenter.message = message;
                        msgStickerItemPresenter.sticker = StickerDescription.fromMessage(message);
                        // When fromMessage returns null, url and size keep their old values, but
                        // the null sticker still sends the page to the placeholder path below.
                        if (msgStickerItemPresenter.sticker != null)
                        {
                            msgStickerItemPresenter.url = App.getStore().getStickerUrl(
                                    msgStickerItemPresenter.sticker.packId, msgStickerItemPresenter.sticker.stickerId);
                            msgStickerItemPresenter.size = App.getStore().getStickerSize(
                                    msgStickerItemPresenter.sticker.packId, msgStickerItemPresenter.sticker.stickerId);
                        }
                    }
                    // Both a description and a known size are needed to request the image;
                    // otherwise the placeholder path runs.
                    if (msgStickerItemPresenter.sticker != null && msgStickerItemPresenter.size != null)
                    {
                        ImageDisplayer imageLoader = App.getImageLoader();
                        String url = msgStickerItemPresenter.url;
                        ImageView stickerView = msgStickerItemPresenter.imageView;
                        ImageLoader.ImageLoaderBuilder builder = ImageLoader.builder();
                        // The same placeholder resource is shown while loading here and on the
                        // fallback path below.
                        builder.placeholderResId = 2130838248;
                        builder.scaleType = ImageLoader.ImageScaleType.FIT;
                        builder.cacheMode = ImageLoader.ImageCacheMode.CACHED;
                        // size returns the builder that then gets a listener reporting back to the
                        // presenter and a fresh processor from its factory.
                        ImageLoader.ImageLoaderBuilder sizedBuilder = builder.size(msgStickerItemPresenter.size.w, msgStickerItemPresenter.size.h);
                        sizedBuilder.listener = new StickerItemPresenter.LoadListener(msgStickerItemPresenter);
                        sizedBuilder.processor = msgStickerItemPresenter.processorFactory.create();
                        imageLoader.display(url, stickerView, sizedBuilder.build());
                        // This break sits inside the if, so the fallback lines run only when the
                        // sticker could not be requested.
                        break;
                    }
                    // Cancelling any pending load for this view keeps a late result from replacing
                    // the placeholder.
                    msgStickerItemPresenter.imageView.setImageResource(2130838248);
                    App.getImageLoader().cancel(msgStickerItemPresenter.imageView);
                    break;
                default:
                    TextView textView = (TextView) viewHolder.view;
                    // Only TEXT shows the raw content with scrolling; other types ask the message
                    // for a description string.
                    if (message.getContentType() == MessageType.TEXT)
                    {
                        textView.setText(message.getContent());
                        textView.setMovementMethod(new ScrollingMovementMethod());
                    }
                    else
                    {
                        textView.setText(message.getDescriptionOrText(this.context));
                    }
                    textView.setOnClickListener(this.clickListener);
                    break;
            }
        }
        // The page must be added to the container here; the same view is returned as the key
        // checked by isViewFromObject.
        container.addView(view);
        return view;
    }

    /**
     * Every notifyDataSetChanged destroys and re-creates all pages, so list changes always show.
     */
    @Override
    public final int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        // object is the view returned by instantiateItem, so removing it undoes the addView there.
        container.removeView((View) object);
    }

    /**
     * V is a TextView for text pages, a StickerItemPresenter for stickers and the bubble ViewGroup
     * for media.
     */
    private static class ViewHolder<V>
    {
        final V view;

        ViewHolder(V v)
        {
            this.view = v;
        }
    }

    private static final class MediaViewHolder extends ViewHolder<ViewGroup>
    {
        /**
         * isAlive always reports true, and MAX_THUMBNAIL is requested for every load.
         */
        final LoadCallback<BitmapSnapImage> imageListener = new LoadCallback()
        {
            @Override
            public boolean isAlive()
            {
                return true;
            }

            @Override
            public ThumbnailSize getThumbnailSize()
            {
                return ThumbnailSize.MAX_THUMBNAIL;
            }

            @Override
            public void onStart()
            {
                // onStart clears any earlier bitmap and sets a rounded bubble in the foreground
                // colour as a background placeholder until onLoaded.
                int bubbleForegroundColor = App.getInstance().getResources().getColor(R.color.bubble_shared_foreground);
                int bubbleRadius = AppUtils.getDimensionPixelSize(R.dimen.bubble_foreground_radius);
				ShapeDrawable clockDrawable = BubbleDrawables.createBubble(bubbleForegroundColor, bubbleRadius, BubbleStyle.BOTH);
				MediaViewHolder.this.imageView.setImageBitmap(null);
                MediaViewHolder.this.imageView.setBackgroundDrawable(clockDrawable);
            }

            // On error the placeholder bubble set in onStart stays in place.
            @Override
            public void onError()
            {
            }

			@Override
			public void onLoaded(SnapImage snapImage, ThumbnailSize size)
			{
				BitmapSnapImage image = (BitmapSnapImage) snapImage;

				MediaViewHolder.this.imageView.setImageBitmap(image.bitmap);
				// Clearing the background removes the onStart placeholder from behind the bitmap.
				MediaViewHolder.this.imageView.setBackgroundDrawable(null);
			}
        };

		final ImageView imageView;

        @SuppressLint("WrongViewCast")
        MediaViewHolder(View v)
        {
            // The holder's view is the bubble found by the size id, not the inflated root, so
            // clicks land on the bubble.
            super((ViewGroup) v.findViewById(R.id.size));
            View bubble = v.findViewById(R.id.size);
            // The cast requires the bubble's parent in media_bubble_view to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
            // The bubble is centred in its frame.
            layoutParams.gravity = Gravity.CENTER;
            // Setting the params again makes the view lay out with the new gravity.
            bubble.setLayoutParams(layoutParams);

            this.imageView = v.findViewById(R.id.game);
            // The closed and min views are hidden on this page.
            AppUtils.setVisible(v.findViewById(R.id.closed), false);
            AppUtils.setVisible(v.findViewById(R.id.min), false);
        }
    }
}
