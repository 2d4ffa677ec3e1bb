/*
 * Callbacks for the send button, which passes a JSONObject, and for the flag button.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import org.json.JSONObject;

public interface OnSendClickListener {

  public void onClickSendButton(JSONObject json);

  public void onClickFlagButton();
}
