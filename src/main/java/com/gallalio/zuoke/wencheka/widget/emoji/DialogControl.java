/*
 * Contract for showing a wait ProgressDialog with a message from a resource id, from a string or a
 * default one, and for hiding it.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import android.app.ProgressDialog;

public interface DialogControl {

	/***
	 * 显示等待Dialog
	 */
	public ProgressDialog showWaitDialog(int resId);

	/***
	 * 显示等待Dialog
	 */
	public ProgressDialog showWaitDialog(String message);

	/***
	 * 显示等待Dialog
	 */
	public ProgressDialog showWaitDialog();

	/***
	 * 隐藏等待dialog
	 */
	public void hideWaitDialog();

}
