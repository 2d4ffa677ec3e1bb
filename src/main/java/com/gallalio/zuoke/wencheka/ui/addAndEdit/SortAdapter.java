package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;

import java.util.List;

/**
 * Brand rows sorted by letter; the first row of each letter shows the letter as a header.
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
        }
        SortModel model = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.sort_catalog);
        if (position == getPositionForSection(getSectionForPosition(position))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.getSortLetters());
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((ImageView) view.findViewById(R.id.sort_logo)).setImageResource(model.getImage() != 0 ? model.getImage() : R.drawable.default_car);
        ((TextView) view.findViewById(R.id.sort_title)).setText(model.getName());
        return view;
    }

    /**
     * The first letter of the row's sort letters.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first row whose sort letter is section, or -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
