/*
 * Loads one picker page in two loader stages. onActivityCreated starts the bucket loader, whose
 * result fills the album spinner, and each spinner selection restarts the items loader for that
 * bucket, whose result replaces items and refreshes the grid. The two filter flags travel from
 * create into both loaders as fragment arguments. Grid taps go to the host activity's presenter,
 * which keeps the selection inside each SelectableItem, and the grid reads that back to mark its
 * cells.
 */
package com.cyrevia.mobile.client.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.client.gallery.loader.BucketItems;
import com.cyrevia.mobile.client.gallery.loader.BucketItemsLoader;
import com.cyrevia.mobile.client.gallery.loader.BucketLoader;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.imageloading.ImageLoader;

/**
 * The album page: a spinner of the media store's albums (BucketLoader) above a grid of the chosen
 * album's items (BucketItemsLoader).
 */
public final class GalleryFragment extends Fragment {

    /**
     * Loader ids within this fragment's LoaderManager; they only need to differ from each other.
     */
    private static final int BUCKETS = 0;
    private static final int ITEMS = 1;

    GalleryAdapter albums;
    final List<SelectableItem> items = new ArrayList<>();
    private BaseAdapter itemsAdapter;
    private ImageLoader thumbOptions;

    /**
     * The flags go into arguments, not fields, so they survive when the system recreates the
     * fragment.
     */
    static GalleryFragment create(boolean excludeVideos, boolean excludeGifs) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean("excludeVideos", excludeVideos);
        args.putBoolean("excludeGifs", excludeGifs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        albums = new GalleryAdapter(this);
        // Display options built once per view and reused for every grid cell: thumbnail scaling,
        // cached mode, tied to this fragment.
        ImageLoader.ImageLoaderBuilder builder = ImageLoader.builder();
        builder.fragment = this;
        builder.scaleType = ImageLoader.ImageScaleType.THUMBNAIL;
        builder.cacheMode = ImageLoader.ImageCacheMode.CACHED;
        thumbOptions = builder.build();
        Spinner spinner = view.findViewById(R.id.gallery_albums);
        spinner.setAdapter(albums);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                Bundle args = new Bundle();
                args.putString("bucketId", albums.getItemAt(position).bucketId);
                getLoaderManager().restartLoader(ITEMS, args, itemsCallbacks);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        itemsAdapter = new ItemsAdapter();
        GridView grid = view.findViewById(R.id.gallery_items);
        grid.setAdapter(itemsAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The activity may be gone or its presenter not set yet; the tap is then ignored.
                GalleryActivity activity = (GalleryActivity) getActivity();
                if (activity != null && activity.presenter != null) {
                    // toggle may renumber every other selected item, so the whole grid is redrawn,
                    // not just the tapped cell.
                    activity.presenter.toggle(items.get(position));
                    itemsAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started once the activity exists; initLoader reuses an existing bucket loader and its
        // data after a configuration change.
        getLoaderManager().initLoader(BUCKETS, null, bucketCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<List<BucketInfo>> bucketCallbacks = new LoaderManager.LoaderCallbacks<List<BucketInfo>>() {
        @Override
        public Loader<List<BucketInfo>> onCreateLoader(int id, Bundle args) {
            // The video filter comes from the arguments that create set, so they are present for
            // fragments made through create.
            return new BucketLoader(getContext(), getArguments().getBoolean("excludeVideos"));
        }

        @Override
        public void onLoadFinished(Loader<List<BucketInfo>> loader, List<BucketInfo> data) {
            // Rebuilds the spinner list from scratch on every delivery, one Album per bucket, in
            // the loader's order.
            albums.data.clear();
            for (BucketInfo info : data) {
                albums.data.add(new Album(info));
            }
            albums.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<List<BucketInfo>> loader) {
            albums.data.clear();
            albums.notifyDataSetChanged();
        }
    };

    private final LoaderManager.LoaderCallbacks<BucketItems> itemsCallbacks = new LoaderManager.LoaderCallbacks<BucketItems>() {
        @Override
        public Loader<BucketItems> onCreateLoader(int id, Bundle args) {
            // args is the bundle built in onItemSelected, carrying the chosen bucketId; both
            // filters come from the fragment's arguments.
            return new BucketItemsLoader(getContext(), args.getString("bucketId"),
                    getArguments().getBoolean("excludeVideos"), getArguments().getBoolean("excludeGifs"));
        }

        @Override
        public void onLoadFinished(Loader<BucketItems> loader, BucketItems data) {
            // Wraps each loaded DataItem in a new SelectableItem, in the loader's order, replacing
            // the previous album's rows.
            items.clear();
            for (DataItem item : data.items) {
                items.add(new SelectableItem(item));
            }
            itemsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<BucketItems> loader) {
            items.clear();
            itemsAdapter.notifyDataSetChanged();
        }
    };

    private final class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The media row id from DataItem, which is -1 when the uri has no numeric last
            // segment.
            return items.get(position).item.id;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled view when it is an ImageView and otherwise inflates
            // gallery_item; the cast means that layout's root must be an ImageView.
            ImageView image = view instanceof ImageView ? (ImageView) view
                    : (ImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
            SelectableItem item = items.get(position);
            // The activated state marks a selected cell, following the presenter's last toggle.
            image.setActivated(item.isSelected());
            App.getImageLoader().display(item.item.uri.toString(), image, thumbOptions);
            return image;
        }
    }
}
