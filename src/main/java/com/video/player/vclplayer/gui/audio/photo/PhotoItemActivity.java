/*
 * A full-screen photo pager. It pages through the list held by PhotoList, which must be filled
 * before this activity starts. It opens on the photo whose path matches the "item" extra. Each
 * page is an ImageView that Glide fills from the photo's path.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.video.player.vclplayer.R;

import java.util.ArrayList;

/**
 * Shows the tapped photo (extra "item") and pages through the photos in PhotoList.
 */
public class PhotoItemActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_item);
        // The pager reads this shared list directly, by reference, for both its count and its
        // pages.
        final ArrayList<PhotoUpImageItem> photos = PhotoList.getInstance().getList();
        PhotoUpImageItem item = (PhotoUpImageItem) getIntent().getSerializableExtra("item");

        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the ImageView itself, so the view and its key are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(PhotoItemActivity.this).load(photos.get(position).getImagePath())
                        .placeholder(R.drawable.iv_moren)
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // Items are matched by path, because the extra need not be the same object as any entry in
        // the list. With no match, the pager stays on the first photo.
        for (int i = 0; i < photos.size(); i++) {
            if (item.getImagePath().equals(photos.get(i).getImagePath())) {
                pager.setCurrentItem(i, false);
                break;
            }
        }
    }
}
