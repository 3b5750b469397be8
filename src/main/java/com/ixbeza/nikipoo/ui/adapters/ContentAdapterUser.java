/*
 * Binds a user's downloaded or purchased contents into card cells of a RecyclerView, with the mode
 * fixed by the whichItem value passed to the constructor. Each bind picks a title format, a
 * content-type icon and an optional duration and view-count row from the content's type details
 * id. It then loads the champion thumbnail from a champion list read once at construction, shows
 * an episode badge for data type 1 and sets the badges for the mode. Taps on a cell or its delete
 * icon go back to the caller's TypedItemClickListener as a Const type plus the adapter position.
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
import com.ixbeza.nikipoo.interfaces.TypedItemClickListener;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * All positions use ItemViewHolderSmall and the same item_small layout, whatever view type
 * getItemViewType reports.
 */
public class ContentAdapterUser extends RecyclerView.Adapter<ContentAdapterUser.ItemViewHolderSmall> {

    /**
     * Used for localized strings in titles and for loading the cell entry animation.
     */
    private Activity activity;
    /**
     * Held by reference, so positions reported on click index into this same list, and the caller
     * must notify the adapter after changing it.
     */
    private ArrayList<Content> items;
    private ArrayList<Champion> champions; //We need this to show Champions pic in content cells
    private LayoutInflater inflater;
    /**
     * Each holder wraps this listener in its own WeakReference when the holder is created.
     */
    private TypedItemClickListener clickListener;
    /**
     * Starts at -1 so that position 0 counts as new and animates on its first bind.
     */
    private int lastPosition = -1;

    /**
     * Any other value skips both the border and the badge blocks in onBindViewHolder, so those
     * views keep what the layout or a recycled holder last set.
     */
    private int whichItem;  //1 => Downloaded
                            //2 => Purchased

    private int championId;

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder ignores the type and always
     * inflates the same cell.
     */
    private final int TYPE_SMALL_CELL = 0;
    private final int TYPE_BIG_CELL = 1;


    /**
     * The champion list is read once here and reused by every bind to look up thumbnails by
     * champion id.
     */
    public ContentAdapterUser(AppCompatActivity activity,
                              ArrayList<Content> items,
                              TypedItemClickListener clickListener,
                              int whichItem) {
        this.activity = activity;
        this.items = items;
        this.clickListener = clickListener;
        this.whichItem = whichItem;
        // Used in onCreateViewHolder for every new cell.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        champions = Champion.getChampions(activity);
    }


    @Override
    public ItemViewHolderSmall onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the card its layout params from the
        // RecyclerView without adding it; the RecyclerView attaches the view itself.
        CardView cvItemView;
        cvItemView = (CardView) inflater.inflate(R.layout.item_small, parent, false);
        return new ItemViewHolderSmall(cvItemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolderSmall holder, int position) {
        String championThumbnail;

        // The bind is driven entirely by this one Content and the adapter's whichItem mode.
        Content c = items.get(position);


        // The border depends only on the mode, so all cells in one list share it.
        if (whichItem == 2)
            holder.cvContainer.setBackgroundResource(R.drawable.border_gray);
        else if (whichItem == 1)
            holder.cvContainer.setBackgroundResource(R.drawable.border_gold);


        // The chain compares the type details id against Const values in order. Video and audio
        // types show the top icon plus duration and view count. All other types hide the detail
        // row and show a bottom icon instead. An id matching no branch leaves the title, icons and
        // detail row as a recycled holder last showed them.
        if (c.getContentTypesDetailsId() == Const.DETAIL_VIDEO_MOVIE) {
            //Video
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            // The top icon is shown and the bottom one hidden, so only one content-type icon is
            // visible at a time.
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            // The duration comes from the video length in seconds, formatted by
            // Utils.formatSeconds.
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getVideoDuration())));

            // A count above 100 is shown as it is. Otherwise a new Random gives 50 plus
            // nextInt(50), a value from 50 to 99. A stored count of 30 may therefore show as 87,
            // and it can change each time the cell is rebound.
            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_VIDEO_TV_SHOW) {
            // Same title, icon and detail row as the movie branch; only the matched constant
            // differs.
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getVideoDuration())));

            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_VIDEO_CLIP) {
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getVideoDuration())));

            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_BOOK_AUDIO) {
            //Music
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            // The audio branches differ from the video ones only in the music icon and in reading
            // getMusicDuration for the time.
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_music_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getMusicDuration())));

            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_BOOK_VIDEO) {
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getVideoDuration())));

            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_MUSIC_AUDIO) {
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_music_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getMusicDuration())));

            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_MUSIC_VIDEO) {
            // Shows the video icon but takes its time from getMusicDuration, like the audio
            // branches.
            holder.tvTitle.setText(Persian.persianalize(c.getChampionName() + "\n" + c.getTitle()));
            holder.ivContentType.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.INVISIBLE);
            holder.ivContentType.setImageResource(R.drawable.icon_content_video_hover);
            holder.llDetailInfo.setVisibility(View.VISIBLE);
            holder.tvTime.setText(Persian.persianalize(Utils.formatSeconds(c.getMusicDuration())));

            holder.tvViewCount.setText(Persian.persianalize(
                    c.getViewCount() > 100 ? c.getViewCount() : (50 + new Random().nextInt(50))));

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_GAME_HTML5) {
            //Game
            holder.tvTitle.setText(Persian.persianalize(activity.getString(R.string.game) + " " + c.getChampionName() + "\n" + c.getTitle()));
            // The title above starts with the localized game string rather than
            // getContentTypesDetails. The bottom icon replaces the top one, and the detail row is
            // hidden, so no duration or view count appears.
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_game);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_GAME_FLASH) {
            // From here on most titles join the type details text, champion name and title on one
            // line with spaces.
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_video);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_GAME_APK) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            // The APK and market branches share the download icon.
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_download);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_GAME_MARKET) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_download);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_BOOK_TEXT) {
            // Text books use the same document icon as the document types below.
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_IMAGE_POSTER) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_IMAGE_BACKGROUND) {
            //Wallpaper
            holder.tvTitle.setText(Persian.persianalize(activity.getString(R.string.background) + " " + c.getTitle()));
            // The title is the localized background string plus the content title, with no
            // champion name.
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_IMAGE_COLORING) {
            //Coloring
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + "\n " + c.getTitle()));
            // The coloring title puts a line break after the champion name, and the second line
            // starts with a space.
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_coloring);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_IMAGE_BIRTHDAY_THEME) {
            // The birthday, manual work and learn paint branches build the title from type details
            // and title only, without the champion name.
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_IMAGE_MANUAL_WORK) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_DOC_PDF) {
            // All four document types share the document icon and the same title format.
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_DOC_WORD) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_DOC_EXCEL) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_DOC_TEXT) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getChampionName() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_document);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        } else if (c.getContentTypesDetailsId() == Const.DETAIL_IMAGE_LEARN_PAINT) {
            holder.tvTitle.setText(Persian.persianalize(c.getContentTypesDetails() + " " + c.getTitle()));
            holder.ivContentType.setVisibility(View.INVISIBLE);
            holder.ivContentTypeBottom.setVisibility(View.VISIBLE);
            holder.ivContentTypeBottom.setImageResource(R.drawable.icon_content_image);
            holder.llDetailInfo.setVisibility(View.INVISIBLE);

        }


        //Show the champion's thumbnail, or the app icon if there is none
        championThumbnail = Champion.getChampionThumbnail(champions, c.getChampionId());

        // Champion.getChampionThumbnail searches the list loaded in the constructor by the
        // content's champion id; a null or empty result falls back to the launcher drawable.
        if (championThumbnail != null && !championThumbnail.isEmpty())
            Picasso.get().load(championThumbnail).into(holder.ivPic);
        else {
            holder.ivPic.setImageResource(R.drawable.ic_launcher_for_round);
        }


        // The episode badge is set to visible or invisible on every path, so a recycled cell never
        // keeps a badge from another content.
        if (c.getDataTypeId() == 1) {
            //Show Series Episode Number
            String episodeNumber = Utils.extractLastNumber(c.getTitle());
            // When the string that Utils.extractLastNumber returns for the title is null or empty,
            // the badge stays hidden.
            if (episodeNumber != null && !episodeNumber.isEmpty()) {
                holder.tvEpisode.setVisibility(View.VISIBLE);
                holder.tvEpisode.setText(Persian.persianalize(episodeNumber));
            }
            else
                holder.tvEpisode.setVisibility(View.INVISIBLE);


        } else
            holder.tvEpisode.setVisibility(View.INVISIBLE);



        //Control icons
        if (whichItem == 1) {
            // In downloaded mode the downloaded and delete icons show, and the plus reward and
            // view-count row are hidden.
            holder.ivPurchased.setVisibility(View.INVISIBLE);
            holder.tvNikipool.setVisibility(View.INVISIBLE);
            holder.ivNew.setVisibility(View.INVISIBLE);
            holder.ivDownloaded.setVisibility(View.VISIBLE);
            holder.tvPlus.setVisibility(View.INVISIBLE);
            holder.llViewCount.setVisibility(View.INVISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);


        } else if (whichItem == 2){
            // In purchased mode the purchased icon shows along with the plus reward from
            // getPlusReward and the view-count row, and the delete icon is hidden.
            holder.ivPurchased.setVisibility(View.VISIBLE);
            // The tvNikipool text and the new icon are hidden in both modes.
            holder.tvNikipool.setVisibility(View.INVISIBLE);
            holder.ivNew.setVisibility(View.INVISIBLE);
            holder.ivDownloaded.setVisibility(View.INVISIBLE);
            holder.tvPlus.setVisibility(View.VISIBLE);
            holder.tvPlus.setText(Persian.persianalize(c.getPlusReward()));
            holder.llViewCount.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.INVISIBLE);

        }



        //Animate if it's a new position
        if(position > lastPosition) {
            // The animation is loaded from resources on each bind that counts as new and started
            // on the whole cell.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
        }

        // This keeps the highest position bound so far. Scrolling up binds lower positions
        // without animation, and scrolling down again animates only cells never shown before.
        lastPosition = Math.max(lastPosition, position);
    }



    /**
     * Only position 2 gets TYPE_BIG_CELL, which just gives its holder a separate recycling pool,
     * since the inflated layout is the same.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == 2) ? TYPE_BIG_CELL : TYPE_SMALL_CELL;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * It is an inner class, so each holder reads the adapter's clickListener when it is
     * constructed.
     */
    class ItemViewHolderSmall extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Created once per holder from the adapter's listener; onClick dereferences it on every
         * tap.
         */
        public WeakReference<TypedItemClickListener> weakListener;

        public CardView cvContainer;
        public ImageView ivPic;
        public ImageView ivNew;
        public ImageView ivContentType;
        public ImageView ivContentTypeBottom;
        public ImageView ivDownloaded;
        public ImageView ivPurchased;
        public ImageView ivDelete;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvPlus;
        public TextView tvNikipool;
        public TextView tvViewCount;
        public LinearLayout llDetailInfo;
        public TextView tvEpisode;
        public LinearLayout llViewCount;

        public ItemViewHolderSmall(View itemView) {
            super(itemView);
            // These ids are looked up once per holder, and binds then only change content and
            // visibility.
            cvContainer = itemView.findViewById(R.id.cvicContainer);
            ivPic = itemView.findViewById(R.id.iviPic);
            ivNew = itemView.findViewById(R.id.iviNew);
            ivContentType = itemView.findViewById(R.id.iviIcon);
            ivContentTypeBottom = itemView.findViewById(R.id.iviIconAtBottom);
            ivDownloaded = itemView.findViewById(R.id.iviDownloaded);
            ivPurchased = itemView.findViewById(R.id.iviPurchased);
            ivDelete = itemView.findViewById(R.id.iviDelete);
            tvTitle = itemView.findViewById(R.id.tviName);
            tvTime = itemView.findViewById(R.id.tviTimeLength);
            tvPlus = itemView.findViewById(R.id.tviPlus);
            tvNikipool = itemView.findViewById(R.id.tviNikipool);
            tvViewCount = itemView.findViewById(R.id.tviViewCount);
            llDetailInfo = itemView.findViewById(R.id.lliDetailInfo);
            tvEpisode = itemView.findViewById(R.id.tvEpisode);
            llViewCount = itemView.findViewById(R.id.lliViewCount);

            // Both the whole cell and the delete icon route to the same onClick, which tells them
            // apart by the clicked view.
            weakListener = new WeakReference<>(clickListener);
            itemView.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's current position in the adapter, which can
            // differ from the position it was bound at after items move. A tap on the delete icon
            // is handled by its own listener, so it reports DELETE rather than PRESENT.
            if(view == cvContainer) {
                //Content row
                weakListener.get().onItemClick(Const.ITEM_CONTENT_TYPE_PRESENT, getAdapterPosition());

            } else if (view == ivDelete) {
                //Delete button
                weakListener.get().onItemClick(Const.ITEM_CONTENT_TYPE_DELETE, getAdapterPosition());
            }
        }
    }



}
