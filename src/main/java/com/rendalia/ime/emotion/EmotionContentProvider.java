/*
 * Serves image files read-only to other apps through content URIs that carry a file-system path
 * after the authority. buildUri and UriHelper build these URIs, and openFile turns their path back
 * into a file. getType picks a MIME type from the URI's file extension. query, insert, update and
 * delete do nothing and return null or zero.
 */
package com.rendalia.ime.emotion;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class EmotionContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.keyboard.tickboard.emotion";
    public static final String CONTENT_URI_BASE = ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY;
    
    public static final class UriHelper {
        public static String buildUriString(Context context, String path) {
            return buildUri(path).toString();
        }
    }

    public static Uri buildUri(String path) {
        return Uri.parse(CONTENT_URI_BASE + path);
    }
    
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final String uriStr = uri.toString();
        if (uriStr.endsWith(".png"))
            return "image/png";
        if (uriStr.endsWith(".gif"))
            return "image/gif";
        if (uriStr.endsWith(".jpg"))
            return "image/jpeg";
        if (uriStr.endsWith(".webp"))
            return "image/webp";
        return "image/*";
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        // mimeTypeFilter is not applied, so every URI gets this same list.
        return new String[] {
            "image/jpeg",
            "image/png",
            "image/gif",
            "image/webp",
            "image/*"
        };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI's path is used directly as an absolute file-system path.
        File file = new File(uri.getPath());
        ParcelFileDescriptor parcel = null;
        // A missing file or a directory returns null instead of throwing FileNotFoundException.
        if (file.exists() && file.isFile()) {
            parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        return parcel;
    }
}
