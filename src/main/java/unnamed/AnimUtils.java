package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slide-in and slide-out animators for bottom panels. The returned animator still has to be
 * started.
 */
public class AnimUtils {
    private static final long DURATION = 300;

    /**
     * Shows the view and moves it by translationY from "from" to "to", e.g. from the screen
     * height to 0 to slide it up into its place.
     */
    public static ObjectAnimator createTranslationYAnimator(View view, int from, float to) {
        view.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(view, "translationY", from, to).setDuration(DURATION);
    }

    public static ObjectAnimator translateY(View view, int from, float to) {
        return createTranslationYAnimator(view, from, to);
    }

    /**
     * Shows the view and moves its top edge (y) from "from" to "to".
     */
    public static ObjectAnimator animateShow(View view, int from, int to) {
        view.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(view, "y", from, to).setDuration(DURATION);
    }

    /**
     * Moves the view's top edge (y) from "from" to "to" and hides it (GONE) at the end.
     */
    public static ObjectAnimator animateHide(final View view, int from, int to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y", from, to).setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        return animator;
    }
}
