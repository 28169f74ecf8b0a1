package animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared interpolators: views sliding in slow down at the end, views sliding out speed up.
 */
public final class Interpolators {

    public static final Interpolator decelerate = new DecelerateInterpolator(1.5f);

    public static final Interpolator accelerate = new AccelerateInterpolator(1.5f);

    private Interpolators() {
    }
}
