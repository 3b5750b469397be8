/*
 * Callback receiving the start and end points of a drawn path as float pairs.
 */
package com.ixbeza.nikipoo.localgames.connectimages;

import android.util.Pair;

public interface DrawListener {
    void onPathDrawn(Pair<Float, Float> startPoint, Pair<Float, Float> endPoint);
}
