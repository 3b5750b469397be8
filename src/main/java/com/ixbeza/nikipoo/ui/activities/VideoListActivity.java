/*
 * Plays one video and lists related videos below it. It also downloads the playing video for
 * offline use and gates list items behind a subscription or an in-app balance. If the intent
 * carries a Content object, playback starts at once. Otherwise the detail is fetched first, and
 * its result starts playback. Each list page arrives in updateView, is merged into contents, and
 * is marked against two Room databases on a worker thread, whose message to handler redraws the
 * list. The download button is driven by the downloadState machine in manageDownloadView, which
 * the download callbacks update through progress, success and error.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.airbnb.lottie.LottieAnimationView;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.ContentPlay;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.Subscription;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.ContentParams;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.interfaces.SimpleItemClickListener;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.ContentDetail;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.adapters.ContentAdapter;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.custom.LockScreen;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.NikipoolConsumptionDialog;
import com.ixbeza.nikipoo.ui.dialogs.VideoDownloadHelpDialog;
import com.ixbeza.nikipoo.utils.CPermission;
import com.ixbeza.nikipoo.utils.Error;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.SAnimation;
import com.ixbeza.nikipoo.utils.Utils;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoListActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback, ToView, View.OnClickListener, SimpleItemClickListener, UniversalMediaController.OrientationListener {


    private String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    private int cachedHeight;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    /**
     * Playback position in milliseconds, captured in onPause and written to the saved state so it
     * can be restored after recreation.
     */
    private int mSeekPosition;
    private LinearLayout llLoading, llNoItem, llError;
    private ImageView ivDownloadStart, ivDownloadCancel, ivShare;
    private Button btnReload, btnReloadDetail;
    private CircularProgressBar cpbDownloadProgress;
    private LottieAnimationView lavDownloadSuccess;
    private FrameLayout frDownload;
    private TextView tvName, tvTimeLength, tvViewCount;
    private RecyclerView rcvVideoList;

    private String filePath;
    private String videoPath;
    private String fileName;
    private APIMethods api;
    /**
     * Number of list pages that have returned items so far; getContents asks for page currentPage
     * + 1, so the first request is page 1.
     */
    private int currentPage = 0;
    /**
     * Set once a page comes back null or empty; after that, scrolling no longer asks for more
     * pages.
     */
    private boolean pageFinished = false;
    /**
     * Guards against overlapping page requests from repeated scroll events; cleared in updateView
     * on success or failure.
     */
    private boolean isLoading = false;
    /**
     * The video currently shown; it is replaced by presentContent, by the content detail response,
     * or by the intent extra.
     */
    private Content content;
    private ContentAdapter adapter;
    /**
     * Holds the same value that setContent assigns to filePath; downloadedContentsDb opens its
     * database under this path and saveContent under filePath, so the two must stay equal for
     * saved downloads to be read back.
     */
    private String offlineContentPath = Environment.getExternalStorageDirectory() + "/Android/data/Nikipoo";
    /**
     * The content captured when a download starts, so callbacks can tell whether the finished file
     * belongs to the video still on screen after the user switches items.
     */
    private Content contentToDownload;

    private ContentDb db,
            purchasedContentsDb,
            downloadedContentsDb;

    private LinearLayout
            llLoadingDetail,
            llErrorDetail;

    /**
     * These codes are passed to APIMethods as request codes and come back as updateView's
     * requestCode; the video-list group uses 0 to 3 and the detail group uses 100 to 103 so the
     * two kinds of request never collide.
     */
    public static final int
            STATE_LOADING_VIDEOS = 0,
            STATE_SUCCESS_LOADING_VIDEOS = 1,
            STATE_NO_ITEM_VIDEOS = 2,
            STATE_ERROR_LOADING_VIDEOS = 3,

    STATE_LOADING_CONTENT_DETAIL = 100,
            STATE_SUCCESS_LOADING_CONTENT_DETAIL = 101,
            STATE_ERROR_LOADING_CONTENT_DETAIL = 103;

    private ArrayList<Content> contents = new ArrayList<>();

    /**
     * Runs on the thread that built the activity; it shows the download help dialog once and
     * records that it was shown, so checkDownloadStartShowcase never schedules it again.
     */
    Handler downloadHelpHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            new VideoDownloadHelpDialog(VideoListActivity.this).show();
            SharedPref.setVideoDownloadStartShowcaseShown(VideoListActivity.this, true);

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_list);

        // References must be bound before listeners are attached and before setupActivity touches
        // the views.
        setWidgetReferences();

        setWidgetListener();

        setupActivity();

    }

    private void setWidgetReferences() {
        mVideoView = findViewById(R.id.uvv_video);
        mMediaController = findViewById(R.id.uvv_controller);
        ivDownloadStart = findViewById(R.id.ivavDownload);
        ivDownloadCancel = findViewById(R.id.ivavCancel);
        cpbDownloadProgress = findViewById(R.id.cpbavDownloadProgress);
        lavDownloadSuccess = findViewById(R.id.lavavDownloadSuccess);
        frDownload = findViewById(R.id.fravDownload);
        ivShare = findViewById(R.id.ivavlShare);
        tvName = findViewById(R.id.tvavlName);
        rcvVideoList = findViewById(R.id.rcvavlVideoList);
        llLoading = findViewById(R.id.llLoading);
        llNoItem = findViewById(R.id.llNoItem);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
        llLoadingDetail = findViewById(R.id.llavlLoading);
        llErrorDetail = findViewById(R.id.llavlError);
        btnReloadDetail = findViewById(R.id.btnavlReload);
        tvTimeLength = findViewById(R.id.tvavlTimeLength);
        tvViewCount = findViewById(R.id.tvavlViewCount);
    }

    private void setWidgetListener() {
        mVideoView.setVideoViewCallback(this);
        frDownload.setOnClickListener(this);
        mVideoView.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        btnReloadDetail.setOnClickListener(this);

        rcvVideoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    int totalItemCount = adapter.getItemCount();
                    // Assumes the RecyclerView uses a LinearLayoutManager, which setAdapter
                    // installs.
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (!isLoading) {
                        // Prefetches when the last visible row is within 7 of the end, e.g. 30
                        // loaded items and last visible position 23 gives 30 - 7 = 23 <= 23, so
                        // the next page is requested.
                        if (totalItemCount - 7 <= lastVisibleItem && !pageFinished) {
                            manageState(STATE_LOADING_VIDEOS);
                            getContents();
                            // Set after the request is sent; updateView clears it on both success
                            // and error so scrolling can trigger the next page.
                            isLoading = true;
                        }
                    }
                }
            }
        });

    }

    private void setupActivity() {
        setVideoContainerHeight();

        mVideoView.setMediaController(mMediaController);
        mMediaController.setOrientationListener(VideoListActivity.this);

        // Null when the caller passed only a content id; setupContent then fetches the detail
        // first.
        content = (Content) getIntent().getSerializableExtra("content");

        // Runs before setupContent, so the visibility it checks is the download frame's initial
        // state from the layout.
        checkDownloadStartShowcase();

        // Main-thread queries are allowed because contentAlreadyPurchased reads this database on
        // the UI thread during item clicks.
        purchasedContentsDb = Room.databaseBuilder(this, ContentDb.class, "purchased_content_database")
                .allowMainThreadQueries()
                .build();

        downloadedContentsDb = Room.databaseBuilder(this, ContentDb.class, offlineContentPath + File.separator + "offline_videos_database")
                .allowMainThreadQueries()
                .build();

        api = new APIMethods(this);

        setupContent();

        new LockScreen(this).listen();
    }

    private void setVideoContainerHeight() {
        FrameLayout layout = findViewById(R.id.fravContainer);
        // Container height is 75 percent of the second screen dimension, e.g. 1920 * 75 / 100 =
        // 1440.
        layout.getLayoutParams().height = Utils.getScreenDimens(this).second * 75 / 100;
    }

    private void setupContent() {

        // No content object means the screen was opened with only an id; the list request must
        // wait because getContents needs the content's champion and data type.
        if (content == null) {
            manageState(STATE_LOADING_CONTENT_DETAIL);
            getContentDetail();

        } else {
            setContent();
            manageState(STATE_LOADING_VIDEOS);
            getContents();

        }
    }

    private void setContent() {
        // The downloaded file is stored as video_<contentId> in this folder; checkLocal,
        // setupLocal, switchLocal and startDownload all build the path from filePath and fileName.
        filePath = Environment.getExternalStorageDirectory() + "/Android/data/Nikipoo";
        fileName = "video_" + content.getContentId();

        // The local file is used only when storage permission is already granted and the file
        // exists; otherwise the video streams from its URL.
        if (CPermission.justCheckReadWritePermission(this) && checkLocal()) {
            setupLocal();
        } else {
            setupServer();
        }

        mVideoView.setVideoPath(videoPath);
        mVideoView.requestFocus();
        mVideoView.setAutoRotation(false);
        mVideoView.start();
        customizeCovers();

        Log.i("dddddddddddd", "setupActivity: " + videoPath);
        tvName.setText(Persian.persianalize(content.getChampionName() + " - " + content.getTitle()));
        tvTimeLength.setText(Persian.persianalize(Utils.formatSeconds(content.getVideoDuration())));
        // Counts above 100 are shown as they are; any other count is replaced by a random number
        // from 50 to 99, since nextInt(50) yields 0 to 49.
        tvViewCount.setText(Persian.persianalize(content.getViewCount() > 100 ? content.getViewCount() : new Random().nextInt(50) + 50));
    }

    private void getContentDetail() {
        // Uses the content_id intent extra, or -1 when it is absent.
        api.getContentFullDetail(STATE_LOADING_CONTENT_DETAIL, SharedPref.getAccessToken(this), getIntent().getIntExtra("content_id", -1));
    }

    private void getContentFullInfo() {

    }

    /**
     * Video-list states toggle llLoading, llNoItem and llError, while detail states toggle the
     * separate llLoadingDetail and llErrorDetail, so the two areas show progress independently;
     * the loading state leaves llNoItem as it was.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING_VIDEOS) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);

        } else if (state == STATE_SUCCESS_LOADING_VIDEOS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);

        } else if (state == STATE_NO_ITEM_VIDEOS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);

        } else if (state == STATE_ERROR_LOADING_VIDEOS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);

        } else if (state == STATE_LOADING_CONTENT_DETAIL) {
            llLoadingDetail.setVisibility(View.VISIBLE);
            llErrorDetail.setVisibility(View.INVISIBLE);

        } else if (state == STATE_SUCCESS_LOADING_CONTENT_DETAIL) {
            llLoadingDetail.setVisibility(View.INVISIBLE);
            llErrorDetail.setVisibility(View.INVISIBLE);

        } else if (state == STATE_ERROR_LOADING_CONTENT_DETAIL) {
            llLoadingDetail.setVisibility(View.INVISIBLE);
            llErrorDetail.setVisibility(View.VISIBLE);
        }
    }

    private void getContents() {
        // Requests a page of 30 items of the same champion and data type, newest first, limited to
        // the gallery and learning tags; the response arrives in updateView with requestCode
        // STATE_LOADING_VIDEOS.
        api.getContentsInfo(STATE_LOADING_VIDEOS, SharedPref.getAccessToken(this), ContentParams.getContentsInfoParams(
                "",
                content.getChampionId(),
                content.getDataTypeId(),
                Const.DETAIL_CONTENT_DEFAULT,
                Const.LANGUAGE_DEFAULT,
                Const.FEATURE_DEFAULT,
                Const.ORDER_BY_NEWEST,
                Const.ORDER_DIRECTION_ASCENDING,
                null,
                new int[]{Const.TAG_GALLERY, Const.TAG_LEARNING},
                currentPage + 1,
                30
        ));
    }

    private void checkDownloadStartShowcase() {
        try {
            // The RuntimeException guard keeps a failure in the preference lookup from aborting
            // setupActivity.
            if (frDownload.getVisibility() == View.VISIBLE && !SharedPref.isVideoDownloadStartShowcaseShown(this))
                downloadHelpHandler.sendEmptyMessageDelayed(0, 2000);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * The first finished download shows a dialog whose confirm or dismiss records that it was
     * seen; later downloads show a toast and reset the button after two seconds instead.
     */
    private void checkDownloadFinishedDialog() {
        try {
            if (!SharedPref.isVideoDownloadFinishedShowcaseShown(this)) {
                new CustomGeneralDialog(this, new DialogActionListener2() {
                    @Override
                    public void onYes() {
                        SharedPref.setVideoDownloadFinishedShowcaseShown(VideoListActivity.this, true);

                        // If the finished download is the video on screen, the button is hidden
                        // because the file is now local; otherwise the button is reset for the
                        // video now playing.
                        if (contentToDownload.getContentId() == content.getContentId()) {
                            manageDownloadView(STATE_HIDDEN);
                        } else {
                            manageDownloadView(STATE_START);

                        }
                    }

                    @Override
                    public void onNo() {

                    }

                    @Override
                    public void onDismiss() {
                        SharedPref.setVideoDownloadFinishedShowcaseShown(VideoListActivity.this, true);

                        if (contentToDownload.getContentId() == content.getContentId()) {
                            manageDownloadView(STATE_HIDDEN);
                        } else {
                            manageDownloadView(STATE_START);

                        }
                    }
                }, true).setMessage("دانلود به اتمام رسید. می توانید در صفحه خانه لیست ویدئوهای دانلود شده را مشاهده نمایید")
                        .setOk("باشه")
                        .setCancel("")
                        .show();


            } else {
                hideDownloadViewWithDelay(2000);
                Toast.makeText(this, "دانلود ویدئو تمام شد و به لیست دانلود شده های شما اضافه شد.", Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private boolean checkLocal() {
        boolean res = false;
        File file = new File(filePath + File.separator + fileName);
        if (file.exists()) {
            res = true;
        }
        return res;

    }

    private void setupLocal() {
        videoPath = filePath + File.separator + fileName;
        manageDownloadView(STATE_HIDDEN);

    }

    private void setupServer() {
        // Streaming path; the play is reported through ContentPlay only on this path, not when the
        // file is played from storage.
        videoPath = content.getUrl();

        // On API 19 and lower, the first "https" in the URL is replaced with "http".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            videoPath = videoPath.replaceFirst("https", "http");

        manageDownloadView(STATE_START);

        ContentPlay.played(SharedPref.getAccessToken(this), 1, content.getContentId());

    }


    private void pauseOrResume() {
        if (mVideoView.isPlaying())
            mVideoView.pause();
        else
            mVideoView.start();

    }

    private void addFullScreenCover() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                final FrameLayout fr = findViewById(R.id.fravContainer);
                final View view = getLayoutInflater().inflate(R.layout.video_cover, null);
                ImageView iv = view.findViewById(R.id.ivvc);
                SAnimation.blink(iv);
                fr.addView(view);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fr.removeView(view);
                            customizeCovers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000 * 10);


            }
        });

    }

    /**
     * Sizes the bottom cover to a tenth of the second screen dimension and the top cover to 16
     * percent, e.g. with 1920 they get 192 and 30720 / 100 = 307 pixels.
     */
    private void customizeCovers() {
        TextView topCover = findViewById(R.id.tvavLeftCover);
        TextView bottomCover = findViewById(R.id.tvavBottomCover);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomCover.getLayoutParams();
        params.height = Utils.getScreenDimens(this).second / 10;

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) topCover.getLayoutParams();
        params2.height = Utils.getScreenDimens(this).second *  16/ 100;

        if (content != null) {
            topCover.setText(content.getTitle());
        }

    }

    private void downloadButtonClicked() {

        // When permission is missing, the request is raised and this click ends;
        // onRequestPermissionsResult starts the download once both storage permissions are
        // granted.
        if (!CPermission.checkAndAskReadWritePermission(this,REQUEST_READ_WRITE)){
            return;
        }

        // STATE_START, STATE_ERROR and STATE_CANCEL all restart the download, STATE_PROGRESS
        // cancels the running one, and a click in STATE_SUCCESS does nothing.
        if (downloadState == STATE_START) {
            manageDownloadView(STATE_START);
            startDownload();

        } else if (downloadState == STATE_PROGRESS) {
            manageDownloadView(STATE_CANCEL);
            PRDownloader.cancel(downloadId);

        } else if (downloadState == STATE_SUCCESS) {

        } else if (downloadState == STATE_ERROR) {
            manageDownloadView(STATE_START);
            startDownload();

        } else if (downloadState == STATE_CANCEL) {
            manageDownloadView(STATE_START);
            startDownload();

        }

    }


    private void setAdapter() {

        // -1 is passed to the adapter when no content is loaded yet.
        final int championId = content == null ? -1 : content.getChampionId();

        adapter = new ContentAdapter(this, contents, this, championId);
        rcvVideoList.setAdapter(adapter);
        rcvVideoList.setLayoutManager(new LinearLayoutManager(this));

    }


    /**
     * Download button states; they reuse the values 0 to 5 but are kept only in downloadState,
     * apart from the list and detail request codes.
     */
    private final int STATE_HIDDEN = 0;
    private final int STATE_START = 1;
    private final int STATE_PROGRESS = 2;
    private final int STATE_SUCCESS = 3;
    private final int STATE_CANCEL = 4;
    private final int STATE_ERROR = 5;

    private int downloadState = STATE_START;

    /**
     * -1 until the first download is queued; onDestroy pauses only ids above zero.
     */
    private int downloadId = -1;

    /**
     * params[0] is the new state and params[1] the progress percent, which is read only for
     * STATE_PROGRESS, so calls for that state must pass both values.
     */
    private void manageDownloadView(int... params) {
        downloadState = params[0];

        if (downloadState == STATE_HIDDEN) {
            frDownload.setVisibility(View.INVISIBLE);

        } else if (downloadState == STATE_START) {
            frDownload.setVisibility(View.VISIBLE);
            ivDownloadStart.setVisibility(View.VISIBLE);
            ivDownloadCancel.setVisibility(View.INVISIBLE);
            cpbDownloadProgress.setVisibility(View.INVISIBLE);
            lavDownloadSuccess.setVisibility(View.INVISIBLE);

        } else if (downloadState == STATE_PROGRESS) {
            frDownload.setVisibility(View.VISIBLE);
            ivDownloadStart.setVisibility(View.INVISIBLE);
            ivDownloadCancel.setVisibility(View.VISIBLE);
            cpbDownloadProgress.setVisibility(View.VISIBLE);
            lavDownloadSuccess.setVisibility(View.INVISIBLE);

            cpbDownloadProgress.setProgress(params[1]);

        } else if (downloadState == STATE_SUCCESS) {
            frDownload.setVisibility(View.VISIBLE);
            ivDownloadStart.setVisibility(View.INVISIBLE);
            ivDownloadCancel.setVisibility(View.INVISIBLE);
            cpbDownloadProgress.setVisibility(View.INVISIBLE);
            lavDownloadSuccess.setVisibility(View.VISIBLE);

            lavDownloadSuccess.playAnimation();


        } else if (downloadState == STATE_CANCEL) {
            frDownload.setVisibility(View.VISIBLE);
            ivDownloadStart.setVisibility(View.VISIBLE);
            ivDownloadCancel.setVisibility(View.INVISIBLE);
            cpbDownloadProgress.setVisibility(View.INVISIBLE);
            lavDownloadSuccess.setVisibility(View.INVISIBLE);

        } else if (downloadState == STATE_ERROR) {
            frDownload.setVisibility(View.VISIBLE);
            ivDownloadStart.setVisibility(View.VISIBLE);
            ivDownloadCancel.setVisibility(View.INVISIBLE);
            cpbDownloadProgress.setVisibility(View.INVISIBLE);
            lavDownloadSuccess.setVisibility(View.INVISIBLE);

        }
    }


    public void startDownload() {
        // A second click while the same id is queued or running does not start a duplicate
        // download.
        if (PRDownloader.getStatus(downloadId) == Status.QUEUED || PRDownloader.getStatus(downloadId) == Status.RUNNING) {
            return;
        }
        Toast.makeText(this, "شروع دانلود", Toast.LENGTH_SHORT).show();

        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);

        // Captured here because content may change before the callbacks fire.
        contentToDownload = content;

        downloadId = PRDownloader.download(contentToDownload.getUrl(), filePath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {


                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Percent is computed in long arithmetic, e.g. 512 of 2048 bytes gives
                        // 51200 / 2048 = 25.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        manageDownloadView(STATE_PROGRESS, (int) progressPercent);

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Order matters: switchLocal reads the file written by this download, and
                        // saveContent then records it in the offline database that customizeParams
                        // reads.
                        manageDownloadView(STATE_SUCCESS);
                        switchLocal();
                        checkDownloadFinishedDialog();

                        saveContent();


                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        manageDownloadView(STATE_ERROR);
                        // An error is reported as low storage only when free space is under 100 *
                        // 1024 * 1024 = 104,857,600 bytes; other errors just reset the button.
                        checkAvailableStorage();

                    }
                });
    }

    private void checkAvailableStorage() {
        long storageSize = Utils.getExternalAvailableSize();
        Log.i("ppppppppppp", "checkAvailableStorage: " + storageSize);

        if (storageSize < 100 * 1024 * 1024) {
            Toast.makeText(this, "حافظه ی ذخیره سازی کافی در دسترس نمی باشد", Toast.LENGTH_LONG).show();
        }
    }

    private void switchLocal() {

        // Only the video still on screen is switched to the local file; a download for an earlier
        // item leaves playback alone.
        if (content.getContentId() != contentToDownload.getContentId()) {
            return;
        }

        // The position is kept only while playing; a paused or stopped video restarts from 0 on
        // the local file.
        int currentPos = 0;

        if (mVideoView.isPlaying()) {
            currentPos = mVideoView.getCurrentPosition();
        }
        videoPath = filePath + File.separator + fileName;

        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
        mVideoView.seekTo(currentPos);
    }

    private void hideDownloadViewWithDelay(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentToDownload.getContentId() == content.getContentId()) {
                    manageDownloadView(STATE_HIDDEN);
                } else {
                    manageDownloadView(STATE_START);

                }

            }
        }, delay);
    }

    /**
     * Marks the downloaded item as both downloaded and purchased before inserting it, and closes
     * this separate database handle once the insert is done.
     */
    private void saveContent() {
        contentToDownload.setDownloaded(true);
        contentToDownload.setPurchased(true);

        db = Room.databaseBuilder(this, ContentDb.class, filePath + File.separator + "offline_videos_database")
                .allowMainThreadQueries()
                .build();

        db.contentDao().insert(contentToDownload);

        db.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mSeekPosition was captured in onPause, which runs before the state is saved.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        mVideoView.seekTo(mSeekPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is saved only while playing, so a video paused by the user keeps its
        // earlier saved position.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    // resultCode: 1 = success, 0 = error
    @Override
    public void updateView(int requestCode, int resultCode, Object... data) {
        // A page of contents arrived: page 0 replaces the list, later pages append, and
        // customizeParams marks the rows before handler redraws them.
        if (requestCode == STATE_LOADING_VIDEOS && resultCode == 1) {

            NikiPooResponse response;

            try {
                response = (NikiPooResponse) data[0];

            } catch (Exception e) {
                e.printStackTrace();
                manageState(STATE_ERROR_LOADING_VIDEOS);
                ((TextView) llError.findViewById(R.id.tvError)).setText(Error.getText(this, null));

                return;
            }

            // currentPage is still 0 when the first page has not yet returned items, so a reload
            // after an error or an empty first page replaces the list instead of appending.
            if (currentPage == 0) {
                contents.clear();

            }

            if (response.getResponse() != null)
                contents.addAll((Collection<Content>) response.getResponse());

            // An empty or null page ends paging; e.g. after 2 pages of items a third empty page
            // sets pageFinished and leaves currentPage at 2.
            if (response.getResponse() == null || ((ArrayList) response.getResponse()).size() == 0) {
                pageFinished = true;

            } else
                currentPage++;

            customizeParams();

            isLoading = false;


        } else if (requestCode == STATE_LOADING_VIDEOS && resultCode == 0) {
            // A failure response carries its error message, which Error.getText turns into the
            // text shown in llError; a missing or mistyped payload falls back to the default text.
            NikiPooResponse response;

            try {
                response = (NikiPooResponse) data[0];

            } catch (Exception e) {
                e.printStackTrace();
                manageState(STATE_ERROR_LOADING_VIDEOS);
                ((TextView) llError.findViewById(R.id.tvError)).setText(Error.getText(this, null));

                return;
            }

            manageState(STATE_ERROR_LOADING_VIDEOS);
            ((TextView) llError.findViewById(R.id.tvError)).setText(Error.getText(this, response.getErrorMsg()));
            isLoading = false;


        } else if (requestCode == STATE_LOADING_CONTENT_DETAIL && resultCode == 1) {
            // The detail payload must hold a ContentDetail; its content then drives the same
            // playback and list loading as an intent-supplied content.
            NikiPooResponse response = (NikiPooResponse) data[0];

            if (response == null) {
                manageState(STATE_ERROR_LOADING_CONTENT_DETAIL);
                return;
            } else {
                manageState(STATE_SUCCESS_LOADING_CONTENT_DETAIL);

            }

            ContentDetail contentDetail = (ContentDetail) response.getResponse();

            content = contentDetail.getContent();

            setContent();
            manageState(STATE_LOADING_VIDEOS);
            getContents();

        } else if (requestCode == STATE_LOADING_CONTENT_DETAIL && resultCode == 0) {
            manageState(STATE_ERROR_LOADING_CONTENT_DETAIL);
        }

    }

    /**
     * Database reads run on a single-thread executor that is shut down right after the task is
     * queued, so the thread ends when the task finishes; the copy shares the Content objects with
     * contents, so the marks show up in the list rows.
     */
    private void customizeParams() {

        // The worker marks the rows of a copy taken here, as the main thread adds the next pages
        // to contents meanwhile.
        final List<Content> shown = new ArrayList<>(contents);
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Downloaded marks need storage permission because that database lives on external
                // storage; purchased marks are applied regardless.
                if (CPermission.justCheckReadWritePermission(VideoListActivity.this)) {
                    List<Content> downloadedContents = new ArrayList<>(downloadedContentsDb.contentDao().getAll());

                    for (Content dc : downloadedContents) {
                        for (Content content : shown) {
                            if (dc.getContentId() == content.getContentId()) {
                                content.setDownloaded(true);
                            }
                        }
                    }
                }

                List<Content> purchasedContents = new ArrayList<>(purchasedContentsDb.contentDao().getAll());
                for (Content pc : purchasedContents) {
                    for (Content content : shown) {
                        if (pc.getContentId() == content.getContentId()) {
                            content.setPurchased(true);
                        }
                    }
                }

                // The UI update is handed to handler because the adapter must be touched on the
                // main thread.
                if (handler != null && VideoListActivity.this != null) {
                    handler.sendEmptyMessage(0);
                }


            }
        });
        executor.shutdown();


    }

    /**
     * Free items (cost 0) and items already in the purchased database play at once; others go
     * through the balance dialog.
     */
    private void manageContentPurchase(int position) {
        Content currentContent = contents.get(position);

        if (currentContent.getNikipoolCost() == 0 || contentAlreadyPurchased(currentContent.getContentId())) {
            presentContent(position);
        } else {
            showNikipoolConsumptionDialog(position);
        }
    }

    private boolean contentAlreadyPurchased(int contentId) {
        List<Content> purchasedContents = purchasedContentsDb.contentDao().getAll();

        for (Content content : purchasedContents) {
            if (content.getContentId() == contentId) {
                return true;
            }
        }

        return false;
    }

    private void showNikipoolConsumptionDialog(int position) {
        User user = User.getUser(this);

        Content currentContent = contents.get(position);

        // With enough balance, the dialog receives purchasedContentsDb and plays the item once the
        // user spends; with too little, the subscription or purchase flow opens instead.
        if (user.getNikipool() >= currentContent.getNikipoolCost()) {
            NikipoolConsumptionDialog dialog = new NikipoolConsumptionDialog(this, currentContent, purchasedContentsDb,
                    new NikipoolConsumptionDialog.ActionListener() {
                        @Override
                        public void onSpend() {
                            presentContent(position);
                        }
                    });


            dialog.setMessage("مشاهده ی محتوا در ازای مصرف " + Persian.persianalize(currentContent.getNikipoolCost()) + " نیکی پول؟").show();

        } else {
            showPurchaseDialog();

        }
    }

    private void showPurchaseDialog() {
        Subscription.purchaseOrSubscribe(this);

    }


    /**
     * Bound to the main thread, so it is safe to touch the adapter here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A new adapter is built for the first page or when none exists yet; later pages only
            // refresh the existing one.
            if (currentPage == 1 || adapter == null) {
                setAdapter();
            } else {
                adapter.notifyDataSetChanged();
            }

            // An empty list after a response shows the no-item view.
            manageState(contents.isEmpty() ? STATE_NO_ITEM_VIDEOS : STATE_SUCCESS_LOADING_VIDEOS);

            return false;
        }
    });

    /**
     * Switches the player to the chosen item and reloads the list for that item's champion and
     * data type through setupContent.
     */
    private void presentContent(int position) {
        content = contents.get(position);
        mVideoView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);

        setupContent();
    }

    public static final int REQUEST_READ_WRITE = 1;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both write and read storage must be granted before the download is started.
        if (requestCode == REQUEST_READ_WRITE) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else
                CustomSnackBar.showMsg(this, "مجوز دسترسی اعطا نشد", Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pauses rather than cancels the download for the current id.
        if (downloadId > 0)
            PRDownloader.pause(downloadId);

        // Drops a pending help-dialog message so it cannot show after the activity is gone.
        downloadHelpHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields bound in setWidgetReferences.
        if (v == frDownload) {
            downloadButtonClicked();
        } else if (v == mVideoView) {

        } else if (v == btnReload) {
            manageState(STATE_LOADING_VIDEOS);
            getContents();

        } else if (v == btnReloadDetail) {
            manageState(STATE_LOADING_CONTENT_DETAIL);
            getContentDetail();
        } else if (v == ivShare) {
            // Builds the share message from the champion name and title of the video now playing.
            Utils.shareText(this, "دوستت داره " + content.getChampionName() + " " + content.getTitle() + " رو می بینه!" +
                    " اگه تو هم میخوای ببینی، این بازی رو دانلود کن:\nhttp://shortlink.example/app-1");
        }


    }

    @Override
    public void onItemClick(int position) {

        // Subscribers skip the purchase checks entirely.
        if (Subscription.isSubscribed(this)) {
            presentContent(position);
        } else {
            manageContentPurchase(position);
        }

        // A running download keeps its progress view and a local video keeps the button hidden;
        // any other state is reset to the start icon.
        if (downloadState != STATE_PROGRESS && downloadState != STATE_HIDDEN) {
            manageDownloadView(STATE_START);

        }


    }

    @Override
    public void onOrientationChange() {
        // Full screen is handed to VideoActivity with the current position; the position it
        // returns is applied in onActivityResult.
        Intent intent = new Intent(VideoListActivity.this, VideoActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("time", mVideoView.getCurrentPosition());
        startActivityForResult(intent, FULL_SCREEN_REQUEST);
    }

    public static final int FULL_SCREEN_REQUEST = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Resumes playback at the position returned from full screen, or at 0 when the result
        // holds no time extra.
        if (requestCode == FULL_SCREEN_REQUEST && resultCode == RESULT_OK && data != null) {
            int time = data.getIntExtra("time", 0);

            mVideoView.seekTo(time);
            mVideoView.start();

        }

    }
}
