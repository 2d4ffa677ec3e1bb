/*
 * Binds a list of maps to rows of the style_dynamic layout, each row showing a time, an icon and a
 * text. getView inflates a row only when no recycled view is offered, keeps its three child views
 * in a listview_Dynamic holder stored as the row's tag, and reads the holder back on reuse, so
 * each call only rebinds the values for the position.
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

import java.util.List;
import java.util.Map;

public class StyleDynamic extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<Map<String, Object>> data;

    public StyleDynamic(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);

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

    public View getView(int position, View convertView, ViewGroup parent) {
        listview_Dynamic holder = null;
        if (convertView == null) {
            holder = new listview_Dynamic();
            convertView = layoutInflater.inflate(R.layout.style_dynamic, null);
            holder.dynamic_time = (TextView) convertView.findViewById(R.id.dynamic_time);
            holder.dynamic_way_image = (ImageView) convertView.findViewById(R.id.dynamic_way_image);
            holder.dynamic_data = (TextView) convertView.findViewById(R.id.dynamic_data);
            convertView.setTag(holder);
        } else {
            holder = (listview_Dynamic) convertView.getTag();
        }

        holder.dynamic_time.setText((String) data.get(position).get("dynamic_time"));
        // The icon value may be stored as an Integer or a String; toString followed by parseInt
        // turns either into a drawable resource id, while a non-numeric value throws
        // NumberFormatException.
        holder.dynamic_way_image.setImageResource(Integer.parseInt((data.get(position).get("dynamic_way_image").toString())));
        holder.dynamic_data.setText((String) data.get(position).get("dynamic_data"));
        return convertView;
    }


    /**
     * Holder for one row's views, kept as the row view's tag.
     */
    public final class listview_Dynamic {
        public TextView dynamic_time;
        public ImageView dynamic_way_image;
        public TextView dynamic_data;

    }


}
