// Stand-in for the image chooser library's ChosenImages: the images of one pick of several. The
// stand-in's chooser picks one image at a time, so it never reports a batch.
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;
import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images = new ArrayList<>();

    public ChosenImage getImage(int index) {
        // The list stays empty here, so any index throws.
        return images.get(index);
    }
}
