/*
 * Turns a file: or content: Uri into a file system path. For content Uris it reads the DATA column
 * through the content resolver.
 */
package app.glitch.camera.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {
    // The file path of a file: Uri, or of a content: Uri through the media store; null when there
    // is none.
    public static String getPath(Context context, Uri uri) {
        // The uri must not be null. Any scheme other than file or content falls through to null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor and skips the close when the query returns
            // null. A missing DATA column throws, the exception is caught, and the method returns
            // null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
