/*
 * Answers every query, ignoring the URI and arguments, with a userId/familyId/access cursor that
 * holds no row or the one row last given to setUser.
 */
package com.sylatia.companion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the companion app's subscription provider, at FetchUserFromProvider.AUTHORITY.
 * It answers "no user" (no subscription) unless a test's own call to setUser gives one.
 */
public class SubscriptionProvider extends ContentProvider {

    private static Object[] sUser;

    public static void setUser(String userId, String familyId, boolean access) {
        sUser = new Object[] {userId, familyId, access ? 1 : 0};
    }

    public static void clearUser() {
        sUser = null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"userId", "familyId", "access"});
        if (sUser != null) {
            cursor.addRow(sUser);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
