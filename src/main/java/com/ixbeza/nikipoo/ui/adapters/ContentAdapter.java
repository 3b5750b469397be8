/*
 * Turns a list of Content records into RecyclerView cards, one item_small card per record.
 * onBindViewHolder fills each card in fixed stages. First, a branch keyed on the content's
 * detail-type id sets the title and type icons. Next comes the picture: a bundled icon for offline
 * games, otherwise a Picasso load that falls back to a random character drawable. Then price,
 * purchase, new and download badges are set from the user's subscription and the content's flags,
 * and a slide-in animation plays for positions not reached before. Later stages overwrite what
 * earlier ones set, so their order matters, and taps go through each holder to the listener given
 * to the constructor.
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
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ItemViewHolderSmall> {
    private SimpleItemClickListener clickListener;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's list is read directly; changes to it must be
     * followed by a notify call on this adapter before the RecyclerView reflects them.
     */
    private ArrayList<Content> items;
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder does not branch on them.
     */
    private final int TYPE_SMALL_CELL = 0;
    private final int TYPE_BIG_CELL = 1;
    /**
     * Used for the inflater service, for the user lookup on each bind and for loading the entry
     * animation.
     */
    private Activity activity;
    /**
     * Drawable resource ids used as fallback pictures when an image load fails; the constructor
     * leaves it with at least one entry.
     */
    private ArrayList<Integer> backgrounds;
    /**
     * Shared by the Picasso error callbacks to pick a fallback index; the view-count fallback
     * creates its own Random instead.
     */
    private Random random;

    /**
     * Stores the list and listener by reference and prepares the fallback picture pool before any
     * binding can happen.
     */
    public ContentAdapter(AppCompatActivity activity, ArrayList<Content> items, SimpleItemClickListener clickListener, int rowType) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        // Obtained from the activity context, so cards are inflated with the activity's theme.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        backgrounds = Utils.getAllPicsFromRes("character_");
        // Guarantees a non-empty list, because the error callback calls
        // random.nextInt(backgrounds.size()) and nextInt(0) would throw IllegalArgumentException.
        if (backgrounds.isEmpty()) backgrounds.add(R.drawable.ic_launcher);
        random = new Random();
    }

    @Override
    public ItemViewHolderSmall onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the cast requires
        // item_small's root element to be a CardView, and the same layout serves every viewType.
        CardView cardView = (CardView) inflater.inflate(R.layout.item_small, parent, false);
        return new ItemViewHolderSmall(cardView);
    }

    /**
     * Holders are reused across positions, so each stage sets visibility explicitly instead of
     * relying on the layout's defaults.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolderSmall holder, int position) {
        Content content = items.get(position);
        // The red border is set on every bind, whatever the content type.
        holder.cvContainer.setBackgroundResource(R.drawable.border_red);

        // Video and audio types show the top type icon and the duration and view-count row; game,
        // image and document types hide that row and show the bottom icon instead. An id matching
        // no branch leaves the title, icons and detail row as the holder last had them.
        if (content.getContentTypesDetailsId() == Const.DETAIL_VIDEO_MOVIE) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getVideoDuration())));

            // The real view count is shown only when it exceeds 100; otherwise a fresh Random
            // gives nextInt(50)+50, a value from 50 to 99. For example, a stored count of 80 may
            // display as 63 and can change on each rebind.
            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_VIDEO_TV_SHOW) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getVideoDuration())));

            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_VIDEO_CLIP) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getVideoDuration())));

            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_BOOK_AUDIO) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_music_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            // Audio books take the time label from getMusicDuration, not getVideoDuration.
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getMusicDuration())));

            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_BOOK_VIDEO) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getVideoDuration())));

            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_MUSIC_AUDIO) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_music_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getMusicDuration())));

            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_MUSIC_VIDEO) {
            holder.tvTitle.setText(Persian.persianalize(content.getChampionName() + "\n" + content.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(content.getMusicDuration())));

            holder.tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_GAME_HTML5) {
            // HTML5 games show only the title, with no detail-type or champion prefix.
            holder.tvTitle.setText(Persian.persianalize(content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_game);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_GAME_FLASH) {
            // The title is the detail-type text, the champion name and the title joined by single
            // spaces.
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_video);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_GAME_APK) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_download);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_GAME_MARKET) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_download);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_BOOK_TEXT) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_IMAGE_POSTER) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_IMAGE_BACKGROUND) {
            // Background images put a fixed literal prefix before the title instead of the
            // detail-type text.
            holder.tvTitle.setText(Persian.persianalize("پس زمینه " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_IMAGE_COLORING) {
            // Unlike the other image types, a newline separates the champion name from the title
            // here, so the card shows two lines.
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + "\n " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_coloring);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_IMAGE_BIRTHDAY_THEME) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_IMAGE_MANUAL_WORK) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_DOC_PDF) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_DOC_WORD) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_DOC_EXCEL) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_DOC_TEXT) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getChampionName() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        } else if (content.getContentTypesDetailsId() == Const.DETAIL_IMAGE_LEARN_PAINT) {
            holder.tvTitle.setText(Persian.persianalize(content.getContentTypesDetails() + " " + content.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);
        }


        // Offline games replace the title set above with the title as stored and take a bundled
        // icon instead of a network image; no Picasso request is started for them.
        if (content.isOfflineGame()) {
            holder.tvTitle.setText(content.getTitle());
            // The title text doubles as the key for choosing the bundled icon, so these literals
            // must match the stored titles exactly.
            if ("حافظه".equals(content.getTitle())){
                holder.ivPic.setImageResource(R.drawable.icon_memory);
            }
            else if ("پازل".equals(content.getTitle())){
                holder.ivPic.setImageResource(R.drawable.icon_puzzle);
            }
            else if ("تصاویر مرتبط".equals(content.getTitle())){
                holder.ivPic.setImageResource(R.drawable.icon_connecting);
            }

        } else {
            // Picasso loads getImageUrl into ivPic asynchronously, and the callback runs once that
            // load finishes.
            Picasso.get()
                    .load(content.getImageUrl())
                    .into(holder.ivPic, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // Success needs no work because Picasso has already set the image. On
                        // failure, a fallback id is drawn uniformly from backgrounds: with three
                        // character drawables, nextInt(3) returns 0, 1 or 2 and picks one of them.
                        @Override
                        public void onError(Exception e) {
                            // Fall back to a random character picture
                            holder.ivPic.setImageResource(backgrounds.get(random.nextInt(backgrounds.size())));

                        }
                    });
        }

        // The episode label is hidden for every content type.
        holder.tvEpisode.setVisibility(View.INVISIBLE);

        //check User status to reset highlights
        if (User.getUser(activity).getSubscriptionRemainingDays() > 0) {
            //Subscribed user
            holder.tvNikipool.setVisibility(View.INVISIBLE);
            // Subscribers see neither a price nor the purchased mark, and the new badge follows
            // isFeatured.
            holder.ivPurchased.setVisibility(View.INVISIBLE);
            holder.ivNew.setVisibility(content.isFeatured() ? View.VISIBLE : View.INVISIBLE);
        } else {
            //No active subscription
            if (content.isPurchased()) {
                // Content is purchased
                holder.tvNikipool.setVisibility(View.INVISIBLE);
                // Without a subscription, a purchased item shows the purchased mark and never the
                // new badge.
                holder.ivPurchased.setVisibility(View.VISIBLE);
                holder.ivNew.setVisibility(View.INVISIBLE);
            } else {
                // Content is not purchased, show its cost
                holder.tvNikipool.setVisibility(View.VISIBLE);
                holder.ivNew.setVisibility(View.INVISIBLE);
                holder.tvNikipool.setText(Persian.persianalize(content.getNikipoolCost()));
            }
        }

        //check download
        if (content.isDownloaded()) {
            // A downloaded item shows the downloaded mark in place of the reward label; otherwise
            // tvPlus shows getPlusReward.
            holder.ivDownloaded.setVisibility(View.VISIBLE);
            holder.tvPlus.setVisibility(View.INVISIBLE);
        } else {
            holder.ivDownloaded.setVisibility(View.INVISIBLE);
            holder.tvPlus.setVisibility(View.VISIBLE);
            holder.tvPlus.setText(Persian.persianalize(content.getPlusReward()));
        }

        //check offline
        if (content.isOfflineGame()) {
            // This runs after the subscription and download blocks so it overrides whatever they
            // made visible. Offline games never show the price, purchased, new or reward badges,
            // while ivDownloaded stays as the download block set it.
            holder.tvNikipool.setVisibility(View.INVISIBLE);
            holder.ivPurchased.setVisibility(View.INVISIBLE);
            holder.ivNew.setVisibility(View.INVISIBLE);
            holder.tvPlus.setVisibility(View.INVISIBLE);
        }


        // Only positions beyond the furthest one bound so far animate, so scrolling back up shows
        // no animation. For example, after positions 0 to 7 have been bound, position 8 animates
        // but position 5 does not.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
        }
        // Keeps the maximum rather than the current position, so lastPosition never moves
        // backward.
        lastPosition = Math.max(lastPosition, position);
    }

    /**
     * Starts at -1 so that position 0 counts as new on its first bind.
     */
    private int lastPosition = -1;

    /**
     * As an inner, non-static class, the holder reads the adapter's clickListener when it is
     * constructed.
     */
    class ItemViewHolderSmall extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView cvContainer;
        public ImageView ivPic, ivNew, ivContentType, ivContentTypeBottom, ivDownloaded, ivPurchased;
        public TextView tvEpisode, tvTitle, tvTime, tvNikipool, tvPlus, tvViewCount;
        public LinearLayout llDetailInfo;
        /**
         * The holder itself keeps no strong reference to the listener, so get() returns null once
         * the listener has been collected.
         */
        public WeakReference<SimpleItemClickListener> weakListener;

        public ItemViewHolderSmall(View itemView) {
            super(itemView);
            cvContainer = itemView.findViewById(R.id.cvicContainer);
            ivPic = itemView.findViewById(R.id.iviPic);
            ivNew = itemView.findViewById(R.id.iviNew);
            ivContentType = itemView.findViewById(R.id.iviIcon);
            ivContentTypeBottom = itemView.findViewById(R.id.iviIconAtBottom);
            ivDownloaded = itemView.findViewById(R.id.iviDownloaded);
            ivPurchased = itemView.findViewById(R.id.iviPurchased);

            tvTitle = itemView.findViewById(R.id.tviName);
            tvTime = itemView.findViewById(R.id.tviTimeLength);
            tvPlus = itemView.findViewById(R.id.tviPlus);
            tvNikipool= itemView.findViewById(R.id.tviNikipool);
            tvViewCount = itemView.findViewById(R.id.tviViewCount);
            llDetailInfo = itemView.findViewById(R.id.lliDetailInfo);
            tvEpisode = itemView.findViewById(R.id.tvEpisode);

            // Captured once per holder; the same holder keeps this listener across all later
            // binds.
            weakListener = new WeakReference<>(clickListener);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reflects pending adapter changes and can be
            // RecyclerView.NO_POSITION while an update is being laid out, so the listener may
            // receive -1.
            weakListener.get().onItemClick(getAdapterPosition());
        }
    }


    /**
     * Reports type 1 for position 2 and type 0 for every other position. The type only separates
     * holders in RecyclerView's pools, because onCreateViewHolder builds the same cell for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 2) return TYPE_BIG_CELL;

        return TYPE_SMALL_CELL;
    }

    @Override
    public int getItemCount() {
        // Read from the shared list at call time, so the count follows the caller's list.
        return items.size();
    }


}
