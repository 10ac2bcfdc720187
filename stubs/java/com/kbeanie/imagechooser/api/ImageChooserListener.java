// Stand-in for the image chooser library's ImageChooserListener: what ImageChooserManager reports
// a picked image or a failure to (the stand-in's manager never picks several).
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}
