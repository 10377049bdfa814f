/*
 * Chains animations on the splash image: when one ends, it starts nextAnimation on the same view
 * unless the splash activity is finishing. If nextAnimation uses this same listener, the image
 * loops without end until the activity starts to finish.
 */
package com.torlavio.tv;

import android.view.animation.Animation;
import android.widget.ImageView;

public final class LoopAnimationListener implements Animation.AnimationListener {
    public final activitysplash splash;
    public final ImageView imageView;
    public final Animation nextAnimation;

    public LoopAnimationListener(activitysplash activitysplash, ImageView imageView, Animation animation) {
        this.splash = activitysplash;
        this.imageView = imageView;
        this.nextAnimation = animation;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (!splash.isFinishing()) {
            imageView.startAnimation(nextAnimation);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
