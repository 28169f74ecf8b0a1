package animation;

import android.view.animation.Animation;

/**
 * An animation listener for callers that only care about the end: start and repeat do nothing,
 * onAnimationEnd is left to the subclass.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
