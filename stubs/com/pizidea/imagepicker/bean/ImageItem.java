package com.pizidea.imagepicker.bean;

/**
 * Stand-in for the pizidea image picker (not served): one picked or listed image. The app also
 * sends lists of these as JSON (Gson), so the field names are their JSON keys.
 */
public class ImageItem {
    public String path;
    public String thumb_path;
    public String name;
    public String description;
    public long time;
    public String file_id;

    public ImageItem(String path, String thumb_path, String name, String description, long time) {
        this(path, thumb_path, name, description, time, null);
    }

    public ImageItem(String path, String thumb_path, String name, String description, long time, String file_id) {
        this.path = path;
        this.thumb_path = thumb_path;
        this.name = name;
        this.description = description;
        this.time = time;
        this.file_id = file_id;
    }
}
