/*
 * Zoom support for an ImageView built from two matrices. One fits the drawable into the centre of
 * the view and is recomputed on every use; the other, suppMatrix, holds only the zoom. The
 * constructor takes over the view's touch listener and sends every event to a GestureDetector with
 * a double-tap listener, and setScale writes fit times zoom to the view. getScale and the three
 * limits measure the zoom alone, so 1.0 means the fitted size.
 */
package photoview.gesture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: touches on the view go through a gesture detector whose double
 * taps DoubleTapListener turns into scale steps, applied as the view's image matrix.
 */
public class ImageAttacher implements View.OnTouchListener {

    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3.0f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final Matrix suppMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener the view already had.
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public float getMinimumScale() {
        return DEFAULT_MIN_SCALE;
    }

    public float getMediumScale() {
        return DEFAULT_MID_SCALE;
    }

    public float getMaximumScale() {
        return DEFAULT_MAX_SCALE;
    }

    public float getScale() {
        // matrixValues is one reused nine-slot buffer, overwritten on each call.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Scales the image around the focal point. The change is applied at once, animated or not. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // setScale replaces the zoom rather than adding to it, and the focal point stays put: at
        // 1.75 around (100, 200), a point at (200, 200) moves to 100 + 1.75 × 100 = 275.
        suppMatrix.setScale(scale, scale, focalX, focalY);
        // ImageView uses the image matrix only with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(getDisplayMatrix());
    }

    /** Where the image is drawn in the view, or null when the view has no image. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Example: a 1000 × 500 drawable in a 500 × 500 view fits as (0, 125, 500, 375); zoomed
        // 1.75 around (250, 250), it becomes (-187.5, 31.25, 687.5, 468.75).
        getDisplayMatrix().mapRect(rect);
        return rect;
    }

    public OnPhotoTapListener getPhotoTapListener() {
        return photoTapListener;
    }

    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    /** The image fitted to the view's centre, then the zoom on top. */
    private Matrix getDisplayMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // CENTER scales by the smaller of the two ratios and centres the result: 1000 × 500
            // into 500 × 500 scales by 0.5 and shifts down 125.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies the zoom after the fit, so zoom focal points are in view coordinates.
        matrix.postConcat(suppMatrix);
        return matrix;
    }
}
