/*
 * Animates a view's height from a start value to an end value by rewriting its layout height on
 * every frame and requesting a new layout. setParams must be called before the animation runs, and
 * the optional end listener fires from the frame where interpolated time reaches 1.
 */
package com.gallalio.zuoke.wencheka.animator;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 动态改变布局大小的动画
 */

public class ResizeAnimation extends Animation {
    private resizeAnimationEnd endListener=null;

//    动画播放完毕的接口
    public interface resizeAnimationEnd {
        public void End();
    }

    private View view;
    private int startHeight;
    private int deltaHeight;//起止高度差

    public  ResizeAnimation(View v) {
        view = v;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: a start of 100 and an end of 300 give a delta of 200, so at interpolated time
        // 0.5 the height is 200.
        view.getLayoutParams().height = (int) (startHeight+deltaHeight*interpolatedTime);
        view.requestLayout();
        if(interpolatedTime==1){
            if(endListener!=null){
                endListener.End();
            }
        }
    }

    // 设置动画结束监听
    public void setAnimationEndListener(resizeAnimationEnd listener) {
        this.endListener = listener;
    }

    public void setParams(int startHeight,int endHeight){
        this.startHeight=startHeight;
        this.deltaHeight=endHeight-startHeight;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
