/*
 * Carries upload details alongside a Parse save callback: ParseUtils.storeImage and storeVideo set
 * the size or duration, the image flag and the file being saved before the save starts, so a
 * subclass's done() can read them when the upload ends. storeImage leaves duration unchanged and
 * storeVideo leaves the size unchanged, so isImage tells which fields apply.
 */
package com.alnolio.utils;

import com.parse.ParseFile;
import com.parse.SaveCallback;

public abstract class JesbeeSaveCallback implements SaveCallback {

    private int imageWidth;
    private int imageHeight;
    private long duration;
    private boolean isImage;
    private ParseFile paseFileRef;

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean image) {
        isImage = image;
    }

    public void setParseFileRef(ParseFile paseFileRef) {
        this.paseFileRef = paseFileRef;
    }

    public ParseFile getParseFileRef() {
        return paseFileRef;
    }

}
