/*
 * Comment input with an emoji panel. The host activity is passed to the constructor and cast to
 * OnSendClickListener and ApiWCK.NotLogin, so it must implement both. onCreate asks the server for
 * the emotion list. The switch button alternates between the soft keyboard and a pager of emoji
 * grids, each page holding COUNT_IN_PAGE emojis plus a delete key. send posts the trimmed text
 * through AddComment. On a reply it resets the input and passes the JSON to the host; on a network
 * error it passes null.
 */
package com.gallalio.zuoke.wencheka.widget.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Comment input with the emoji keyboard. Sends through ApiWCK.AddComment and hands the reply to
 * the host's OnSendClickListener. The map holds "id" and "activity" ("3" answer, "2" article);
 * "comment" hides the flag button (no toolbar to go back to).
 */
@SuppressLint("ValidFragment")
public class KJEmojiFragment extends Fragment implements View.OnClickListener, OnEmojiClickListener {

    /**
     * Set in the constructor rather than on attach, so getContext and the casts work before the
     * fragment is attached.
     */
    private Activity context;
    /**
     * The keys read are "comment" (presence only), "id" and "activity".
     */
    private Map<String, String> map;
    private EditText editText;
    private View panel;
    private View empty;
    private ViewPager pager;
    private Button switchButton;

    @SuppressLint("ValidFragment")
    public KJEmojiFragment(Activity context, Map<String, String> map) {
        this.context = context;
        this.map = map;
    }

    /**
     * The host activity, also before the fragment is attached.
     */
    public Activity getContext() {
        return context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested on every creation of the fragment. The panel reads the database each time it
        // opens, so emotions stored later appear the next time it opens.
        new ApiWCK(context).EmotionsList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emoji_fragment, container, false);
        editText = (EditText) view.findViewById(R.id.emoji_edit);
        panel = view.findViewById(R.id.emoji_panel);
        empty = view.findViewById(R.id.emoji_empty);
        pager = (ViewPager) view.findViewById(R.id.emoji_pager);
        switchButton = (Button) view.findViewById(R.id.emoji_switch);
        View flag = view.findViewById(R.id.emoji_flag);
        // Only the key's presence matters, not its value.
        if (map.containsKey("comment")) {
            flag.setVisibility(View.GONE);
        }
        flag.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        view.findViewById(R.id.emoji_send).setOnClickListener(this);
        return view;
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isShowEmojiKeyBoard() {
        // Returns false before onCreateView has run, because panel is still null.
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs the view to exist, since both hidePanel and editText are used.
     */
    public void hideAllKeyBoard() {
        hidePanel();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The next comment replies to comment cid of name.
     */
    public void setComment(String cid, String name) {
        // The reply target is kept as the edit text's tag. send reads it, and a successful send
        // clears it.
        editText.setTag(cid);
        editText.setHint(context.getString(R.string.emoji_reply_hint, name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoji_flag:
                hideAllKeyBoard();
                ((OnSendClickListener) context).onClickFlagButton();
                break;
            case R.id.emoji_switch:
                // If the panel is open, close it and raise the soft keyboard. Otherwise close both
                // and then show the panel, so the two never stack.
                if (isShowEmojiKeyBoard()) {
                    hidePanel();
                    Util.showSoftKeyboard(context, editText);
                } else {
                    hideAllKeyBoard();
                    showPanel();
                }
                break;
            case R.id.emoji_edit:
                // Tapping the text field closes the panel, making room for the soft keyboard.
                hidePanel();
                break;
            case R.id.emoji_send:
                send();
                break;
        }
    }

    private void hidePanel() {
        panel.setVisibility(View.GONE);
        switchButton.setText(R.string.emoji_show);
    }

    private void showPanel() {
        // Reloaded and given a fresh adapter every time the panel opens. An empty list shows the
        // empty view and a pager with no pages.
        final List<Emojicon> emojis = InputHelper.getEmojis(context);
        empty.setVisibility(emojis.isEmpty() ? View.VISIBLE : View.GONE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Ceiling division. For example, with 20 per page, 25 emojis give 2 pages and 0
                // emojis give none.
                return (emojis.size() + KJEmojiConfig.COUNT_IN_PAGE - 1) / KJEmojiConfig.COUNT_IN_PAGE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int from = position * KJEmojiConfig.COUNT_IN_PAGE;
                // The last page takes the remainder, which is 5 in that example. The subList is a
                // view of emojis.
                EmojiPage page = new EmojiPage(emojis.subList(from, Math.min(from + KJEmojiConfig.COUNT_IN_PAGE, emojis.size())));
                GridView grid = new GridView(context);
                grid.setNumColumns(KJEmojiConfig.COLUMNS);
                grid.setAdapter(page);
                grid.setOnItemClickListener(page);
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        panel.setVisibility(View.VISIBLE);
        switchButton.setText(R.string.emoji_keyboard);
    }

    @Override
    public void onEmojiClick(Emojicon emojicon) {
        // A missing selection reads as -1, so it is clamped to 0. min and max below cover a
        // selection made backwards.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // The selection is replaced by the token already turned into an image span.
        editText.getText().replace(Math.min(start, end), Math.max(start, end),
                InputHelper.displayEmoji(context.getResources(), emojicon.getValue()));
    }

    /**
     * Deletes the selection, else the emoji or character before the cursor.
     */
    @Override
    public void onDeleteButtonClick(View v) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Only with no selection and the cursor past the start. The default case deletes one
        // character.
        if (start == end && end > 0) {
            start = end - 1;
            // If an image span ends exactly at the cursor, the delete widens to the span's start.
            // For example, a token at 2..9 with the cursor at 9 deletes 2..9 in one step.
            for (ImageSpan span : text.getSpans(end - 1, end, ImageSpan.class)) {
                if (text.getSpanEnd(span) == end) {
                    start = text.getSpanStart(span);
                }
            }
        }
        text.delete(Math.min(start, end), Math.max(start, end));
    }

    private void send() {
        String content = editText.getText().toString().trim();
        // Whitespace-only text is refused with a one-second toast, and nothing is sent.
        if (content.length() == 0) {
            ToolToast.buildToast(context, context.getString(R.string.emoji_empty_comment), 1000).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("target", map.get("id"));
        // Activity "3" sends type 1, "2" sends type 2, and any other value sends no type.
        if (map.get("activity").equals("3"))
            params.put("type", String.valueOf(1));
        else if (map.get("activity").equals("2"))
            params.put("type", String.valueOf(2));
        params.put("content", content);
        // cid is sent only after setComment has marked this as a reply.
        if (editText.getTag() != null)
            params.put("cid", editText.getTag().toString());
        final OnSendClickListener listener = (OnSendClickListener) context;
        new ApiWCK(context) {
            @Override
            public void AddCommentResponse(JSONObject json) {
                // After a reply, the text, the reply target and the hint go back to their defaults
                // and both keyboards close.
                editText.setText("");
                editText.setTag(null);
                editText.setHint(R.string.emoji_hint);
                hideAllKeyBoard();
                listener.onClickSendButton(json);
            }

            @Override
            public void VolleyError() {
                // Null tells the host that sending failed. The typed text stays so it can be sent
                // again.
                listener.onClickSendButton(null);
            }
        }.AddComment(params, (ApiWCK.NotLogin) context);
    }

    /**
     * One page of the keyboard: its emoji, then the delete key.
     */
    private class EmojiPage extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * The slice of the loaded emojis for this page.
         */
        private final List<Emojicon> emojis;

        EmojiPage(List<Emojicon> emojis) {
            this.emojis = emojis;
        }

        @Override
        public int getCount() {
            // The extra cell is the delete key, always last on a page.
            return emojis.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position < emojis.size() ? emojis.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell already has its size and padding, so only its image changes.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(context);
                // Cells are 44dp tall with one-sixth padding on each side.
                int size = (int) (44 * context.getResources().getDisplayMetrics().density);
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setPadding(size / 6, size / 6, size / 6, size / 6);
            }
            if (position < emojis.size()) {
                // The image comes from the shared cache, so each file is decoded once.
                image.setImageBitmap(InputHelper.getBitmap(emojis.get(position).getLocal()));
            } else {
                image.setImageResource(KJEmojiConfig.DELETE_EMOJI_ID);
            }
            return image;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The delete cell deletes the selection or the item before the cursor.
            if (position < emojis.size()) {
                onEmojiClick(emojis.get(position));
            } else {
                onDeleteButtonClick(view);
            }
        }
    }
}
