/*
 * Runs the registration quiz. onCreate calls getData, whose ApiWCK callback parses the questions
 * into list and then calls displayView to build one view per question plus a submit button. Each
 * option is a CheckBox in its question's RadioGroup, tagged with the question id, its letter key
 * and the group. onCheckedChanged keeps at most one option checked per question and records its
 * key in chosenAnswers. On submit, chosenAnswers is sent as a JSON array of id/answer objects. A
 * pass opens RegisterActivity, and a fail shows the score in a dialog whose button returns to
 * RegisterTestActivity.
 */
package com.gallalio.zuoke.wencheka.ui.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleTestQuestion;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTestQuestionActivity extends BaseToolbar implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Option position j maps to OPTION_LETTERS[j], which is also the key read from the "selects"
     * object. A question with more than 26 options would index past the array.
     */
    private static String[] OPTION_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Filled asynchronously. Each map holds the question text, the raw "selects" JSONObject and
     * the integer id.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Maps question id to its chosen key, such as "B,". The value is "" until an option is picked,
     * and again after the picked option is unchecked.
     */
    private Map<String, String> chosenAnswers = new HashMap<>();
    private LayoutInflater layoutInflater;
    private ViewGroup listView;
    private StyleTestQuestion styleTestQuestion;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lr_register_tc);
        SysApplication.getInstance().addBetweenActivity(this);
        ActionBarInit(R.id.lr_reguster_tc_toolbar, getString(R.string.ic_test_question));
        listView = (ViewGroup) findViewById(R.id.lr_reguster_tc);
        layoutInflater = LayoutInflater.from(getApplicationContext());
        getData();
    }

    /**
     * Returns list before the response arrives, so the caller gets it empty. The views are built
     * in the callback instead.
     */
    public List<Map<String, Object>> getData() {
        Map<String, String> params = new HashMap<>();
        new ApiWCK(this) {
            @Override
            public void randomTestResponse(JSONArray response) {
                // A question that fails to parse is logged and skipped, and the rest are still
                // added. The loop body is only the try/catch, so displayView runs once after all
                // questions.
                for (int i = 0; i < response.length(); i++)
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        JSONObject selects = jsonObject.getJSONObject("selects");
                        Map<String, Object> map = new HashMap<>();
                        map.put("test_question_title", jsonObject.getString("question"));
                        map.put("selects", selects);
                        map.put("id", jsonObject.getInt("id"));
                        list.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                displayView();
            }
        }.randomTest(params);
        return list;
    }

    public void displayView() {
        for (int i = 0; i < list.size(); i++) {
            listView.addView(getQuestionView(i));
        }
        // Every option carries the id test_question_s1, so this lookup only reaches the first one
        // in view-tree order, which is the first question's first option.
        listView.findViewById(R.id.test_question_s1).setVisibility(View.VISIBLE);
        // The submit button is added after every question, so it appears last.
        View bottom = layoutInflater.inflate(R.layout.submit_button, null);
        submit = (Button) bottom.findViewById(R.id.test_question_submit);
        submit.setOnClickListener(this);
        listView.addView(bottom);
    }

    @SuppressWarnings("unchecked")
    private View getQuestionView(int i) {
        View convertView = layoutInflater.inflate(R.layout.style_test_questions, null);
        TextView title = (TextView) convertView.findViewById(R.id.test_question_title);
        // Numbering starts at 1, so index 0 is shown as "1. ...".
        title.setText(DisplayUtil.ToDBC((i + 1) + ". " + list.get(i).get("test_question_title").toString()));
        RadioGroup select = (RadioGroup) convertView.findViewById(R.id.select);
        JSONObject selects = (JSONObject) list.get(i).get("selects");
        String id = list.get(i).get("id").toString();
        // Every question starts with "", so it is still submitted if left unanswered.
        chosenAnswers.put(id, "");
        // Keys are read by letter, which assumes consecutive letters from A. With three options
        // the loop reads A, B and C, and a missing letter throws, so that option is skipped.
        for (int j = 0; j < selects.length(); j++) {
            try {
                // Passing the group as parent with attachToRoot false applies its layout params
                // without attaching. The option is added by hand below.
                CheckBox option = (CheckBox) layoutInflater.inflate(R.layout.selects_test, select, false)
                        .findViewById(R.id.test_question_s1);
                Map<String, Object> testTag = new HashMap<>();
                String key = OPTION_LETTERS[j];
                String value = selects.getString(key);
                testTag.put("id", id);
                // The stored key keeps a trailing comma, such as "B,", and is exactly what gets
                // submitted.
                testTag.put("key", key + ",");
                testTag.put("key", key + ",");
                testTag.put("parentView", select);
                option.setText(DisplayUtil.ToDBC(key + ". " + value));
                // onCheckedChanged only casts children whose tag is non-null, so the tag also
                // marks a child as an option rather than a divider.
                option.setTag(testTag);
                option.setOnCheckedChangeListener(this);
                // Each option is preceded by a divider line.
                select.addView(Util.HLineDay(getApplicationContext()));
                select.addView(option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.test_question_submit) {
            submitAnswers();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        @SuppressWarnings("unchecked")
        Map<String, Object> testTag = (Map<String, Object>) buttonView.getTag();
        String tagId = testTag.get("id").toString();
        String tagKey = testTag.get("key").toString();
        if (isChecked) {
            chosenAnswers.put(tagId, tagKey);
            RadioGroup parent = (RadioGroup) testTag.get("parentView");
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).getTag() != null) {
                    ((CheckBox) parent.getChildAt(i)).setChecked(false);
                }
            }
            buttonView.setChecked(true);
        } else if (tagKey.equals(chosenAnswers.get(tagId))) {
            // Unchecking the chosen option leaves the question unanswered again. A sibling
            // unchecked above holds another key, so the new choice stays.
            chosenAnswers.put(tagId, "");
        }
        Log.e("答案", chosenAnswers.toString());
    }

    /**
     * Builds one object per question, such as {"id":"12","answer":"B,"}, in HashMap order rather
     * than question order. The id is sent as text because it came from toString.
     */
    private List<JSONObject> getAnswerList() {
        List<JSONObject> answerList = new ArrayList<>();
        for (Map.Entry<String, String> entry : chosenAnswers.entrySet()) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", entry.getKey());
                data.put("answer", entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            answerList.add(data);
        }
        return answerList;
    }

    private void submitAnswers() {
        // Sent as a single string parameter, "answer_list", that holds the serialized array.
        JSONArray answerArray = new JSONArray(getAnswerList());
        Map<String, String> params = new HashMap<>();
        params.put("answer_list", answerArray.toString());
        new ApiWCK(this) {
            @Override
            public void checkTestResponse(JSONObject response) {
                try {
                    // Compared as text, and any value other than "1", including "0", leads to the
                    // failure dialog.
                    if (response.getString("passed").equals("1")) {
                        Toast.makeText(getApplicationContext(), "测试得分：" + response.getString("score"), Toast.LENGTH_SHORT).show();
                        ActivityCome(RegisterActivity.class);
                    } else {
                        Toast.makeText(getApplicationContext(), "测试得分：" + response.getString("score"), Toast.LENGTH_SHORT).show();
                        String s = "测试得分：" + response.getString("score");
                        String[] ss = {"未通过", "确定"};
                        // The score appears as the dialog's only item, and only the negative
                        // button navigates.
                        new AlertDialog.Builder(RegisterTestQuestionActivity.this).setTitle("当前测试未通过").setItems(new String[]{"得分：" + response.getString("score")}, null)
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The new test screen registers itself in its own
                                        // onCreate, which runs after finishBetweenActivity has
                                        // already been called.
                                        SysApplication.getInstance().finishBetweenActivity();
                                        ActivityCome(RegisterTestActivity.class);
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without "passed" or "score" ends here and goes to VolleyError
                    // instead of navigating.
                    VolleyError();
                }
            }
        }.checkTest(params);
    }
}
