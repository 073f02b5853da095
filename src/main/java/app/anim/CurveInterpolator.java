package app.anim;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;

/**
 * Defines an interpolator for number values of type <code>float</code>.
 */
@SuppressLint("NewApi")
public interface CurveInterpolator extends TimeInterpolator{
	/**
	 * Maps the elapsed fraction of an animation to the interpolated fraction.
	 *
	 * @param input the elapsed fraction of the animation
	 * @return the interpolated fraction
	 */
	@Override
	public float getInterpolation(float input);
}
