/*
 * Holds a parsed photo list: a list of PhotoViewData entries, read through getData.
 */
package com.app.uparking.Photos;

import java.util.List;

public class PhotoPojo {
    private List<PhotoViewData> data;

    public List<PhotoViewData> getData() {
        return data;
    }
}
