/*
 * Pages a list of images in a ViewPager, building one zoomable PhotoView page per image and
 * loading its URL with Picasso. Each page's inflated LinearLayout is both the view added to the
 * container and the key object returned to the pager. For that reason isViewFromObject compares by
 * identity and destroyItem removes the key as a view.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.model.Image;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {
    private AppCompatActivity activity;
    private ArrayList<Image> images;

    public GalleryAdapter(Context context, ArrayList<Image> images) {
        // The cast requires an AppCompatActivity; any other Context throws ClassCastException
        // here.
        this.activity = (AppCompatActivity)context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with a null parent skips the layout params of the XML root; the page is added
        // to the container below.
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.zoom_image, null);
        PhotoView picture = layout.findViewById(R.id.photoViewziPicture);

        String url = images.get(position).getImageUrl();
        // A null or empty URL leaves the PhotoView without an image.
        if (url != null && !url.isEmpty())
            Picasso.get().load(url).into(picture);

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
