/*
 * Adapter for shared-post rows of the style_img_video layout, each with an optional author header,
 * an optional image, a title and several text fields such as counts and source. The holder is kept
 * under the keyed tag R.id.tag_first so the view's plain tag can hold the row map. The header and
 * image URLs are stored as tags on their image views; the value "GONE" hides a view, and any other
 * URL makes it visible and starts an AsyncShowImg with its own placeholder and the current
 * scrollState.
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

import java.util.List;
import java.util.Map;

public class StyleShare extends BaseAdapter {
    private final LruDIskCache bitmapImgCache;
    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String, Object>> data;
    private ThreadPool threadPool;
    /**
     * Passed to each AsyncShowImg created in getView after setScrollState changes it.
     */
    private boolean scrollState = false;


    public StyleShare(Context context, List<Map<String, Object>> data) {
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
        listview_Share holder = null;
        if (convertView == null) {
            holder = new listview_Share();
            convertView = layoutInflater.inflate(R.layout.style_img_video, null);
            holder.share_header = (ImageView) convertView.findViewById(R.id.share_header);
            holder.share_title = (TextView) convertView.findViewById(R.id.share_title);
            holder.share_img = (ImageView) convertView.findViewById(R.id.share_img);
            holder.share_data = (TextView) convertView.findViewById(R.id.share_data);
            holder.share_collecton_number = (TextView) convertView.findViewById(R.id.share_collecton_number);
            holder.share_comment_number = (TextView) convertView.findViewById(R.id.share_comment_number);
            holder.share_read_number = (TextView) convertView.findViewById(R.id.share_read_number);
            holder.share_paise_state = (TextView) convertView.findViewById(R.id.share_paise_state);
            holder.share_from = (TextView) convertView.findViewById(R.id.share_from);
            // A keyed tag is used because the plain tag is replaced with the row map on each bind.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (listview_Share) convertView.getTag(R.id.tag_first);
        }
        // Rewritten on every bind, so the plain tag always matches the position the row now shows.
        convertView.setTag(data.get(position));
        final String url = data.get(position).get("share_header").toString();//头像网络地址
        final String img_url = data.get(position).get("share_img").toString();//图片网络地址
        // Both image views get their URL tag on each bind, including the value "GONE", before any
        // load starts.
        holder.share_img.setTag(img_url);//把图片地址设置进去去
        holder.share_header.setTag(url);
        boolean img_is_gone = img_url.equals("GONE");
        boolean header_is_gone = url.equals("GONE");

        // Visibility is set both ways because a recycled row may carry the hidden state from its
        // earlier position.
        if (img_is_gone) {
            holder.share_img.setVisibility(View.GONE);
        } else {
            holder.share_img.setVisibility(View.VISIBLE);
        }

        if (header_is_gone) {
            holder.share_header.setVisibility(View.GONE);
        } else {
            holder.share_header.setVisibility(View.VISIBLE);
        }

        // Loads start only for views that are shown; a hidden view is not given a new image.
        if (!header_is_gone) {
            new AsyncShowImg(url, holder.share_header, R.drawable.default_header, scrollState, context);
        }

        if (!img_is_gone) {
            // The post image uses the video placeholder while it loads, the header uses the
            // default header.
            new AsyncShowImg(img_url, holder.share_img, R.drawable.default_video, scrollState, context);
        }

        // Every text field must hold a String; a value of another type throws ClassCastException
        // at the cast.
        holder.share_title.setText((String) data.get(position).get("share_title"));
        holder.share_data.setText((String) data.get(position).get("share_data"));
        holder.share_collecton_number.setText((String) data.get(position).get("share_collecton_number"));
        holder.share_comment_number.setText((String) data.get(position).get("share_comment_number"));
        holder.share_read_number.setText((String) data.get(position).get("share_read_number"));
        holder.share_paise_state.setText((String) data.get(position).get("share_paise_state"));
        holder.share_from.setText((String) data.get(position).get("share_from"));
        return convertView;
    }


    public final class listview_Share {
        public ImageView share_img;
        public TextView share_data;
        public TextView share_collecton_number;
        public TextView share_comment_number;
        public TextView share_read_number;
        public TextView share_paise_state;
        public TextView share_from;
        public ImageView share_header;
        public TextView share_title;

    }


}
