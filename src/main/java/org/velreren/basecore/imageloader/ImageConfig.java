package org.velreren.basecore.imageloader;

import android.content.Context;

/** Settings of the app's image loading: the context it loads with. */
public class ImageConfig {

    private final Context context;

    private ImageConfig(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ImageConfig build() {
            return new ImageConfig(context);
        }
    }
}
