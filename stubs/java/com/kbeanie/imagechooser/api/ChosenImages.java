// Stand-in for the image chooser library's ChosenImages: the images of one pick of several.
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;
import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images;

    ChosenImages(List<ChosenImage> images) {
        this.images = new ArrayList<>(images);
    }

    public ChosenImage getImage(int index) {
        return images.get(index);
    }
}
