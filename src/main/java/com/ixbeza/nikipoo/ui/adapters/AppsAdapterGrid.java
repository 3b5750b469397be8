/*
 * Builds a list of Content items as cells from the large mini-app layout, each showing a title and
 * a Picasso-loaded picture, and passes taps to a listener by position. The width given to the
 * constructor sets each cell's width and the side of its square picture when the cell is created.
 * Binding then only changes text and image, so a recycled cell keeps the size it was created with.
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

public class AppsAdapterGrid extends RecyclerView.Adapter<AppsAdapterGrid.CategoryViewHolder> {

    private ArrayList<Content> items;
    private Activity activity;
    private LayoutInflater inflater;
    private SimpleItemClickListener clickListener;
    /**
     * Pixel width shared by every cell and its square picture.
     */
    private int dimens;

    public AppsAdapterGrid(AppCompatActivity activity, SimpleItemClickListener listener, ArrayList<Content> items, int dimens) {
        this.activity = activity;
        this.items = items;
        this.clickListener = listener;
        this.dimens = dimens;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_mini_app_large, parent, false);
        // The width is fixed at dimens and the height follows the content, with m as top and
        // bottom spacing.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimens, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = Utils.dpToPixInt(activity, 5);
        layoutParams.setMargins(0, m, 0, m);
        view.setLayoutParams(layoutParams);
        ImageView ivPic = view.findViewById(R.id.ivimaPic);
        // Makes the picture square at dimens on each side; with dimens 150 it becomes 150 by 150
        // in every cell.
        ivPic.setLayoutParams(new LinearLayout.LayoutParams(dimens, dimens));

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Content model = items.get(position);

        holder.tvName.setText(model.getTitle());
        // Items whose image URL is null or "" get no Picasso request, and a reused cell drops the
        // earlier item's request and picture.
        if (model.getImageUrl() != null && !model.getImageUrl().isEmpty()) {
            Picasso.get().load(model.getImageUrl()).into(holder.ivPic);
        } else {
            Picasso.get().cancelRequest(holder.ivPic);
            holder.ivPic.setImageDrawable(null);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type, so every holder fits every position.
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
            // Captures the adapter's listener as it stands when this holder is built; later
            // changes to the field reach only holders created afterwards.
            weakClickListener = new WeakReference<>(clickListener);
            ivPic = v.findViewById(R.id.ivimaPic);
            tvName = v.findViewById(R.id.tvimaTitle);
            tvSee = v.findViewById(R.id.tvimaSee);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports getAdapterPosition() as it is at the moment of the tap, which tracks
                    // inserts and removals made since the bind.
                    weakClickListener.get().onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
