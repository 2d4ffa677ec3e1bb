/*
 * Adapter for rows of people in an invite list, each with a header image, a name and an action
 * image inside a container. The row's look is chosen by person_focus_background: "1" and "2" show
 * the container with different action icons on the themed window background, "3" hides the
 * container and shows the name in white on a dark translucent background, and any other value
 * hides the whole row. Each branch resets the row's visibility and colors, since rows are recycled
 * through a holder stored as the view's tag. Clicks on the action image go through onClick to the
 * callback, with the image's id set to the position and its tag to the row map.
 */
package com.gallalio.zuoke.wencheka.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import com.gallalio.zuoke.wencheka.tools.util.Util;

import java.util.List;
import java.util.Map;

public class StyleInviteFindPeople extends BaseAdapter implements View.OnClickListener {
    private final LruDIskCache bitmapImgCache;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> data;
    private Context context;
    private ThreadPool threadPool;
    private StyleInviteFindPeopleCallback mCallback;
    private boolean scrollState = false;

    public interface StyleInviteFindPeopleCallback {
        void click(View v);
    }


    public StyleInviteFindPeople(Context context, List<Map<String, Object>> data, StyleInviteFindPeopleCallback callback) {
        this.context = context;
        this.data = data;
        this.mCallback = callback;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapImgCache = LruDIskCache.create(context);
        threadPool = new ThreadPool(context);
    }


    /**
     * Passes each action image click to the callback, which reads the row from the view's id and
     * tag.
     */
    @Override
    public void onClick(View v) {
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
            convertView = layoutInflater.inflate(R.layout.style_invite_people, null);
            fff.person_header = (ImageView) convertView.findViewById(R.id.invite_people_header);
            fff.person_name = (TextView) convertView.findViewById(R.id.person_name);
            fff.person_focus = (ImageView) convertView.findViewById(R.id.invite_people_img);
            fff.linear = (ViewGroup) convertView.findViewById(R.id.invite_people_linear);
            // The name's text colors from the layout are saved once at inflation, so states "1"
            // and "2" can restore them on a row that state "3" turned white.
            fff.person_name_color = fff.person_name.getTextColors();
            convertView.setTag(fff);
        } else {
            fff = (listview_fans_follow) convertView.getTag();
        }

        final String url = data.get(position).get("person_header").toString();

        // The header is loaded for every row, with the scrollState last set through
        // setScrollState.
        new AsyncShowImg(url, fff.person_header, R.drawable.default_header, scrollState, context);

        fff.person_name.setText((String) data.get(position).get("person_name"));

        // The value is matched with Object.equals, so only the String "1", "2" or "3" selects a
        // state; an Integer of the same value falls through to the hidden row, and a null value
        // throws.
        if (data.get(position).get("person_focus_background").equals("1")) {
            convertView.setVisibility(View.VISIBLE);
            fff.linear.setVisibility(View.VISIBLE);
            fff.person_name.setTextColor(fff.person_name_color);
            fff.person_focus.setImageResource(R.drawable.ic_account_box_grey600_48dp);
            int background = Util.getAttrValue(context, R.attr.windows_bg);
            convertView.setBackgroundColor(background);
        } else if (data.get(position).get("person_focus_background").equals("2")) {
            convertView.setVisibility(View.VISIBLE);
            fff.linear.setVisibility(View.VISIBLE);
            fff.person_name.setTextColor(fff.person_name_color);
            fff.person_focus.setImageResource(R.drawable.ic_highlight_remove_grey600);
            int background = Util.getAttrValue(context, R.attr.windows_bg);
            convertView.setBackgroundColor(background);
        } else if (data.get(position).get("person_focus_background").equals("3")) {
            convertView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the container's space, so the row keeps its height
            // while its contents are hidden.
            fff.linear.setVisibility(View.INVISIBLE);
            int alpha = Integer.parseInt("e0", 16);
            int grey = Integer.parseInt("25", 16);
            // The parsed values give Color.argb(224, 37, 37, 37), a mostly opaque dark grey.
            convertView.setBackgroundColor(Color.argb(alpha, grey, grey, grey));
            fff.person_name.setTextColor(Color.WHITE);
        } else {
            // A hidden row is still counted by getCount; every other branch sets it VISIBLE again,
            // so a recycled hidden view reappears.
            convertView.setVisibility(View.GONE);
        }

        // Listener, tag and id are set in every state, including when the image's container is
        // hidden.
        fff.person_focus.setOnClickListener(this);
        fff.person_focus.setTag(data.get(position));
        fff.person_focus.setId(position);

        return convertView;
    }


    public final class listview_fans_follow {
        public ImageView person_header;
        public ViewGroup linear;
        public TextView person_name;
        public ImageView person_focus;
        public ColorStateList person_name_color;
        public TextView person_title_first;
        public TextView person_title_second;
    }

}
