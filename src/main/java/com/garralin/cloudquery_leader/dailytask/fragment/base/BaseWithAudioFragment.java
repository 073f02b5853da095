/*
 * Form contract for fragments that hold voice notes: a change check that leaves audio out, setting
 * the origin Gallery, adding an audio Media, and saving into a Gallery with a boolean result.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

public abstract class BaseWithAudioFragment extends BaseFragment{
    public abstract boolean checkChangeWithoutAudio();
    public abstract void setOrginGallery(Gallery gallery);
    public abstract void addAudio(Media media);
    public abstract boolean save(Gallery currentGallery);
}
