/*
 * Reads the item's image media once in onCreate and shares that list with both the pager adapter
 * and the page listener, so a page's position is also the index of its image and caption. Each
 * page is a fresh full-size ImageView, added when the pager asks for it and removed when it drops
 * out of range. The caption follows the selected page, and the opening page's caption is set by
 * hand.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelperNew;

import java.util.List;

/**
 * Full-screen viewer of an item's images: one page per image media, in display order, swiped
 * sideways, with the caption of the page shown. It opens at "com.fenlara.extra.galleryposition"
 * (the grid's tapped image), or at the first image when the extra is absent.
 */
public class ImageDetailActivity extends Activity {

    private static final String EXTRA_ITEM = "com.fenlara.extra.galleryitem";
    private static final String EXTRA_POSITION = "com.fenlara.extra.galleryposition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_detail);

        // The intent must carry the item under EXTRA_ITEM, because its key selects the image rows
        // that become the pages.
        BaseItem item = (BaseItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        final List<Media> images = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_IMAGE);
        final TextView caption = findViewById(R.id.image_caption);

        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key that instantiateItem returns is the ImageView itself, so a plain
                // identity test matches the view to its page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageDetailActivity.this);
                // The view goes into the container before its image is loaded, so the page is in
                // place while the image arrives.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                AssetHelperNew.loadImageOnImageViewAsync(images.get(position).url, imageView, ImageView.ScaleType.FIT_CENTER);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view once the pager no longer keeps that position, so only
                // the pages near the current one hold views.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs on each swipe and shows the caption of the newly selected image.
                caption.setText(images.get(position).caption);
            }
        });

        // setCurrentItem clamps the position to the pages there are
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0), false);
        // The listener fires only when the selection changes, and opening at page 0 changes
        // nothing, so the opening caption is set here. The current item is the clamped value: with
        // 5 images and an extra of 9, it is page 4. The guard keeps get from throwing when the
        // item has no images.
        if (!images.isEmpty()) {
            caption.setText(images.get(pager.getCurrentItem()).caption);
        }
    }
}
