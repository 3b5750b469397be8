/*
 * Shows Champion pictures in square, padded cells, falls back to a bundled drawable when an item
 * has no picture, and plays an entry animation on cells bound while scrolling forward. Taps on a
 * picture go to a listener as the holder's current position. lastPosition carries state between
 * binds: it decides whether the next bound cell animates, so the effect depends on the order in
 * which RecyclerView binds positions.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Champion;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChampionsAdapter extends RecyclerView.Adapter<ChampionsAdapter.ChampionViewHolder> {

    private ArrayList<Champion> items;
    private Activity activity;
    private LayoutInflater inflater;
    private SimpleItemClickListener listener;
    private int dimens, padding;
    /**
     * Position bound most recently; starting at -1 makes the very first bind, at position 0,
     * animate.
     */
    private int lastPosition = -1;

    public ChampionsAdapter(AppCompatActivity activity, SimpleItemClickListener listener, ArrayList<Champion> items, int dimens, int padding) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.dimens = dimens;
        this.padding = padding;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ChampionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.item_champion, parent, false);
        // Cells are dimens by dimens squares, with padding applied inside on every side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimens, dimens);
        view.setLayoutParams(layoutParams);
        view.setPadding(padding, padding, padding, padding);
        return new ChampionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChampionViewHolder holder, int position) {
        Champion model = items.get(position);

        // Only a non-empty pic URL starts a Picasso load; otherwise the cell shows the bundled
        // logo drawable instead of staying blank.
        if (model.getPic() != null && !model.getPic().isEmpty()) {
            Picasso.get().load(model.getPic()).into(holder.ivPic);
        } else {
            holder.ivPic.setImageResource(R.drawable.nikipoo_logo_no_text);
        }

        // Animates only when binding moves past the last bound position. After binding 0 to 5,
        // lastPosition is 5; scrolling back binds 2, which does not animate and sets lastPosition
        // to 2, so binding 3 next animates again.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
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

    class ChampionViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPic;
        /**
         * Weakly holds the listener the adapter has when this holder is built.
         */
        private WeakReference<SimpleItemClickListener> weakClickListener = new WeakReference<SimpleItemClickListener>(listener);

        public ChampionViewHolder(View v) {
            super(v);
            ivPic = v.findViewById(R.id.ivicPic);

            // Only the picture takes taps, so padding around it inside the cell does not trigger
            // the listener.
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weakClickListener.get().onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
