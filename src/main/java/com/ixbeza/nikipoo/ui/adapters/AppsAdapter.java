/*
 * Shows a list of Content items as fixed-width cells, each with a title and a picture loaded by
 * Picasso, and reports taps back to a listener by position. The constructor takes the activity,
 * listener, list and cell width. onCreateViewHolder sizes every new cell from that width.
 * onBindViewHolder fills a cell, possibly a recycled one, from the item at its position, so the
 * caller maps a reported position back into the same list it passed in.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.CategoryViewHolder> {

    private ArrayList<Content> items;
    private Activity activity;
    private LayoutInflater inflater;
    private SimpleItemClickListener clickListener;
    /**
     * Width in pixels of each cell, also used for both sides of its picture; it is applied when a
     * cell is created, never when it is bound.
     */
    private int dimens;

    public AppsAdapter(AppCompatActivity activity, SimpleItemClickListener listener, ArrayList<Content> items, int dimens) {
        this.activity = activity;
        this.items = items;
        this.clickListener = listener;
        this.dimens = dimens;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_mini_app_2, parent, false);
        // The cell takes exactly dimens in width, and its height wraps whatever the layout holds,
        // with m above and below to space cells apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimens, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = Utils.dpToPixInt(activity, 5);
        layoutParams.setMargins(0, m, 0, m);
        view.setLayoutParams(layoutParams);
        ImageView ivPic = view.findViewById(R.id.ivimaPic);
        // Replaces the picture's layout params with a dimens by dimens square, so with dimens 200
        // each picture is 200 by 200 whatever the layout file sets.
        ivPic.setLayoutParams(new LinearLayout.LayoutParams(dimens, dimens));

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Content model = items.get(position);

        holder.tvName.setText(model.getTitle());
        // A null or empty URL makes no Picasso request; it cancels the cell's earlier request and
        // clears its picture, so a reused cell shows nothing of the item before.
        if (model.getImageUrl() != null && !model.getImageUrl().isEmpty()) {
            Picasso.get().load(model.getImageUrl()).into(holder.ivPic);
        } else {
            Picasso.get().cancelRequest(holder.ivPic);
            holder.ivPic.setImageDrawable(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With one view type, any recycled holder can be bound to any position.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        WeakReference<SimpleItemClickListener> weakClickListener;
        public TextView tvName, tvSee;
        public ImageView ivPic;

        public CategoryViewHolder(View v) {
            super(v);
            // Taken once per holder, from the listener the adapter holds when the holder is built;
            // the weak reference does not keep that listener reachable.
            weakClickListener = new WeakReference<>(clickListener);
            ivPic = v.findViewById(R.id.ivimaPic);
            tvName = v.findViewById(R.id.tvimaTitle);
            tvSee = v.findViewById(R.id.tvimaSee);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so after items move, the listener gets the
                    // holder's current adapter position, not the one it was bound at.
                    weakClickListener.get().onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
