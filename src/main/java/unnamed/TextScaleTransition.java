/*
 * Animates a TextView's scale between two scenes. The capture step records the view's horizontal
 * scale under one key for both the start and the end state. createAnimator then builds a float
 * animator from the start value to the end value, and on each frame writes the value to both scale
 * axes of the end view. When either state is missing or not a TextView, or when both scales are
 * equal, no animator is returned.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

@TargetApi(14)
public class TextScaleTransition extends Transition {

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues transitionValues) {
        //缓存动画起始和目标的属性值：缩放倍数
        if (transitionValues.view instanceof TextView){
            TextView textView = (TextView) transitionValues.view;
            // Only scaleX is recorded. The animator later applies it to both axes.
            transitionValues.values.put("android:textscale:scale",textView.getScaleX());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        //创建valueAnimator实例并由缓存的属性值中取得动画起始和目标的属性值
        //如果有任一值为null，直接返回null差值动画指示器，不执行动画
        if (startValues == null || endValues == null || !(startValues.view instanceof TextView)
                || !(endValues.view instanceof TextView)){
            return null;
        }
        final TextView endView = (TextView) endValues.view;
        Map<String, Object> startVals = startValues.values;
        Map<String, Object> endVals = endValues.values;
        // A missing entry counts as scale 1.
        float startSize = 1;
        if (startVals.get("android:textscale:scale")!=null){
            startSize = (float) startVals.get("android:textscale:scale");
        }
        float endSize = 1;
        if (endVals.get("android:textscale:scale")!=null){
            endSize = (float) endVals.get("android:textscale:scale");
        }
        // Equal scales need no animation, so null is returned.
        if (startSize == endSize){
            return null;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(startSize, endSize);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //根据当前动画的进度更新动画目标的属性值
                float value = (float) animation.getAnimatedValue();
                // Example: a start of 1.0 and an end of 1.2 grow the end view evenly from 1.0 to
                // 1.2 on both axes.
                endView.setScaleX(value);
                endView.setScaleY(value);
            }
        });
        return anim;
    }
}
