// Stand-in for PaintView: a View to paint on with a finger over a background picture, in the colour
// and stroke width last set; strokes can be undone or cleared, and the painting read back.
package com.lht.paintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one Path and one Paint per stroke in parallel lists. ACTION_DOWN starts a stroke whose
 * Paint copies the current colour and width, so later setters change only new strokes; ACTION_MOVE
 * extends it, and undo drops the last pair. onDraw paints the background unscaled at the origin,
 * then the strokes, and getBitmap renders the same into a fresh ARGB_8888 bitmap.
 */
public class PaintView extends View {
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private Path current;
    private Bitmap background;
    private int color = 0xFF000000;
    private int strokeWidth = 10;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setBitmap(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void undo() {
        if (paths.isEmpty()) return;
        paths.remove(paths.size() - 1);
        paints.remove(paints.size() - 1);
        current = null;
        invalidate();
    }

    public void clear() {
        paths.clear();
        paints.clear();
        current = null;
        invalidate();
    }

    /** The painting the size of the background picture (else of the view); strokes only if asked. */
    public Bitmap getBitmap(boolean strokesOnly) {
        int w = background != null ? background.getWidth() : Math.max(getWidth(), 1);
        int h = background != null ? background.getHeight() : Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (strokesOnly) drawStrokes(canvas);
        else draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) canvas.drawBitmap(background, 0, 0, null);
        drawStrokes(canvas);
    }

    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                current = new Path();
                current.moveTo(x, y);
                current.lineTo(x, y);
                paths.add(current);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                current = null;
                break;
        }
        invalidate();
        return true;
    }
}
