/*
 * Callbacks for an emoji grid: an emoji was chosen, or the delete button was pressed.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import android.view.View;

public interface OnEmojiClickListener{

    void onEmojiClick(Emojicon emojicon);

    void onDeleteButtonClick(View v);
}
