/*
 * Lets the user pick a car brand from a letter-indexed list sorted by pinyin, then a model from a
 * right-hand drawer, and records both choices in the HSAEData passed in the intent. onCreate
 * builds the toolbar, the brand list and the drawer in that order. When the intent already carries
 * a brand other than "0", onCreate reopens the drawer for that brand. Tapping a brand fills the
 * drawer header from the local car_brand table, or from the server when that table has no rows for
 * the brand. Tapping a model, the next item or the "0" brand forwards HSAEData to AEClassActivity.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ApiWCK;
import com.gallalio.zuoke.wencheka.base.BaseToolbar;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.base.SysApplication;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.BrandDetail;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.Sql;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;
import com.gallalio.zuoke.wencheka.tools.util.Util;
import com.gallalio.zuoke.wencheka.widget.ToolToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AESelectCarModelActivity extends BaseToolbar implements SearchView.OnQueryTextListener, NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Carries the selection through the flow; onActivityResult swaps it for the copy
     * AEClassActivity sends back.
     */
    private HSAEData hsaeData;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    private List<SortModel> sourceDataList;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Drawer header for the brand shown now; each brand tap replaces it, and the server reply
     * compares against it to spot a stale response.
     */
    private View carDetail;
    ImageView carModel;
    TextView carName;
    private LinearLayout linearLayout;

    private PinyinComparator pinyinComparator;
    private SharedPreferences sp;
    private SearchView mSearchView;
    /**
     * Request code for AEClassActivity; onActivityResult accepts returned data only when the
     * result code has this same value.
     */
    public static final int RESULTACTIVITY = 7002;
    private DBExecutor carBrand;
    private String carBrandDBName = "car_brand";
    private int carBrandDBVersion = 1;
    /**
     * Model row that is highlighted now, so that onClick can reset its background before
     * highlighting the new row.
     */
    private View checkView = null;
    /**
     * Brand maps: index 0 is the combined "#综合车型" entry with id "0", followed by BrandRules.getAll
     * in order. onCreate uses the parsed brand id as an index here, which finds the right brand
     * only while each id equals its position.
     */
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Set false when onCreate restores a brand; onNavigationItemSelected then skips forwarding
     * once and sets it back to true.
     */
    private boolean comeFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarCheckTheme();
        setContentView(R.layout.help_select_car_model);
        SysApplication.getInstance().addBetweenActivity(this);
        hsaeData = (HSAEData) getIntent().getSerializableExtra("HSAEData");
        toolbarInit();
        initViews();
        DrawerLayoutInit();
        // A null brand means nothing to restore, and "0" is the combined category, which has no
        // model drawer.
        if (hsaeData.getBrand() != null) {
            comeFlag = false;
            if (!hsaeData.getBrand().equals("0")) {
                String brandId = hsaeData.getBrand();
                // For example, brand "3" reads the fourth map, because the combined entry sits at
                // index 0.
                Map<String, Object> map = data.get(Integer.parseInt(brandId));
                addNavAndOpenDrawer(brandId, (String) map.get("brand_name"), (Integer) map.get("brand_logo"));
            }
        }
    }

    private void toolbarInit() {
        // Type 0 uses the help titles, and types 1 and 2 the share titles; any other type leaves
        // the toolbar without an ActionBarInit call.
        if (hsaeData.getDataType() == 0) {
            if (!hsaeData.getIsEdit())
                ActionBarInit(R.id.help_select_car_model_toolbar, getString(R.string.ic_help_selcet_car_model_grey));
            else
                ActionBarInit(R.id.help_select_car_model_toolbar, getString(R.string.ic_help_edit_selcet_car_model_grey));
        } else if (hsaeData.getDataType() == 1 || hsaeData.getDataType() == 2) {
            if (!hsaeData.getIsEdit())
                ActionBarInit(R.id.help_select_car_model_toolbar, getString(R.string.ic_share_select_car_model_grey));
            else
                ActionBarInit(R.id.help_select_car_model_toolbar, getString(R.string.ic_share_edit_select_car_model_grey));
        }
    }

    private void DrawerLayoutInit() {
        drawerLayout = (DrawerLayout) findViewById(R.id.help_select_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.help_select_nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer is unlocked only while open, so it can be swiped shut; once closed it locks
        // again, so swiping cannot reopen it.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                LIFT_INIT = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                LIFT_INIT = true;
            }
        });
        // Starts locked closed, so only addNavAndOpenDrawer can open the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void addNavAndOpenDrawer(String brandId, String brandName, int logo) {
        // Drops the previous brand's header so the drawer never shows two brands' models at once.
        navigationView.removeHeaderView(carDetail);
        carDetail = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_elite_select_car_model_detail, null);
        carModel = (ImageView) carDetail.findViewById(R.id.car_model);
        carName = (TextView) carDetail.findViewById(R.id.car_name);
        linearLayout = (LinearLayout) carDetail.findViewById(R.id.car_linear);
        carName.setText(brandName);
        if (logo != 0) {
            carModel.setImageResource(logo);
        } else {
            carModel.setImageResource(R.drawable.default_car);
        }

        Sql sql = SqlFactory.find(BrandDetail.class).where("brand_id", "=", brandId);
        List<BrandDetail> finds = carBrand.executeQuery(sql);
        int findLength = finds.size();
        // The "全系" row (whole series) always comes first with id 0, so tapping it stores model
        // "0".
        createNV("全系", 0, true);
        for (int i = 0; i < findLength; i++) {
            BrandDetail modelRow = finds.get(i);
            // The last row gets no divider, and the header is attached only after all its rows
            // exist.
            if (i == findLength - 1) {
                createNV(modelRow.getModelName(), modelRow.getModelId(), false);
                navigationView.addHeaderView(carDetail);
            } else
                createNV(modelRow.getModelName(), modelRow.getModelId(), true);
        }
        // No cached models for this brand, so they are fetched from the server and the header is
        // attached when the reply arrives.
        if (findLength <= 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("brand_id", brandId);
            // A reply that arrives after another brand was tapped belongs to a header no longer
            // shown, so it is dropped.
            final View detail = carDetail;
            new ApiWCK(this) {
                @Override
                public void BrandDetailResponse(JSONArray response) {
                    if (detail != carDetail) {
                        return;
                    }
                    int length = response.length();
                    List<BrandDetail> list = new ArrayList<BrandDetail>();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            String modelName = jsonObject.getString("model_name");
                            int modelId = jsonObject.getInt("model_id");
                            String modelBrief = jsonObject.getString("model_brief");
                            // Same divider rule as the cached path: the final model row has no
                            // divider.
                            if (i == length - 1)
                                createNV(modelName, modelId, false);
                            else
                                createNV(modelName, modelId, true);
                            // Each parsed model is also collected for the local table, so the next
                            // tap on this brand is served from the database; an item missing a key
                            // is skipped while the rows before it stay.
                            BrandDetail brandDetail = new BrandDetail(modelId, Integer.parseInt(brandId), modelId, modelName, modelBrief);
                            list.add(brandDetail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Writes the fetched models into car_brand by id before the header is shown.
                    carBrand.updateAllOrInsertById(list);
                    navigationView.addHeaderView(carDetail);
                }
            }.BrandDetail(params);
        }
        // Re-highlights the saved model by view id, which createNV sets to the model id. getModel
        // must hold a numeric string, because parseInt throws on null or other text.
        View v = linearLayout.findViewById(Integer.parseInt(hsaeData.getModel()));
        // v is null when no row has the saved id, for example while the rows are still being
        // loaded from the server.
        if (v != null) {
            checkView = v;
            v.setBackgroundColor(Util.getAttrValue(this, R.attr.colorPrimary));
        }
        drawerLayout.openDrawer(GravityCompat.END);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Skips forwarding when comeFlag is false, then sets it back to true so later selections
        // forward again.
        if (comeFlag) {
            hsaeData.setBackFlag(false);
            ActivityCome();
        }
        comeFlag = true;
        // Returning false keeps the menu item from being shown as selected.
        return false;
    }

    private void initViews() {
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        carBrand = DBExecutor.getInstance(this, carBrandDBName, carBrandDBVersion);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps the list to the first brand under the touched letter; -1 means no brand
                // has that letter, so the list stays put.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String brandId = ((SortModel) adapter.getItem(position)).getBrandId();
                // A different brand clears the model to "0" so the old brand's model is not
                // carried over; re-tapping the same brand keeps it so it can be highlighted again.
                if (!brandId.equals(hsaeData.getBrand())) {
                    hsaeData.setModel("0");
                }
                hsaeData.setBrand(brandId);
                // "0" is the combined category, which has no model drawer, so it forwards at once.
                if (brandId.equals("0")) {
                    ActivityCome();
                } else
                    addNavAndOpenDrawer(brandId, ((SortModel) adapter.getItem(position)).getName(), ((SortModel) adapter.getItem(position)).getImage());
            }

        });

        // The leading '#' lets filledData recognise this entry and strip the mark from the name it
        // shows.
        Map<String, Object> combinedEntry = new HashMap<String, Object>();
        combinedEntry.put("brand_id", Integer.toString(0));
        combinedEntry.put("brand_name", "#综合车型");
        combinedEntry.put("brand_logo", 0);
        data.add(combinedEntry);
        List<Brand> brandList = BrandRules.getAll();
        for (Brand brand : brandList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("brand_id", String.valueOf(brand.getBrandId()));
            map.put("brand_name", brand.getBrandName());
            map.put("brand_logo", brand.getResId());
            data.add(map);
        }
        // Turns the maps into list rows with sort letters, then orders them with PinyinComparator
        // before the adapter gets them.
        sourceDataList = filledData(data);
        Collections.sort(sourceDataList, pinyinComparator);
        adapter = new SortAdapter(this, sourceDataList);
        sortListView.setAdapter(adapter);
    }

    // 写入缓存目录下的 tmp 文件并返回文件路径
    private String saveInfo(String info, String fileName) {
        // The returned path is built before writing, so it comes back even when an IOException was
        // only logged. getBytes encodes with the platform default charset.
        String path = FileOperation.getCachePath(getApplicationContext()) + File.separator + "tmp" + File.separator;
        try {
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            FileOutputStream out = new FileOutputStream(path + fileName);
            out.write(info.getBytes());
            out.close();
        } catch (IOException e) {
            Log.e("brand", "an error occured while writing file...", e);
        }
        return path + fileName;
    }

    /**
     * Adds one model row to the header. The view id is the model id, which onClick and the
     * highlight step read back. withDivider adds a divider below the row.
     */
    private void createNV(String name, int id, Boolean withDivider) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setText(name);
        textView.setId(id);
        textView.setTextSize(20);
        textView.setClickable(true);
        textView.setOnClickListener(this);
        // 6dp converted to pixels for the current screen density; there is no right padding.
        int pad = DisplayUtil.dip2px(this, 6f);
        textView.setPadding(pad, pad, 0, pad);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(textView);
        if (withDivider)
            linearLayout.addView(Util.HLine(this));
    }

    /**
     * Each map becomes one SortModel. The combined entry is shown without its '#' and gets id "0"
     * and image 0; every other entry copies id, name and logo.
     */
    private List<SortModel> filledData(List<Map<String, Object>> brands) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < brands.size(); i++) {
            SortModel sortModel = new SortModel();
            Map<String, Object> brand = brands.get(i);
            String name = (String) brand.get("brand_name");
            if (name.equals("#综合车型")) {
                sortModel.setName("综合车型");
                sortModel.setBrandId(Integer.toString(0));
                sortModel.setImage(0);
            } else {
                sortModel.setBrandId((String) brand.get("brand_id"));
                sortModel.setName(name);
                sortModel.setImage((Integer) brand.get("brand_logo"));
            }
            // The sort letter comes from the unstripped name: a pinyin string "baoma" gives "B",
            // while a first character outside A–Z gives "#". An empty pinyin string would make
            // substring throw.
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDataList = new ArrayList<SortModel>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty query shows the full source list again; the sort below then reorders that
            // same list in place.
            filterDataList = sourceDataList;
        } else {
            filterDataList.clear();
            for (SortModel sortModel : sourceDataList) {
                String name = sortModel.getName();
                // A brand matches when the query occurs anywhere in its name, or when the name's
                // pinyin starts with the query. The startsWith test is case-sensitive.
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDataList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDataList, pinyinComparator);
        // The adapter gets a new list and is updated with it; sourceDataList keeps every brand for
        // later queries.
        adapter.updateListView(filterDataList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.find_car_model, menu);
        MenuItem item = menu.findItem(R.id.search_car_model);
        item.setVisible(true);
        // The search view's text changes drive filterData through onQueryTextChange.
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setQueryHint("搜索品牌");
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_car_model_next:
                ActivityCome();
                break;
            case R.id.search_car_model:
                // Tapping search while the model drawer is open only closes the drawer, which
                // brings the brand list back into view.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                    break;
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Toast.makeText(this, newText, Toast.LENGTH_SHORT).show();
        // Filters on every keystroke, not only on submit, which returns false and so leaves submit
        // handling to the SearchView.
        filterData(newText);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Resets the previous row to the window background for the night or day theme, taken from
        // the isNight preference.
        if (checkView != null)
            checkView.setBackgroundColor(getResources().getColor(sp.getBoolean("isNight", false) ? R.color.night_windows_bg : R.color.day_windows_bg));
        v.setBackgroundColor(getResources().getColor(R.color.main_green));
        checkView = v;
        // The row's view id is the model id, so the tapped model is stored as its decimal string.
        hsaeData.setModel(Integer.toString(v.getId()));
        ActivityCome();
    }

    private void ActivityCome() {
        // Forwarding needs a brand; without one the user sees a prompt to pick a category.
        if (hsaeData.getBrand() != null) {
            Intent intent = new Intent(getApplicationContext(), AEClassActivity.class);
            intent.putExtra("HSAEData", hsaeData);
            startActivityForResult(intent, RESULTACTIVITY);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else
            ToolToast.buildToast(this, "请选择分类", 1000).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second back leaves this screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            Intent intent = new Intent();
            hsaeData.setBackFlag(true);
            intent.putExtra("HSAEData", hsaeData);
            // Sends HSAEData back with backFlag true under 7001, the same value as
            // AETitleActivity.RESULTACTIVITY.
            setResult(7001, intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code, so a child that finishes with 7002
        // hands its HSAEData back here; any other code, a cancel included, keeps the current copy.
        switch (resultCode) {
            case RESULTACTIVITY:
                hsaeData = (HSAEData) data.getSerializableExtra("HSAEData");
                break;
            default:
                break;
        }
    }
}
