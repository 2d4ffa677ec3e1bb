/*
 * Shows each question as a numbered title with one checkbox per option, and keeps the choices in
 * the answers map that all rows share. getView seeds a question's answer, clears the row's option
 * area and inflates a checkbox for every entry of the question's selects object, tagging it with
 * the question id and its option key plus a comma. onCheckedChanged, registered on each checkbox,
 * appends or removes that key in answers. Each checkbox's checked state is restored from answers
 * on every bind, so choices survive scrolling and row reuse.
 */
package com.gallalio.zuoke.wencheka.style;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for multiple-choice questions. The answers map records each answer as question id →
 * the checked option keys joined in the order they were checked.
 */
public class StyleTestQuestion extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> data;
    private Context context;
    private Map<String, String> postionMap;

    /**
     * The option at index j is read from selects under the j-th letter, so options must be keyed
     * A, B, C and so on without gaps.
     */
    private static String[] OPTION_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z",};
    private Map<String, String> answers = new HashMap<String, String>();

    public StyleTestQuestion(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the map set on each checkbox in getView, holding the question id and the
        // option key with its comma.
        Map<String, String> testTag = (Map<String, String>) buttonView.getTag();
        String tagId = testTag.get("id");
        String tagKey = testTag.get("key");
        if (isChecked) {
            // The first binding seeds the answer with "". Checking B and then D for a question
            // stores "B,D,".
            answers.put(tagId, answers.get(tagId) + tagKey);
        } else {
            // Unchecking removes the key with its comma: "B,D," minus "B," leaves "D,". replaceAll
            // reads the key as a regular expression, and a letter followed by a comma matches only
            // itself.
            String answer = answers.get(tagId).replaceAll(tagKey, "");
            answers.put(tagId, answer);
        }
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        listview_TQ holder = null;
        if (convertView == null) {
            holder = new listview_TQ();
            convertView = layoutInflater.inflate(R.layout.style_test_questions, null);
            holder.test_question_title = (TextView) convertView.findViewById(R.id.test_question_title);
            holder.select = (ViewGroup) convertView.findViewById(R.id.select);
            convertView.setTag(holder);
        } else {
            holder = (listview_TQ) convertView.getTag();
        }
        // The first binding of a question seeds its answer with ""; a later one keeps the answer.
        if (!answers.containsKey(String.valueOf(data.get(position).get("id")))) {
            answers.put(String.valueOf(data.get(position).get("id")), "");
        }
        // Titles are numbered from the position, so position 0 shows "1. " before the title.
        holder.test_question_title.setText((position + 1) + ". " + data.get(position).get("test_question_title"));
        holder.test_question_title.setTag(String.valueOf(data.get(position).get("id")));

        // selects must be a JSONObject; its number of entries is the number of checkboxes built.
        JSONObject selects = (JSONObject) data.get(position).get("selects");

        // A recycled row still holds the options of the question it showed before, so they are
        // cleared and this question's options are inflated again, checked as its answer says.
        holder.select.removeAllViews();
        // After removeAllViews the child count is 0, so options are built whenever selects has at
        // least one entry.
        if (holder.select.getChildCount() < selects.length()) {
            for (int j = 0; j < selects.length(); j++) {
                try {
                    if (selects == data.get(position).get("selects")) {
                        View view = layoutInflater.inflate(R.layout.selects_test, null);

                        CheckBox selects_test = (CheckBox) view.findViewById(R.id.test_question_s1);
                        Map<String, String> testTag = new HashMap<String, String>();
                        String key = OPTION_LETTERS[j];
                        // getString throws JSONException when the letter is missing; the catch
                        // below logs it, this option is skipped, and the loop goes on with the
                        // next letter.
                        String value = selects.getString(key);
                        testTag.put("id", String.valueOf(data.get(position).get("id")));
                        // The trailing comma keeps each stored key separate, so contains(key +
                        // ",") in the answer string tests for one option.
                        testTag.put("key", key + ",");

                        selects_test.setText(key + ". " + value + data.get(position).get("id"));
                        selects_test.setTag(testTag);
                        // The checked state is set before the listener is attached, so restoring a
                        // saved choice does not call onCheckedChanged and append the key a second
                        // time.
                        selects_test.setChecked(answers.get(testTag.get("id")).contains(key + ","));
                        selects_test.setOnCheckedChangeListener(this);
                        holder.select.addView(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }


    /**
     * Holder for the title and option container, stored as the row view's tag.
     */
    public final class listview_TQ {
        public ViewGroup select;
        public TextView test_question_title;
    }

}
