/*
 * Fills a grid with thumbnails of one item's images and opens an image detail screen when a
 * thumbnail is tapped. Builder.build inflates the layout and calls initAllViews. That must happen
 * before loadData, because loadData sets the adapter on gridView. loadData queries the image media
 * for the item and attaches a new GalleryAdapter. The adapter reads the presenter's imageList on
 * each call, so refreshData only needs to replace the list and notify. A tap stores the tapped
 * position in shared preferences, then starts ImageDetailActivity with the item and the position.
 */
package com.fenlara.lib.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlara.lib.R;
import com.fenlara.lib.app.ImageDetailActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * View presenter for ImagesGridSectionFragment fragment.
 * Has Builder inner class to glue different object types.
 */
public class ImagesGridSectionPresenter {

    private static final String TAG = ImagesGridSectionPresenter.class.getName();

    /**
     * The same string serves as both the preferences file name and the key inside it.
     */
    private static final String PREF_GRIDINDEX = "com.fenlara.lib.ImageGrid.index";

    public GridView gridView;
    public View mainView;

    /**
     * Shared with GalleryAdapter, which reads it in getCount, getItem and getView rather than
     * keeping its own copy.
     */
    private List<Media> imageList;
    private GalleryAdapter adapter;

    private ImagesGridSectionPresenter(View mainView) {
        this.mainView = mainView;
    }

    public void initAllViews() {
        M2ALog.d(TAG, "initAllViews");
        gridView = mainView.findViewById(R.id.grid);
    }

    public void loadData(FragmentActivity activity, DataAdapter dataAdapter, BaseItem item) {
        // Only media of type TYPE_IMAGE for this item's key are loaded, so other media attached to
        // the item stay out of the grid.
        imageList = dataAdapter.getMedia(item.key, Media.TYPE_IMAGE);
        Log.d(TAG, "Media: " + imageList.size());
        // Each call builds a new adapter, replacing any earlier one along with the list it was
        // showing.
        adapter = new GalleryAdapter(activity, item);
        gridView.setAdapter(adapter);
    }

    public void refreshData(List<Media> imageList) {
        this.imageList = imageList;
        // Called before loadData, there is no adapter yet, so the list is only stored; the next
        // loadData then replaces it with a fresh query.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class GalleryAdapter extends BaseAdapter {
        /**
         * The activity is held weakly so the adapter does not keep it alive. Every use
         * dereferences get() directly, which assumes the activity is still alive while the grid
         * shows.
         */
        WeakReference<FragmentActivity> activityWeakReference;
        private final BaseItem item;

        public GalleryAdapter(FragmentActivity activity, BaseItem item) {
            activityWeakReference = new WeakReference<>(activity);
            this.item = item;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells get a fixed width from image_thumbnail_gallery and fill the row height;
            // recycled cells keep the settings they were given when created.
            if (convertView == null) {
                imageView = new ImageView(activityWeakReference.get());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new GridView.LayoutParams((int) activityWeakReference.get().getResources()
                        .getDimension(R.dimen.image_thumbnail_gallery), GridView.LayoutParams.MATCH_PARENT));
            } else {
                imageView = (ImageView) convertView;
            }

            final Media media = imageList.get(position);
            // No fetch is started for a null media entry or an empty thumbnail path, and a
            // recycled view drops the image of its previous row.
            if (media != null && !TextUtils.isEmpty(media.thumb)) {
                // The bitmap is fetched off the UI thread and placed into this ImageView when it
                // is ready.
                AssetHelper.getInstance(activityWeakReference.get()).fetchBitmapOnThread(activityWeakReference.get(), media.thumb, imageView, null, null);
            } else {
                imageView.setImageDrawable(null);
            }

            // The listener is replaced on every bind, so a recycled view captures its current
            // position instead of the row it showed before.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences gridPrefs = activityWeakReference.get().getSharedPreferences(
                            PREF_GRIDINDEX, Context.MODE_PRIVATE);
                    SharedPreferences.Editor gridPrefsEditor = gridPrefs.edit();
                    gridPrefsEditor.putInt(PREF_GRIDINDEX, position);
                    // commit writes synchronously, so the index is stored before the detail
                    // activity starts and can read it.
                    gridPrefsEditor.commit();

                    Intent intent = new Intent(activityWeakReference.get(), ImageDetailActivity.class);
                    // The cast throws ClassCastException unless the BaseItem passed to loadData is
                    // Serializable.
                    intent.putExtra("com.fenlara.extra.galleryitem", (Serializable) item);
                    intent.putExtra("com.fenlara.extra.galleryposition", position);

                    activityWeakReference.get().startActivity(intent);
                }
            });

            return imageView;
        }

        @Override
        public final int getCount() {
            return imageList.size();
        }

        @Override
        public final Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The ID is just the position, so IDs are not stable when refreshData changes the
            // list.
            return position;
        }
    }

    public static class Builder {
        private static final String TAG = Builder.class.getName();

        public ImagesGridSectionPresenter build(LayoutInflater inflater, ViewGroup container) {
            M2ALog.d(TAG, "build");
            // Passing false keeps the view detached; the container only supplies layout
            // parameters, and the fragment adds the returned view itself.
            View view = inflater.inflate(R.layout.image_grid_fragment, container, false);
            ImagesGridSectionPresenter imagesGridSectionPresenter = new ImagesGridSectionPresenter(view);
            imagesGridSectionPresenter.initAllViews();
            return imagesGridSectionPresenter;
        }
    }
}
