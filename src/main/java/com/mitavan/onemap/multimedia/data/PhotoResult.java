/*
 * Holds one capture result: the photo bytes, a params5 string and a result key. There are no
 * setters, so the values stay as given to the constructor, and getPhotoByte returns the stored
 * array itself.
 */
package com.mitavan.onemap.multimedia.data;

public class PhotoResult {

    private byte[] photoByte;
    private String params5;
    private String resultKey;

    public PhotoResult(byte[] photoByte, String params5, String resultKey) {
        this.photoByte = photoByte;
        this.params5 = params5;
        this.resultKey = resultKey;
    }

    public String getParams5() {
        return params5;
    }
    public byte[] getPhotoByte() {
        return photoByte;
    }
    public String getResultKey() {
        return resultKey;
    }
}
