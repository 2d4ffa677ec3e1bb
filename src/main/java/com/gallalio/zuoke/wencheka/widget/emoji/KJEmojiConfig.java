/*
 * Constants for the emoji keyboard: the delete-button drawable, the bracket markers around emoji
 * names, and the grid's column count and per-page count.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import com.gallalio.zuoke.wencheka.R;

public class KJEmojiConfig {
	
	public static final int DELETE_EMOJI_ID = R.drawable.btn_del;
	
	//表情文件名前缀
	public static final String flag_Start = "[";
	
	public static final String flag_End = "]";
	
	public static final int COLUMNS = 7;// 每行显示的表情列数

	public static final int COUNT_IN_PAGE = 20;// 每页列表最多加载多少个表情
}
