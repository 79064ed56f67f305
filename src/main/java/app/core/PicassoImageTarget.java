/*
 * Configured fluently: into binds the view and tags it with this target, the setters pick drawable
 * resources, and Picasso then calls onPrepareLoad followed by onBitmapLoaded or onBitmapFailed.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.wellelia.roboforex.R;

/**
 * Picasso target for one ImageView: the placeholder while loading, the error image on failure,
 * the bitmap when loaded. Picasso holds targets weakly, so the view keeps a reference to it.
 */
public class PicassoImageTarget implements Target {
    private ImageView imageView;
    private int placeholderResource;
    private int errorResource;

    public PicassoImageTarget into(ImageView imageView) {
        this.imageView = imageView;
        // A later target tagged on the same view replaces this one under the same key.
        imageView.setTag(R.id.picasso_image_target, this);
        return this;
    }

    public PicassoImageTarget setPlaceholderResource(int placeholderResource) {
        this.placeholderResource = placeholderResource;
        return this;
    }

    public PicassoImageTarget setErrorResource(int errorResource) {
        this.errorResource = errorResource;
        return this;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // imageView is null until into is called, and a callback arriving before then does
        // nothing.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // 0 means no error resource was set, so the view keeps its current image and Picasso's
        // errorDrawable is ignored.
        if (imageView != null && errorResource != 0) {
            imageView.setImageResource(errorResource);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Without a placeholder resource the view keeps its previous image while loading.
        if (imageView != null && placeholderResource != 0) {
            imageView.setImageResource(placeholderResource);
        }
    }
}
