// Stand-in for the image chooser library's ImageChooserManager: choose() lets the user pick an
// image with an ACTION_GET_CONTENT intent started from the fragment (the chooser type is the
// request code); submit() copies the picked image to a file of the app, writes a smaller JPEG
// thumbnail next to it, and reports both paths to the listener. The app always asks for
// thumbnails and picks one image, so those are the only cases here.
package com.kbeanie.imagechooser.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    private static final String FOLDER = "imagechooser";
    private static final int THUMBNAIL_SIZE = 300;

    private final Fragment fragment;
    private final int type;
    private ImageChooserListener listener;
    /** Path the picked image's files are named after: base + "." + extension, base + "_thumb.jpg". */
    private String filePath;

    /**
     * shouldCreateThumbnails is ignored and thumbnails are always written, unlike the library,
     * which makes them only when it is true.
     */
    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Deletes the files left in the chooser's folder by earlier picks. */
    public void clearOldFiles() {
        File[] files = getFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Starts the pick and returns the path the picked image's files will be named after; keep it
     * and hand it to reinitialize if this manager is lost before the result arrives.
     */
    public String choose() {
        filePath = newFilePath();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, type);
        return filePath;
    }

    public void reinitialize(String path) {
        this.filePath = path;
    }

    /**
     * requestCode is ignored, and the copy and the thumbnail are made on the calling thread,
     * whereas the library processes the picked image on a background thread.
     */
    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.onError("No image was picked");
            return;
        }
        String base = filePath != null ? filePath : newFilePath();
        try {
            File original = new File(base + "." + getExtension(uri));
            copy(uri, original);
            File thumbnail = new File(base + "_thumb.jpg");
            writeThumbnail(original, thumbnail);
            // Only one thumbnail path is filled, whereas the library's ChosenImage also carries a
            // second, smaller thumbnail.
            listener.onImageChosen(new ChosenImage(original.getAbsolutePath(), thumbnail.getAbsolutePath()));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    private void copy(Uri uri, File target) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /** Decodes the image at the smallest power-of-two reduction that fits THUMBNAIL_SIZE. */
    private void writeThumbnail(File original, File thumbnail) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(original, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException(original.getName() + " is not an image");
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > THUMBNAIL_SIZE
                || options.outHeight / sampleSize > THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(original, options);
        if (bitmap == null) {
            throw new IOException(original.getName() + " is not an image");
        }
        OutputStream out = new FileOutputStream(thumbnail);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                throw new IOException("Cannot write " + thumbnail.getName());
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    private Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private String getExtension(Uri uri) {
        String extension = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String mimeType = getContext().getContentResolver().getType(uri);
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            }
        }
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return extension == null || extension.isEmpty() ? "jpg" : extension.toLowerCase();
    }

    private String newFilePath() {
        return new File(getFolder(), "IMG_" + System.currentTimeMillis()).getAbsolutePath();
    }

    private File getFolder() {
        Context context = getContext();
        File root = context.getExternalFilesDir(null);
        File folder = root == null ? null : new File(root, FOLDER);
        if (folder == null || !(folder.isDirectory() || folder.mkdirs())) {
            folder = new File(context.getCacheDir(), FOLDER);
            folder.mkdirs();
        }
        return folder;
    }

    private Context getContext() {
        return fragment.getContext();
    }
}
