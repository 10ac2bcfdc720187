// Stand-in for the image chooser library's ImageChooserListener: what ImageChooserManager reports
// a picked image, several picked images, or a failure to.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}
