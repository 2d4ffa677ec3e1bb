/*
 * Shows a swipeable first-run guide whose pages are built as the pager asks for them, from two
 * parallel arrays holding one image and one text per index. Only the last page keeps its enter
 * button, which opens LoginActivity with a slide animation and finishes the guide.
 */
package com.gallalio.zuoke.wencheka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * First-run guide, opened once by AppStart: a few pages of picture and text; the last page's
 * button goes on to LoginActivity.
 */
public class GuideActivity extends Activity {
    /**
     * IMAGES and TEXTS are read at the same index, so both must keep the same length; the page
     * count and the last-page test both come from IMAGES.
     */
    private static final int[] IMAGES = {R.drawable.ic_insert_comment_green600_48dp,
            R.drawable.ic_messenger_green600_48dp, R.drawable.ic_thumb_up_green600_48dp};
    private static final int[] TEXTS = {R.string.guide_page_one, R.string.guide_page_two, R.string.guide_page_three};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so comparing identity
                // is enough.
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
    }

    private View createPage(int position) {
        ViewGroup page = (ViewGroup) View.inflate(this, R.layout.guide_page, null);
        ((ImageView) page.findViewById(R.id.guide_image)).setImageResource(IMAGES[position]);
        ((TextView) page.findViewById(R.id.guide_text)).setText(TEXTS[position]);
        View enter = page.findViewById(R.id.guide_enter);
        // Only the last index keeps the button: with three images, position 2 gets the listener,
        // while positions 0 and 1 have the view removed from the page.
        if (position == IMAGES.length - 1) {
            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    // Finishing takes the guide off the back stack, so Back from login does not
                    // show it again.
                    finish();
                }
            });
        } else {
            page.removeView(enter);
        }
        return page;
    }
}
