// Stand-in for PRDownloader's Error: a failed download (the cause is logged by DownloadRequest).
package com.downloader;

public class Error {
    Error() {
    }
}
