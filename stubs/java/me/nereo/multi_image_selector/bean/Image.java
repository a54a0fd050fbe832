// Stand-in for multi-image-selector's image record (me.nereo.multi_image_selector.bean.Image): path,
// name, time and type of a picked image; two images are equal when their paths are.
package me.nereo.multi_image_selector.bean;

import android.text.TextUtils;

public class Image {

    public String path;
    public String name;
    public long time;
    public String type;
    public boolean unCompressImage;

    public Image(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public void setUnCompressImage(boolean unCompressImage) {
        this.unCompressImage = unCompressImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        return TextUtils.equals(path, ((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
