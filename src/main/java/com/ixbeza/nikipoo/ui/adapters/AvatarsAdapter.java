/*
 * Displays Avatar items as square cells with a name and a picture from Picasso, and hands taps to
 * a listener by position. The constructor's side length and padding are applied to each cell as it
 * is created, and binding fills in only the name and image. Each holder holds the listener weakly
 * and reports its current adapter position when the cell is tapped.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Avatar;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AvatarsAdapter extends RecyclerView.Adapter<AvatarsAdapter.AvatarViewHolder> {

    private ArrayList<Avatar> items;
    private Activity activity;
    private LayoutInflater inflater;
    private SimpleItemClickListener listener;
    /**
     * Side length of each square cell in pixels, and the inset applied on all four sides inside
     * it.
     */
    private int dimens, padding;
    private int lastPosition = -1;

    public AvatarsAdapter(AppCompatActivity activity, SimpleItemClickListener listener, ArrayList<Avatar> items, int dimens, int padding) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.dimens = dimens;
        this.padding = padding;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_avatar, parent, false);
        // Both width and height are dimens, so every cell is the same square regardless of the
        // layout file's sizes.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimens, dimens);
        view.setLayoutParams(layoutParams);
        // Padding eats into the square: with dimens 120 and padding 10, the name and picture have
        // 100 by 100 pixels to share.
        view.setPadding(padding, padding, padding, padding);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        Avatar model = items.get(position);

        holder.tvName.setText(model.getName());
        // A null or empty URL makes no request, and a reused cell drops the earlier avatar's
        // request and picture.
        if (model.getUrl() != null && !model.getUrl().isEmpty()) {
            Picasso.get().load(model.getUrl()).into(holder.ivAvatar);
        } else {
            Picasso.get().cancelRequest(holder.ivAvatar);
            holder.ivAvatar.setImageDrawable(null);
        }

        lastPosition = position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivAvatar;
        /**
         * This initializer runs during construction right after super(v), so it captures the
         * listener the adapter holds at that point.
         */
        private WeakReference<SimpleItemClickListener> weakClickListener = new WeakReference<SimpleItemClickListener>(listener);

        public AvatarViewHolder(View v) {
            super(v);
            ivAvatar = v.findViewById(R.id.iviaAvatar);
            tvName = v.findViewById(R.id.tviaAvatarName);

            // The whole cell, not only the picture, receives the tap.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the tap happens, so it reflects any reordering
                    // since the bind.
                    weakClickListener.get().onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
