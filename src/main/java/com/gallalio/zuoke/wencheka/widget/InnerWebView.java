package com.gallalio.zuoke.wencheka.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 内部的WebView
 */
public class InnerWebView extends WebView {
	
	MyScrollView parentScrollView;
	
	/**
	 * This four-argument WebView constructor only exists from API 21 on.
	 */
	@TargetApi(21)
	public InnerWebView(Context context, AttributeSet attrs, int
			defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public InnerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public InnerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InnerWebView(Context context) {
		super(context);
	}

	public MyScrollView getParentScrollView() {
		return parentScrollView;
	}
	public void setParentScrollView(MyScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}
	
    //是否占满的标志
    private boolean filled;

    public void setFilled( boolean filled ){
        this.filled = filled;
    }
    public boolean isFilled(){
        return filled;
    }

    /**
     * While filled is set, ancestors are asked not to intercept touches, so this view keeps the
     * gesture. Otherwise they may intercept again. This is reapplied on every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //根据占满标志的不同，切换对触摸不同的监听
        if( isFilled() ){
            requestDisallowInterceptTouchEvent( true);
        } else {
            requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(ev);
    }

	
}
