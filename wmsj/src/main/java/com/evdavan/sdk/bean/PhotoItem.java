package com.evdavan.sdk.bean;

/**
 * A picture picked from the camera or the album.
 */
public class PhotoItem {

    private String path;

    public PhotoItem() {
    }

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
