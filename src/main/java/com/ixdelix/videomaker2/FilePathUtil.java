package com.ixdelix.videomaker2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Turns what a picker returns into a file path that ffmpeg and the players can open.
 */
public class FilePathUtil {

    /**
     * Handles file URIs, documents of the external storage provider ("primary:Movies/a.mp4"),
     * documents of the media provider ("video:12", looked up in MediaStore) and any other content
     * URI through its "_data" column. Returns null when the path can't be told.
     *
     * @throws URISyntaxException for a document id without its "type:" part
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)
                || "com.android.providers.media.documents".equals(authority)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] split = documentId.split(":", 2);
            if (split.length < 2) {
                throw new URISyntaxException(uri.toString(), "document id without a type: " + documentId);
            }
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume has a known path.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("video".equals(split[0])) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if ("image".equals(split[0])) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            selection = "_id=?";
            selectionArgs = new String[]{split[1]};
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex("_data");
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
