// Stand-in for PRDownloader's DownloadRequest and its builder. The file is written as
// fileName + ".part" and renamed to fileName once complete, so a file under fileName is whole.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one download on its own thread. start registers the request for an id, begin turns QUEUED
 * into RUNNING and makes the OkHttp call, and run streams the body into the .part file, posting
 * progress at most about every 100 ms and only when the size is known. Pause and cancel go through
 * the synchronized stop, which cancels the call; run's catch then reports according to the status
 * that stop set.
 */
public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final File file, part;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    volatile Status status = Status.QUEUED;
    private Call call;

    public static class Builder {
        private final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    private DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        file = new File(dirPath, fileName);
        part = new File(dirPath, fileName + ".part");
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        id = PRDownloader.add(this);
        new Thread(this::run, "download-" + id).start();
        return id;
    }

    /**
     * A paused request keeps its .part file, but nothing here resumes it, unlike PRDownloader,
     * which can resume a paused download; only a later cancel follows, deleting the file.
     */
    synchronized void stop(Status to) {
        if (status == Status.QUEUED || status == Status.RUNNING) {
            status = to;
            if (call != null) call.cancel();
        } else if (status == Status.PAUSED && to == Status.CANCELLED) {
            status = to;
            cancelled();
        }
    }

    private synchronized void begin() throws IOException {
        if (status != Status.QUEUED) throw new IOException("stopped before start");
        status = Status.RUNNING;
        call = CLIENT.newCall(new Request.Builder().url(url).build());
    }

    private void run() {
        try {
            begin();
            MAIN.post(() -> {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            });
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                ResponseBody body = response.body();
                long total = body.contentLength(), done = 0, shown = 0;
                part.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (total > 0 && (now - shown >= 100 || done == total)) {
                            shown = now;
                            Progress progress = new Progress(done, total);
                            MAIN.post(() -> {
                                if (onProgressListener != null) onProgressListener.onProgress(progress);
                            });
                        }
                    }
                }
            }
            if (!part.renameTo(file)) throw new IOException("cannot rename " + part);
            PRDownloader.remove(id);
            MAIN.post(onDownloadListener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            Status at = status;
            if (at == Status.PAUSED) {
                MAIN.post(() -> {
                    if (onPauseListener != null) onPauseListener.onPause();
                });
            } else if (at == Status.CANCELLED) {
                cancelled();
            } else {
                Log.w("PRDownloader", "download " + id + " failed: " + url, e);
                part.delete();
                PRDownloader.remove(id);
                MAIN.post(() -> onDownloadListener.onError(new Error()));
            }
        }
    }

    private void cancelled() {
        part.delete();
        PRDownloader.remove(id);
        MAIN.post(() -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
    }
}
