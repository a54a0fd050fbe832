// Stand-in for multi-image-selector's time helper (me.nereo.multi_image_selector.utils.TimeUtils).
package me.nereo.multi_image_selector.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    private TimeUtils() {
    }

    /** The day the file at this path was last changed, as yyyy-MM-dd. */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(file.lastModified()));
    }
}
