/*
 * Contract for fragments: initView receives the inflated root view, and initData loads data.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import android.view.View;

public interface BaseFragmentInterface {

	/***
	 * 初始化View
	 */
	public void initView(View view);
	
	/***
	 * 初始化数据  
	 */
	public void initData();
}
