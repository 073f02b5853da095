// Stand-in for the MediaPicker library (com.dmcbig.mediapicker, not served by any registry): the
// media of one folder (or of all folders) shown by PickerActivity.
package com.dmcbig.mediapicker.entity;

import java.util.ArrayList;

public class Folder {
    public String name;
    private final ArrayList<Media> medias = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public void addMedias(Media media) {
        medias.add(media);
    }

    public ArrayList<Media> getMedias() {
        return medias;
    }
}
