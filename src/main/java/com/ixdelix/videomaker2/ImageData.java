/*
 * Holds one folder entry: image path, folder name, image count and an enabled flag. toString lists
 * these fields only when imagePath is non-empty; otherwise it uses Object's default form.
 */
package com.ixdelix.videomaker2;

import android.text.TextUtils;

public class ImageData {
    public boolean enabled = true;
    public String folderName;
    public String imagePath;
    public int imageCount = 0;

    @Override 
    public String toString() {
        if (TextUtils.isEmpty(this.imagePath)) {
            return super.toString();
        }
        return "ImageData { imagePath=" + this.imagePath + "," + "folderName=" + this.folderName + "," + "imageCount=" + this.imageCount + " }";
    }
}
