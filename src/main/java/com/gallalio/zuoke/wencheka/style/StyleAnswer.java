/*
 * Adapts a list of maps into answer rows from the style_answer layout, each with an avatar, title,
 * body, several counters and a source line. getView recycles rows through a listview_Answer holder
 * stored under R.id.tag_first. Night-mode colours are applied only when a row is first inflated,
 * and the avatar is loaded through AsyncShowImg with the adapter's current scroll flag. Tapping an
 * avatar runs onClick, which reads the user id placed in the avatar's tag and opens either the
 * logged-in user's own profile or another user's page for that id. Counter and source views hide
 * when their value is null or empty.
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

public class StyleAnswer extends BaseAdapter implements View.OnClickListener {
	private Activity context;
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;
	/**
	 * Passed to each AsyncShowImg created in getView. The owning list changes it through
	 * setScrollState, and only rows bound after that call see the new value.
	 */
	private boolean scrollState = false;
	private final LruDIskCache bitmapImgCache;
	private ThreadPool threadPool;

	public StyleAnswer(Activity context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapImgCache = LruDIskCache.create(context);
		threadPool = new ThreadPool(context);
	}

	@Override
	public void onClick(View v) {
		// The tag holds whatever object the row map had under uid; String.valueOf turns it into
		// text and yields the string null when the key was absent.
		String uid = String.valueOf(v.getTag(R.id.tag_first));
		// Util.isLoginUser decides whether the tapped avatar belongs to the current user; if it
		// does, the profile screen opens with no id extra.
		if (Util.isLoginUser(context, uid)) {
			// start person profile activity
			Intent intent = new Intent(context, PersonProfileActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

		} else {
			Intent intent = new Intent(context, Hisperson.class);
			Bundle bundle = new Bundle();
			// Another user's page receives the id in a Bundle under the key uid.
			bundle.putString("uid", uid);
			intent.putExtras(bundle);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * Rows already bound keep the flag their image load started with; only later binds read the
	 * new state.
	 */
	public void setScrollState(boolean state) {
		scrollState = state;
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
		listview_Answer holder = null;
		if (convertView == null) {

			holder = new listview_Answer();
			convertView = layoutInflater.inflate(R.layout.style_answer, null);
			holder.comprehen_header = (ImageView) convertView.findViewById(R.id.comprehen_header);
			holder.comprehen_title = (TextView) convertView.findViewById(R.id.comprehen_title);
			holder.comprehen_data = (TextView) convertView.findViewById(R.id.comprehen_data);
			holder.comprehen_collecton_number = (TextView) convertView.findViewById(R.id.comprehen_collecton_number);
			holder.comprehen_comment_number = (TextView) convertView.findViewById(R.id.comprehen_comment_number);
			holder.comprehen_read_number = (TextView) convertView.findViewById(R.id.comprehen_read_number);
			holder.comprehen_paise_state = (TextView) convertView.findViewById(R.id.comprehen_paise_state);
			holder.comprehen_from = (TextView) convertView.findViewById(R.id.comprehen_from);

			// Colours are set only at inflation, so a recycled row keeps the colours it was
			// created with, and a mode change reaches only newly inflated rows.
			if (Util.isNightModel(context)) {
				holder.comprehen_title.setTextColor(context.getResources().getColor(R.color.styleTitleNight));
				holder.comprehen_data.setTextColor(context.getResources().getColor(R.color.styledesNight));
				holder.comprehen_paise_state.setTextColor(context.getResources().getColor(R.color.styleContentNight));
				holder.comprehen_read_number.setTextColor(context.getResources().getColor(R.color.styleContentNight));
				holder.comprehen_comment_number.setTextColor(context.getResources().getColor(
						R.color.styleContentNight));
				holder.comprehen_collecton_number.setTextColor(context.getResources().getColor(
						R.color.styleContentNight));
			}
			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (listview_Answer) convertView.getTag(R.id.tag_first);
		}

		// toString requires the comprehen_header key to be present. The value GONE hides the
		// avatar and skips image loading entirely.
		String url = data.get(position).get("comprehen_header").toString();
		// This is set again on every bind because a recycled avatar still carries the uid and
		// listener state of the row it showed before.
		holder.comprehen_header.setTag(R.id.tag_first, data.get(position).get("uid"));
		holder.comprehen_header.setOnClickListener(this);
		// isGone is true when url is "GONE", meaning the header is hidden and no image is
		// loaded.
		boolean isGone = url.equals("GONE");
		if (isGone) {
			holder.comprehen_header.setVisibility(View.GONE);
		} else {
			holder.comprehen_header.setVisibility(View.VISIBLE);
			// The default image is shown first, so a recycled avatar does not keep the previous
			// row's picture while the new load runs.
			holder.comprehen_header.setImageResource(R.drawable.default_header);
		}

		if (!isGone) {
			// Started only for visible avatars, with default_header as the placeholder and the
			// scroll flag as it stands at this bind.
			new AsyncShowImg(url, holder.comprehen_header, R.drawable.default_header, scrollState, context);
		}

		// The plain tag carries the row map, separate from the holder kept under tag_first.
		convertView.setTag(data.get(position));

		holder.comprehen_title.setText((String) data.get(position).get("comprehen_title"));

		holder.comprehen_data.setText((String) data.get(position).get("comprehen_data"));

		String num = (String) data.get(position).get("comprehen_collecton_number");
		// A null or empty value hides its view; for example, an empty collection number removes
		// that counter from the row. The same check repeats for comments, reads, praise state and
		// source.
		if (num != null && num.length() > 0) {
			holder.comprehen_collecton_number.setVisibility(TextView.VISIBLE);
			holder.comprehen_collecton_number.setText(num);
		} else {
			holder.comprehen_collecton_number.setVisibility(TextView.GONE);
		}

		num = (String) data.get(position).get("comprehen_comment_number");
		if (num != null && num.length() > 0) {
			holder.comprehen_comment_number.setVisibility(TextView.VISIBLE);
			holder.comprehen_comment_number.setText(num);
		} else {
			holder.comprehen_comment_number.setVisibility(TextView.GONE);
		}

		num = (String) data.get(position).get("comprehen_read_number");
		if (num != null && num.length() > 0) {
			holder.comprehen_read_number.setVisibility(TextView.VISIBLE);
			holder.comprehen_read_number.setText(num);
		} else {
			holder.comprehen_read_number.setVisibility(TextView.GONE);
		}

		num = (String) data.get(position).get("comprehen_paise_state");
		if (num != null && num.length() > 0) {
			holder.comprehen_paise_state.setVisibility(TextView.VISIBLE);
			holder.comprehen_paise_state.setText(num);
		} else {
			holder.comprehen_paise_state.setVisibility(TextView.GONE);
		}

		num = (String) data.get(position).get("comprehen_from");
		if (num != null && num.length() > 0) {
			holder.comprehen_from.setVisibility(TextView.VISIBLE);
			holder.comprehen_from.setText(num);
		} else {
			holder.comprehen_from.setVisibility(TextView.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the avatar and seven TextViews found at inflation, so a recycled row is rebound
	 * without searching its view tree.
	 */
	public final class listview_Answer {
		public ImageView comprehen_header;
		public TextView comprehen_title;
		public TextView comprehen_data;
		public TextView comprehen_paise_state;
		public TextView comprehen_read_number;
		public TextView comprehen_collecton_number;
		public TextView comprehen_comment_number;
		public TextView comprehen_from;

	}

}
