/*
 * Shows Content items as small cards in a RecyclerView, each with a champion thumbnail and a
 * title, plus a duration for video and music types. The constructor loads the champion list once.
 * Each bind looks up the item's thumbnail in that list by champion id and loads it with Picasso. A
 * click on a card goes through its holder to the listener as the adapter position, and a slide-up
 * animation plays for rows bound further down than the previous bind.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class OfflineVideosAdapter extends RecyclerView.Adapter<OfflineVideosAdapter.ItemViewHolderSmall> {
    private ArrayList<Content> items;
    private LayoutInflater inflater;
    private int championId;
    private Activity activity;
    private final int TYPE_SMALL_CELL = 0;
    private final int TYPE_BIG_CELL = 1;
    private SimpleItemClickListener clickListener;
    private ArrayList<Champion> champions;
    /**
     * Position of the last bind, used by onBindViewHolder to decide whether to animate; starting
     * at -1 makes the first row bound at position 0 animate.
     */
    private int lastPosition = -1;

    class ItemViewHolderSmall extends RecyclerView.ViewHolder implements View.OnClickListener {
        public WeakReference<SimpleItemClickListener> weakListener;

        public CardView cvContainer;
        public TextView tvTitle;
        public TextView tvNikipool;
        public TextView tvViewCount, tvTime, tvPlus, tvEpisode;
        public LinearLayout llViewCount, llDetailInfo;
        public ImageView ivPic, ivContentType, ivContentTypeBottom;
        public ImageView ivNew;

        public ItemViewHolderSmall(View itemView) {
            super(itemView);

            cvContainer = itemView.findViewById(R.id.cvicContainer);
            ivPic = itemView.findViewById(R.id.iviPic);
            ivNew = itemView.findViewById(R.id.iviNew);
            ivContentType = itemView.findViewById(R.id.iviIcon);
            ivContentTypeBottom = itemView.findViewById(R.id.iviIconAtBottom);
            tvTitle = itemView.findViewById(R.id.tviName);
            tvTime = itemView.findViewById(R.id.tviTimeLength);
            tvPlus = itemView.findViewById(R.id.tviPlus);
            tvNikipool = itemView.findViewById(R.id.tviNikipool);
            tvViewCount = itemView.findViewById(R.id.tviViewCount);
            llDetailInfo = itemView.findViewById(R.id.lliDetailInfo);
            tvEpisode = itemView.findViewById(R.id.tvEpisode);
            llViewCount = itemView.findViewById(R.id.lliViewCount);

            // The listener is read from the adapter's field when the holder is built, so it must
            // be set before any views are created; the holder keeps only a weak reference to it.
            weakListener = new WeakReference<>(clickListener);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the item's current index in the adapter, which can differ
            // from the position the holder was bound at.
            weakListener.get().onItemClick(getAdapterPosition());
        }
    }

    public OfflineVideosAdapter(AppCompatActivity activity, ArrayList<Content> items, SimpleItemClickListener clickListener) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once here, so every thumbnail lookup during binding uses this snapshot.
        champions = Champion.getChampions(activity);
    }

    @Override
    public ItemViewHolderSmall onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is not consulted, so every row uses item_small, including the big-cell
        // position; the cast requires that layout's root to be a CardView.
        CardView v = (CardView) inflater.inflate(R.layout.item_small, viewGroup, false);

        return new ItemViewHolderSmall(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolderSmall holder, int position) {
        Content item = items.get(position);

        holder.cvContainer.setBackgroundResource(R.drawable.border_gold);

        int icon;

        // Five content types take the same steps: champion name and title on two lines, the video
        // icon shown at the top and hidden at the bottom, the detail row shown, and the duration
        // formatted from seconds. Only DETAIL_MUSIC_VIDEO reads the music duration. An item
        // matching none of the five types leaves these views as the holder's previous binding set
        // them.
        if (item.getContentTypesDetailsId() == Const.DETAIL_VIDEO_MOVIE) {
            holder.tvTitle.setText(Persian.persianalize(item.getChampionName() + "\n" + item.getTitle()));
            icon = R.drawable.icon_content_video_hover;

            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(icon);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(item.getVideoDuration())));

            // A count above 100 is shown as it is, while a count of 100 or less is replaced by a
            // random value from 50 to 99, because nextInt(50) yields 0 to 49. For example, a count
            // of 40 might show as 73.
            int viewCount = item.getViewCount() > 100 ? item.getViewCount() : new Random().nextInt(50) + 50;

            holder.tvViewCount.setText(Persian.persianalize(viewCount));
        } else if (item.getContentTypesDetailsId() == Const.DETAIL_VIDEO_TV_SHOW) {
            holder.tvTitle.setText(Persian.persianalize(item.getChampionName() + "\n" + item.getTitle()));
            icon = R.drawable.icon_content_video_hover;

            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(icon);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(item.getVideoDuration())));

            int viewCount = item.getViewCount() > 100 ? item.getViewCount() : new Random().nextInt(50) + 50;

            holder.tvViewCount.setText(Persian.persianalize(viewCount));
        } else if (item.getContentTypesDetailsId() == Const.DETAIL_VIDEO_CLIP) {
            holder.tvTitle.setText(Persian.persianalize(item.getChampionName() + "\n" + item.getTitle()));
            icon = R.drawable.icon_content_video_hover;

            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(icon);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(item.getVideoDuration())));

            int viewCount = item.getViewCount() > 100 ? item.getViewCount() : new Random().nextInt(50) + 50;

            holder.tvViewCount.setText(Persian.persianalize(viewCount));
        } else if (item.getContentTypesDetailsId() == Const.DETAIL_BOOK_VIDEO) {
            holder.tvTitle.setText(Persian.persianalize(item.getChampionName() + "\n" + item.getTitle()));
            icon = R.drawable.icon_content_video_hover;

            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(icon);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(item.getVideoDuration())));

            int viewCount = item.getViewCount() > 100 ? item.getViewCount() : new Random().nextInt(50) + 50;

            holder.tvViewCount.setText(Persian.persianalize(viewCount));
        } else if (item.getContentTypesDetailsId() == Const.DETAIL_MUSIC_VIDEO) {
            holder.tvTitle.setText(Persian.persianalize(item.getChampionName() + "\n" + item.getTitle()));
            icon = R.drawable.icon_content_video_hover;

            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(icon);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(item.getMusicDuration())));

            int viewCount = item.getViewCount() > 100 ? item.getViewCount() : new Random().nextInt(50) + 50;

            holder.tvViewCount.setText(Persian.persianalize(viewCount));
        }

        // The view-count row is hidden for every item, after the branches above have filled in its
        // text.
        holder.llViewCount.setVisibility(View.INVISIBLE);

        // The thumbnail comes from the champion list, not from the content item. A null or empty
        // URL falls back to the round launcher image.
        String url = Champion.getChampionThumbnail(champions, item.getChampionId());

        if (url == null || url.isEmpty()) {
            // Cancelling first stops a Picasso load started for an earlier item in this recycled
            // view from later replacing the placeholder.
            Picasso.get().cancelRequest(holder.ivPic);
            holder.ivPic.setImageResource(R.drawable.ic_launcher_for_round);
        } else {
            Picasso.get()
                    .load(url)
                    .into(holder.ivPic);
        }

        // For data type 1, the episode badge shows what Utils.extractLastNumber takes from the
        // title. For any other type, or when that result is null or empty, the badge is hidden;
        // INVISIBLE keeps its space in the layout.
        if (item.getDataTypeId() == 1) {
            String episode = Utils.extractLastNumber(item.getTitle());

            if (episode == null || episode.isEmpty()) {
                holder.tvEpisode.setVisibility(View.INVISIBLE);
            } else {
                holder.tvEpisode.setVisibility(View.VISIBLE);
                holder.tvEpisode.setText(Persian.persianalize(episode));
            }
        } else
            holder.tvEpisode.setVisibility(View.INVISIBLE);

        holder.tvPlus.setVisibility(View.INVISIBLE);
        holder.tvNikipool.setVisibility(View.INVISIBLE);

        // The else branch resets the marker, so a recycled card does not keep the marker from a
        // featured item.
        holder.ivNew.setVisibility(item.isFeatured() ? View.VISIBLE : View.INVISIBLE);

        // Only rows bound at a higher position than the previous bind animate. Scrolling down from
        // row 5 to row 6 animates row 6. Scrolling back binds row 2 without animation and sets
        // lastPosition to 2, so a later bind at row 3 animates again.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
        }

        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 2 reports the big-cell type, so RecyclerView keeps its holder in a separate
        // recycle pool even though the same layout is inflated.
        if (position == 2)
            return TYPE_BIG_CELL;

        return TYPE_SMALL_CELL;
    }
}
