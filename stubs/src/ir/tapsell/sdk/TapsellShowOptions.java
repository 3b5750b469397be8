// Stand-in for Tapsell's TapsellShowOptions.
package ir.tapsell.sdk;

public class TapsellShowOptions {
}
