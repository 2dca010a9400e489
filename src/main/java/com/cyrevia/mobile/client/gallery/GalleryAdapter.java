/*
 * Adapter for an album spinner that reads Album objects from the list in data and draws them with
 * the gallery_spinner_row layout. getView draws the closed spinner as the title with a tinted
 * drop-down arrow, and getDropDownView draws each open row with title, item count and cover
 * thumbnail. Both reuse rows through a ViewHolder kept in the view's tag. The image options and
 * arrow tint are computed once in the constructor.
 */
package com.cyrevia.mobile.client.gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrevia.mobile.client.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.util.ThemeUtils;

public final class GalleryAdapter extends BaseAdapter {
    
    /**
     * Package-private and filled from outside; every position passed to the adapter must be valid
     * for this list, or get throws IndexOutOfBoundsException.
     */
    List<Album> data = new ArrayList<>();
    
    private Context context;
    private final ImageLoader imageOptions;
    private int tintColor;
    
    public GalleryAdapter(Fragment fragment) {
        this.context = fragment.getActivity();
        // One options object for all rows: loads cached thumbnails tied to the fragment.
        ImageLoader.ImageLoaderBuilder builder = ImageLoader.builder();
        builder.fragment = fragment;
        builder.scaleType = ImageLoader.ImageScaleType.THUMBNAIL;
        builder.cacheMode = ImageLoader.ImageCacheMode.CACHED;
        imageOptions = builder.build();
        this.tintColor = ThemeUtils.resolveColor(fragment.getActivity(), R.attr.galleryArrowTint, R.color.gallery_arrow);
    }
    
    public final Album getItemAt(int position) {
        return data.get(position);
    }
    
    @Override
    public final int getCount() {
        return data.size();
    }
    
    @Override
    public final View getDropDownView(int position, View view, ViewGroup container) {
        // Inflates only when no recycled view is passed, and caches the three child views in the
        // tag for later calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_spinner_row, container, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.abs__action_bar_title);
            holder.countView = (TextView) view.findViewById(R.id.abs__action_bar_subtitle);
            holder.iconView = (ImageView) view.findViewById(R.id.abs__home);
            view.setTag(holder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Album item = data.get(position);
        viewHolder.titleView.setText(item.title);
        // Removes the arrow and resets the typeface, because getView sets other styling on rows
        // built from the same layout.
        viewHolder.titleView.setCompoundDrawables(null, null, null, null);
        viewHolder.titleView.setTypeface(Typeface.SANS_SERIF);
        // The count is both the plural quantity and the format argument, so count 1 picks the
        // singular form with 1 filled in.
        viewHolder.countView.setText(context.getResources().getQuantityString(R.plurals.gallery_items_count, item.count, item.count));
        // The first album is shown as the recent entry, with its own title color and its count
        // hidden.
        if (position == 0) {
            viewHolder.titleView.setTextColor(ThemeUtils.resolveColor(context, R.attr.galleryRecentTitleColor, R.color.gallery_recent_title));
            viewHolder.countView.setVisibility(View.GONE);
        } else {
            TypedValue typedValue = new TypedValue();
            // resolveAttribute follows references, and the resolved color in typedValue.data
            // becomes the title color.
            context.getTheme().resolveAttribute(R.attr.galleryTitleColor, typedValue, true);
            viewHolder.titleView.setTextColor(typedValue.data);
            viewHolder.countView.setVisibility(View.VISIBLE);
        }
        if (item.cover != null) {
            App.getImageLoader().display(item.cover, viewHolder.iconView, imageOptions);
        } else {
            // A recycled row drops the cover of the album it showed before.
            App.getImageLoader().cancel(viewHolder.iconView);
            viewHolder.iconView.setImageDrawable(null);
        }
        return view;
    }
    
    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }
    
    @Override
    public final long getItemId(int position) {
        // Every row gets id 0, so row ids do not identify albums.
        return 0L;
    }
    
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gallery_spinner_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.abs__action_bar_title);
            holder.countView = (TextView) view.findViewById(R.id.abs__action_bar_subtitle);
            holder.iconView = (ImageView) view.findViewById(R.id.abs__home);
            view.setTag(holder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        Album album = data.get(position);
        viewHolder.titleView.setText(album.title);
        // A new tinted copy of the arrow is made on each call. The wrapped drawable is tinted, so
        // the tint is set on that copy.
        viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_gallery_drop_down));
        android.support.v4.graphics.drawable.DrawableCompat.setTint(drawable, tintColor);
        // Relative placement puts the arrow at the end of the text, which is the left side in
        // right-to-left layouts.
        if (DeviceUtils.supportsRtl()) {
            viewHolder.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        } else {
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        // The closed spinner shows the title only, so the count and icon are hidden.
        viewHolder.countView.setVisibility(View.GONE);
        viewHolder.iconView.setVisibility(View.GONE);
        return view;
    }
    
    private static final class ViewHolder {
        
        public ImageView iconView;
        public TextView titleView;
        public TextView countView;
        
        private ViewHolder() {
        }
    }
}
