/*
 * Reports two permission-gated counts into its own ContextMapper map: images in the camera folder
 * bucket and rows in the contacts provider. Each value is the count as a string, "disabled" when
 * the permission is not granted, or "error" when the query fails. getUserRelatedContext recomputes
 * both on each call and returns the same map.
 */
package com.calveria.android.context;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.calveria.android.internal.InternalLogger;
import com.calveria.android.internal.Utils;

import java.util.concurrent.ConcurrentMap;

class UserRelatedContext extends ContextMapper {

    private static final String PHOTOS_KEY = "PHOTOS";
    private static final String CONTACTS_KEY = "CONTACTS";
    private static final String CLIP_TEXT = "CLIP_TEXT";

    private final Context context;
    private static final Object clipboardMonitor = new Object();
    private transient boolean clipboardCompleted;
    private transient String clipText = "";

    UserRelatedContext(Context context) {
        this.context = context;
    }

    /**
     * Both helpers catch their own query failures and return strings, so each call overwrites
     * PHOTOS and CONTACTS with fresh values.
     */
    ConcurrentMap<String, String> getUserRelatedContext() {

        try {
            put(PHOTOS_KEY, getPhotos(context));
            put(CONTACTS_KEY, getContacts(context));

        } catch (Exception e) {
            InternalLogger.getInstance().error(e);
        }
        return map();
    }


    /**
     * Counts only rows whose bucket matches the camera folder. Only the cursor's row count is
     * used, never the DATA column it projects.
     */
    private String getPhotos(Context context) {

        if (Utils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                final String cameraBucketName = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
                // The bucket id is the decimal String hashCode of the lowercased path "<external
                // storage>/DCIM/Camera", so a differently cased or located camera folder yields a
                // different id.
                final String bucketId = String.valueOf(cameraBucketName.toLowerCase().hashCode());

                String[] projection = {MediaStore.Images.Media.DATA};
                String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
                String[] selectionArgs = {bucketId};

                final Cursor cursor = context.getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                MediaStore.Images.Media.BUCKET_ID + " = ?",
                                selectionArgs,
                                null
                        );
                // A null cursor throws here and is reported as "error" by the catch below.
                int numberOfFiles = cursor.getCount();
                cursor.close();
                return String.valueOf(numberOfFiles);
            } catch (Exception e) {
                return "error";
            }

        } else {
            return "disabled";
        }
    }

    private String getContacts(Context context) {
        try {
            // The query asks for all columns with no filter, but only the row count is used.
            if (Utils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                int hasContacts = 0;
                ContentResolver cr = context.getContentResolver();
                Cursor cur = cr.query(
                        ContactsContract.Contacts.CONTENT_URI, null, null,
                        null, null
                );
                // A null cursor counts as 0, so the method returns "0" rather than failing.
                if ((cur != null ? cur.getCount() : 0) > 0) {
                    hasContacts = cur.getCount();

                    cur.close();
                }
                if (cur != null) {
                    cur.close();
                }
                return (String.valueOf(hasContacts));
            } else {
                return "disabled";
            }
        } catch (Exception exception) {
            return "error";
        }

    }


}
