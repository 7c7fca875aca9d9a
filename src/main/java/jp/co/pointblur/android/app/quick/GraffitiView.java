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

    private static final int MAX_SIDE = 2048;

    /** One history step: a stroke (path in picture pixels) or, with no path, a full effect. */
    private static class Step {
        Path path;
        float width;
        int type, level;
    }

    private final AEdit activity;
    private Bitmap original, current, effectBitmap, preview;
    private float fit = 1f;
    private int viewW, viewH;

    private final ArrayList<Step> steps = new ArrayList<Step>();
    private int back = 0;

    private int pathSize = 50, blurLevel = 3, pointType = 32, offset = 0, offsetType = 0;
    private boolean eraser, straight, guide = true, offsetMenuTime, adjustMenu, seeOriginal,
            touchMove, fullEdit, saveTime;
    private int saveType = 1;

    private int bright = 0, contrast = 50, saturation = 50, warmth = 50, hue = 0;
    private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private float zoom = 1f, moveX, moveY, lastX, lastY;
    private int angle = 0;

    private Path stroke;
    private Step drawing;
    private float startX, startY, guideX, guideY;

    public GraffitiView(AEdit activity, Uri uri) {
        super(activity);
        this.activity = activity;
        if (!load(uri)) activity.checkImageLoaded();
    }

    private boolean load(Uri uri) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) o.inSampleSize *= 2;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap b = BitmapFactory.decodeStream(in, null, o);
            in.close();
            if (b == null) return false;
            original = b.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            return false;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        float w = sp.getInt(getContext().getString(R.string.set_view_width), 500);
        float h = sp.getInt(getContext().getString(R.string.set_view_height), 600);
        fit = Math.min(w / original.getWidth(), h / original.getHeight());
        viewW = Math.max(1, Math.round(original.getWidth() * fit));
        viewH = Math.max(1, Math.round(original.getHeight() * fit));
        zoom = 1f;
        angle = 0;
        moveX = moveY = 0;
        touchMove = false;
        resetHistory();
        return true;
    }

    public float getViewW() {
        return viewW;
    }

    public float getViewH() {
        return viewH;
    }

    public void changeImage(Uri uri) {
        if (load(uri)) {
            activity.setImageSize(viewW, viewH);
            requestLayout();
        } else {
            activity.checkImageLoaded();
        }
    }

    public void release() {
        for (Bitmap b : new Bitmap[] { original, current, effectBitmap, preview }) {
            if (b != null && !b.isRecycled()) b.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewW, viewH);
    }

    // ---- effects ----

    /** The whole picture with a point effect type at level 1..5; cell sizes follow the screen. */
    private Bitmap effect(Bitmap src, int type, int level) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (type == 32) {
            int r = Math.max(1, Math.round((1 + 2 * level) / fit));
            int[] tmp = new int[px.length];
            for (int i = 0; i < 2; i++) {
                box(px, tmp, h, w, w, 1, r);
                box(tmp, px, w, h, 1, w, r);
            }
        } else {
            int c = Math.max(2, Math.round((3 + 3 * level) / fit * (type == 36 ? 2 : 1)));
            mosaic(px, w, h, type, c);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One pass of a box blur of radius r along lines of n pixels. */
    private static void box(int[] s, int[] d, int lines, int n, int lineStep, int step, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) add(sum, s[base + Math.min(Math.max(i, 0), n - 1) * step], 1);
            for (int i = 0; i < n; i++) {
                d[base + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16
                        | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, s[base + Math.min(i + r + 1, n - 1) * step], 1);
                add(sum, s[base + Math.max(i - r, 0) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * (c >> 16 & 255);
        sum[2] += sign * (c >> 8 & 255);
        sum[3] += sign * (c & 255);
    }

    /** Fills each cell with its average colour: squares, triangles (34) or hexagons (37). */
    private static void mosaic(int[] px, int w, int h, int type, int c) {
        float rowH = type == 37 ? c * 0.866f : c;
        int cols = w / c + 2, rows = (int) (h / rowH) + 2;
        int[] cell = new int[px.length];
        int[][] sums = new int[cols * rows * 2][];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i;
                if (type == 37) {
                    int r0 = (int) (y / rowH), best = 0;
                    float bestD = Float.MAX_VALUE;
                    for (int r = r0; r <= r0 + 1; r++) {
                        float shift = (r & 1) * c / 2f;
                        int col = Math.round((x - shift) / c);
                        float dx = x - (col * c + shift), dy = y - r * rowH, d = dx * dx + dy * dy;
                        if (d < bestD) {
                            bestD = d;
                            best = r * cols + col + 1;
                        }
                    }
                    i = best;
                } else {
                    int cx = x / c, cy = y / c, u = x % c, v = y % c;
                    i = (cy * cols + cx) * 2;
                    if (type == 34) i += ((cx + cy) & 1) == 0 ? (u > v ? 1 : 0) : (u + v > c ? 1 : 0);
                }
                cell[y * w + x] = i;
                if (sums[i] == null) sums[i] = new int[5];
                add(sums[i], px[y * w + x], 1);
                sums[i][4]++;
            }
        }
        for (int p = 0; p < px.length; p++) {
            int[] s = sums[cell[p]];
            int n = s[4];
            px[p] = (s[0] / n) << 24 | (s[1] / n) << 16 | (s[2] / n) << 8 | s[3] / n;
        }
    }

    /** Paints a step onto b (strokes) or returns the fully effected picture (full steps). */
    private Bitmap apply(Bitmap b, Step s, Bitmap fx) {
        if (s.path == null) return s.level == 0 ? b : effect(b, s.type - 10, s.level);
        if (fx == null) fx = s.type == 39 ? original : effect(b, s.type, s.level);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeWidth(s.width);
        p.setShader(new BitmapShader(fx, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(b).drawPath(s.path, p);
        return b;
    }

    // ---- point drawing ----

    public void setPathSize(int px) {
        pathSize = px;
    }

    public void setBlurSize(int level) {
        blurLevel = level;
    }

    public void setPointEdtTypeNo(int type) {
        pointType = type;
    }

    public void setEditType(boolean typeMode, int type) {
        eraser = typeMode;
        if (!typeMode) pointType = type;
    }

    public void setFlagStraightLine(boolean straight) {
        this.straight = straight;
    }

    public void setOffset(int px) {
        offset = px;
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
        Matrix m = new Matrix();
        m.setTranslate(-original.getWidth() / 2f, -original.getHeight() / 2f);
        m.postScale(fit * zoom, fit * zoom);
        m.postRotate(angle);
        m.postTranslate(viewW / 2f + moveX, viewH / 2f + moveY);
        return m;
    }

    /** The picture pixel painted for a finger at (x, y): moved by the offset preset, then mapped. */
    private float[] toPicture(float x, float y) {
        float dx = offsetType == 0 ? 0 : offsetType == 1 ? -0.7071f : 0.7071f;
        float dy = offsetType == 0 ? -1 : -0.7071f;
        guideX = x + dx * offset;
        guideY = y + dy * offset;
        float[] p = { guideX, guideY };
        Matrix inv = new Matrix();
        matrix().invert(inv);
        inv.mapPoints(p);
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (offsetMenuTime) {
                offsetMenuTime = false;
                activity.setOffsetMenu(false);
                return false;
            }
            if (activity.pointMenuOpen) {
                activity.closePointMenu();
                return false;
            }
            if (current == null || saveTime || fullEdit || (adjustMenu && !touchMove)) return false;
        }
        if (touchMove) {
            if (action != MotionEvent.ACTION_DOWN) {
                moveX += e.getX() - lastX;
                moveY += e.getY() - lastY;
                invalidate();
            }
            lastX = e.getX();
            lastY = e.getY();
            return true;
        }
        float[] p = toPicture(e.getX(), e.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            drawing = new Step();
            drawing.type = eraser ? 39 : pointType;
            drawing.level = blurLevel;
            drawing.width = pathSize / (fit * zoom);
            drawing.path = stroke = new Path();
            effectBitmap = drawing.type == 39 ? original : effect(current, pointType, blurLevel);
            stroke.moveTo(startX = p[0], startY = p[1]);
            stroke.lineTo(p[0] + 0.01f, p[1]);
        } else if (drawing == null) {
            return false;
        } else if (straight) {
            stroke.reset();
            stroke.moveTo(startX, startY);
            stroke.lineTo(p[0], p[1]);
        } else {
            stroke.lineTo(p[0], p[1]);
        }
        if (action == MotionEvent.ACTION_UP) {
            apply(current, drawing, effectBitmap);
            addStep(drawing);
            drawing = null;
            stroke = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            drawing = null;
            stroke = null;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null || current.isRecycled()) return;
        Matrix m = matrix();
        picturePaint.setColorFilter(seeOriginal ? null : new ColorMatrixColorFilter(colorMatrix()));
        canvas.drawBitmap(preview != null ? preview : current, m, picturePaint);
        if (stroke != null) {
            canvas.save();
            canvas.concat(m);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeWidth(drawing.width);
            p.setShader(new BitmapShader(effectBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            p.setColorFilter(picturePaint.getColorFilter());
            canvas.drawPath(stroke, p);
            canvas.restore();
            if (guide && !saveTime && !touchMove) {
                Paint g = new Paint(Paint.ANTI_ALIAS_FLAG);
                g.setStyle(Paint.Style.STROKE);
                g.setStrokeWidth(2);
                g.setColor(Color.MAGENTA);
                canvas.drawCircle(guideX, guideY, Math.max(2, pathSize / 2f), g);
            }
        }
    }

    // ---- history ----

    private void addStep(Step s) {
        while (back > 0) {
            steps.remove(steps.size() - 1);
            back--;
        }
        steps.add(s);
        activity.updateBackForwardIcons(false);
    }

    /** Replays the loaded picture through the steps that are not undone. */
    private void rebuild() {
        Bitmap b = original.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < steps.size() - back; i++) b = apply(b, steps.get(i), null);
        current = b;
    }

    public int getListSize() {
        return steps.size();
    }

    public int getbackSize() {
        return back;
    }

    /** 20: nothing to undo; 10: undone, more left; 21: undone, nothing left to undo. */
    public int undo() {
        if (back >= steps.size()) return 20;
        back++;
        rebuild();
        return back == steps.size() ? 21 : 10;
    }

    /** 30: redone, more left to redo; 40: nothing (more) to redo. */
    public int redo() {
        if (back == 0) return 40;
        back--;
        rebuild();
        return back == 0 ? 40 : 30;
    }

    public void clearAll() {
        bright = hue = 0;
        contrast = saturation = warmth = 50;
        resetHistory();
    }

    private void resetHistory() {
        steps.clear();
        back = 0;
        preview = null;
        current = original.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    // ---- adjust ----

    public void setBrightPaint(int v) {
        bright = v;
        invalidate();
    }

    public void setContrast(int v) {
        contrast = v;
        invalidate();
    }

    public void setSaturation(int v) {
        saturation = v;
        invalidate();
    }

    public void setWarmth(int v) {
        warmth = v;
        invalidate();
    }

    public void setHue(int v) {
        hue = v;
        invalidate();
    }

    /** Bright -50..50, contrast/saturation/warmth 0..100 neutral at 50, hue -180..180 degrees. */
    private ColorMatrix colorMatrix() {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation / 50f);
        float k = contrast / 50f, t = 128 * (1 - k) + bright * 2.55f, wt = (warmth - 50) * 0.8f;
        cm.postConcat(new ColorMatrix(new float[] { k, 0, 0, 0, t + wt, 0, k, 0, 0, t, 0, 0, k, 0,
                t - wt, 0, 0, 0, 1, 0 }));
        if (hue == 0) return cm;
        float cos = (float) Math.cos(Math.toRadians(hue)), sin = (float) Math.sin(Math.toRadians(hue));
        float r = 0.213f, g = 0.715f, b = 0.072f;
        cm.postConcat(new ColorMatrix(new float[] {
                r + cos * (1 - r) - sin * r, g - cos * g - sin * g, b - cos * b + sin * (1 - b), 0, 0,
                r - cos * r + sin * 0.143f, g + cos * (1 - g) + sin * 0.14f, b - cos * b - sin * 0.283f, 0, 0,
                r - cos * r - sin * (1 - r), g - cos * g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                0, 0, 0, 1, 0 }));
        return cm;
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

    public void setMoveZoom(float f) {
        zoom *= f;
        invalidate();
    }

    public void rotateAngle() {
        angle = (angle + 90) % 360;
        invalidate();
    }

    public void moveCenterUp() {
        moveX = moveY = 0;
        invalidate();
    }

    // ---- full edit ----

    public void startFullEdit() {
        fullEdit = true;
        preview = null;
    }

    public void setFullEffect(int level, int type) {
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
        Step s = new Step();
        s.type = type;
        s.level = level;
        current = preview != null ? preview : apply(current, s, null);
        addStep(s);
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
        return fit < 1f;
    }

    public void switchSaveType() {
        saveType = saveType == 1 ? 2 : 1;
    }

    public Bitmap getSaveImg() {
        float s = saveType == 1 ? 1f : fit;
        int w = saveType == 1 ? current.getWidth() : viewW, h = saveType == 1 ? current.getHeight() : viewH;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setScale(s, s);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setColorFilter(new ColorMatrixColorFilter(colorMatrix()));
        new Canvas(out).drawBitmap(current, m, p);
        return out;
    }
}
