package fab;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import animation.Interpolators;

/**
 * Shows, hides and places the floating dial button. Mode 0 is its place above the bottom bar;
 * mode 2 is the dialpad's: centred where the dialpad's call key sits, and hidden while the
 * dialpad is up.
 */
public class FabController {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DIALPAD = 2;

    protected static final long DURATION = 200L;

    protected View container;
    protected ImageButton fab;
    protected int mode = MODE_DEFAULT;
    /** Whether the current tab wants the button at all (setVisible). */
    protected boolean wanted = true;

    /**
     * The activity is not kept: the views are all the controller needs.
     */
    public FabController(Activity activity, View container, ImageButton fab) {
        this.container = container;
        this.fab = fab;
    }

    /**
     * Shows or hides the button at once, at the place of the current mode.
     */
    public void setVisible(boolean visible) {
        wanted = visible;
        fab.animate().cancel();
        fab.setScaleX(1f);
        fab.setScaleY(1f);
        fab.setTranslationX(getOffset(mode));
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shrinks the button away; the container is gone when it ends.
     */
    public void animateHide() {
        fab.animate().cancel();
        fab.animate().scaleX(0f).scaleY(0f).setDuration(DURATION)
                .setInterpolator(Interpolators.accelerate)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        container.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * Switches back to mode 0 (the only mode it is given): the button grows in again at its own
     * place, if the tab wants it.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (wanted) {
            container.setVisibility(View.VISIBLE);
            fab.animate().cancel();
            fab.animate().scaleX(1f).scaleY(1f).translationX(0f).setDuration(DURATION)
                    .setInterpolator(Interpolators.decelerate).start();
        }
    }

    /**
     * Slides the button to the place of the given mode (the caller always animates).
     */
    public void align(int mode, boolean animate) {
        this.mode = mode;
        fab.animate().cancel();
        fab.animate().translationX(getOffset(mode)).setDuration(DURATION)
                .setInterpolator(Interpolators.decelerate).start();
    }

    /**
     * The horizontal shift from the button's laid-out place: none in mode 0, to the centre of the
     * container in mode 2.
     */
    protected float getOffset(int mode) {
        if (mode != MODE_DIALPAD) {
            return 0f;
        }
        return (container.getWidth() - fab.getWidth()) / 2f - fab.getLeft();
    }
}
