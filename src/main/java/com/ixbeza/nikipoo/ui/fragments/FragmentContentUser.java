/*
 * Shows the user's own content in a three-column grid, switching between two sources picked by the
 * "which_item" argument and by taps on the first two side panes. A pane tap sets whichItem,
 * highlights that pane's border and calls manageContent. manageContent picks a Room database name
 * (a file on external storage for offline videos, a plain name for purchased content) and loads
 * every row on a worker thread. The worker fills the shared contents list and signals
 * contentResultHandler, which shows either the grid or a no-item message. Adapter callbacks then
 * open an item in the activity for its type, or confirm and delete a downloaded video.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.interfaces.TypedItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.activities.ColoringActivity;
import com.ixbeza.nikipoo.ui.activities.GalleryActivity;
import com.ixbeza.nikipoo.ui.activities.GameActivity;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.MusicActivity;
import com.ixbeza.nikipoo.ui.activities.PdfActivity;
import com.ixbeza.nikipoo.ui.activities.VideoActivity;
import com.ixbeza.nikipoo.ui.adapters.ContentAdapterUser;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.utils.CPermission;
import com.ixbeza.nikipoo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the click listener for the scroll button and the panes, and as the adapter's
 * TypedItemClickListener, so every tap ends up in onClick or onItemClick.
 */
public class FragmentContentUser extends Fragment implements View.OnClickListener, TypedItemClickListener {

    /**
     * Values passed to manageState; STATE_LOADING only shows the loading panel and leaves the
     * no-item panel as it was.
     */
    public final static int STATE_LOADING = 0;
    public final static int STATE_SUCCESS = 1;
    public final static int STATE_NO_ITEM = 2;


    //----------------Constants----------------------//
    public final static int ITEM_OFFLINE_VIDEOS = 1;
    /**
     * Values held in whichItem; any other value, such as a missing argument read as 0, selects no
     * pane and loads nothing.
     */
    public final static int ITEM_PURCHASED_CONTENT = 2;


    /**
     * Request code that onRequestPermissionsResult matches to resume the offline-video load.
     */
    static final int READ_WRITE_OFFLINE_VIDEOS_DATABASE = 53352;


    //----------------Widgets----------------------//
    private View view;
    private RecyclerView recyclerView;
    private LinearLayout llLoading, llNoItem;
    private CircularImageView ivItem1, ivItem2, ivItem3, ivItem4;
    private LinearLayout llItem1, llItem2, llItem3, llItem4;
    private TextView tvItem1, tvItem2, tvItem3, tvItem4;
    private ImageView ivScrollDown;


    //----------------Objects----------------------//
    private ArrayList<Content> contents;
    private ContentAdapterUser adapter;
    /**
     * Border colour of the selected pane; the other panes get 0, which as an ARGB int is fully
     * transparent.
     */
    private int selectedColor = Color.rgb(255, 255, 255);
    private int whichItem;
    /**
     * Set just before each getContents call; the worker reads it when it runs, so it must be
     * assigned first.
     */
    String dBaseName = null;
    /**
     * Overwritten by each load on the worker thread and closed there after reading.
     */
    private ContentDb db;

    //----------------Handlers----------------------//
    private Handler contentResultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (contents != null && !contents.isEmpty()) {
                manageState(STATE_SUCCESS);
                setAdapter();
            } else
                manageState(STATE_NO_ITEM);
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout's own width and height attributes are
        // not applied.
        this.view = getLayoutInflater().inflate(R.layout.fragment_content_user,
                null);

        // Order matters: setupFragment performs a pane click, which needs the widgets found and
        // the listeners attached first.
        setWidgetReferences();
        setWidgetListeners();
        setupFragment();

        return view;
    }

    private void setWidgetReferences() {
        this.recyclerView = view.findViewById(R.id.rvfi);

        this.llLoading = view.findViewById(R.id.llLoading);
        this.llNoItem = view.findViewById(R.id.llNoItem);

        this.ivScrollDown = view.findViewById(R.id.ivfcScrollDown);

        this.llItem1 = view.findViewById(R.id.llfcItem1);
        this.llItem2 = view.findViewById(R.id.llfcItem2);
        this.llItem3 = view.findViewById(R.id.llfcItem3);
        this.llItem4 = view.findViewById(R.id.llfcItem4);

        this.ivItem1 = view.findViewById(R.id.ivfcItem1);
        this.ivItem2 = view.findViewById(R.id.ivfcItem2);
        this.ivItem3 = view.findViewById(R.id.ivfcItem3);
        this.ivItem4 = view.findViewById(R.id.ivfcItem4);

        this.tvItem1 = view.findViewById(R.id.tvfcItem1);
        this.tvItem2 = view.findViewById(R.id.tvfcItem2);
        this.tvItem3 = view.findViewById(R.id.tvfcItem3);
        this.tvItem4 = view.findViewById(R.id.tvfcItem4);
    }

    private void setWidgetListeners() {
        this.ivScrollDown.setOnClickListener(this);

        this.llItem1.setOnClickListener(this);
        this.llItem2.setOnClickListener(this);
        this.llItem3.setOnClickListener(this);
        this.llItem4.setOnClickListener(this);
    }

    private void setupFragment() {

        // getArguments() must be non-null here; a missing "which_item" key yields 0, which matches
        // neither item.
        this.whichItem = getArguments().getInt("which_item");

        manageInitialPaneClick();
    }

    /**
     * Each argument is the border colour for one pane, from first to fourth.
     */
    private void setSelected(int selected1, int selected2, int selected3, int selected4) {
        this.ivItem1.setBorderColor(selected1);
        this.ivItem2.setBorderColor(selected2);
        this.ivItem3.setBorderColor(selected3);
        this.ivItem4.setBorderColor(selected4);
    }

    private void manageInitialPaneClick() {
        // performClick routes the initial load through onClick, so it takes the same path as a
        // user tap.
        if (this.whichItem == ITEM_OFFLINE_VIDEOS)
            this.llItem1.performClick();
        else if (this.whichItem == ITEM_PURCHASED_CONTENT)
            this.llItem2.performClick();
    }

    private void manageContent() {
        // When permission is missing, checkPermission starts a request and returns false, and the
        // load waits for onRequestPermissionsResult.
        if (whichItem == ITEM_OFFLINE_VIDEOS && checkPermission()) {
            // For example, if external storage is /storage/emulated/0, the name becomes
            // /storage/emulated/0/Android/data/Nikipoo/offline_videos_database.
            dBaseName = Environment.getExternalStorageDirectory() + "/Android/data/Nikipoo" + File.separator + "offline_videos_database";
            getContents();
        } else if (whichItem == ITEM_PURCHASED_CONTENT) {
            // A name without a path, so Room keeps this database in the app's own database
            // directory.
            dBaseName = "purchased_content_database";
            getContents();
        }
    }

    private void getContents() {
        // Room queries go on a worker thread here because this builder does not allow main-thread
        // queries. Each call opens, reads and closes its own database. An empty result, or a
        // database that can't be opened or read, falls through to the no-item state in the
        // handler.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        // A new single-thread executor per call; shutdown below lets the submitted task finish and
        // then lets the thread end.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // getActivity() is read when the task runs, not when it is submitted.
                db = Room.databaseBuilder(getActivity(), ContentDb.class, dBaseName).build();

                try {
                    contents = new ArrayList<>(db.contentDao().getAll());
                } catch (Exception e) {
                    e.printStackTrace();
                    contents = new ArrayList<>();
                }
                db.close();
                // The message carries no data; the handler reads the contents field this task just
                // replaced.
                contentResultHandler.sendEmptyMessage(0);
            }
        });
        executorService.shutdown();

    }

    private void manageState(int state) {
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
        } else if (state == STATE_NO_ITEM) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.VISIBLE);

            // Stays null for any whichItem other than the two known items.
            String text = null;
            if (whichItem == ITEM_OFFLINE_VIDEOS)
                text = "در این قسمت می توانید ویدئوهایی را که قبلا دانلود کرده اید بدون نیاز به اینترنت مشاهده کنید.\nدانلود ویدئو را می توانید در صفحه ی پخش ویدئو با زدن روی دکمه ی دانلود انجام دهید.";
            else if (whichItem == ITEM_PURCHASED_CONTENT)
                text = "در این قسمت می توانید لیست محتواهایی را که قبلا با مصرف نیکی پول خریداری کرده اید، مشاهده کنید.\n" +
                        "در صورت داشتن اشتراک، به همه ی محتواها دسترسی داشته و نیاز به خرید جداگانه ندارید.";

            TextView tvNoItem = view.findViewById(R.id.tvNoItem);
            tvNoItem.setText(text);
        }
    }

    private void setAdapter() {
        // A new adapter replaces the old one on every load; passing this fragment routes item taps
        // to onItemClick.
        adapter = new ContentAdapterUser((AppCompatActivity) getActivity(), contents, this, whichItem);
        recyclerView.setAdapter(adapter);
        // scroll() casts the layout manager to GridLayoutManager, so it must stay a grid here.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    }

    private boolean checkPermission() {
        // Below API 23 the permissions are granted at install time, so the method returns true at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Requested through the fragment, so the result is delivered to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_WRITE_OFFLINE_VIDEOS_DATABASE);

                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission state is checked again through CPermission; grantResults is not read.
        if (requestCode == READ_WRITE_OFFLINE_VIDEOS_DATABASE) {
            if (CPermission.justCheckReadWritePermission(getActivity())) {
                // Must build the same path as manageContent, or offline videos would load from a
                // different database after a grant than without one.
                dBaseName = Environment.getExternalStorageDirectory() + "/Android/data/Nikipoo" + File.separator + "offline_videos_database";
                getContents();
            } else {
                // Shows the offline-video help text in place of the grid after a refusal.
                manageState(STATE_NO_ITEM);
                CustomSnackBar.showMsg(getActivity(), "دسترسی لازم اعطا نشد", Snackbar.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (v == ivScrollDown) {
            scroll();
        } else if (v == llItem1) {
            whichItem = ITEM_OFFLINE_VIDEOS;
            // Each tap reloads, even when the pane is already selected.
            setSelected(selectedColor, 0, 0, 0);
            manageContent();
        } else if (v == llItem2) {
            whichItem = ITEM_PURCHASED_CONTENT;
            setSelected(0, selectedColor, 0, 0);
            manageContent();
        }
    }

    /**
     * Moves one item past the last visible one: with 10 items and item 5 last visible it scrolls
     * to 6, and with item 9 visible it does nothing.
     */
    private void scroll() {
        if (recyclerView == null)
            return;

        GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
        // The layout manager is set only in setAdapter, after contents is filled, so this check
        // also keeps contents from being read while null.
        if (lm == null)
            return;

        int lastVisibleItem = lm.findLastVisibleItemPosition();

        if (lastVisibleItem < contents.size() - 1)
            recyclerView.smoothScrollToPosition(lastVisibleItem + 1);
    }

    /**
     * Only the yes choice acts; no and dismiss leave the item in place.
     */
    private void warnDelete(final int position) {
        DialogActionListener2 listener = new DialogActionListener2() {
            @Override
            public void onYes() {
                deleteContent(position);
            }

            @Override
            public void onNo() {

            }

            @Override
            public void onDismiss() {

            }
        };
        new CustomGeneralDialog(getActivity(), listener, true)
                .setTitle("").setMessage("حذف ویدئوی دانلود شده؟").setOk("بله").setCancel("نه").show();
    }

    /**
     * Runs on the main thread, which is why this builder allows main-thread queries; it acts only
     * for offline videos.
     */
    private void deleteContent(int position) {
        if (whichItem == ITEM_OFFLINE_VIDEOS)
            try {
                ContentDb db = Room.databaseBuilder(getActivity(), ContentDb.class, dBaseName).allowMainThreadQueries().build();
                // The row, then the file, then the list entry: the file name is read from contents
                // before remove shifts the positions. If any step throws, the later ones are
                // skipped.
                db.contentDao().deleteItem(contents.get(position));
                db.close();

                File file = new File(Environment.getExternalStorageDirectory()
                        + "/Android/data/Nikipoo" + File.separator + "video_" + contents.get(position).getContentId());
                if (file.exists())
                    file.delete();

                contents.remove(position);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    private void presentContent(int position) {
        // Rejects positions past the end: with 3 items, position 3 gives 2 < 3 and returns.
        if (contents.size() - 1 < position)
            return;

        Content content = contents.get(position);

        // Dispatch by detail type; a type that matches no branch opens nothing.
        int type = content.getContentTypesDetailsId();
        if (type == Const.DETAIL_VIDEO_CLIP || type == Const.DETAIL_VIDEO_MOVIE || type == Const.DETAIL_VIDEO_TV_SHOW ||
                type == Const.DETAIL_MUSIC_VIDEO || type == Const.DETAIL_BOOK_VIDEO) {

            Intent i = new Intent(getActivity(), VideoActivity.class);
            i.putExtra("content", content);
            // Started through the activity, so the result goes to the activity's onActivityResult
            // and not this fragment's.
            getActivity().startActivityForResult(i, MainActivity.USER_INFO_UPDATE);
        } else if (type == Const.DETAIL_MUSIC_AUDIO) {
            Intent i = new Intent(getActivity(), MusicActivity.class);
            i.putExtra("content", content);
            getActivity().startActivityForResult(i, MainActivity.USER_INFO_UPDATE);
        } else if (type == Const.DETAIL_GAME_HTML5) {
            Intent i = new Intent(getActivity(), GameActivity.class);
            i.putExtra("content", content);
            // Games use a different request code from the other content types.
            getActivity().startActivityForResult(i, MainActivity.SHOW_AFTER_GAME_AD);
        } else if (type == Const.DETAIL_DOC_PDF) {
            Intent i = new Intent(getActivity(), PdfActivity.class);
            i.putExtra("content", content);
            getActivity().startActivityForResult(i, MainActivity.USER_INFO_UPDATE);
        } else if (type == Const.DETAIL_IMAGE_COLORING) {
            Intent i = new Intent(getActivity(), ColoringActivity.class);
            i.putExtra("content", content);
            getActivity().startActivityForResult(i, MainActivity.USER_INFO_UPDATE);
        } else if (type == Const.DETAIL_IMAGE_BACKGROUND || type == Const.DETAIL_IMAGE_BIRTHDAY_THEME || type == Const.DETAIL_IMAGE_MANUAL_WORK ||
                type == Const.DETAIL_IMAGE_POSTER || type == Const.DETAIL_IMAGE_LEARN_PAINT) {
            Intent i = new Intent(getActivity(), GalleryActivity.class);
            i.putExtra("content", content);
            getActivity().startActivityForResult(i, MainActivity.USER_INFO_UPDATE);
        } else if (type == Const.DETAIL_GAME_APK || type == Const.DETAIL_GAME_MARKET) {
            // APK and market games open the content's URL through Utils, which also receives the
            // content id.
            Utils.launchActionViewForResult(getActivity(), content.getUrl(), MainActivity.USER_INFO_UPDATE, content.getContentId());
        }
    }

    @Override
    public void onItemClick(int whichType, int position) {
        // The adapter tells present taps from delete taps by the type code, passing the same
        // position for both.
        if (whichType == Const.ITEM_CONTENT_TYPE_PRESENT)
            presentContent(position);
        else if (whichType == Const.ITEM_CONTENT_TYPE_DELETE)
            warnDelete(position);
    }
}
