/*
 * Builds two view animations: an endless spin about the view's centre, one turn every three
 * seconds, and a three-second fade from opaque to transparent. The last fade started is kept in a
 * static field so pauseFadeAnimation can freeze it.
 */
package com.valdelix.videoeditor.media;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtil {

    private static RotateAnimation rotateAnimation;
    /**
     * Holds only the most recent fadeOut animator, so an earlier fade keeps running and
     * pauseFadeAnimation does not reach it.
     */
    private static ObjectAnimator fadeAnimator;

    /**
     * 创建循环旋转动画(3秒一圈)
     */
    public static Animation createRotateAnimation() {
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        rotateAnimation.setDuration(3000L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        return rotateAnimation;
    }


    /**
     * 隐藏动画
     */
    public static void fadeOut(View view) {
        fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fadeAnimator.setDuration(3000);
        fadeAnimator.start();
    }


    /**
     * Does nothing until fadeOut has run at least once.
     */
    public static void pauseFadeAnimation() {
        if (null != fadeAnimator) {
            fadeAnimator.pause();
        }
    }
}
