/*
 * Lists PlusDetail entries, one row per app, showing its icon, name and plus value on alternating
 * striped backgrounds. Only the install icon is clickable: its handler passes the holder's adapter
 * position to the listener given to the constructor, which each holder keeps weakly. The install
 * icon shows only on rows whose plus value is zero.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.PlusDetail;
import com.ixbeza.nikipoo.utils.Persian;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlusDetailsAdapter extends RecyclerView.Adapter<PlusDetailsAdapter.ChampionViewHolder> {
    private ArrayList<PlusDetail> items;
    private LayoutInflater inflater;
    private Activity activity;
    private SimpleItemClickListener clickListener;

    class ChampionViewHolder extends RecyclerView.ViewHolder {
        private WeakReference<SimpleItemClickListener> weakListener;

        public ImageView ivPic, ivInstall;
        public TextView tvAppName;
        public TextView tvPlus;
        public FrameLayout frContainer;

        public ChampionViewHolder(final View itemView) {
            super(itemView);

            frContainer = itemView.findViewById(R.id.fripdContainer);
            ivPic = itemView.findViewById(R.id.ivipdPic);
            tvAppName = itemView.findViewById(R.id.tvipdName);
            tvPlus = itemView.findViewById(R.id.tvipdPlus);
            ivInstall = itemView.findViewById(R.id.ivipdInstall);

            // Read from the adapter's field as each holder is built, so the listener must already
            // be set when rows are created.
            weakListener = new WeakReference<>(clickListener);

            ivInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weakListener.get().onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public PlusDetailsAdapter(AppCompatActivity activity, ArrayList<PlusDetail> items, SimpleItemClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ChampionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires item_plus_details to have a FrameLayout root.
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.item_plus_details, parent, false);

        return new ChampionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChampionViewHolder holder, int position) {
        PlusDetail item = items.get(position);

        holder.tvAppName.setText(item.getAppName());
        holder.tvPlus.setText(Persian.persianalize(item.getAppPlus()));

        // An empty icon URL shows the bundled app image, which also replaces any icon left in a
        // recycled row. getAppIcon must not return null here, because isEmpty is called on it
        // directly.
        if (!item.getAppIcon().isEmpty()) {
            Picasso.get()
                    .load(item.getAppIcon())
                    .into(holder.ivPic);
        } else {
            holder.ivPic.setImageResource(R.drawable.app);
        }

        // Even rows get the light tint and odd rows white; both branches set a colour, so recycled
        // rows restripe correctly.
        if (position % 2 == 0) {
            holder.frContainer.setBackgroundColor(activity.getResources().getColor(R.color.primary_rubble_super_light));
        } else {
            holder.frContainer.setBackgroundColor(Color.WHITE);
        }

        // A row with plus 0 shows the install icon, and one with, say, 5 hides it. INVISIBLE keeps
        // the icon's space, so the row layout does not shift between the two cases.
        if (item.getAppPlus() == 0) {
            holder.ivInstall.setVisibility(View.VISIBLE);
        } else {
            holder.ivInstall.setVisibility(View.INVISIBLE);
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
