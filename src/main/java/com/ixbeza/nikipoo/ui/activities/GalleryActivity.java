/*
 * Shows one content item's image full-screen in a ViewPager with a strip of tappable thumbnails,
 * and lets the user share it, save it to the public Downloads folder or set it as wallpaper.
 * setupActivity reads the Content extra, wraps its URL as the single entry of images and calls
 * setImages, which builds the pager, the thumbnails and a page listener that keeps the strip's
 * scroll and highlight in step with the pager. Share, save and wallpaper all take the bitmap on
 * the current page and write it with writeBitmap. The reload button asks APIMethods for the
 * content detail, whose answer returns through updateView.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.ixbeza.nikipoo.ContentPlay;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.ContentDetail;
import com.ixbeza.nikipoo.model.Image;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.ui.adapters.GalleryAdapter;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.utils.BitmapUtil;
import com.ixbeza.nikipoo.utils.CPermission;
import com.ixbeza.nikipoo.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements ToView, View.OnClickListener {

    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_NO_ITEM = 2;
    public static final int STATE_ERROR = 3;
    /**
     * Request codes passed to the permission check; onRequestPermissionsResult uses them to tell
     * which action to resume.
     */
    public static final int WALLPAPER_REQUEST = 179;
    public static final int SAVE_REQUEST = 308;
    public static final int SHARE_REQUEST = 935;

    private LinearLayout llLoading;
    private LinearLayout llNoItem;
    private LinearLayout llError;
    private Button btnReload;
    /**
     * Pager and thumbnail strip are both built from this list, so they share indexes: thumbnail i
     * shows page i.
     */
    private ArrayList<Image> images;
    private Content content;
    private ViewPager pager;
    private GalleryAdapter adapter;
    private ImageView ivShare;
    private ImageView ivDownload;
    private ImageView ivSetAsWallpaper;
    /**
     * Page to open on and to highlight; setImages sets it to the middle of images.
     */
    private int selectedIndex;
    private APIMethods api;
    private ContentDetail contentDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
    }

    private void setWidgetReferences() {
        llLoading = findViewById(R.id.llLoading);
        llNoItem = findViewById(R.id.llNoItem);
        llError = findViewById(R.id.llError);
        btnReload = findViewById(R.id.btnReload);
        ivShare = findViewById(R.id.ivpzShare);
        ivDownload = findViewById(R.id.ivpzDownload);
        ivSetAsWallpaper = findViewById(R.id.ivpzSetAsWallpaper);
    }

    private void setWidgetListeners() {
        btnReload.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
        ivSetAsWallpaper.setOnClickListener(this);
    }

    private void setupActivity() {
        content = (Content) getIntent().getSerializableExtra("content");
        // The image list starts as just the content's own URL, so the gallery opens with a single
        // page.
        Image image = new Image();
        image.setImageUrl(content.getUrl());
        images = new ArrayList<>();
        images.add(image);
        // Loading is shown before setImages, whose thumbnail load callbacks hide it again.
        manageState(STATE_LOADING);
        setImages();
        ContentPlay.played(SharedPref.getAccessToken(this), 4, content.getContentId());
        // The API helper is made after the first setImages; it is needed only by
        // getContentFullInfo, which runs from the reload button.
        api = new APIMethods(this);
    }

    private void getContentFullInfo() {
        // Request id 0 is the one updateView answers to.
        api.getContentFullDetail(0, SharedPref.getAccessToken(this), content.getContentId());
    }

    private void test() {
        selectedIndex = 3;
        setImages();
    }

    private void setImages() {
        if (images == null) return;

        // An empty list shows the empty pane but still runs on: the loops add nothing, and the
        // delayed scroll returns early on a strip with no children.
        if (images.size() == 0) manageState(STATE_NO_ITEM);
        // Middle index by integer division: 1 image gives 0, 4 images give 2.
        selectedIndex = images.size() / 2;
        pager = findViewById(R.id.vppzZoomImage);
        adapter = new GalleryAdapter(this, images);
        pager.setAdapter(adapter);
        final LinearLayout llScroll = findViewById(R.id.llpzScroll);
        final HorizontalScrollView hsc = findViewById(R.id.hscpzThumbs);
        // A later run, after a reload, replaces the thumbnails and the page listener.
        llScroll.removeAllViews();
        pager.clearOnPageChangeListeners();

        //---adding thumbs
        int width = Utils.dpToPixInt(this, 70);
        int margin = Utils.dpToPixInt(this, 5);
        int padding = Utils.dpToPixInt(this, 3);

        // Each thumbnail is a fixed 70dp square with 5dp margins and 3dp padding, added in list
        // order so its child index equals its page index.
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            String thumbUrl = images.get(i).getImageUrl();
            ImageView imageView = new ImageView(this);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(padding, padding, padding, padding);
            llScroll.addView(imageView);

            // A null or blank URL leaves an empty thumbnail with no load; only these callbacks
            // hide the loading pane, and success and failure both do so, so one finished load of
            // either kind shows the gallery.
            if (thumbUrl != null && !thumbUrl.trim().equals(""))
                Picasso.get().load(thumbUrl).into(imageView, new Callback() {

                    @Override
                    public void onSuccess() {
                        manageState(STATE_SUCCESS);
                    }

                    @Override
                    public void onError(Exception e) {
                        manageState(STATE_SUCCESS);
                    }
                });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the final copy of i, so each thumbnail jumps to its own page.
                    pager.setCurrentItem(position);
                }//on click
            });
        }

        //----select pager
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    // Any exception from the cast or the scroll is caught and logged, so a page
                    // change does not end the activity.
                    scrollThumbs(hsc, llScroll, position);
                    setIndicator(llScroll, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        pager.setCurrentItem(selectedIndex);
        // The 50 ms delay gives the new thumbnails time to be laid out, since scrollThumbs reads
        // their widths, which are 0 before layout; it also highlights the first page without
        // waiting for a page change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollThumbs(hsc, llScroll, selectedIndex);
                setIndicator(llScroll, selectedIndex);
            }
        }, 50);
    }

    /**
     * Gives the thumbnail at index the blue border and clears every other one's background; an
     * index past the end just clears them all.
     */
    private static void setIndicator(LinearLayout llScroll, int index) {
        ImageView child;
        for (int j = 0; j < llScroll.getChildCount(); j++) {
            child = (ImageView) llScroll.getChildAt(j);
            if (j == index)
                child.setBackgroundResource(R.drawable.blue_border);
            else
                child.setBackgroundResource(0);
        }
    }

    /**
     * The offset is the summed widths of the thumbnails after index, minus the selected one's
     * width. With five 100 px thumbnails and index 1, it starts at -100 and adds children 4, 3 and
     * 2 to reach 200. Margins are not counted.
     */
    private static void scrollThumbs(HorizontalScrollView hsc, LinearLayout llScroll, int index) {
        if (llScroll.getChildCount() == 0) return;
        ImageView child = (ImageView) llScroll.getChildAt(index);
        int toScrollX = -child.getWidth();
        ImageView c;
        for (int j = llScroll.getChildCount() - 1; j >= 0; j--) {
            c = (ImageView) llScroll.getChildAt(j);
            if (c == child) {
                break;
            } else {
                toScrollX = toScrollX + c.getWidth();
            }
        }
        hsc.scrollTo(toScrollX, 0);
    }

    private void shareImage() {
        // When the check returns true the image is written and shared at once; otherwise
        // onRequestPermissionsResult calls this method again once both permissions come back
        // granted.
        if (CPermission.checkAndAskReadWritePermission(this, SHARE_REQUEST)) {
            String path = writeBitmap(getCurrentDisplayingBitmap());
            // A long message follows a written file and a short one a failed write; sharing
            // happens only when a path came back.
            if (path != null)
                CustomSnackBar.showMsg(findViewById(R.id.frpzContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG);
            else
                CustomSnackBar.showMsg(findViewById(R.id.frpzContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
            if (path != null)
                Utils.shareImage(this, path);
        }
    }

    private void saveImage() {
        // Same flow as shareImage, ending after the message with no share step.
        if (CPermission.checkAndAskReadWritePermission(this, SAVE_REQUEST)) {
            String path = writeBitmap(getCurrentDisplayingBitmap());
            if (path != null)
                CustomSnackBar.showMsg(findViewById(R.id.frpzContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG);
            else
                CustomSnackBar.showMsg(findViewById(R.id.frpzContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
        }
    }

    private void setWallpaper() {
        // Same flow as shareImage, ending in Utils.setAsWallpaper on the written file.
        if (CPermission.checkAndAskReadWritePermission(this, WALLPAPER_REQUEST)) {
            String path = writeBitmap(getCurrentDisplayingBitmap());
            if (path != null)
                CustomSnackBar.showMsg(findViewById(R.id.frpzContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG);
            else
                CustomSnackBar.showMsg(findViewById(R.id.frpzContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
            if (path != null)
                Utils.setAsWallpaper(this, path);
        }
    }

    private Bitmap getCurrentDisplayingBitmap() {
        try {
            // The pager's child at the current item's index is taken as that page's layout; a null
            // or a failed cast anywhere here lands in the catch and yields null.
            LinearLayout contentLinearLayout = (LinearLayout) pager.getChildAt(pager.getCurrentItem());
            PhotoView imageView = contentLinearLayout.findViewById(R.id.photoViewziPicture);
            imageView.invalidate();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
            return bitmapDrawable.getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String writeBitmap(Bitmap bitmap) {
        // The file goes in the public Downloads folder, named by URLUtil.guessFileName from the
        // current page's image URL and its extension.
        String rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String url = images.get(pager.getCurrentItem()).getImageUrl();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String fileName = URLUtil.guessFileName(url, null, extension);
        String path = rootPath + File.separator + fileName;
        // A failed write returns null, which the callers turn into the short message and no share
        // or wallpaper step.
        if (!BitmapUtil.writeBitmap(bitmap, rootPath, fileName)) return null;
        // The media scan lets gallery apps list the new file.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, new String[]{"image/*"}, null);
        return path;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        if (requestCode == SHARE_REQUEST) {
            // All three branches need exactly two results, both granted; otherwise a toast is
            // shown and the action is not run.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                granted = true;
            if (granted) {
                shareImage();
            } else
                Toast.makeText(this, "دسترسی های لازم جهت ذخیره ی تصویر اعطا نشد", Toast.LENGTH_SHORT).show();
        } else if (requestCode == SAVE_REQUEST) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                granted = true;
            if (granted) {
                saveImage();
            } else
                Toast.makeText(this, "دسترسی های لازم جهت ذخیره ی تصویر اعطا نشد", Toast.LENGTH_SHORT).show();
        } else if (requestCode == WALLPAPER_REQUEST) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                granted = true;
            if (granted) {
                setWallpaper();
            } else
                Toast.makeText(this, "دسترسی های لازم جهت ذخیره ی تصویر اعطا نشد", Toast.LENGTH_SHORT).show();
        }
        // Other request codes pass only to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows at most one pane; STATE_LOADING leaves the empty pane unchanged.
     */
    private void manageState(int state) {
        if (state == STATE_LOADING) {
            llLoading.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_SUCCESS) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_NO_ITEM) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.VISIBLE);
            llError.setVisibility(View.INVISIBLE);
        } else if (state == STATE_ERROR) {
            llLoading.setVisibility(View.INVISIBLE);
            llNoItem.setVisibility(View.INVISIBLE);
            llError.setVisibility(View.VISIBLE);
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
    public void updateView(int request, int response, Object... objects) {
        // Request 0 is getContentFullInfo's call, and objects[0] holds its NikiPooResponse; a null
        // there shows the error pane.
        if (request == 0) {
            NikiPooResponse nikiPooResponse = (NikiPooResponse) objects[0];
            if (nikiPooResponse == null) {
                manageState(STATE_ERROR);
                return;
            }
            // Response 1 stores the detail and rebuilds the gallery from images; response 0 shows
            // the error pane; any other response leaves the loading pane up.
            if (response == 1) {
                manageState(STATE_SUCCESS);
                contentDetail = (ContentDetail) nikiPooResponse.getResponse();
                setImages();
            } else if (response == 0)
                manageState(STATE_ERROR);
        }
    }

    @Override
    public void onClick(View view) {
        // Reload shows loading and fetches the detail again; the three icons run their actions on
        // the current page.
        if (view == btnReload) {
            manageState(STATE_LOADING);
            getContentFullInfo();
        } else if (view == ivShare) {
            shareImage();
        } else if (view == ivDownload) {
            saveImage();
        } else if (view == ivSetAsWallpaper) {
            setWallpaper();
        }
    }
}
