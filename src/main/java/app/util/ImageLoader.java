package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Loads remote images into views with Glide. A loader made from a Fragment follows that
 * fragment's lifecycle, one made from a Context follows the Activity (or the application).
 * A {@link LoadingImageView} shows its placeholder until the image is there.
 */
public class ImageLoader {

    /**
     * Told how a load ended. {@link ImageLoadListener} adds completion and progress calls.
     */
    public interface LoadListener {
        /** The image is shown; width and height are those of the loaded drawable, in pixels. */
        void onSuccess(float width, float height);

        void onFailure();
    }

    /**
     * A listener whose implementers override only the calls they need.
     */
    public interface ImageLoadListener extends LoadListener {
        /** Called after a successful load, once the image has been set on the view. */
        default void onLoadDone() {
        }

        /**
         * Loaded against total. Glide's fetchers give no byte counts, so this comes once,
         * as (1, 1), when the image is complete.
         */
        default void onProgress(float loaded, float total) {
        }

        @Override
        default void onSuccess(float width, float height) {
        }

        @Override
        default void onFailure() {
        }
    }

    private static ImageLoader instance;

    private final RequestManager glide;

    /** Crops the image to a circle (profile pictures). */
    public boolean circleCrop;

    public ImageLoader(Fragment fragment) {
        this.glide = Glide.with(fragment);
    }

    public ImageLoader(Context context) {
        this.glide = Glide.with(context);
    }

    /**
     * A loader bound to the application, for views that have no fragment at hand.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads url into imageView; listener may be null.
     */
    public void load(String url, ImageView imageView, @Nullable LoadListener listener) {
        request(url, listener).into(imageView);
    }

    /**
     * Loads url into the image of a LoadingImageView. The placeholder stays visible until the
     * image has arrived, and again after a failure.
     */
    public void load(String url, final LoadingImageView view, @Nullable LoadListener listener) {
        if (view.getImageView() == null) {
            view.findViews();
        }
        view.setLoadingVisible(false);
        request(url, listener).into(new CustomViewTarget<LoadingImageView, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
                view.setLoadingVisible(true);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                view.setLoadingVisible(false);
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setImageDrawable(placeholder);
            }
        });
    }

    /** Same as {@link #load(String, LoadingImageView, LoadListener)}. */
    public void loadImage(String url, LoadingImageView view, @Nullable LoadListener listener) {
        load(url, view, listener);
    }

    public void loadImage(String url, LoadingImageView view) {
        load(url, view, null);
    }

    /** Same as {@link #load(String, LoadingImageView, LoadListener)}. */
    public void displayImage(String url, LoadingImageView view, @Nullable LoadListener listener) {
        load(url, view, listener);
    }

    /**
     * Builds the Glide request and reports its outcome to listener.
     */
    private RequestBuilder<Drawable> request(String url, @Nullable final LoadListener listener) {
        RequestBuilder<Drawable> builder = glide.load(url);
        if (circleCrop) {
            builder = builder.circleCrop();
        }
        if (listener == null) {
            return builder;
        }
        return builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                listener.onFailure();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Glide sets the image after the listeners have returned false, so the view is
                // updated first and the listener is told afterwards.
                target.onResourceReady(resource, null);
                listener.onSuccess(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                if (listener instanceof ImageLoadListener) {
                    ImageLoadListener l = (ImageLoadListener) listener;
                    l.onProgress(1f, 1f);
                    l.onLoadDone();
                }
                return true;
            }
        });
    }
}
