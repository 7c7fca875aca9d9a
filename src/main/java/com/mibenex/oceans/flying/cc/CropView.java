/*
 * Draws a picture scaled to fit the view and centered, with everything outside the crop frame
 * shaded. layoutPicture works out the fit scale and the on-screen rectangle. Every draw and touch
 * converts between picture pixels and view pixels through those two values. A touch-down picks
 * which edges, if any, the gesture drags. Each move then changes the frame while keeping it inside
 * the picture and at least a minimum size.
 */
package com.mibenex.oceans.flying.cc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ACrop's picture with a crop frame. Dragging inside the frame moves it; dragging near an edge or
 * corner moves that edge or corner. The frame is kept in picture pixels.
 */
public class CropView extends View {

    private Bitmap bitmap;
    private int pictureWidth, pictureHeight;
    /**
     * The crop frame in full-size picture pixels, whatever the bitmap's own size.
     */
    private final RectF frame = new RectF();
    /**
     * Where the whole picture lands, in view pixels.
     */
    private final RectF shown = new RectF();
    private float scale = 1f;
    private boolean moving, dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;
    /**
     * 24 dp in pixels, for example 72 on a density-3 screen.
     */
    private final float touchRadius;
    private final Paint framePaint = new Paint();
    private final Paint shadePaint = new Paint();

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    /** The bitmap may be a reduced decode of a picture of the given size. */
    public void setImage(Bitmap bitmap, int pictureWidth, int pictureHeight) {
        this.bitmap = bitmap;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        // Starts with an eighth cut from each side; a 4000x3000 picture gets 500,375 to 3500,2625.
        frame.set(pictureWidth / 8f, pictureHeight / 8f, pictureWidth * 7 / 8f,
                pictureHeight * 7 / 8f);
        layoutPicture();
        invalidate();
    }

    /** The frame in picture pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        frame.round(rect);
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPicture();
    }

    private void layoutPicture() {
        if (pictureWidth == 0 || getWidth() == 0)
            return;
        // For example, a 4000x3000 picture in a 1080x1920 view gives scale 0.27, a shown area 1080
        // wide and 810 high, and a top of 555.
        scale = Math.min((float) getWidth() / pictureWidth, (float) getHeight() / pictureHeight);
        float left = (getWidth() - pictureWidth * scale) / 2;
        float top = (getHeight() - pictureHeight * scale) / 2;
        shown.set(left, top, left + pictureWidth * scale, top + pictureHeight * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        // Drawing into shown stretches a reduced bitmap back over the full picture's screen area.
        canvas.drawBitmap(bitmap, null, shown, null);
        float l = shown.left + frame.left * scale, t = shown.top + frame.top * scale;
        float r = shown.left + frame.right * scale, b = shown.top + frame.bottom * scale;
        // Four shade bands: above and below the frame, then left and right of it between its top
        // and bottom.
        canvas.drawRect(shown.left, shown.top, shown.right, t, shadePaint);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, shown.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        // in picture pixels
        float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch radius in picture pixels; at scale 0.27 a 72-pixel radius covers about
                // 267.
                float slop = touchRadius / scale;
                boolean inX = x > frame.left - slop && x < frame.right + slop;
                boolean inY = y > frame.top - slop && y < frame.bottom + slop;
                // A touch near both vertical edges of a narrow frame takes the nearer one, and
                // ties go to the left. Right is considered only when left was not chosen.
                dragLeft = inY && Math.abs(x - frame.left) < slop
                        && Math.abs(x - frame.left) <= Math.abs(x - frame.right);
                dragRight = inY && !dragLeft && Math.abs(x - frame.right) < slop;
                dragTop = inX && Math.abs(y - frame.top) < slop
                        && Math.abs(y - frame.top) <= Math.abs(y - frame.bottom);
                dragBottom = inX && !dragTop && Math.abs(y - frame.bottom) < slop;
                // With no edge hit, a touch inside the frame moves it whole; a touch outside does
                // nothing.
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && frame.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                // The smallest side is twice the touch radius, so both edges of a shrunken frame
                // can still be grabbed.
                float min = 2 * touchRadius / scale;
                if (moving) {
                    // Each step is clamped so the frame cannot leave the picture; with left at
                    // 100, a step of -300 becomes -100.
                    frame.offset(clamp(dx, -frame.left, pictureWidth - frame.right),
                            clamp(dy, -frame.top, pictureHeight - frame.bottom));
                }
                if (dragLeft) frame.left = clamp(frame.left + dx, 0, frame.right - min);
                if (dragRight) frame.right = clamp(frame.right + dx, frame.left + min,
                        pictureWidth);
                if (dragTop) frame.top = clamp(frame.top + dy, 0, frame.bottom - min);
                if (dragBottom) frame.bottom = clamp(frame.bottom + dy, frame.top + min,
                        pictureHeight);
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture.
                moving = dragLeft = dragRight = dragTop = dragBottom = false;
        }
        lastX = x;
        lastY = y;
        // Returning true keeps move events coming after the down.
        return true;
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
