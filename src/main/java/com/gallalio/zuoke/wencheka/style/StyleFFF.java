/*
 * Adapter for rows of people, each with a header image, a name, an optional content line and an
 * optional focus button, all read from one map per position. The string "GONE" in a field hides
 * that view, and any other value shows and fills it. getView recycles rows through a holder stored
 * as the view's tag and starts an AsyncShowImg for the header, passing the scrollState last set
 * through setScrollState. Clicks on a visible focus button go to onClick, which hands the view to
 * the StyleFFFCallback; getView sets the button's id to the position and its tag to the row map so
 * the callback can tell which row was clicked.
 */
package com.gallalio.zuoke.wencheka.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;
import com.gallalio.zuoke.wencheka.api.ThreadPool;
import com.gallalio.zuoke.wencheka.tools.request.cache.LruDIskCache;
import com.gallalio.zuoke.wencheka.tools.util.AsyncShowImg;

import java.util.List;
import java.util.Map;

public class StyleFFF extends BaseAdapter implements View.OnClickListener {
    private final LruDIskCache bitmapImgCache;
    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String, Object>> data;
    private ThreadPool threadPool;
    private StyleFFFCallback mCallback;
    /**
     * Read on each getView and handed to every AsyncShowImg created from then on; loads already
     * started keep the value they were given.
     */
    private boolean scrollState = false;

    public interface StyleFFFCallback {
        void click(View v);
    }

    public StyleFFF(Context context, List<Map<String, Object>> data, StyleFFFCallback callback) {
        this.context = context;
        this.data = data;
        this.mCallback = callback;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapImgCache = LruDIskCache.create(context);
        threadPool = new ThreadPool(context);
    }

    @Override
    public void onClick(View v) {
        // Forwards each focus button click unchanged; the callback reads the row from the view's
        // id (the position) and tag (the row map).
        mCallback.click(v);
    }

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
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
        listview_fans_follow fff = null;
        if (convertView == null) {
            fff = new listview_fans_follow();
            convertView = layoutInflater.inflate(R.layout.style_fff, null);
            fff.person_header = (ImageView) convertView.findViewById(R.id.person_header);
            fff.person_name = (TextView) convertView.findViewById(R.id.person_name);
            fff.person_content = (TextView) convertView.findViewById(R.id.person_content);
            fff.person_focus = (TextView) convertView.findViewById(R.id.person_focus);
            convertView.setTag(fff);
        } else {
            fff = (listview_fans_follow) convertView.getTag();
        }

        fff.person_name.setTag(data.get(position));
        final String url = data.get(position).get("person_header").toString();
        // On message 0 the handler expects a list holding a Bitmap and then an ImageView, and sets
        // the bitmap only while the view's tag still equals this row's url, so a row recycled for
        // another position does not take an image meant for an earlier one.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        List<Object> it = (List<Object>) msg.obj;
                        Bitmap bitmap = (Bitmap) it.get(0);
                        ImageView iv = (ImageView) it.get(1);
                        if (iv.getTag() != null && iv.getTag().equals(url)) {
                            iv.setImageBitmap(bitmap);
                        }
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }

            }
        };

        // Visibility is set in both branches because a recycled row may have been hidden by the
        // position it showed before.
        if (url.equals("GONE")) {
            fff.person_header.setVisibility(View.GONE);
        } else {
            fff.person_header.setVisibility(View.VISIBLE);
            new AsyncShowImg(url, fff.person_header, R.drawable.default_header, scrollState, context);
        }

        fff.person_name.setText((String) data.get(position).get("person_name"));

        String content = (String) data.get(position).get("person_content");
        // person_content and person_focus must be non-null Strings, since equals is called on them
        // directly.
        if (content.equals("GONE")) {
            fff.person_content.setVisibility(View.GONE);
        } else {
            fff.person_content.setVisibility(View.VISIBLE);
            fff.person_content.setText(content);
        }

        String focus = (String) data.get(position).get("person_focus");
        if (focus.equals("GONE")) {
            fff.person_focus.setVisibility(View.GONE);
            fff.person_focus.setFocusable(false);
        } else {
            fff.person_focus.setVisibility(View.VISIBLE);
            fff.person_focus.setText(focus);
            // person_focus_background must be a non-null Boolean whenever the button is shown:
            // true gives the gray background, false the green one.
            if ((Boolean) data.get(position).get("person_focus_background")) {
                fff.person_focus.setBackgroundResource(R.drawable.radius_shape_gray);
            } else {
                fff.person_focus.setBackgroundResource(R.drawable.radius_shape_green);
            }
            // The click listener is attached only when the button is shown.
            fff.person_focus.setOnClickListener(this);
        }
        // The button's id is replaced with the position on every bind; its child views were looked
        // up by id only at inflation, and recycled rows reach them through the holder, so the lost
        // layout id is not needed again.
        fff.person_focus.setId(position);
        fff.person_focus.setTag(data.get(position));
        return convertView;
    }

    public final class listview_fans_follow {
        public TextView person_content;
        public TextView person_name;
        public ImageView person_header;
        public TextView person_title_first;
        public TextView person_focus;
        public TextView person_title_second;
    }

}
