/*
 * getPath tries, in order, document Uris of the external-storage, downloads and media providers,
 * then plain content Uris, then file Uris, and returns the first path it can derive. Content
 * lookups go through getDataColumn, which reads the "_data" column. Any exception is logged and
 * yields null, so callers must handle a null path.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file:// or content:// Uri into an absolute file path.
 */
public class FileUtils {

    // null when the Uri does not lead to a file path
    public static String getPath(Context context, Uri uri) {
        try {
            if (uri == null) {
                return null;
            }
            // Document Uris and DocumentsContract exist from API 19 (KitKat) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // An id such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg"
                    // and yields the external storage directory plus "/DCIM/a.jpg"; ids on other
                    // volumes fall through to null.
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    if (docId.startsWith("raw:")) {
                        // A "raw:" id carries the file path after the prefix, so
                        // "raw:/storage/emulated/0/Download/a.png" returns
                        // "/storage/emulated/0/Download/a.png".
                        return docId.substring(4);
                    }
                    // Other ids are parsed as a numeric row id; an id that is not a number throws
                    // NumberFormatException, which the outer catch logs, and null is returned.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    Uri contentUri = null;
                    // An id such as "image:42" selects the Images table and then the row with _id
                    // 42.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null && split.length > 1) {
                        return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                    }
                }
                // Document Uris of any other authority, or ids that match no case above, give
                // null.
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    // the MediaStore "_data" column of the first matching row, or null
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no "_data" column; the catch
                // logs it and the method returns null.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including after a successful return.
                cursor.close();
            }
        }
        return null;
    }
}
