/*
 * Shows champions as fixed-size cells in a RecyclerView, each holding one picture loaded with
 * Picasso or a default icon. Cell size and padding come from the constructor and are applied to
 * every cell at creation. A tap on the picture reports the holder's adapter position to a
 * SimpleItemClickListener.
 */
package com.ixbeza.nikipoo.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HomeChampionsAdapter extends RecyclerView.Adapter<HomeChampionsAdapter.ChampionViewHolder> {

    private Activity activity;
    private ArrayList<Champion> items;
    private LayoutInflater inflater;
    private SimpleItemClickListener listener;
    private int lastPosition = -1;
    private int dimens;
    private int padding;



    public HomeChampionsAdapter(AppCompatActivity activity,
                                SimpleItemClickListener listener,
                                ArrayList<Champion> items,
                                int dimens, int padding) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.dimens = dimens;
        this.padding = padding;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ChampionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView;
        itemView = (LinearLayout) inflater.inflate(R.layout.item_home_champion, parent, false);
        // Every cell is dimens by dimens pixels. Vertical padding is uneven: padding 16 gives 12
        // on top and 20 at the bottom, and with integer division padding 10 gives 7 and 12.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(dimens, dimens));
        itemView.setPadding(padding, padding*3/4, padding, padding*5/4);
        return new ChampionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChampionViewHolder holder, int position) {

        Champion champion = items.get(position);


        if (champion.getPic() != null && !champion.getPic().isEmpty())
            Picasso.get().load(champion.getPic()).into(holder.ivPic);
        else {
            // Cancelling drops any load still pending for this reused ImageView from an earlier
            // champion, which could otherwise finish later and replace the default icon.
            Picasso.get().cancelRequest(holder.ivPic);
            holder.ivPic.setImageResource(R.drawable.champions_icon_small);
        }


        lastPosition = position;
    }



    @Override
    public int getItemViewType(int position) {
        // A single view type, so all cells share one recycling pool.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ChampionViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivPic;
        private WeakReference<SimpleItemClickListener> weakClickListener;

        public ChampionViewHolder(View itemView) {
            super(itemView);
            // Wraps the adapter's listener as it is when the holder is created.
            weakClickListener = new WeakReference<>(listener);

            ivPic = itemView.findViewById(R.id.ivicPic);

            // Only the picture is clickable, not the padding around it in the cell.
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weakClickListener.get().onItemClick(getAdapterPosition());
                }
            });
        }

    }



}
