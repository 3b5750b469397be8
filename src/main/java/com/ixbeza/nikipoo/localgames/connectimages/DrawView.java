/*
 * Records each finger stroke as a Path from touch down to lift, keeps every stroke in paths and
 * repaints them all on each change with one orange, round-capped paint. On lift it hands only the
 * stroke's first and last points to the DrawListener, never the route between them. The touch
 * handling, onClickUndo and onDraw all share the paths list.
 */
package com.ixbeza.nikipoo.localgames.connectimages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the lines the finger makes and tells the listener where each finished line starts and
 * ends.
 */
public class DrawView extends View {

    /**
     * Kept in drawing order, so onClickUndo's removal of the last element takes away the newest
     * stroke.
     */
    private final ArrayList<Path> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawListener listener;
    private Path path;
    /**
     * Saved on touch down, because the lift event carries only the end point.
     */
    private Pair<Float, Float> start;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#E65100"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is in pixels, as the canvas is not scaled.
        paint.setStrokeWidth(12);
    }

    public void setListener(DrawListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the last line drawn.
     */
    public void onClickUndo() {
        // With no strokes nothing is removed, but the view is still redrawn.
        if (!paths.isEmpty()) paths.remove(paths.size() - 1);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // getAction keeps the pointer index bits, so the events of a second finger fall into the
        // default branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(x, y);
                // The stroke is added on touch down so that it shows while the finger is still
                // moving.
                paths.add(path);
                start = new Pair<>(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // With no listener set, the stroke is still kept and drawn.
                if (listener != null) listener.onPathDrawn(start, new Pair<>(x, y));
                break;
            default:
                // Returning true on touch down is what makes the view receive the move and lift
                // events that follow.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path p : paths) canvas.drawPath(p, paint);
    }
}
