/*
 * Lets the user browse the device's file system and pick one file, whose URI is returned to the
 * hosting activity as its result. The fragment builds a DirectoryAdapter, whose navigateTo submits
 * a ListDirectoryTask to a short-task thread pool. The task lists, filters and sorts the directory
 * off the UI thread, and its UI callbacks then swap the adapter's items, update the up-button
 * label and set the title. The adapter's currentDir changes only when a listing succeeds, and it
 * is saved to preferences when the view is destroyed so that a later picker can start there.
 * Tapping a readable file finishes the activity with an Intent carrying the URI, while tapping an
 * unreadable item shows a toast.
 */
package ru.pelraro.instantmessanger.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevia.mobile.client.R;
import com.cyrevia.mobile.client.gallery.GalleryPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.AppPreferences;
import ru.pelraro.util.AppUtils;
import ru.pelraro.util.DebugUtils;
import ru.pelraro.util.DeviceUtils;
import ru.pelraro.util.MediaUriResolver;
import ru.pelraro.util.concurrency.Task;
import ru.pelraro.util.concurrency.ThreadPool;
import ru.pelraro.widget.HeaderAdapter;
import ru.pelraro.widget.ItemViewFactory;
import ru.pelraro.widget.list.BaseListFragment;

public final class FilePickerFragment extends BaseListFragment {

    /**
     * Top of the browsable tree. isRoot compares paths against its absolute path to decide when to
     * hide the up button and where failed listings fall back to.
     */
    public final File rootDir = new File("/");

    public View upButton;
    private Toolbar toolbar;
    private TextView pathText;

    private View emptyView;
    private View progressView;

    public String fileDeniedFormat;
    public String dirDeniedFormat;
    private String pathPrefix;

    /**
     * Read once in onViewCreated. When false, the listing drops names starting with "." and
     * FileType ignores such entries when deciding whether a folder is empty.
     */
    public boolean showHidden;

    public DirectoryAdapter adapter;

    GalleryPreferences galleryPreferences;

    final void showProgress(boolean visible) {
        AppUtils.setVisible(progressView, visible);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The trailing space is needed because onSuccessUi appends the parent's display path
        // directly to this prefix.
        pathPrefix = getActivity().getString(R.string.file_chooser_path_prefix) + " ";
        // Both formats are filled by String.format with the tapped item's file name.
        fileDeniedFormat = getActivity().getString(R.string.file_chooser_file_permission_denied_format);
        dirDeniedFormat = getActivity().getString(R.string.file_chooser_dir_permission_denied_format);
        return inflater.inflate(R.layout.file_picker, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // release() cancels the listing, so one that still finishes leaves the list untouched.
        adapter.release();

        // currentDir is set only after a successful listing, so it can still be null if the view
        // goes away before the first load finishes. isRoot(null) is false, so that case takes the
        // putString branch.
        String currentDir = adapter.currentDir == null ? null : adapter.currentDir.getAbsolutePath();
        // At the root the saved value is dropped, so the next picker opens in external storage
        // instead of "/".
        if (isRoot(currentDir)) {
            App.getPreferences().edit().remove("file_picker_last_directory").apply();
        } else {
            App.getPreferences().edit().putString("file_picker_last_directory", currentDir).apply();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views must be found before the DirectoryAdapter is built below, because its
        // constructor calls navigateTo, which immediately uses upButton and progressView.
        progressView = view.findViewById(R.id.progress_layout);
        upButton = view.findViewById(R.id.path_layout);
        pathText = upButton.findViewById(R.id.path_text);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        showHidden = App.getPreferences().getBoolean("show_hidden_files", AppPreferences.showHiddenFilesDefault);
        String lastDir = null;
        if (App.getPreferences().getBoolean("remember_last_directory", AppPreferences.rememberLastDirectoryDefault)) {
            // If "remember last directory" is enabled
            lastDir = App.getPreferences().getString("file_picker_last_directory", null);
        }
        adapter = new DirectoryAdapter(lastDir);
        setAdapter(new HeaderAdapter(adapter));

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.navigateUp();
            }
        });

        emptyView = view.findViewById(R.id.empty_layout);

        setOnItemClickListener(new HeaderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FileItem item = adapter.items.get(position);
                if (item.isDirectory) {
                    if (item.isAccessible) {
                        adapter.navigateTo(item.file.getName());
                    } else {
                        String denied = String.format(dirDeniedFormat, item.file.getName());
                        Toast.makeText(getActivity(), denied, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (item.isAccessible) {
                        // Writes 0 to the gallery "mode" preference before a file is returned.
                        // galleryPreferences is only assigned at the end of onViewCreated, which
                        // runs before any click can arrive.
                        galleryPreferences.intPreference("mode", 1).put(0);
                        // Pictures and videos are resolved asynchronously to a media URI, with the
                        // progress view shown meanwhile. isAdded() drops the result if the
                        // fragment was detached before the callback, when getActivity() could be
                        // null.
                        if (item.type == FileType.PICTURE || item.type == FileType.VIDEO) {
                            showProgress(true);
                            MediaUriResolver.resolve(getActivity(), item.file.getAbsolutePath(), new MediaUriResolver.Callback() {
                                @Override
                                public void onUriReady(Uri uri) {
                                    if (isAdded()) {
                                        showProgress(false);
                                        Intent result = new Intent();
                                        result.putExtra("attach_type", 4);
                                        result.putExtra("extra_file_uri", uri.toString());
                                        getActivity().setResult(Activity.RESULT_OK, result);
                                        getActivity().finish();
                                    }
                                }
                            });
                        } else {
                            Intent result = new Intent();
                            result.putExtra("extra_file_uri", Uri.fromFile(item.file).toString());
                            result.putExtra("attach_type", 4);
                            getActivity().setResult(Activity.RESULT_OK, result);
                            getActivity().finish();
                        }
                    } else {
                        String denied = String.format(fileDeniedFormat, item.file.getName());
                        Toast.makeText(getActivity(), denied, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        galleryPreferences = new GalleryPreferences(getActivity());
    }

    /**
     * Compares absolute paths as strings, so a null path yields false.
     */
    private boolean isRoot(String path) {
        return rootDir.getAbsolutePath().equals(path);
    }

    /**
     * Thrown by the listing when the target exists but cannot be listed as a directory.
     */
    public static class NotDirectoryException extends IOException {

        public NotDirectoryException(String path) {
            super(path);
        }
    }

    /**
     * Holds the listed entries and the directory they belong to, and drives navigation. Only one
     * listing is tracked at a time, through loadTask and listTask.
     */
    private final class DirectoryAdapter extends BaseAdapter implements ItemViewFactory {

        public final List<FileItem> items = new ArrayList<>();
        /**
         * Handle for the running listing, null when none is in flight. onSuccessUi checks it
         * before applying results.
         */
        public volatile Future loadTask;
        /**
         * The task behind loadTask; release() cancels it too, so a listing that still finishes
         * after its Future was cancelled applies nothing.
         */
        private ListDirectoryTask listTask;
        /**
         * Directory whose entries are in items. Only onSuccessUi sets it, so it lags behind
         * navigateTo until a listing succeeds.
         */
        public File currentDir;

        public DirectoryAdapter(String lastDir) {
            // With nothing remembered, browsing starts in external storage.
            if (lastDir == null) {
                lastDir = Environment.getExternalStorageDirectory().getPath();
            }
            navigateTo(lastDir);
        }

        public final void navigateTo(String pathTo) {
            // A request for the directory already shown is reported and not reloaded. For example,
            // when a subfolder of "/" fails and onFailUi falls back to "/" while currentDir is
            // already "/", the call returns here and the root listing stays as it is.
            if (currentDir != null && currentDir.getAbsolutePath().equals(pathTo)) {
                Log.e("FilePicker", "Trying to change directory in the loop: " + pathTo);
                DebugUtils.reportException(new IllegalStateException("I've got into the endless loop! (" +
                        pathTo + ")"));
                return;
            }
            // The up button stays disabled while loading, so the user cannot navigate relative to
            // a currentDir that is about to change. onEndUi re-enables it.
            upButton.setClickable(false);
            showProgress(true);
            File dir;
            // Names without a leading slash are resolved under currentDir, so at /sdcard "DCIM"
            // becomes /sdcard/DCIM. Relative names come only from item clicks, and items exist
            // only after a listing has set currentDir.
            if (pathTo.startsWith("/")) {
                dir = new File(pathTo);
            } else {
                dir = new File(currentDir.getAbsolutePath() + "/" + pathTo);
            }
            // Cancels any listing still running before the new one replaces listTask and loadTask,
            // so only the latest request is tracked.
            release();
            listTask = new ListDirectoryTask(this, dir);
            loadTask = ThreadPool.getInstance().getShortTaskThreads()
                    .submit(listTask);
        }

        public void navigateUp() {
            String curPath = currentDir == null ? null : currentDir.getAbsolutePath();
            // Also covers the state before the first listing has succeeded, when there is no
            // current directory to climb from.
            if (currentDir == null || isRoot(curPath)) {
                // Already at the root, there is nothing above it
                return;
            }
            navigateTo(currentDir.getParent());
        }

        @Override
        public void onRecycle(View view) {
        }

        @Override
        public View createView(ViewGroup parent, int viewType) {
            View holderView = AppUtils.inflateView(getActivity(), R.layout.file_picker_item, parent, false);
            ViewHolder holder = new ViewHolder(
                    holderView.findViewById(R.id.file_name),
                    holderView.findViewById(R.id.file_size)
            );
            holderView.setTag(holder);
            return holderView;
        }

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. A null convertView gets a fresh row tagged with its ViewHolder;
            // otherwise the existing holder is rebound.
            if (convertView == null) {
                convertView = createView(parent, 0);
            }
            FileItem item = items.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nameView.setText(item.file.getName());
            // The relative call places the icon on the start side, which follows RTL layouts where
            // supported. Otherwise the icon is set on the left.
            if (DeviceUtils.supportsRtl()) {
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        item.type.icon, 0, 0, 0
                );
            } else {
                holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
                        item.type.icon, 0, 0, 0
                );
            }

            // Directories show no size, since File.length() has no meaning for them.
            if (item.isDirectory) {
                holder.sizeView.setText("");
            } else {
                holder.sizeView.setText(AppUtils.formatSize(item.size));
            }
            return convertView;
        }

        public final void release() {
            // listTask is assigned together with loadTask in navigateTo, so it is non-null here
            // whenever loadTask is.
            if (loadTask != null) {
                loadTask.cancel(true);
                listTask.cancel();
                loadTask = null;
            }
        }
    }

    /**
     * Lists one directory in the background and applies the result to the adapter in the callbacks
     * ending in Ui.
     */
    final class ListDirectoryTask extends Task {

        private File directory;
        private List<FileItem> loadedItems;
        private DirectoryAdapter adapter;

        public ListDirectoryTask(DirectoryAdapter adapter, File directory) {
            this.adapter = adapter;
            this.directory = directory;
        }

        @Override
        protected void onEndUi() {
            // Restores the controls that navigateTo disabled.
            upButton.setClickable(true);
            showProgress(false);
            // The title comes from adapter.currentDir: the fixed file title at "/" or before any
            // listing has succeeded, and the display form of the path otherwise.
            String currentDir = adapter.currentDir == null ? "/" : adapter.currentDir.getAbsolutePath();
            FragmentActivity activity = getActivity();
            // The fragment may have been detached while the listing ran, leaving no activity to
            // title.
            if (activity != null) {
                if (currentDir == null || isRoot(currentDir)) {
                    activity.setTitle(R.string.attach_music_title__file);
                    toolbar.setTitle(R.string.attach_music_title__file);
                } else {
                    activity.setTitle(AppUtils.getDisplayPath(currentDir));
                    toolbar.setTitle(AppUtils.getDisplayPath(currentDir));
                }
            }
        }

        @Override
        protected void onExecuteBackground() throws FileNotFoundException, NotDirectoryException {
            if (!directory.exists()) {
                throw new FileNotFoundException(directory.getAbsolutePath());
            }
            if (!directory.exists() || !directory.isDirectory()) {
                throw new NotDirectoryException(directory.getAbsolutePath());
            }
            // File.list() returns null when the entries cannot be read, for example without
            // permission. That case is reported as NotDirectoryException.
            String[] allFiles = directory.list();
            if (allFiles == null) {
                throw new NotDirectoryException(directory.getAbsolutePath());
            }
            List<File> files = new ArrayList<>();
            for (String name : allFiles) {
                if (showHidden || !name.startsWith(".")) {
                    files.add(new File(directory, name));
                }
            }
            // Directories come first, then names in case-insensitive order. For example, "b.txt",
            // "Music" (a directory) and "a.png" sort as Music, a.png, b.txt.
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object lhsObj, Object rhsObj) {
                    File lhs = (File) lhsObj;
                    File rhs = (File) rhsObj;
                    if (lhs.isDirectory() && !rhs.isDirectory()) {
                        return -1;
                    } else if (rhs.isDirectory() && !lhs.isDirectory()) {
                        return 1;
                    }
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            List<FileItem> items = new ArrayList<>();
            for (File file : files) {
                // FileItem reads type, length and readability here, on the background thread, so
                // getView never touches the file system.
                items.add(new FileItem(file, showHidden));
            }
            // Assigned only once the whole list has been built.
            loadedItems = items;
        }

        @Override
        protected void onFailUi(Throwable exception) {
            // The toast uses the application context rather than getActivity().
            Log.e("FilePicker", exception.toString());
            AppUtils.showToast(App.getInstance(), R.string.file_chooser_directory_access_error, false);
            DebugUtils.reportException(exception);
            // Any failure but the root's own falls back to the root directory.
            if (!isRoot(directory.getAbsolutePath())) {
                adapter.navigateTo(rootDir.getAbsolutePath());
            }
        }

        @Override
        protected void onSuccessUi() {
            // Results are applied only while the adapter holds an uncancelled loadTask. After
            // onDestroyView's release(), loadTask is null.
            if (adapter.loadTask != null && !adapter.loadTask.isCancelled()) {
                adapter.items.clear();
                adapter.items.addAll(loadedItems);
                adapter.notifyDataSetChanged();

                if (isRoot(directory.getAbsolutePath())) {
                    upButton.setVisibility(View.GONE);
                } else {
                    // The up button is labelled with the parent. For /sdcard/DCIM it shows the
                    // prefix plus the display form of /sdcard, and for /sdcard it shows the root
                    // label.
                    String parentPath = directory.getParent();
                    if (isRoot(parentPath)) {
                        pathText.setText(R.string.root_directory);
                        upButton.setVisibility(View.VISIBLE);
                    } else {
                        pathText.setText(pathPrefix + AppUtils.getDisplayPath(parentPath));
                        upButton.setVisibility(View.VISIBLE);
                    }
                }

                emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);

                // currentDir moves only here, so relative navigation and navigateUp keep using the
                // last directory that was shown successfully until now.
                adapter.currentDir = directory;
            }
            // Cleared whether or not the results were applied, marking that no listing is in
            // flight.
            adapter.loadTask = null;
        }
    }

    /**
     * Snapshot of one entry's attributes, taken when the listing is built.
     */
    private static final class FileItem {
        public final File file;
        public final FileType type;
        public final long size;
        public final boolean isDirectory;
        public final boolean isAccessible;

        public FileItem(File file, boolean showHidden) {
            this.file = file;
            this.type = FileType.fromFile(file, showHidden);
            this.size = file.length();
            this.isDirectory = file.isDirectory();
            // Unreadable entries are still listed, but tapping them only shows a denied toast.
            this.isAccessible = file.canRead();
        }
    }

    static final class ViewHolder {
        public final TextView nameView;
        public final TextView sizeView;

        public ViewHolder(TextView nameView, TextView sizeView) {
            this.nameView = nameView;
            this.sizeView = sizeView;
        }
    }
}
