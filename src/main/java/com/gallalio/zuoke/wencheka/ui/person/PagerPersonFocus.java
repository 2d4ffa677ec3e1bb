/*
 * Fragment listing the entries a user follows, which are other users or questions. Pull-to-refresh
 * and load-more from ListViewLayout call getData with an offset equal to the number of entries
 * received so far. FocusResponse turns each JSON entry into a row map for the StyleFFF adapter,
 * and a tap opens either a question or a user page depending on the fragment's type. type and uid
 * are read back from the arguments bundle in onCreate.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.style.StyleFFF;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.ui.PersonActivity;
import com.gallalio.zuoke.wencheka.ui.question.QuestionDetailActivity;
import com.gallalio.zuoke.wencheka.widget.MyArrayList;
import com.gallalio.zuoke.wencheka.widget.swipe.ListViewLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerPersonFocus extends Fragment implements StyleFFF.StyleFFFCallback,
        ListViewLayout.OnRefreshLoadListener, ListViewLayout.OnItemClickListener {

    public static final String ARG_PAGE = "ARG_PAGE_OTHER";
    private int mPage;
    /**
     * listSize counts entries received since the last refresh and serves as the next offset; type
     * is sent with each request and also decides the tap target.
     */
    private int listSize = 0, type;
    /**
     * When null, requests omit the uid parameter.
     */
    private String uid = null;
    private ListViewLayout listView;
    private StyleFFF styleFFF;
    private Handler mHandler;
    private MyArrayList<Map<String, Object>> list;

    public PagerPersonFocus() {
    }

    /**
     * newInstance also keeps type and uid in the arguments bundle, from which onCreate reads them
     * back, so a fragment rebuilt through the no-argument constructor keeps them.
     */
    public PagerPersonFocus(int type, String uid) {
        this.type = type;
        this.uid = uid;
    }

    /**
     * Called on an existing instance. The bundle makes getArguments non-null, which onCreate
     * needs, and keeps type and uid.
     */
    public PagerPersonFocus newInstance(int type, String uid) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("uid", uid);
        PagerPersonFocus fragment = new PagerPersonFocus(type, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, which holds for fragments made through newInstance;
        // keys missing from the bundle read as 0 or null.
        mPage = getArguments().getInt(ARG_PAGE);
        type = getArguments().getInt("type");
        uid = getArguments().getString("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_listview, container, false);
        listView = (ListViewLayout) view.findViewById(R.id.view_list);
        list = new MyArrayList<>();
        styleFFF = new StyleFFF(getActivity(), list, this);
        // The adapter wraps the same list instance that FocusResponse fills, so
        // notifyDataSetChanged is enough to show new rows.
        listView.setAdapter(styleFFF);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshLoadListener(this);
        return view;

    }

    @Override
    public void click(View v) {

    }

    public void getData(final int offset) {
        Map<String, String> params = new HashMap<>();
        params.put("offset", Integer.toString(offset));

        if (uid != null) {
            params.put("uid", uid);
        }
        params.put("type", String.valueOf(type));
        new ApiWCK(getActivity()) {
            @Override
            public void FocusResponse(JSONArray jsonArray) {
                // Offset 0 means a refresh, so old rows are dropped only when the first page
                // answers, not when it is requested.
                if (offset == 0) {
                    list.clear();
                }
                int length = jsonArray.length();
                // The offset grows by the response length, including entries that later fail to
                // parse. Example: a refresh returning 10 entries sets listSize to 10, the next
                // load asks for offset 10, and 5 more make it 15.
                listSize = listSize + length;
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // header and content default to "GONE"; a user entry without an avatar
                        // gets "unknown" instead, and an entry whose type is neither 1 nor 2 keeps
                        // a null name.
                        String name = null, header = "GONE", content = "GONE";
                        Map<String, Object> map = new HashMap<>();
                        int typeNumber = jsonObject.getInt("type");
                        map.put("type", String.valueOf(typeNumber));
                        // Each entry's own type picks its fields: 2 is a question with qid, title
                        // and optional description, 1 is a user with uid, nick_name and optional
                        // small avatar.
                        switch (typeNumber) {
                            case 2:
                                map.put("qid", jsonObject.getString("qid"));
                                //标题
                                name = jsonObject.getString("title");
                                if (!jsonObject.isNull("description"))
                                    content = jsonObject.getString("description");
                                break;
                            case 1:
                                map.put("uid", jsonObject.getString("uid"));
                                name = jsonObject.getString("nick_name");
                                if (!jsonObject.isNull("avatar"))
                                    //头像
                                    header = jsonObject.getJSONObject("avatar").getString("small");
                                else header = "unknown";
                                break;
                        }
                        map.put("person_header", header);
                        map.put("person_name", name);
                        map.put("person_content", content);
                        //头衔
                        map.put("person_title_first", "宝马高手");
                        //头衔2
                        map.put("person_title_second", "赞王");
                        map.put("person_focus", "GONE");
                        list.add(list, map);

                        // The adapter is notified after each added row rather than once per page.
                        styleFFF.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //停止下拉
                listView.setStop();
            }

            @Override
            public void FocusError() {
                // FocusError ends paging through setEnd, while a network error shows setError
                // after the base handling.
                listView.setEnd();
            }

            @Override
            public void VolleyError() {
                super.VolleyError();
                listView.setError();
            }
        }.Focus(params);

    }

    @Override
    public void onRefresh() {
        // The counter is reset before requesting offset 0; the list itself is cleared only in
        // FocusResponse.
        listSize = 0;
        getData(0);
    }

    @Override
    public void onLoad() {
        // Load-more continues from the number of entries counted so far.
        getData(listSize);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View tagView = view.findViewById(R.id.person_name);
        // The row map comes from the tag on the person_name view; a row without that tag ignores
        // the tap.
        if (tagView.getTag() != null) {
            Map<String, String> map = (Map<String, String>) tagView.getTag();
            Intent intent = null;
            // The fragment's type, not the row's, selects the target: 2 opens
            // QuestionDetailActivity with the qid, anything else opens a user page.
            if (type == 2) {
                intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("qid", map.get("qid").toString());

            } else {
                String uid = map.get("uid").toString();
                // When the row's uid equals the id from Util.getUserId, PersonActivity opens; any
                // other user opens Hisperson, both with the uid in the "uid" extra.
                if (Util.getUserId(getActivity()).equals(uid))
                    intent = new Intent(getActivity(), PersonActivity.class);
                else
                    intent = new Intent(getActivity(), Hisperson.class);
                Bundle bundle = new Bundle();
                //用户的id
                bundle.putString("uid", uid);
                intent.putExtras(bundle);
            }
            if (intent != null) {
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

            }

        }

    }
}
