/*
 * Loads a picture from a URL into a painting canvas so the user can colour over it with preset
 * colours and brush widths, then save or share the result. onCreate locks portrait unless the
 * content is landscape, finds and wires the views, then setupActivity picks a default brush and
 * colour and fetches, resizes and pads the picture on one worker thread. The finished bitmap
 * returns to the main thread through downloadHandler, which gives it to paintView. Save and share
 * write the canvas to the public Downloads folder under a name taken from picUrl. When permission
 * has to be asked first, onRequestPermissionsResult repeats that write.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.lht.paintview.PaintView;
import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.ContentPlay;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.ui.custom.CustomSnackBar;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.utils.BitmapUtil;
import com.ixbeza.nikipoo.utils.CPermission;
import com.ixbeza.nikipoo.utils.Utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColoringActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "content" intent extra and may be null; it supplies the orientation, the
     * picture URL and the id reported once the picture loads.
     */
    private Content content;
    private PaintView paintView;
    private ImageView ivHome, ivDownload, ivShare, ivEraseAll, ivUndo, ivBack, ivScrollUp, ivScrollDown, ivSelectedColor, ivSize1, ivSize2, ivSize3, ivSize4, ivSize5, ivSize6, ivSize7, ivYellow, ivRed, ivBrown, ivGreen, ivPink, ivPurple, ivBlue, ivWhite, ivCyan;
    private ScrollView scColors;
    /**
     * Set once in setupActivity and read again by writeBitmap, so the saved file name always
     * follows the picture that was loaded.
     */
    private String picUrl;
    private LinearLayout llLoading;
    /**
     * Stays false when no content was passed, so the screen is then left unlocked and the
     * landscape margins and fallback URL are used.
     */
    private boolean isPortrait;
    /**
     * Built during construction on the main thread, so its callback runs there and can touch views
     * even though the message is sent from the worker thread in setupActivity.
     */
    private Handler downloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // The spinner is hidden for every result, including a null bitmap from a failed
                // download or resize, in which case the canvas is left as it was.
                llLoading.setVisibility(View.INVISIBLE);
                Bitmap b = (Bitmap) msg.obj;
                if (b != null) {
                    paintView.setBitmap(b);
                    fixPictureLoadingBug();
                    // The play is reported only after a bitmap was actually set; any exception
                    // here, including one from a null content, is printed and swallowed.
                    ContentPlay.played(SharedPref.getAccessToken(ColoringActivity.this), 4, content.getContentId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning false lets the Handler's own handleMessage run as well, which the shown
            // code leaves as the default.
            return false;
        }
    });

    /**
     * Request codes that tie a permission answer back to the action that asked for it, checked in
     * onRequestPermissionsResult.
     */
    public static final int SHARE_REQUEST = 935;
    public static final int SAVE_REQUEST = 308;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        content = (Content) getIntent().getSerializableExtra("content");
        if (content != null)
            isPortrait = !content.isLandscape();

        // The orientation request is made before super.onCreate and before the layout is inflated.
        if (isPortrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coloring);
        // Listeners must be attached before setupActivity, because its performClick calls only
        // have effect on views that already have this activity as their listener.
        setWidgetReferences();
        setWidgetListeners();
        setupActivity();
    }


    private void setWidgetReferences() {
        this.llLoading = findViewById(R.id.llLoading);
        this.paintView = findViewById(R.id.paintViewap);
        this.ivHome = findViewById(R.id.ivapHome);
        this.ivDownload = findViewById(R.id.ivapDownload);
        this.ivShare = findViewById(R.id.ivapShare);
        this.ivEraseAll = findViewById(R.id.ivapEraseAll);
        this.ivUndo = findViewById(R.id.ivapUndo);
        this.ivBack = findViewById(R.id.ivapBack);
        this.ivScrollUp = findViewById(R.id.ivapScrollUp);
        this.ivScrollDown = findViewById(R.id.ivapScrollDown);
        this.scColors = findViewById(R.id.scapColors);
        this.ivSelectedColor = findViewById(R.id.ivapSelectedColor);
        this.ivSize1 = findViewById(R.id.ivapBrushSize1);
        this.ivSize2 = findViewById(R.id.ivapBrushSize2);
        this.ivSize3 = findViewById(R.id.ivapBrushSize3);
        this.ivSize4 = findViewById(R.id.ivapBrushSize4);
        this.ivSize5 = findViewById(R.id.ivapBrushSize5);
        this.ivSize6 = findViewById(R.id.ivapBrushSize6);
        this.ivSize7 = findViewById(R.id.ivapBrushSize7);
        this.ivYellow = findViewById(R.id.ivapYellow);
        this.ivRed = findViewById(R.id.ivapRed);
        this.ivBrown = findViewById(R.id.ivapBrown);
        this.ivGreen = findViewById(R.id.ivapGreen);
        this.ivPink = findViewById(R.id.ivapPink);
        this.ivPurple = findViewById(R.id.ivapPurple);
        this.ivBlue = findViewById(R.id.ivapBlue);
        this.ivWhite = findViewById(R.id.ivapWhite);
        this.ivCyan = findViewById(R.id.ivapCyan);
    }

    private void setWidgetListeners() {
        this.ivHome.setOnClickListener(this);
        this.ivDownload.setOnClickListener(this);
        this.ivShare.setOnClickListener(this);
        this.ivEraseAll.setOnClickListener(this);
        this.ivUndo.setOnClickListener(this);
        this.ivBack.setOnClickListener(this);
        this.ivScrollUp.setOnClickListener(this);
        this.ivScrollDown.setOnClickListener(this);
        this.ivSize1.setOnClickListener(this);
        this.ivSize2.setOnClickListener(this);
        this.ivSize3.setOnClickListener(this);
        this.ivSize4.setOnClickListener(this);
        this.ivSize5.setOnClickListener(this);
        this.ivSize6.setOnClickListener(this);
        this.ivSize7.setOnClickListener(this);
        this.ivYellow.setOnClickListener(this);
        this.ivRed.setOnClickListener(this);
        this.ivBrown.setOnClickListener(this);
        this.ivGreen.setOnClickListener(this);
        this.ivPink.setOnClickListener(this);
        this.ivPurple.setOnClickListener(this);
        this.ivBlue.setOnClickListener(this);
        this.ivWhite.setOnClickListener(this);
        this.ivCyan.setOnClickListener(this);
    }

    private void setupActivity() {
        // Default selection goes through onClick: ivSize3 gives a 10dp stroke with its highlight,
        // and ivYellow sets the colour, the indicator and the palette scroll.
        ivSize3.performClick();
        ivYellow.performClick();
        // With no content or no URL, a hard-coded fallback address is chosen by orientation.
        if (content != null && content.getUrl() != null)
            picUrl = content.getUrl();
        else
            picUrl = isPortrait ? "https://www.luckystrikeguam.com/wp-content/uploads/Happy-birthday-to-spongebob-coloring-page.jpg" :
                    "https://i.pinimg.com/originals/36/36/ce/3636cea4e7525a3f5e1eef5efce2ac97.jpg";
        // The download and resize run off the main thread; the result is posted back as a Message
        // rather than touching views here.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap b = BitmapUtil.getBitmapFromURL(picUrl);
                Pair<Integer, Integer> screenDimens = Utils.getScreenDimens(ColoringActivity.this);
                // The drawing area is the screen minus fixed margins: 80dp wide and 150dp tall in
                // portrait, 100dp wide and 60dp tall in landscape.
                int maxWidth = isPortrait ? screenDimens.first - Utils.dpToPixInt(ColoringActivity.this, 80) : screenDimens.first - Utils.dpToPixInt(ColoringActivity.this, 100);
                int maxHeight = isPortrait ? screenDimens.second - Utils.dpToPixInt(ColoringActivity.this, 150) : screenDimens.second - Utils.dpToPixInt(ColoringActivity.this, 60);
                Pair<Integer, Integer> result = new Pair<>(maxWidth, maxHeight);
                b = BitmapUtil.resizeBitmap(result, b);
                if (b != null) {
                    // Center the resized picture inside the drawing area
                    int w = b.getWidth();
                    int h = b.getHeight();
                    // Integer division, so each ratio is 0 or 1 for a bitmap no larger than the
                    // box. Example: box 1000x600 and bitmap 1000x400 give wRatio 1 and hRatio 0,
                    // so paddingTop = (600 - 400) / 2 = 100 and paddingLeft stays 0.
                    int wRatio = w / result.first;
                    int hRatio = h / result.second;
                    int paddingLeft = 0;
                    int paddingTop = 0;
                    // Only one axis is padded: vertical when the width ratio is larger, horizontal
                    // otherwise, so the other axis keeps its size.
                    if (wRatio > hRatio) {
                        paddingTop = (result.second - h) / 2;
                    } else {
                        paddingLeft = (result.first - w) / 2;
                    }
                    // The same amount goes on opposite sides, so an odd leftover loses one pixel
                    // to the integer division.
                    b = BitmapUtil.addPadding(b, paddingTop, paddingLeft, paddingTop, paddingLeft);
                }
                // A null bitmap is still sent so the handler can hide the loading indicator.
                Message message = new Message();
                message.obj = b;
                downloadHandler.sendMessage(message);
            }
        });
        // shutdown lets the queued task finish and then releases the single thread; nothing waits
        // for it.
        executor.shutdown();
    }

    // Sends a touch with a transparent color so the loaded picture gets drawn, then restores yellow
    private void fixPictureLoadingBug() {
        paintView.setColor(Color.TRANSPARENT);
        // Runs after setBitmap in the handler; the following yellow click also resets any colour
        // the user picked before the picture arrived.
        dispatchTouchEvent(paintView);
        ivYellow.performClick();
    }

    private void dispatchTouchEvent(View v) {
        // Builds a bare ACTION_UP at (0,0) with no meta state, with the event time 100ms after the
        // down time, and delivers it straight to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0));
    }


    private void smoothScroll(View v) {
        int t = v.getTop();
        int b = v.getBottom();
        int sch = scColors.getHeight();
        // Centres v in the palette: t=300, b=400 and a 200px viewport give (700 - 200) / 2 = 250,
        // so the button's middle at 350 sits halfway down the visible 250 to 450 range.
        scColors.smoothScrollTo(0, (t + b - sch) / 2);
    }

    private void scroll(int direction) {
        // FOCUS_UP and FOCUS_DOWN jump to the top or bottom end of the palette, not by one step.
        scColors.fullScroll(direction);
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
        // Buttons are matched by reference against the stored views, so only views wired in
        // setWidgetListeners reach a branch; any other view does nothing.
        if (v == ivHome)
            finish();
        else if (v == ivDownload) {
            saveImage();
        } else if (v == ivShare) {
            shareImage();
        } else if (v == ivSize1) {
            // Widths are given in dp and converted to pixels, so a brush keeps its size on screen
            // across densities; setSelected moves the highlight to match.
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 2));
            setSelected(ivSize1);
        } else if (v == ivSize2) {
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 5));
            setSelected(ivSize2);
        } else if (v == ivSize3) {
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 10));
            setSelected(ivSize3);
        } else if (v == ivSize4) {
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 15));
            setSelected(ivSize4);
        } else if (v == ivSize5) {
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 20));
            setSelected(ivSize5);
        } else if (v == ivSize6) {
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 30));
            setSelected(ivSize6);
        } else if (v == ivSize7) {
            paintView.setStrokeWidth(Utils.dpToPixInt(this, 40));
            setSelected(ivSize7);
        } else if (v == ivEraseAll) {
            warnClear();
        } else if (v == ivUndo) {
            paintView.undo();
        } else if (v == ivBack) {
            finish();
        } else if (v == ivYellow) {
            // Each colour branch takes its paint colour and indicator drawable from resources
            // under the names shown, then scrolls the tapped button into the middle of the
            // palette.
            paintView.setColor(getResources().getColor(R.color.paint_yellow));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_yellow);
            smoothScroll(ivYellow);
        } else if (v == ivRed) {
            paintView.setColor(getResources().getColor(R.color.paint_pink));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_pink);
            smoothScroll(ivRed);
        } else if (v == ivBrown) {
            paintView.setColor(getResources().getColor(R.color.paint_lace));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_lace);
            smoothScroll(ivBrown);
        } else if (v == ivGreen) {
            paintView.setColor(getResources().getColor(R.color.paint_green));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_green);
            smoothScroll(ivGreen);
        } else if (v == ivPink) {
            paintView.setColor(getResources().getColor(R.color.paint_purple_light));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_purple_light);
            smoothScroll(ivPink);
        } else if (v == ivPurple) {
            paintView.setColor(getResources().getColor(R.color.paint_purple_dark));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_purple_dark);
            smoothScroll(ivPurple);
        } else if (v == ivBlue) {
            paintView.setColor(getResources().getColor(R.color.paint_blue));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_blue);
            smoothScroll(ivBlue);
        } else if (v == ivWhite) {
            paintView.setColor(getResources().getColor(R.color.paint_blue_light));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_blue_light);
            smoothScroll(ivWhite);
        } else if (v == ivCyan) {
            paintView.setColor(getResources().getColor(R.color.paint_cyan));
            ivSelectedColor.setImageResource(R.drawable.coloring_color_button_cyan);
            smoothScroll(ivCyan);
        } else if (v == ivScrollUp) {
            scroll(View.FOCUS_UP);
        } else if (v == ivScrollDown) {
            scroll(View.FOCUS_DOWN);
        }
    }

    private void warnClear() {
        // Clearing is destructive, so it waits for confirmation; only onYes acts, while declining
        // or dismissing leaves the canvas untouched.
        new CustomGeneralDialog(this, new DialogActionListener2() {
            @Override
            public void onYes() {
                paintView.clear();
            }

            @Override
            public void onNo() {
            }

            @Override
            public void onDismiss() {

            }
        }, true).setMessage("پاک کردن همه تغییرات؟")
                .setOk("بله").setCancel("خیر").show();
    }

    /**
     * Writes the current drawing to the public Downloads folder and returns the target path. The
     * file name is derived from picUrl, so every save of the same picture targets the same path.
     * The media scan makes the file visible to gallery apps. A failed write returns null.
     */
    private String writeBitmap() {
        String destFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // The name and extension are guessed from picUrl alone, so a later save of the same
        // picture overwrites the earlier file.
        String fileNameWithExtension = URLUtil.guessFileName(picUrl, null, MimeTypeMap.getFileExtensionFromUrl(picUrl));
        String destPath = destFolder + File.separator + fileNameWithExtension;
        if (!BitmapUtil.writeBitmap(paintView.getBitmap(false), destFolder, fileNameWithExtension)) return null;
        // The scan is started with no callback, so the path is returned without waiting for the
        // scan to finish.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{destPath}, new String[]{"image/*"}, null);
        return destPath;
    }

    private void shareImage() {
        // When permission is not yet held, nothing more happens here; the SHARE_REQUEST branch of
        // onRequestPermissionsResult repeats the write and share after the answer.
        if (CPermission.checkAndAskReadWritePermission(this, SHARE_REQUEST)) {
            String filePath = writeBitmap();
            if (filePath != null) {
                CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG);
            } else {
                CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
            }
            // Sharing is offered only when the write produced a path; after a failed write only
            // the retry message is shown.
            if (filePath != null)
                Utils.shareImage(ColoringActivity.this, filePath);
        }
    }

    private void saveImage() {
        if (CPermission.checkAndAskReadWritePermission(this, SAVE_REQUEST)) {
            final String filePath = writeBitmap();
            if (filePath != null) {
                // Only this direct path attaches a click that opens the saved file; saves done
                // after a permission prompt show the same message with no action.
                CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(filePath);
                    }
                });
            } else {
                CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
            }
        }
    }

    private void showImage(String path) {
        try {
            File image = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider declared for this application id, or
                // getUriForFile throws; that and any missing viewer app end in the catch below.
                Uri imageUri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", image);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(imageUri);
                intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            } else {
                // Before N the plain file Uri is passed with an explicit image MIME type; the N+
                // branch leaves the type for the viewer to resolve from the content Uri.
                Uri imageUri = Uri.fromFile(image);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelected(View v) {
        // All seven size buttons are cleared first, so exactly one shows the highlight afterwards.
        ivSize1.setBackgroundResource(0);
        ivSize2.setBackgroundResource(0);
        ivSize3.setBackgroundResource(0);
        ivSize4.setBackgroundResource(0);
        ivSize5.setBackgroundResource(0);
        ivSize6.setBackgroundResource(0);
        ivSize7.setBackgroundResource(0);
        v.setBackgroundResource(R.drawable.all_pressed_semi_transparent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SHARE_REQUEST) {
            // Proceeds only when exactly two results came back and both were granted; a denial, a
            // cancelled dialog or any other count shows a toast and writes nothing.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                String filePath = writeBitmap();
                if (filePath != null) {
                    CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG);
                } else {
                    CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
                }
                if (filePath != null)
                    Utils.shareImage(ColoringActivity.this, filePath);
            } else {
                Toast.makeText(this, "دسترسی های لازم جهت ذخیره ی تصویر اعطا نشد", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SAVE_REQUEST) {
            // Same two-permission check as for sharing, followed by the write and the status
            // message only, without opening or sharing the file.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                String filePath = writeBitmap();
                if (filePath != null) {
                    CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "ذخیره با موفقیت در پوشه دانلودها انجام شد", Snackbar.LENGTH_LONG);
                } else {
                    CustomSnackBar.showMsg(findViewById(R.id.frapContainer), "مجددا تلاش کنید", Snackbar.LENGTH_SHORT);
                }
            } else {
                Toast.makeText(this, "دسترسی های لازم جهت ذخیره ی تصویر اعطا نشد", Toast.LENGTH_SHORT).show();
            }
        }
        // Called after this activity's own handling, so request codes other than these two reach
        // only the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
