// Stand-in for PRDownloader's Status. A finished, failed or cancelled download is UNKNOWN.
package com.downloader;

public enum Status {
    QUEUED, RUNNING, PAUSED, CANCELLED, UNKNOWN
}
