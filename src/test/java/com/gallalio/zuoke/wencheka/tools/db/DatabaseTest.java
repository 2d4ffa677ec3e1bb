package com.gallalio.zuoke.wencheka.tools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallalio.zuoke.wencheka.AppTestCase;
import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.BrandDetail;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.BrandList;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.EmotionsList;
import com.gallalio.zuoke.wencheka.tools.db.datasheet.UserList;
import com.gallalio.zuoke.wencheka.tools.db.library.DBExecutor;
import com.gallalio.zuoke.wencheka.tools.db.library.sql.SqlFactory;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.AESelectCarModelActivity;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.HSAEData;
import com.gallalio.zuoke.wencheka.ui.addAndEdit.SortModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The car_brand database as the app writes and reads it, and the brand list built from pinyin. */
public class DatabaseTest extends AppTestCase {

    @Test
    public void datasheetsStoredAndFoundAgain() {
        DBExecutor db = DBExecutor.getInstance(RuntimeEnvironment.getApplication(), "car_brand", 1);

        // AESelectCarModelActivity caches a brand's models and finds them by the brand id it holds as text
        db.updateAllOrInsertById(Arrays.asList(new BrandDetail(2501, 25, 2501, "逸动", "长安 逸动"),
                new BrandDetail(2502, 25, 2502, "CS75", null)));
        List<BrandDetail> models = db.executeQuery(SqlFactory.find(BrandDetail.class).where("brand_id", "=", "25"));
        assertEquals(2, models.size());
        assertEquals("逸动", models.get(0).getModelName());
        assertEquals(2502, models.get(1).getModelId());
        assertNull(models.get(1).getModelBrief());

        // ApiWCK.BrandList queues the row without a local logo; the download writes the same row with its path
        String big = "https://www.service-main.example/static/logo/1/big.png";
        String middle = "https://www.service-main.example/static/logo/1/middle.png";
        String small = "https://www.service-main.example/static/logo/1/small.png";
        db.updateAllOrInsertById(Collections.singletonList(new BrandList(1, 1, "奥迪", null, big, middle, small, null, null, null)));
        db.updateOrInsertById(new BrandList(1, 1, "奥迪", null, big, middle, small, null, null, "/logo/small.png"));
        List<BrandList> brands = db.executeQuery(SqlFactory.find(BrandList.class).where("brand_id", "=", 1)
                .and("big", "=", big).and("middle", "=", middle).and("small", "=", small));
        assertEquals(1, brands.size());
        assertEquals("/logo/small.png", brands.get(0).getLocalSmall());
        assertNull(brands.get(0).getLocalMiddle());

        // ApiWCK.EmotionsList finds an emotion by id and image URL
        String img = "https://www.service-main.example/static/emotion/1.png";
        db.updateAllOrInsertById(Collections.singletonList(new EmotionsList(1, 1, "[微笑]", "微笑", "1", img, null)));
        List<EmotionsList> emotions = db.executeQuery(SqlFactory.find(EmotionsList.class).where("emotion_id", "=", 1).and("url", "=", img));
        assertEquals("[微笑]", emotions.get(0).getTag());
        assertNull(emotions.get(0).getLocal());

        // LoginActivity keeps one account, under id 0; the next login replaces it
        db.updateOrInsertById(new UserList(PHONE, "secret"));
        db.updateOrInsertById(new UserList("13800000002", null));
        assertTrue(db.executeQuery(SqlFactory.find(UserList.class).where("user", "=", PHONE)).isEmpty());
        List<UserList> users = db.executeQuery(SqlFactory.find(UserList.class).where("id", "=", 0));
        assertEquals(1, users.size());
        assertNull(users.get(0).getPassword());
    }

    private static List<String> names(ListAdapter brands) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < brands.getCount(); i++) names.add(((SortModel) brands.getItem(i)).getName());
        return names;
    }

    @Test
    public void brandListSortedByPinyin() {
        AESelectCarModelActivity screen = open(AESelectCarModelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AESelectCarModelActivity.class).putExtra("HSAEData", new HSAEData()));
        ListAdapter brands = ((ListView) screen.findViewById(R.id.country_lvcountry)).getAdapter();
        assertEquals("综合车型", ((SortModel) brands.getItem(0)).getName());
        String last = "#";
        for (int i = 0; i < brands.getCount(); i++) {
            SortModel brand = (SortModel) brands.getItem(i);
            assertTrue(brand.getName(), brand.getSortLetters().compareTo(last) >= 0);
            last = brand.getSortLetters();
            if (brand.getName().startsWith("长")) assertEquals(brand.getName(), "C", last);
        }

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.help_select_car_model_toolbar)).getMenu()
                .findItem(R.id.search_car_model).getActionView();
        search.setQuery("aodi", false);
        assertEquals(Collections.singletonList("奥迪"), names(brands));
        search.setQuery("chang", false);
        assertEquals(Arrays.asList("昌河", "长安", "长安商用", "长城"), names(brands));
    }
}
