/*
 * Maps the provider's first row into this package's User. access is an integer column where any
 * non-zero value means true.
 */
package com.sylatia.sdk.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the signed-in user from the companion app's content provider.
 */
public class FetchUserFromProvider {

    public static final String AUTHORITY = "com.sylatia.companion.user";
    private static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");

    /**
     * The user in the provider's first row, or null when there is none or no provider is installed.
     */
    public static User getUser(Context context) {
        // try-with-resources closes the cursor, and a null cursor is allowed there.
        try (Cursor cursor = context.getContentResolver().query(USER_URI, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            // A missing column throws IllegalArgumentException from getColumnIndexOrThrow rather
            // than yielding null.
            user.userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
            user.familyId = cursor.getString(cursor.getColumnIndexOrThrow("familyId"));
            user.access = cursor.getInt(cursor.getColumnIndexOrThrow("access")) != 0;
            return user;
        }
    }
}
