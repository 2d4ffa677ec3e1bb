/*
 * Adapter for notification-style rows of the style_info_comment layout, each showing a header
 * image, a name, an optional script line, an optional comment with emoji and a time. The holder is
 * kept under the keyed tag R.id.tag_first, which leaves the view's plain tag free to carry the
 * row's data map, replaced on each bind. The read flag picks the time color from theme attributes,
 * and the uid picks the placeholder image used while AsyncShowImg loads the header with the
 * current scrollState.
 */
package com.gallalio.zuoke.wencheka.style;

import android.content.Context;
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
import com.gallalio.zuoke.wencheka.widget.emoji.InputHelper;

import java.util.List;
import java.util.Map;

public class StyleInfo extends BaseAdapter {
    private final LruDIskCache bitmapImgCache;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> data;
    private Context context;
    private ThreadPool threadPool;
    /**
     * Passed to each AsyncShowImg made in getView after setScrollState changes it.
     */
    private boolean scrollState = false;


    public StyleInfo(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        bitmapImgCache = LruDIskCache.create(context);
        threadPool = new ThreadPool(context);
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
        listview_Info holder = null;
        if (convertView == null) {
            holder = new listview_Info();
            convertView = layoutInflater.inflate(R.layout.style_info_comment, null);
            holder.info_bg = (ViewGroup) convertView.findViewById(R.id.info_bg);
            holder.info_header = (ImageView) convertView.findViewById(R.id.info_header);
            holder.info_name = (TextView) convertView.findViewById(R.id.info_name);
            holder.info_script = (TextView) convertView.findViewById(R.id.info_script);
            holder.info_comment = (TextView) convertView.findViewById(R.id.info_comment);
            holder.info_time = (TextView) convertView.findViewById(R.id.info_time);
            // The keyed slot is used because the plain tag is overwritten with the row map on
            // every bind and would otherwise lose the holder.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (listview_Info) convertView.getTag(R.id.tag_first);
        }

        // Set on every bind, so the plain tag always holds the map of the position the row
        // currently shows.
        convertView.setTag(data.get(position));

        // is_read is compared as text, so either the String "1" or the Integer 1 selects
        // contentColor; any other value, such as "0", selects colorPrimary.
        int colorTime = data.get(position).get("is_read").toString().equals("1") ? Util.getAttrValue(context, R.attr.contentColor) : Util.getAttrValue(context, R.attr.colorPrimary);
        holder.info_time.setTextColor(colorTime);

        final String url = data.get(position).get("info_header").toString();
        String uid = (String) data.get(position).get("uid");

        // A uid of "0" gets the system placeholder and any other uid the default header; uid must
        // be a non-null String.
        new AsyncShowImg(url, holder.info_header, uid.equals("0") ? R.drawable.default_system : R.drawable.default_header,
                scrollState, context);

        holder.info_name.setText((String) data.get(position).get("info_name"));

        // Script and comment may be any CharSequence; the value "GONE" hides the view, and any
        // other value shows it again because a recycled row may have been hidden before.
        CharSequence script = (CharSequence) data.get(position).get("info_script");
        if (script.equals("GONE")) {
            holder.info_script.setVisibility(View.GONE);
        } else {
            holder.info_script.setVisibility(View.VISIBLE);
            holder.info_script.setText(script);
        }

        CharSequence comment = (CharSequence) data.get(position).get("info_comment");
        if (comment.equals("GONE")) {
            holder.info_comment.setVisibility(View.GONE);
        } else {
            holder.info_comment.setVisibility(View.VISIBLE);
            // The comment text goes through displayEmoji with the view's own resources before it
            // is shown.
            holder.info_comment.setText(InputHelper.displayEmoji(holder.info_comment.getResources(), comment));
        }

        holder.info_time.setText((String) data.get(position).get("info_time"));
        return convertView;
    }

    public final class listview_Info {
        public TextView info_script;
        public TextView info_time;
        public ViewGroup info_bg;
        public TextView info_comment;
        public TextView info_name;
        public ImageView info_header;
    }


}
