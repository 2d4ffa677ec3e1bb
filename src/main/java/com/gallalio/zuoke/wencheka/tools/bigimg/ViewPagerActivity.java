package com.gallalio.zuoke.wencheka.tools.bigimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;

/**
 * Full-screen big image viewer: extras "data" (String[] image URLs or local paths) and
 * "imgPosition" (the tapped image). Swipe between images; a tap closes the viewer.
 */
public class ViewPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the content is set
        // last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        final String[] images = bundle.getStringArray("data");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPagerActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String image = images[position];
                // The http prefix test also matches https URLs.
                if (image.startsWith("http")) {
                    new AsyncShowImg(image, imageView, R.drawable.default_system, false, ViewPagerActivity.this);
                } else {
                    imageView.setImageBitmap(decodeFile(image.replaceFirst("^file://", "")));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The adapter is already set, so the page can be chosen before setContentView; ViewPager
        // clamps an out-of-range position to the valid pages.
        pager.setCurrentItem(bundle.getInt("imgPosition"));
        setContentView(pager);
    }

    /** Decodes a local picture, scaled down by powers of two to about the screen size. */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still reaches the screen's longer side.
        // For a 4000-pixel picture on a 1920 screen, 4000/2 = 2000 ≥ 1920 gives sample 2, and
        // 4000/4 = 1000 stops the loop, leaving a 2000-pixel bitmap.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
            options.inSampleSize *= 2;
        }
        // The first pass only read the size; this pass decodes the pixels with the chosen sample
        // size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
