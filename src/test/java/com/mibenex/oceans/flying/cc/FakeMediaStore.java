/*
 * A content provider under the media authority keeps image rows in an in-memory SQLite table, so
 * code that inserts into, queries or opens files through the images content URI works in tests.
 * Static helpers write solid-colour PNG files, insert rows pointing at them, pump the main looper
 * until a condition holds, and compare colours loosely. install must run before any resolver call
 * on that authority. Each provider instance owns the database its onCreate creates.
 */
package com.mibenex.oceans.flying.cc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the device's MediaStore images table in SQLite, and pictures to put in it. */
public class FakeMediaStore extends ContentProvider {

    /**
     * The table lives only as long as this provider instance; nothing is written to disk.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Creates the provider, runs its onCreate and registers it for authority media, so
        // requests on EXTERNAL_CONTENT_URI reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** A PNG filled with fill, with the rectangle m[1..4] painted in colour m[0]. */
    public static File picture(File file, int w, int h, int fill, int... m) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(fill);
        Paint paint = new Paint();
        // m is either empty or holds at least five values: colour, left, top, right and bottom in
        // pixels.
        if (m.length > 0) {
            paint.setColor(m[0]);
            new Canvas(bitmap).drawRect(m[1], m[2], m[3], m[4], paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so pixels read back keep the exact colours drawn; the quality argument
        // does not affect PNG output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static Uri insert(Context context, File file, int bucketId, String bucketName,
            long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.BUCKET_ID, bucketId);
        values.put(Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(Media.DATE_ADDED, dateAdded);
        // The resolver routes this to the provider's insert, which returns the content URI with
        // the new row id appended, for example id 1 on the first insert.
        return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 500);
    }

    public static void waitFor(Callable<Boolean> condition, int rounds) throws Exception {
        // Stops as soon as the condition holds, or after the given number of rounds (500 rounds of
        // 10 ms by default), without failing; callers assert afterwards. The sleep gives
        // background threads time between idles.
        for (int i = 0; i < rounds && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static boolean isColor(int c, int d) {
        // Sums the per-channel RGB differences and ignores alpha. For example, (250,5,0) against
        // pure red (255,0,0) gives 5+5+0=10, below 30, so it matches.
        return Math.abs(Color.red(c) - Color.red(d)) + Math.abs(Color.green(c) - Color.green(d))
                + Math.abs(Color.blue(c) - Color.blue(d)) < 30;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Column names match the MediaStore names used by insert, and _id as the integer primary
        // key becomes the row id.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The incoming URI is ignored and every row goes to one table; db.insert returns the row
        // id, or -1 on failure, which is appended as is.
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI,
                db.insert("images", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String order) {
        // Projection, selection, arguments and order pass straight through to SQLite, and the URI
        // is ignored.
        return db.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Finds the row by the id at the end of the URI and opens the file named in its _data
        // column read-only, so a reader gets the PNG that picture wrote.
        Cursor cursor = db.query("images", new String[]{Media.DATA}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null);
        cursor.moveToFirst();
        return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Type lookup, update and delete do nothing in this store.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
