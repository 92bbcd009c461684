// Stand-in for Google Play services' image manager: reads the image at the URI through the content
// resolver (file and content URIs; no network), and hands back the default image when it can't.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public final class ImageManager {
    private final Context context;

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri, int defaultResId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Drawable drawable = null;
            if (uri != null) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    drawable = Drawable.createFromStream(in, uri.toString());
                } catch (Exception e) {
                    drawable = null;
                }
            }
            boolean requested = drawable != null;
            listener.onImageLoaded(uri, requested ? drawable : context.getDrawable(defaultResId), requested);
        });
    }
}
