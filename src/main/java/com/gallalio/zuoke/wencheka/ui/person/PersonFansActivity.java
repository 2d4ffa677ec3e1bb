/*
 * Shows a paged, pull-to-refresh list of fan accounts for the user whose uid arrives in the launch
 * extras, and sends no uid parameter when none is given. onCreate connects a StyleFFF adapter over
 * a shared MyArrayList to the ListViewLayout. That view's refresh and load callbacks call getData
 * with an offset kept in listSize. getData's ApiWCK Fans callback turns each JSON entry into a row
 * map, appends it, and then tells the list view to stop, end or show an error. Tapping a row opens
 * PersonActivity or Hisperson, depending on whether the row's uid matches the id from
 * Util.getUserId.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleFFF;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFansActivity extends BaseToolbar implements StyleFFF.StyleFFFCallback,ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnItemClickListener{
    private ListViewLayout listView;
    private MyArrayList<Map<String, Object>> list;
    private StyleFFF styleFFF;
    private Handler mHandler;
    /**
     * Count of entries received so far, used as the next page offset. It grows by each response's
     * full length, including entries that fail to parse.
     */
    private int listSize = 0;
    /**
     * Target user's id from the launch extras. It stays null when there are no extras or no uid,
     * and getData then leaves out the uid parameter.
     */
    private String uid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.person_fans);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.person_fans_toolbar, getString(R.string.ic_person_fans_grey));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("uid") != null) {
                uid = bundle.getString("uid");
            } else {
                uid = null;
            }
        } else {
            uid = null;
        }

        listView = (ListViewLayout) findViewById(R.id.person_fans_list);
        list = new MyArrayList<>();
        styleFFF = new StyleFFF(this, list, this);
        listView.setAdapter(styleFFF);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);

    }

    public void getData(final int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", Integer.toString(offset));
        if (uid != null) params.put("uid", uid);

        new ApiWCK(this) {
            @Override
            public void FansResponse(JSONArray response) {
                // A first page replaces the old rows, so a refresh does not append duplicates of
                // what is already shown.
                if (offset == 0) {
                    list.clear();
                }

                int length = response.length();
                // Example: pages of 20 and 15 entries leave listSize at 35, so the next onLoad
                // asks for offset 35.
                listSize += length;

                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String header;
                        if (!jsonObject.isNull("avatar")) {
                            header = jsonObject.getJSONObject("avatar").getString("small");
                        } else {
                            // Entries without an avatar get the literal header "unknown" instead
                            // of a URL.
                            header = "unknown";
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("uid", jsonObject.getString("uid"));
                        map.put("person_header", header);
                        map.put("person_name", jsonObject.getString("nick_name"));
                        map.put("person_content", "GONE");
                        map.put("person_title_first", "宝马高手");
                        map.put("person_title_second", "赞王");
                        map.put("person_focus", "GONE");
                        list.add(list, map);
                        // Notifies once per appended row, so the adapter redraws after every entry
                        // rather than once per page.
                        styleFFF.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after the loop even for an empty page, which ends the list view's loading
                // state.
                listView.setStop();
            }

            @Override
            public void FansError() {
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.Fans(params);

    }

    @Override
    public void onRefresh() {
        listSize = 0;
        getData(listSize);
    }

    @Override
    public void onLoad() {
        // If no rows are shown, loading restarts from offset 0 rather than skipping entries that
        // were counted but never displayed.
        if (list.size() <= 0) listSize = 0;
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View tagView = view.findViewById(R.id.person_name);
        // Rows whose name view carries no tag are ignored. The tag is read as a map that must hold
        // a uid.
        if (tagView.getTag() != null) {
            Map<String, String> map = (Map<String, String>) tagView.getTag();

            Intent intent;
            String targetUid = map.get("uid").toString();

            // The row's uid is compared with Util.getUserId, so tapping your own entry opens
            // PersonActivity instead of Hisperson.
            if (Util.getUserId(this).equals(targetUid)) {
                intent = new Intent(this, PersonActivity.class);
            } else {
                intent = new Intent(this, Hisperson.class);
            }

            Bundle bundle = new Bundle();
            bundle.putString("uid", targetUid);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    public void click(View v) {

    }
}
