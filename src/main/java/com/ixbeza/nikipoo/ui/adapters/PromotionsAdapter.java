/*
 * Shows promotion images for Content items as square tiles in a RecyclerView. The size passed to
 * the constructor sets the width, height and margins of each inflated ImageView. Clicking a tile
 * passes its adapter position to the listener.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.CategoryViewHolder> {
    private ArrayList<Content> items;
    private LayoutInflater inflater;
    private Activity activity;
    private SimpleItemClickListener clickListener;
    private int dimens;

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Initialised from the adapter's listener when the holder is created, and kept only
         * weakly.
         */
        WeakReference<SimpleItemClickListener> weakClickListener = new WeakReference<>(clickListener);

        public ImageView ivPic;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            ivPic = itemView.findViewById(R.id.ivIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weakClickListener.get().onItemClick(getAdapterPosition());
                }
            });

        }
    }

    public PromotionsAdapter(AppCompatActivity activity, SimpleItemClickListener clickListener, ArrayList<Content> items, int dimens) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        this.dimens = dimens;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView v = (ImageView) inflater.inflate(R.layout.item_promotion, parent, false);

        // Each tile is dimens pixels square, with a margin of dimens / 7 on every side using
        // integer division. For example, dimens 140 gives margins of 20, so a tile takes 180 in
        // each direction; dimens 100 gives margins of 14.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(dimens, dimens);
        params.setMargins(dimens / 7, dimens / 7, dimens / 7, dimens / 7);

        v.setLayoutParams(params);

        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Content item = items.get(position);

        // An item without an image URL skips loading, so a recycled tile keeps whatever image it
        // last showed.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            Picasso.get()
                    .load(item.getImageUrl())
                    .into(holder.ivPic);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
