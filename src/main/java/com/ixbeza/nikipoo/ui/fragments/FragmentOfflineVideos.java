/*
 * Lists videos saved for offline viewing from a Room database kept on external storage, and opens
 * the chosen one in VideoActivity. Setup shows the loading state and checks storage permissions.
 * If they are granted, loading starts at once; otherwise it starts from
 * onRequestPermissionsResult. The database is read on a single worker thread, which stores the
 * rows in contents and messages contentHandler. The handler then picks the empty or success state
 * and builds a three-column grid. The same contents list later drives scroll and presentContent.
 */
package com.ixbeza.nikipoo.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.snackbar.Snackbar;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.activities.VideoActivity;
import com.ixbeza.nikipoo.ui.adapters.OfflineVideosAdapter;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.utils.CPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentOfflineVideos extends Fragment implements View.OnClickListener, SimpleItemClickListener {

    private View view;
    private RecyclerView recyclerView;
    private OfflineVideosAdapter adapter;
    private ArrayList<Content> contents;
    private ContentDb db;
    private ImageView ivScrollDown;
    private LinearLayout llLoading, llNoItem;

    /**
     * Folder under the external storage root that holds the offline database file.
     */
    private String dBasePath = Environment.getExternalStorageDirectory() + "/Android/data/Nikipoo";

    /**
     * Values for manageState. STATE_LOADING only shows the loading layout and leaves the no-item
     * layout as it was.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int READ_WRITE_OFFLINE_VIDEOS = 53352;

    /**
     * Runs on the looper of the thread that built the fragment, after the worker has filled
     * contents. Permission is checked again, and missing permission or zero rows shows the empty
     * message.
     */
    private Handler contentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(!CPermission.justCheckReadWritePermission(getActivity())) {
                manageState(STATE_NO_ITEM);
            } else {
                if (contents == null || contents.isEmpty()) {
                    manageState(STATE_NO_ITEM);
                } else {
                    manageState(STATE_SUCCESS);
                    setAdapter();
                }
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from a
        // container.
        view = getLayoutInflater().inflate(R.layout.fragment_content, null);

        setWidgetReferences();
        setWidgetListeners();
        setupFragment();
        return view;
    }

    private void setWidgetReferences() {
        recyclerView = view.findViewById(R.id.rvfi);
        llLoading = view.findViewById(R.id.llLoading);
        llNoItem = view.findViewById(R.id.llNoItem);
        ivScrollDown = view.findViewById(R.id.ivfcScrollDown);
    }

    private void setWidgetListeners() {
        ivScrollDown.setOnClickListener(this);
    }

    private void setupFragment() {
        TextView tvNoItem = view.findViewById(R.id.tvNoItem);
        tvNoItem.setText("\u062f\u0631 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0648\u06cc\u062f\u0626\u0648\u0647\u0627\u06cc\u06cc \u0631\u0627 \u06a9\u0647 \u0642\u0628\u0644\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f \u0628\u062f\u0648\u0646 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0646\u06cc\u062f.");

        manageState(STATE_LOADING);

        // When permission is missing, a request has just been issued and prepareData waits for the
        // callback.
        if(checkPermission()) prepareData();
    }


    private boolean checkPermission() {
        // Below API 23 (Android M), permissions are granted at install, so no runtime check is
        // needed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int wpermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int rpermission = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (wpermission != PackageManager.PERMISSION_GRANTED || rpermission != PackageManager.PERMISSION_GRANTED) {
                String[] permission = new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // Both permissions are requested even if only one is missing.
                requestPermissions(permission, READ_WRITE_OFFLINE_VIDEOS);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void prepareData() {
        // The query runs on a background thread because Room rejects main-thread queries by
        // default. Each call opens, reads and closes the database; one that can't be opened or
        // read gives an empty list.
        ExecutorService ex = Executors.newFixedThreadPool(1);
        ex.submit(new Runnable() {
            @Override
            public void run() {
                db = Room.databaseBuilder(getActivity(), ContentDb.class, dBasePath + File.separator + "offline_videos_database").build();

                try {
                    contents = new ArrayList<>(db.contentDao().getAll());
                } catch (Exception e) {
                    e.printStackTrace();
                    contents = new ArrayList<>();
                }
                db.close();

                contentHandler.sendEmptyMessage(0);
            }
        });
        // shutdown lets the submitted task finish and then ends the thread.
        ex.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case READ_WRITE_OFFLINE_VIDEOS: {
                // Only the current grant state is consulted; the permissions and grantResults
                // arrays are not read.
                if(CPermission.justCheckReadWritePermission(getActivity())) prepareData();
                else {
                    manageState(STATE_NO_ITEM);
                    CustomSnackBar.showMsg(getActivity(), "دسترسی لازم اعطا نشد", Snackbar.LENGTH_SHORT);
                }
            }
        }
    }

    private void manageState(int state) {
        if(state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
        } else if(state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
        } else if(state == STATE_NO_ITEM) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter() {
        adapter = new OfflineVideosAdapter((AppCompatActivity) getActivity(), contents, this);
        recyclerView.setAdapter(adapter);
        // Three columns; scroll relies on this being a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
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
    public void onClick(View view) {
        if(view == ivScrollDown) scroll();
    }

    /**
     * Moves one item past the last visible one: with 12 items and position 8 last visible, it
     * scrolls to 9, and it does nothing once position 11 is visible.
     */
    private void scroll() {
        RecyclerView.LayoutManager layoutManager;
        int lastVisiblePos;

            if (recyclerView == null) return;
            layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) return;

            lastVisiblePos = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (lastVisiblePos < contents.size() - 1) {
                recyclerView.smoothScrollToPosition((lastVisiblePos + 1));
            }

    }

    private void presentContent(int position) {
        Content content = contents.get(position);
        // Only the video detail types listed here open VideoActivity, with the Content passed
        // under the content extra; any other type is ignored.
        int contentTypeId = content.getContentTypesDetailsId();
        switch (contentTypeId) {
            case Const.DETAIL_VIDEO_CLIP: case Const.DETAIL_VIDEO_MOVIE: case Const.DETAIL_VIDEO_TV_SHOW: case Const.DETAIL_MUSIC_VIDEO: case Const.DETAIL_BOOK_VIDEO:
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("content", content);
                getActivity().startActivity(intent);

                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        presentContent(position);
    }
}
