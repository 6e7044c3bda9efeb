package com.privolin.game.utils.video;

import android.content.Context;
import android.net.Uri;

/**
 * The view VideoActivity plays its video in: Android's VideoView, given the video as a path or
 * URI string.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public void setVideoURI(String path) {
        // A bare file path parses as a URI without a scheme.
        setVideoURI(Uri.parse(path));
    }
}
