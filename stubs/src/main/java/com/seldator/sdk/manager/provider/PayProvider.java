package com.seldator.sdk.manager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.seldator.sdk.manager.service.DpnSdkService;

/**
 * Stand-in for the SDK manager app's account provider, content://com.seldator.sdk.manager.provider/pay,
 * over the same account as {@link DpnSdkService}. A query for one key gives one row: the key, then
 * its value as text. A delete with the selection "logout" signs the account out.
 */
public class PayProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        String value = DpnSdkService.accountValue(projection[0]);
        if (value != null) {
            cursor.addRow(new Object[]{projection[0], value});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return "logout".equals(selection) && DpnSdkService.signOut() ? 1 : 0;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
