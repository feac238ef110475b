package org.velreren.basecore.image;

import android.net.Uri;

import org.velreren.basecore.widget.QiyiDraweeView;

/**
 * Loads into a view the image whose url the view carries as its tag.
 */
public class ImageLoader {

    public static void loadImage(QiyiDraweeView view) {
        Object url = view.getTag();
        if (url instanceof String) {
            view.setImageURI(Uri.parse((String) url));
        }
    }
}
