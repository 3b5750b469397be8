/*
 * Lists User entries in a RecyclerView, one row per entry, all from a single inflated layout. The
 * constructor stores the list, the activity and the listener, and obtains a LayoutInflater.
 * onCreateViewHolder inflates a row and its holder caches the text views and container, then
 * onBindViewHolder fills them by position. The list is kept as the same object the caller passed
 * in, so the caller must notify the adapter after changing it.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.utils.Persian;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NikipoolDetailsAdapter extends RecyclerView.Adapter<NikipoolDetailsAdapter.ChampionViewHolder> {
    private ArrayList<User> items;
    private LayoutInflater inflater;
    private Activity activity;
    private SimpleItemClickListener clickListener;

    class ChampionViewHolder extends RecyclerView.ViewHolder {
        private WeakReference<SimpleItemClickListener> weakListener;

        public TextView tvTitle;
        public TextView tvRow;
        public TextView tvNikipool;
        public FrameLayout frContainer;

        public ChampionViewHolder(View itemView) {
            super(itemView);

            frContainer = itemView.findViewById(R.id.frindContainer);
            tvTitle = itemView.findViewById(R.id.tvindName);
            tvNikipool = itemView.findViewById(R.id.tvindPlus);
            tvRow = itemView.findViewById(R.id.tvindRow);

            weakListener = new WeakReference<>(clickListener);
        }
    }

    public NikipoolDetailsAdapter(AppCompatActivity activity, ArrayList<User> items, SimpleItemClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ChampionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of item_nikipool_details to be a FrameLayout; any other root
        // throws a ClassCastException.
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.item_nikipool_details, parent, false);

        return new ChampionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChampionViewHolder holder, int position) {
        User item = items.get(position);

        // Row numbers are one-based: position 0 shows 1 and position 4 shows 5.
        holder.tvRow.setText(Persian.persianalize(position + 1));
        // Every row gets the same fixed title, so only the row number and the nikipool value
        // differ between rows.
        holder.tvTitle.setText("ثبت نام در نیکی پول");
        holder.tvNikipool.setText(Persian.persianalize(item.getNikipool()));

        // Even positions get the light tint and odd positions white, which gives alternating
        // stripes. Both branches set a colour, so a recycled row never keeps the stripe it had
        // before.
        if (position % 2 == 0) {
            holder.frContainer.setBackgroundColor(activity.getResources().getColor(R.color.primary_rubble_super_light));
        } else {
            holder.frContainer.setBackgroundColor(Color.WHITE);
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
