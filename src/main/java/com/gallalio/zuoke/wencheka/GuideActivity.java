package com.gallalio.zuoke.wencheka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.tools.util.DisplayUtil;

/**
 * First-run guide, opened once by AppStart: a few pages of picture and text; the last page's
 * button goes on to LoginActivity.
 */
public class GuideActivity extends Activity {
    private static final int[] IMAGES = {R.drawable.ic_insert_comment_green600_48dp,
            R.drawable.ic_messenger_green600_48dp, R.drawable.ic_thumb_up_green600_48dp};
    private static final int[] TEXTS = {R.string.guide_page_one, R.string.guide_page_two, R.string.guide_page_three};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }

    private View createPage(int position) {
        int size = DisplayUtil.dip2px(this, 120);
        int margin = DisplayUtil.dip2px(this, 24);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(this);
        image.setImageResource(IMAGES[position]);
        page.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(this);
        text.setText(TEXTS[position]);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        text.setPadding(margin, margin, margin, margin);
        page.addView(text);
        if (position == IMAGES.length - 1) {
            Button enter = new Button(this);
            enter.setId(R.id.guide_enter);
            enter.setText(R.string.guide_enter);
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    finish();
                }
            });
            page.addView(enter);
        }
        return page;
    }
}
