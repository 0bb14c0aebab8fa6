/*
 * Handles tap gestures for an image managed by an ImageAttacher. Double taps step the attacher's
 * zoom through its minimum, medium and maximum scales around the tap point, and confirmed single
 * taps go to the attacher's photo and view tap listeners. The attacher can be swapped through
 * setAttacher; with a null attacher both handlers return false, leaving the event unconsumed.
 */
package photoview.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

	private ImageAttacher attacher;

	public DoubleTapListener(ImageAttacher attacher) {
		setAttacher(attacher);
	}

	public void setAttacher(ImageAttacher attacher) {
		this.attacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (attacher == null)
			return false;

		try {
			float scale = attacher.getScale();
			float x = ev.getX();
			float y = ev.getY();
			
			// Repeated double taps step from minimum to medium to maximum, and a tap at maximum
			// goes back to minimum.
			if (scale < attacher.getMinimumScale()) {
				// A scale below the minimum is first raised to the minimum.
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			} else if (scale >= attacher.getMinimumScale()
					&& scale < attacher.getMediumScale()) {
				attacher.setScale(attacher.getMediumScale(), x, y, true);
			} else if (scale < attacher.getMaximumScale()) {
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
			} else {
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		// The double tap is consumed even when scaling threw the swallowed
		// ArrayIndexOutOfBoundsException.
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (attacher == null)
			return false;

		ImageView imageView = attacher.getImageView();
		if (null != attacher.getPhotoTapListener()) {
			final RectF displayRect = attacher.getDisplayRect();
			if (null != displayRect) {
				final float x = e.getX(), y = e.getY();

				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {
					// Tap position as a fraction of the displayed image: with left 100 and width
					// 200, a tap at x 150 gives 0.25.
					float xResult = (x - displayRect.left) / displayRect.width();
					float yResult = (y - displayRect.top) / displayRect.height();
					attacher.getPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    // A tap on the photo stops here; a tap outside it also goes on to the view tap
                    // listener below.
                    return true;
				} else {
					attacher.getPhotoTapListener().onOutsidePhotoTap();
				}
			}
		}
		if (null != attacher.getViewTapListener()) {
			attacher.getViewTapListener().onViewTap(imageView, e.getX(), e.getY());
		}

		return false;
	}
}
