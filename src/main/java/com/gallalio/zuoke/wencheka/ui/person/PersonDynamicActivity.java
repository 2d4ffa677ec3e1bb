/*
 * Shows a personal activity feed built from ten rows that getData creates locally, without any
 * network request.
 */
package com.gallalio.zuoke.wencheka.ui.person;

import android.os.Bundle;
import android.widget.ListView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.style.StyleDynamic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 個人動態界面
 */
public class PersonDynamicActivity extends BaseToolbar {
    /**
     * 生成界面，缺省布局的内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.person_dynamic);
        SysApplication.getInstance().addActivity(this);
        ActionBarInit(R.id.person_dynamic_toolbar, getString(R.string.ic_person_dynamic_grey));
        //获取临时需要数据
        ListView listView = (ListView) findViewById(R.id.person_dynamic_list);
        // The list is built once in onCreate and handed straight to StyleDynamic.
        List<Map<String, Object>> list = getData();
        listView.setAdapter(new StyleDynamic(PersonDynamicActivity.this, list));
    }

    public List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        // Row i gets the time "今天" plus i, the default_video drawable and a fixed text ending in
        // i, so rows are numbered 0 to 9.
        for (int i = 0; i < 10; i++) {
            map = new HashMap<String, Object>();
            map.put("dynamic_time", "今天" + i);
            map.put("dynamic_way_image", R.drawable.default_video);
            map.put("dynamic_data", "as监控力度和法律界雷克萨飞轮海的快乐撒fjsladkfjlkjsalf接撒看来飞机jsfdalkfj" + i);
            list.add(map);
        }
        return list;
    }


}
