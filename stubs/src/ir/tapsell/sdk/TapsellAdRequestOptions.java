// Stand-in for Tapsell's TapsellAdRequestOptions: the cache type changes nothing here.
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {
    public static final int CACHE_TYPE_CACHED = 2;

    public void setCacheType(int cacheType) {
    }
}
