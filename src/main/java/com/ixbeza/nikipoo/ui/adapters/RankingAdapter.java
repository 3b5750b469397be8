/*
 * Lists Ranking entries showing rank, username, points and phone number, with the signed-in user's
 * row highlighted. On each bind, the stored user's phone number from User.getUser is compared with
 * the row's phone number. A matching row gets a green border and the full number. Every other row
 * gets the alternating tint or white and a number passed through Utils.addMask.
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
import com.ixbeza.nikipoo.model.Ranking;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ChampionViewHolder> {
    private ArrayList<Ranking> items;
    private LayoutInflater inflater;
    private Activity activity;

    class ChampionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRanking;
        public TextView tvPoints;
        public TextView tvUsername;
        public TextView tvPhoneNo;
        public FrameLayout frContainer;
        public ImageView ivPic;

        public ChampionViewHolder(View itemView) {
            super(itemView);

            frContainer = itemView.findViewById(R.id.frirContainer);
            ivPic = itemView.findViewById(R.id.ivirPic);
            tvRanking = itemView.findViewById(R.id.tvirRank);
            tvUsername = itemView.findViewById(R.id.tvirUsername);
            tvPhoneNo = itemView.findViewById(R.id.tvirPhoneNo);
            tvPoints = itemView.findViewById(R.id.tvirPoints);
        }
    }

    public RankingAdapter(AppCompatActivity activity, ArrayList<Ranking> items) {
        this.activity = activity;
        this.items = items;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ChampionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.item_ranking, parent, false);

        return new ChampionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChampionViewHolder holder, int position) {
        Ranking item = items.get(position);

        holder.tvRanking.setText(Persian.persianalize(item.getRanking()));
        holder.tvUsername.setText(item.getUsername());
        holder.tvPoints.setText(Persian.persianalize(item.getTotalPlus()));

        // Read on every bind rather than cached, so it reflects the user stored at that moment. A
        // null phone number means no row is treated as the user's.
        String phoneNo = User.getUser(activity).getPhoneNo();

        if (phoneNo != null && phoneNo.equals(item.getPhoneNo())) {
            // The user's row uses the filled green border at even positions and the outline border
            // at odd ones, so the striping stays visible on the highlighted row.
            if (position % 2 == 0)
                holder.frContainer.setBackgroundResource(R.drawable.background_border_green_filled);
            else
                holder.frContainer.setBackgroundResource(R.drawable.background_border_green);

            // Only the matching row shows the unmasked number.
            holder.tvPhoneNo.setText(Persian.persianalize(item.getPhoneNo()));
        } else {
            // Setting a colour here replaces any green border drawable left on a recycled row.
            // Even positions get the light tint and odd ones white, and both mask the number.
            if (position % 2 == 0) {
                holder.frContainer.setBackgroundColor(activity.getResources().getColor(R.color.primary_rubble_super_light));
                holder.tvPhoneNo.setText(Persian.persianalize(Utils.addMask(item.getPhoneNo())));
            } else {
                holder.frContainer.setBackgroundColor(Color.WHITE);
                holder.tvPhoneNo.setText(Persian.persianalize(Utils.addMask(item.getPhoneNo())));
            }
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
