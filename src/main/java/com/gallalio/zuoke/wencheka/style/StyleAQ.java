/*
 * Binds a list of maps to rows inflated from the style_aq layout, one map per row, for use behind
 * an AdapterView. When no recycled view is given, getView inflates a row and caches its seven
 * TextViews in a listview_AQ holder under the R.id.tag_first key. On every call it refills those
 * views from the map at that position. The literal value GONE for the body, solve-state or source
 * key hides that view instead of showing text, and the row's map is stored as the view's plain
 * tag.
 */
package com.gallalio.zuoke.wencheka.style;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;

import java.util.List;
import java.util.Map;

public class StyleAQ extends BaseAdapter {

	private Context context;
	/**
	 * Rows are held by reference, not copied, so edits to this list appear on the next getCount or
	 * getView call once the list is notified through notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;

	public StyleAQ(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		// The inflater is created only for a non-null context, and getView relies on it whenever
		// it has to inflate a new row.
		if (context != null) {
			this.layoutInflater = LayoutInflater.from(context);
		}
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the entry when
		// rows are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		listview_AQ holder = null;
		if (convertView == null) {

			holder = new listview_AQ();
			convertView = layoutInflater.inflate(R.layout.style_aq, null);
			holder.aq_title = (TextView) convertView.findViewById(R.id.aq_title);
			holder.aq_data = (TextView) convertView.findViewById(R.id.aq_data);
			holder.aq_focus_number = (TextView) convertView.findViewById(R.id.aq_focus_number);
			holder.aq_answer_number = (TextView) convertView.findViewById(R.id.aq_answer_number);
			holder.aq_read_number = (TextView) convertView.findViewById(R.id.aq_read_number);
			holder.aq_solve_state = (TextView) convertView.findViewById(R.id.aq_solve_state);
			holder.aq_from = (TextView) convertView.findViewById(R.id.aq_from);

			// The holder sits under a keyed tag, which leaves the plain tag free for the row map
			// set below.
			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (listview_AQ) convertView.getTag(R.id.tag_first);
		}
		convertView.setTag(data.get(position));
		holder.aq_title.setText((CharSequence) data.get(position).get("aq_title"));
		CharSequence aq_data = (CharSequence) data.get(position).get("aq_data");
		// GONE hides the body line and any other value is shown as text. Visibility is set in both
		// branches because a recycled view may have been hidden by an earlier row.
		if (aq_data.equals("GONE")) {
			holder.aq_data.setVisibility(View.GONE);
		} else {
			holder.aq_data.setVisibility(View.VISIBLE);
			holder.aq_data.setText(aq_data);
		}

		// These three counts are cast to String, so each map must hold them as strings rather than
		// numbers.
		holder.aq_focus_number.setText((String) data.get(position).get("aq_focus_number"));
		holder.aq_answer_number.setText((String) data.get(position).get("aq_answer_number"));
		holder.aq_read_number.setText((String) data.get(position).get("aq_read_number"));

		String solve_state = (String) data.get(position).get("aq_solve_state");
		if (solve_state.equals("GONE")) {
			holder.aq_solve_state.setVisibility(View.GONE);
		} else {
			holder.aq_solve_state.setVisibility(View.VISIBLE);
			holder.aq_solve_state.setText(solve_state);
		}

		String from = (String) data.get(position).get("aq_from");
		if (from.equals("GONE")) {
			holder.aq_from.setVisibility(View.GONE);
		} else {
			holder.aq_from.setVisibility(View.VISIBLE);
			holder.aq_from.setText(from);
		}

		convertView.setTag(data.get(position));
		return convertView;
	}

	/**
	 * Holds the row's TextViews, found once at inflation, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	public final class listview_AQ {
		public TextView aq_title;
		public TextView aq_data;
		public TextView aq_focus_number;
		public TextView aq_answer_number;
		public TextView aq_read_number;
		public TextView aq_solve_state;
		public TextView aq_from;

	}

}
