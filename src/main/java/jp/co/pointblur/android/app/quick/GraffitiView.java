/*
 * Keeps a loaded picture and an edited copy, and lets the finger paint effects onto the copy: a
 * stroke paints a blurred or mosaic version of the current picture, or the loaded picture itself
 * when erasing. A touch point is mapped through the inverse of the fit, zoom, turn and pan
 * transform into picture pixels, collected into a path, and painted into the copy only when the
 * finger lifts. Every finished stroke or whole-picture effect becomes a history step. Undo and
 * redo never reverse a step in place; they replay the surviving steps onto a fresh copy of the
 * loaded picture. Brightness, contrast, saturation, warmth and hue are never written into the
 * pixels or the history; they are a colour filter applied when drawing and when building the image
 * to save.
 */
package jp.co.pointblur.android.app.quick;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.mibenex.oceans.flying.R;
import com.mibenex.oceans.flying.cc.AEdit;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The editor's drawing view. The picture is kept at up to MAX_SIDE pixels and shown fitted into
 * the view area; strokes are kept in picture pixels, so history is replayed from the loaded
 * picture. Types: 32 blur, 33 mosaic, 36 mosaic2, 34 triangles, 37 hexagons, 39 eraser; full
 * types are the point types + 10.
 */
public class GraffitiView extends View {

    /**
     * load doubles the sample size until the longest side fits, so a 5000-pixel side decodes with
     * sample 4 to 1250 pixels, because 5000 / 2 = 2500 is still above this.
     */
    private static final int MAX_SIDE = 2048;

    /** One history step: a stroke (path in picture pixels) or, with no path, a full effect. */
    private static class Step {
        /**
         * Null marks a whole-picture step, which apply turns into effect() on the whole bitmap
         * instead of a painted path.
         */
        Path path;
        /**
         * In picture pixels, so that replaying the step after a zoom change covers the same
         * pixels.
         */
        float width;
        /**
         * A point type (32..39) for strokes, or a full type (point type + 10) for whole-picture
         * steps.
         */
        int type;
        /**
         * Effect strength; a whole-picture step with level 0 leaves the picture unchanged.
         */
        int level;
    }

    /**
     * Receives load failures, the new view size and history icon updates, and is asked about its
     * point menu on each touch down.
     */
    private final AEdit activity;
    /**
     * Set only by a successful load and never painted on: the base that rebuild replays from and
     * the fill the eraser paints with.
     */
    private Bitmap original;
    /**
     * The edited picture; strokes are painted into it in place, so it must stay mutable.
     */
    private Bitmap current;
    /**
     * The fill for the stroke in progress, made once at touch down; for the eraser it is the same
     * object as original.
     */
    private Bitmap effectBitmap;
    /**
     * A whole-picture effect being tried; onDraw shows it instead of current while it is set.
     */
    private Bitmap preview;
    /**
     * View pixels per picture pixel, at most the smaller of the two area-to-picture ratios; below
     * 1 the picture is shown reduced.
     */
    private float fitScale = 1f;
    private int viewWidth;
    private int viewHeight;

    /**
     * Steps [0, size - undoneCount) are applied to current; the rest can be redone.
     */
    private final ArrayList<Step> steps = new ArrayList<Step>();
    private int undoneCount = 0;

    /**
     * Stroke width in view pixels; it becomes picture pixels only at touch down, with the zoom of
     * that moment.
     */
    private int pathSize = 50;
    private int blurLevel = 3;
    private int pointType = 32;
    /**
     * Distance in view pixels between the finger and the point that is painted.
     */
    private int offset = 0;
    /**
     * 0 moves the painted point straight up, 1 up-left, any other value up-right.
     */
    private int offsetType = 0;
    private boolean eraser;
    private boolean straight;
    private boolean guide = true;
    /**
     * While set, the next touch down only closes the offset menu and is not painted.
     */
    private boolean offsetMenuTime;
    private boolean adjustMenu;
    /**
     * When set, onDraw drops the colour adjustments; strokes and full effects stay visible.
     */
    private boolean seeOriginal;
    /**
     * While set, drags pan the picture instead of painting.
     */
    private boolean touchMove;
    private boolean fullEdit;
    private boolean saveTime;
    private int saveType = 1;

    /**
     * Bright is neutral at 0, contrast, saturation and warmth at 50, hue at 0: the values that
     * make colorMatrix leave colours unchanged.
     */
    private int bright = 0;
    private int contrast = 50;
    private int saturation = 50;
    private int warmth = 50;
    private int hue = 0;
    /**
     * Bilinear filtering, because the picture is usually scaled when drawn.
     */
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Multiplied by each setMoveZoom factor and applied on top of fitScale.
     */
    private float zoom = 1f;
    private float moveX;
    private float moveY;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Always a multiple of 90 below 360, because only rotateAngle changes it after load.
     */
    private int angle = 0;

    /**
     * Non-null only while a stroke is in progress; onDraw uses that to draw the unfinished stroke.
     */
    private Path strokePath;
    private Step drawingStep;
    /**
     * Where the stroke began, so a straight-line stroke can be redrawn from it on each move.
     */
    private float startX;
    private float startY;
    /**
     * The offset finger point in view pixels, set by toPicture and used by onDraw for the guide
     * circle.
     */
    private float guideX;
    private float guideY;

    public GraffitiView(AEdit activity, Uri uri) {
        super(activity);
        this.activity = activity;
        // On failure nothing is assigned, so current stays null and both onDraw and onTouchEvent
        // do nothing until a picture loads.
        if (!load(uri)) {
            activity.checkImageLoaded();
        }
    }

    private boolean load(Uri uri) {
        // The stream is opened twice: once for the size alone, then again to decode with a sample
        // size worked out from that size.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // A stream that gives no bounds leaves both sizes at 0 or below, so the loop ends at
            // sample 1 and the second decode decides.
            int longestSide = Math.max(options.outWidth, options.outHeight);
            while (longestSide / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // An undecodable stream gives null here; original and every other field keep the
            // previous picture's values.
            if (decoded == null) {
                return false;
            }
            // The copy makes sure the pixels are 32-bit ARGB whatever config the decoder chose.
            original = decoded.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The view area sizes come from preferences, with 500 by 600 when none are stored.
        float areaWidth = prefs.getInt(getContext().getString(R.string.set_view_width), 500);
        float areaHeight = prefs.getInt(getContext().getString(R.string.set_view_height), 600);
        // Fit without cropping: a 400x400 picture in a 200x200 area gives min(0.5, 0.5) = 0.5 and
        // a 200x200 view; a 100x100 picture gives 2 and is enlarged.
        fitScale = Math.min(areaWidth / original.getWidth(), areaHeight / original.getHeight());
        // The view is at least 1 pixel each way, however small the scaled picture is.
        viewWidth = Math.max(1, Math.round(original.getWidth() * fitScale));
        viewHeight = Math.max(1, Math.round(original.getHeight() * fitScale));
        // A new picture starts unzoomed, unturned, unpanned, with painting enabled and an empty
        // history.
        zoom = 1f;
        angle = 0;
        moveX = 0;
        moveY = 0;
        touchMove = false;
        resetHistory();
        return true;
    }

    public float getViewW() {
        return viewWidth;
    }

    public float getViewH() {
        return viewHeight;
    }

    public void changeImage(Uri uri) {
        // The activity gets the new size first, then requestLayout makes onMeasure report it.
        if (load(uri)) {
            activity.setImageSize(viewWidth, viewHeight);
            requestLayout();
        } else {
            activity.checkImageLoaded();
        }
    }

    public void release() {
        // The isRecycled check matters because these fields can share one bitmap: effectBitmap is
        // original after an eraser stroke, and current is preview after applyFullEffect.
        for (Bitmap bitmap : new Bitmap[] { original, current, effectBitmap, preview }) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always exactly the fitted picture size.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    // ---- effects ----

    /** The whole picture with a point effect type at level 1..5; cell sizes follow the screen. */
    private Bitmap effect(Bitmap source, int type, int level) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (type == 32) {
            // The radius is set in view pixels, 1 + 2 * level, then turned into picture pixels:
            // level 3 at fitScale 0.5 gives 7 / 0.5 = 14.
            int radius = Math.max(1, Math.round((1 + 2 * level) / fitScale));
            int[] buffer = new int[pixels.length];
            // Each pass blurs rows from pixels into buffer, then columns from buffer back into
            // pixels, so the result ends in pixels; two passes smooth the square box shape.
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, buffer, height, width, width, 1, radius);
                boxBlur(buffer, pixels, width, height, 1, width, radius);
            }
        } else {
            // Cells are 3 + 3 * level view pixels, twice that for type 36, and at least 2 picture
            // pixels: level 3 at fitScale 1 gives 12, or 24 for type 36.
            int cellSize = Math.max(2,
                    Math.round((3 + 3 * level) / fitScale * (type == 36 ? 2 : 1)));
            mosaic(pixels, width, height, type, cellSize);
        }
        // A new bitmap each time; source is left unchanged.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pass of a box blur of the given radius along lines of length pixels, from source into
     * target; lineStep is the distance between line starts, step between pixels of a line.
     */
    private static void boxBlur(int[] source, int[] target, int lines, int length, int lineStep,
            int step, int radius) {
        // The window always holds 2 * radius + 1 samples, edge samples repeated, so this divisor
        // is right up to both ends.
        int divisor = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            // Starting window for pixel 0: positions below 0 clamp to pixel 0, so with radius 2
            // the first pixel is counted three times.
            for (int i = -radius; i <= radius; i++) {
                int clamped = Math.min(Math.max(i, 0), length - 1);
                addColor(sum, source[base + clamped * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Each channel's average is written before the window slides; integer division
                // rounds down.
                target[base + i * step] = (sum[0] / divisor) << 24 | (sum[1] / divisor) << 16
                        | (sum[2] / divisor) << 8 | sum[3] / divisor;
                // Sliding adds the pixel that enters at i + radius + 1 and removes the one that
                // leaves at i - radius, both clamped. For a, b, c with radius 1 the outputs are
                // (2a + b) / 3, (a + b + c) / 3 and (b + 2c) / 3.
                addColor(sum, source[base + Math.min(i + radius + 1, length - 1) * step], 1);
                addColor(sum, source[base + Math.max(i - radius, 0) * step], -1);
            }
        }
    }

    /** Adds (sign 1) or takes away (sign -1) a colour's alpha, red, green and blue to sum. */
    private static void addColor(int[] sum, int color, int sign) {
        // The unsigned shift keeps an opaque alpha at 255 instead of a negative number.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 255);
        sum[2] += sign * (color >> 8 & 255);
        sum[3] += sign * (color & 255);
    }

    /** Fills each cell with its average colour: squares, triangles (34) or hexagons (37). */
    private static void mosaic(int[] pixels, int width, int height, int type, int cellSize) {
        // Hexagon rows are cellSize * 0.866 apart and odd rows shift half a cell, so the centres
        // lie on a hexagonal grid.
        float rowHeight = type == 37 ? cellSize * 0.866f : cellSize;
        // Two spare columns and rows give cells cut by the right and bottom edges, and the extra
        // row a hexagon test looks at, their own slots.
        int columns = width / cellSize + 2;
        int rows = (int) (height / rowHeight) + 2;
        int[] cellOfPixel = new int[pixels.length];
        // Two slots per square cell so each square can hold two triangles; a slot's array is made
        // only when a pixel first falls in it.
        int[][] sums = new int[columns * rows * 2][];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cell;
                if (type == 37) {
                    // A pixel's nearest centre lies in the row at or just above it or the next one
                    // down, so only those two rows are tested, with the nearest column in each.
                    int firstRow = (int) (y / rowHeight);
                    int nearest = 0;
                    float nearestDistance = Float.MAX_VALUE;
                    for (int row = firstRow; row <= firstRow + 1; row++) {
                        float shift = (row & 1) * cellSize / 2f;
                        int column = Math.round((x - shift) / cellSize);
                        float dx = x - (column * cellSize + shift);
                        float dy = y - row * rowHeight;
                        float distance = dx * dx + dy * dy;
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearest = row * columns + column + 1;
                        }
                    }
                    cell = nearest;
                } else {
                    int cellX = x / cellSize;
                    int cellY = y / cellSize;
                    int insideX = x % cellSize;
                    int insideY = y % cellSize;
                    // Squares use only the even slot of their cell pair.
                    cell = (cellY * columns + cellX) * 2;
                    if (type == 34) {
                        // The split diagonal alternates like a checkerboard: even cells split
                        // along x = y, odd cells along x + y = cellSize, giving alternating
                        // triangles.
                        if (((cellX + cellY) & 1) == 0) {
                            cell += insideX > insideY ? 1 : 0;
                        } else {
                            cell += insideX + insideY > cellSize ? 1 : 0;
                        }
                    }
                }
                // The cell is remembered so the second pass need not work it out again.
                cellOfPixel[y * width + x] = cell;
                if (sums[cell] == null) {
                    sums[cell] = new int[5];
                }
                addColor(sums[cell], pixels[y * width + x], 1);
                sums[cell][4]++;
            }
        }
        // Every pixel's own cell counted at least that pixel, so count is never 0.
        for (int i = 0; i < pixels.length; i++) {
            int[] sum = sums[cellOfPixel[i]];
            int count = sum[4];
            pixels[i] = (sum[0] / count) << 24 | (sum[1] / count) << 16 | (sum[2] / count) << 8
                    | sum[3] / count;
        }
    }

    /** A round stroke paint of the given width that paints the given picture. */
    private static Paint strokePaint(float width, Bitmap fill) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps and joins make a single short segment, such as a tap, show as a round dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        // The shader is in picture coordinates, so a path drawn in picture coordinates shows the
        // pixel of fill that lies under each point; CLAMP repeats edge pixels past the picture.
        paint.setShader(new BitmapShader(fill, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return paint;
    }

    /** Paints a step onto bitmap (strokes) or returns the fully effected picture (full steps). */
    private Bitmap apply(Bitmap bitmap, Step step, Bitmap effected) {
        if (step.path == null) {
            // The caller must keep the returned bitmap, because a full effect makes a new one;
            // level 0 hands back the same bitmap.
            return step.level == 0 ? bitmap : effect(bitmap, step.type - 10, step.level);
        }
        // During replay no fill is given, so it is made again from the bitmap as it stands at that
        // step, which is what touch down made it from.
        if (effected == null) {
            // The eraser paints the loaded picture back.
            effected = step.type == 39 ? original : effect(bitmap, step.type, step.level);
        }
        // Paints into bitmap in place.
        new Canvas(bitmap).drawPath(step.path, strokePaint(step.width, effected));
        return bitmap;
    }

    // ---- point drawing ----

    public void setPathSize(int size) {
        pathSize = size;
    }

    public void setBlurSize(int level) {
        blurLevel = level;
    }

    public void setPointEdtTypeNo(int type) {
        pointType = type;
    }

    public void setEditType(boolean typeMode, int type) {
        // True selects the eraser and keeps the last point type for when it is switched off.
        eraser = typeMode;
        if (!typeMode) {
            pointType = type;
        }
    }

    public void setFlagStraightLine(boolean straight) {
        this.straight = straight;
    }

    public void setOffset(int distance) {
        offset = distance;
    }

    public void setOffsetType(int no) {
        offsetType = no;
    }

    public void setFlagGuide(boolean guide) {
        this.guide = guide;
        invalidate();
    }

    public void setOffsetMenuTime(boolean open) {
        offsetMenuTime = open;
    }

    /** Picture-to-view transform: fitted, zoomed and turned about the centre, then panned. */
    private Matrix matrix() {
        Matrix matrix = new Matrix();
        // Moves the picture centre to the origin so scale and turn happen about it, then to the
        // view centre plus pan. With fitScale 1, zoom 1, angle 0, no pan and a 200-pixel picture
        // in a 200-pixel view, this is the identity.
        matrix.setTranslate(-original.getWidth() / 2f, -original.getHeight() / 2f);
        matrix.postScale(fitScale * zoom, fitScale * zoom);
        matrix.postRotate(angle);
        matrix.postTranslate(viewWidth / 2f + moveX, viewHeight / 2f + moveY);
        return matrix;
    }

    /** The picture pixel painted for a finger at (x, y): offset by the preset, then mapped. */
    private float[] toPicture(float x, float y) {
        // Unit directions, 0.7071 being 1 / sqrt 2: type 0 is (0, -1), type 1 (-0.7071, -0.7071),
        // others (0.7071, -0.7071).
        float directionX = offsetType == 0 ? 0 : offsetType == 1 ? -0.7071f : 0.7071f;
        float directionY = offsetType == 0 ? -1 : -0.7071f;
        // The offset is added in view pixels before the inverse, so it stays the same on screen at
        // any zoom or turn.
        guideX = x + directionX * offset;
        guideY = y + directionY * offset;
        float[] point = { guideX, guideY };
        Matrix inverse = new Matrix();
        matrix().invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (offsetMenuTime) {
                offsetMenuTime = false;
                activity.setOffsetMenu(false);
                // Returning false on touch down means the rest of this gesture is not delivered,
                // so the tap that closes a menu never paints.
                return false;
            }
            if (activity.pointMenuOpen) {
                activity.closePointMenu();
                return false;
            }
            // No painting without a picture, while saving, during full edit, or with the adjust
            // menu open unless pan mode is on.
            if (current == null || saveTime || fullEdit || (adjustMenu && !touchMove)) {
                return false;
            }
        }
        if (touchMove) {
            // Pan uses the change since the last event, and touch down only records the start, so
            // the picture never jumps to the finger.
            if (action != MotionEvent.ACTION_DOWN) {
                moveX += event.getX() - lastTouchX;
                moveY += event.getY() - lastTouchY;
                invalidate();
            }
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            return true;
        }
        float[] point = toPicture(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            drawingStep = new Step();
            drawingStep.type = eraser ? 39 : pointType;
            drawingStep.level = blurLevel;
            // The view-pixel width is divided by the current on-screen scale: 50 at fitScale 0.5
            // and zoom 2 stays 50 picture pixels.
            drawingStep.width = pathSize / (fitScale * zoom);
            strokePath = new Path();
            drawingStep.path = strokePath;
            // The fill is made once per stroke from current, so moves only extend the path.
            effectBitmap = drawingStep.type == 39 ? original
                    : effect(current, pointType, blurLevel);
            startX = point[0];
            startY = point[1];
            strokePath.moveTo(startX, startY);
            // A second point just beside the first lets a tap with no move still paint a dot.
            strokePath.lineTo(point[0] + 0.01f, point[1]);
        } else if (drawingStep == null) {
            return false;
        } else if (straight) {
            // In straight-line mode the path is rebuilt from the start to the latest point each
            // time, so only one segment remains.
            strokePath.reset();
            strokePath.moveTo(startX, startY);
            strokePath.lineTo(point[0], point[1]);
        } else {
            strokePath.lineTo(point[0], point[1]);
        }
        if (action == MotionEvent.ACTION_UP) {
            // The lift point has just been added to the path; only now does the stroke reach
            // current and the history.
            apply(current, drawingStep, effectBitmap);
            addStep(drawingStep);
            drawingStep = null;
            strokePath = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            drawingStep = null;
            strokePath = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null || current.isRecycled()) {
            return;
        }
        Matrix matrix = matrix();
        // The filter is rebuilt from the adjustment fields on every draw, so the setters only need
        // to invalidate.
        picturePaint.setColorFilter(seeOriginal ? null
                : new ColorMatrixColorFilter(colorMatrix()));
        canvas.drawBitmap(preview != null ? preview : current, matrix, picturePaint);
        // The stroke in progress is drawn on top with the same transform and filter, so it looks
        // as it will once painted.
        if (strokePath != null) {
            canvas.save();
            canvas.concat(matrix);
            Paint paint = strokePaint(drawingStep.width, effectBitmap);
            paint.setColorFilter(picturePaint.getColorFilter());
            canvas.drawPath(strokePath, paint);
            canvas.restore();
            if (guide && !saveTime && !touchMove) {
                Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                guidePaint.setStyle(Paint.Style.STROKE);
                guidePaint.setStrokeWidth(2);
                guidePaint.setColor(Color.MAGENTA);
                // The guide sits at the offset point with half the view-pixel stroke width as
                // radius.
                canvas.drawCircle(guideX, guideY, Math.max(2, pathSize / 2f), guidePaint);
            }
        }
    }

    // ---- history ----

    private void addStep(Step step) {
        // A new step discards every undone step, so there is nothing left to redo.
        while (undoneCount > 0) {
            steps.remove(steps.size() - 1);
            undoneCount--;
        }
        steps.add(step);
        activity.updateBackForwardIcons(false);
    }

    /** Replays the loaded picture through the steps that are not undone. */
    private void rebuild() {
        // Strokes are painted in place and cannot be taken back, so history is always replayed
        // from a fresh copy of the loaded picture; each replayed step remakes its effect.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < steps.size() - undoneCount; i++) {
            bitmap = apply(bitmap, steps.get(i), null);
        }
        current = bitmap;
    }

    public int getListSize() {
        return steps.size();
    }

    public int getbackSize() {
        return undoneCount;
    }

    /** 20: nothing to undo; 10: undone, more left; 21: undone, nothing left to undo. */
    public int undo() {
        if (undoneCount >= steps.size()) {
            return 20;
        }
        undoneCount++;
        rebuild();
        // Example: with 2 steps, the first undo gives 10, the second 21, a third 20.
        return undoneCount == steps.size() ? 21 : 10;
    }

    /** 30: redone, more left to redo; 40: nothing (more) to redo. */
    public int redo() {
        if (undoneCount == 0) {
            return 40;
        }
        undoneCount--;
        rebuild();
        // Example: with 2 undone, the first redo gives 30, the second 40.
        return undoneCount == 0 ? 40 : 30;
    }

    /**
     * Resets colours and history; zoom, turn and pan stay.
     */
    public void clearAll() {
        bright = 0;
        hue = 0;
        contrast = 50;
        saturation = 50;
        warmth = 50;
        resetHistory();
    }

    private void resetHistory() {
        steps.clear();
        undoneCount = 0;
        preview = null;
        // A mutable copy, so painting never touches original.
        current = original.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    // ---- adjust ----

    public void setBrightPaint(int value) {
        bright = value;
        invalidate();
    }

    public void setContrast(int value) {
        contrast = value;
        invalidate();
    }

    public void setSaturation(int value) {
        saturation = value;
        invalidate();
    }

    public void setWarmth(int value) {
        warmth = value;
        invalidate();
    }

    public void setHue(int value) {
        hue = value;
        invalidate();
    }

    /** Bright -50..50, contrast/saturation/warmth 0..100 neutral at 50, hue -180..180 degrees. */
    private ColorMatrix colorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 50 gives factor 1, no change; 0 gives grey; 100 doubles it.
        colorMatrix.setSaturation(saturation / 50f);
        float scale = contrast / 50f;
        // The shift keeps 128 in place at any contrast, since 128 * scale + 128 * (1 - scale) =
        // 128: contrast 75 gives scale 1.5 and shift -64, so 200 becomes 236. Bright 50 adds
        // 127.5.
        float shift = 128 * (1 - scale) + bright * 2.55f;
        // Warmth 100 adds 40 to red and takes 40 from blue; 0 does the opposite.
        float warmthShift = (warmth - 50) * 0.8f;
        colorMatrix.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, shift + warmthShift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift - warmthShift,
                0, 0, 0, 1, 0 }));
        // Hue 0 skips the rotation, so neutral values give an identity matrix and an unchanged
        // picture.
        if (hue == 0) {
            return colorMatrix;
        }
        // Turns colours about the grey axis by hue degrees, using luminance weights 0.213, 0.715
        // and 0.072; this is applied after saturation, contrast, brightness and warmth.
        float cos = (float) Math.cos(Math.toRadians(hue));
        float sin = (float) Math.sin(Math.toRadians(hue));
        float red = 0.213f;
        float green = 0.715f;
        float blue = 0.072f;
        colorMatrix.postConcat(new ColorMatrix(new float[] {
                red + cos * (1 - red) - sin * red,
                green - cos * green - sin * green,
                blue - cos * blue + sin * (1 - blue), 0, 0,
                red - cos * red + sin * 0.143f,
                green + cos * (1 - green) + sin * 0.14f,
                blue - cos * blue - sin * 0.283f, 0, 0,
                red - cos * red - sin * (1 - red),
                green - cos * green + sin * green,
                blue + cos * (1 - blue) + sin * blue, 0, 0,
                0, 0, 0, 1, 0 }));
        return colorMatrix;
    }

    public void setAdjustMenu(boolean open) {
        adjustMenu = open;
    }

    public void setFlag_seeOriginal(boolean see) {
        seeOriginal = see;
        invalidate();
    }

    // ---- move ----

    public void setTouchMove(boolean move) {
        touchMove = move;
        invalidate();
    }

    public void setMoveZoom(float factor) {
        // Relative: two calls with 1.2 give 1.44.
        zoom *= factor;
        invalidate();
    }

    public void rotateAngle() {
        angle = (angle + 90) % 360;
        invalidate();
    }

    public void moveCenterUp() {
        // Only the pan is reset; zoom and turn stay.
        moveX = 0;
        moveY = 0;
        invalidate();
    }

    // ---- full edit ----

    public void startFullEdit() {
        // Blocks painting and drops any earlier preview.
        fullEdit = true;
        preview = null;
    }

    public void setFullEffect(int level, int type) {
        // The type is a full type, so 10 is taken away to reach the effect type; level 0 removes
        // the preview so current shows.
        preview = level == 0 ? null : effect(current, type - 10, level);
        invalidate();
    }

    public void resetFullEffect() {
        preview = null;
        invalidate();
    }

    public void cancelFullEffect() {
        fullEdit = false;
        resetFullEffect();
    }

    public void applyFullEffect(int type, int level) {
        Step step = new Step();
        step.type = type;
        step.level = level;
        // A preview is taken as it is, so it must have been made with this type and level; without
        // one the effect is worked out here.
        current = preview != null ? preview : apply(current, step, null);
        // The step has no path, so rebuild makes the whole effect again from the picture at that
        // point.
        addStep(step);
        cancelFullEffect();
    }

    // ---- save ----

    /** Saving starts with type 1 (the picture's own size); type 2 is the size on screen. */
    public void setSaveTime(boolean saving) {
        saveTime = saving;
        saveType = 1;
        invalidate();
    }

    public boolean hasSaveTypeChoice() {
        // A choice only exists when the picture is shown reduced; otherwise both types give the
        // same size.
        return fitScale < 1f;
    }

    public void switchSaveType() {
        saveType = saveType == 1 ? 2 : 1;
    }

    public Bitmap getSaveImg() {
        // Type 1 keeps picture pixels; type 2 scales by fitScale to the view size, so a 400-pixel
        // picture in a 200 area saves at 200.
        float scale = saveType == 1 ? 1f : fitScale;
        int width = saveType == 1 ? current.getWidth() : viewWidth;
        int height = saveType == 1 ? current.getHeight() : viewHeight;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Colour adjustments are written into the saved image; zoom, turn and pan are not applied.
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
        new Canvas(result).drawBitmap(current, matrix, paint);
        return result;
    }
}
