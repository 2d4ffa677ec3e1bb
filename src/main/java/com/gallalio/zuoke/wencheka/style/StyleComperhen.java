/*
 * Binds a list of maps to rows that show an optional avatar, a title and six optional text fields,
 * each hidden when its value is null or empty. The holder is stored under the tag key
 * R.id.tag_first, and the row's plain tag is set to the row's data map. The avatar carries the
 * row's uid under the same key and has this adapter as its click listener. onClick uses that uid
 * to open either the user's own profile or another user's page.
 */
package com.gallalio.zuoke.wencheka.style;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.gallalio.zuoke.wencheka.ui.person.Hisperson;
import com.gallalio.zuoke.wencheka.ui.person.PersonProfileActivity;

import java.util.List;
import java.util.Map;

public class StyleComperhen extends BaseAdapter implements View.OnClickListener  {
    private Activity context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;
    private boolean scrollState = false;
    private final LruDIskCache bitmapImgCache;
    private ThreadPool threadPool;

    @SuppressWarnings("deprecation")
	public StyleComperhen(Activity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        // The inflater is created once and reused by every getView call.
        layoutInflater = LayoutInflater.from(context);
        bitmapImgCache = LruDIskCache.create(context);
        threadPool = new ThreadPool(context);
    }


    /**
     * String.valueOf turns a null uid into the text "null", which then goes to the login check and
     * the intent. If the uid is the logged-in user's, PersonProfileActivity opens; otherwise
     * Hisperson opens with the uid as an extra.
     */
    @Override
    public void onClick(View v) {
        String person_uid = String.valueOf(v.getTag(R.id.tag_first));
        if (Util.isLoginUser(context, person_uid)) {
            Intent intent = new Intent(context, PersonProfileActivity.class);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            Intent intent = new Intent(context, Hisperson.class);
            Bundle mbundle = new Bundle();
            mbundle.putString("uid", person_uid);
            intent.putExtras(mbundle);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    /**
     * Only affects image loads started by later getView calls.
     */
    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Assumes data is non-null.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row from data[position], reusing the holder when a view is recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listview_Comperhen holder;
        if (convertView == null) {
            holder = new listview_Comperhen();
            convertView = layoutInflater.inflate(R.layout.style_comprehen, null);
            holder.comprehen_header = (ImageView) convertView.findViewById(R.id.comprehen_header);
            holder.comprehen_title = (TextView) convertView.findViewById(R.id.comprehen_title);
            holder.comprehen_data = (TextView) convertView.findViewById(R.id.comprehen_data);
            holder.comprehen_collecton_number = (TextView) convertView.findViewById(R.id.comprehen_collecton_number);
            holder.comprehen_comment_number = (TextView) convertView.findViewById(R.id.comprehen_comment_number);
            holder.comprehen_read_number = (TextView) convertView.findViewById(R.id.comprehen_read_number);
            holder.comprehen_paise_state = (TextView) convertView.findViewById(R.id.comprehen_paise_state);
            holder.comprehen_from = (TextView) convertView.findViewById(R.id.comprehen_from);
            // The holder goes under a keyed tag because the plain tag is overwritten with the
            // row's data map on every bind. Using setTag(holder) would lose the holder on reuse.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            holder = (listview_Comperhen) convertView.getTag(R.id.tag_first);
        }
        String url = data.get(position).get("comprehen_header").toString();
        // The uid is set before the visibility check, so even a hidden avatar carries the current
        // row's uid.
        holder.comprehen_header.setTag(R.id.tag_first, data.get(position).get("uid"));
        holder.comprehen_header.setOnClickListener(this);
        // The value "GONE" hides the avatar and skips loading. Any other value is loaded as an
        // image with default_header as the placeholder. VISIBLE is set again because a recycled
        // row may have been hidden.
        if (url.equals("GONE")) {
            holder.comprehen_header.setVisibility(View.GONE);
        } else {
            holder.comprehen_header.setVisibility(View.VISIBLE);
            new AsyncShowImg(url, holder.comprehen_header, R.drawable.default_header, scrollState, context);
        }
        convertView.setTag(data.get(position));
        // The title has no empty check: a null value clears the text.
        holder.comprehen_title.setText((CharSequence) data.get(position).get("comprehen_title"));
        CharSequence content = (CharSequence) data.get(position).get("comprehen_data");
        // Each optional field sets visibility in both branches so a recycled row never shows the
        // previous row's value. The counts below are cast to String, so a non-String value throws
        // ClassCastException.
        if (content != null && content.length() > 0) {
            holder.comprehen_data.setVisibility(View.VISIBLE);
            holder.comprehen_data.setText(content);
        } else {
            holder.comprehen_data.setVisibility(View.GONE);
        }
        String collect = (String) data.get(position).get("comprehen_collecton_number");
        if (collect != null && collect.length() > 0) {
            holder.comprehen_collecton_number.setVisibility(View.VISIBLE);
            holder.comprehen_collecton_number.setText(collect);
        } else {
            holder.comprehen_collecton_number.setVisibility(View.GONE);
        }
        String comment = (String) data.get(position).get("comprehen_comment_number");
        if (comment != null && comment.length() > 0) {
            holder.comprehen_comment_number.setVisibility(View.VISIBLE);
            holder.comprehen_comment_number.setText(comment);
        } else {
            holder.comprehen_comment_number.setVisibility(View.GONE);
        }
        String read = (String) data.get(position).get("comprehen_read_number");
        if (read != null && read.length() > 0) {
            holder.comprehen_read_number.setVisibility(View.VISIBLE);
            holder.comprehen_read_number.setText(read);
        } else {
            holder.comprehen_read_number.setVisibility(View.GONE);
        }
        String paise = (String) data.get(position).get("comprehen_paise_state");
        if (paise != null && paise.length() > 0) {
            holder.comprehen_paise_state.setVisibility(View.VISIBLE);
            holder.comprehen_paise_state.setText(paise);
        } else {
            holder.comprehen_paise_state.setVisibility(View.GONE);
        }
        String from = (String) data.get(position).get("comprehen_from");
        if (from != null && from.length() > 0) {
            holder.comprehen_from.setVisibility(View.VISIBLE);
            holder.comprehen_from.setText(from);
        } else {
            holder.comprehen_from.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached child views of a row, kept under R.id.tag_first.
     */
    public final class listview_Comperhen{
        public ImageView comprehen_header;
        public TextView comprehen_title;
        public TextView comprehen_data;
        public TextView comprehen_from;
        public TextView comprehen_collecton_number;
        public TextView comprehen_comment_number;
        public TextView comprehen_paise_state;
        public TextView comprehen_read_number;
    }
}
