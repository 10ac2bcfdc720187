// Stand-in for the Google Mobile Ads SDK's AdSize: the size of a banner in dp. A width of -1 means
// the full width of the parent.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidthInPixels(float density) {
        return width < 0 ? -1 : Math.round(width * density);
    }

    int getHeightInPixels(float density) {
        return Math.round(height * density);
    }
}
