/*
 * Serves the rows a test set to any query and records what the query asked. A test calls answer
 * with column names and rows. Then query builds a MatrixCursor with only the projected columns,
 * and stores the URI, selection and arguments in static fields for later assertions. All state is
 * static, so every authority registered with this class shares one row set and one record of the
 * last query.
 */
package com.ixdelix.videomaker2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;

/**
 * Test stand-in for a media content provider: answers every query with the rows a test set,
 * keeping the columns asked for, and remembers what the last query asked.
 */
public class MediaRowsProvider extends ContentProvider {
    static String[] columns = {};
    static Object[][] rows = {};
    static Uri lastUri;
    static String lastSelection;
    static String[] lastSelectionArgs;

    /**
     * Replaces the rows for all later queries until the next call. Each row lists its values in
     * the order of columnNames.
     */
    static void answer(String[] columnNames, Object[]... rowValues) {
        columns = columnNames;
        rows = rowValues;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        lastUri = uri;
        lastSelection = selection;
        lastSelectionArgs = selectionArgs;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column that the rows lack comes out as null. For example, projection
                // {"_data", "title"} with columns {"_data"} gives each row as [path, null].
                int column = Arrays.asList(columns).indexOf(projection[i]);
                values[i] = column >= 0 ? row[column] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
