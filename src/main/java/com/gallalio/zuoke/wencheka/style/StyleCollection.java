/*
 * Fills rows from the style_ic_cc layout for collection and topic entries, one map per row, each
 * with an avatar, name, type and content text. getView reuses recycled rows through a
 * listview_Collection holder kept under R.id.tag_first and stores the row map as the plain tag. On
 * every bind it starts an AsyncShowImg load for the cc_header URL and passes the content through
 * InputHelper.displayEmoji before showing it.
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
import com.gallalio.zuoke.wencheka.widget.emoji.InputHelper;

import java.util.List;
import java.util.Map;

/**
 * collection and topic style
 */
public class StyleCollection extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;
	/**
	 * Handed to each image load; setScrollState changes it from the owning list, and each later
	 * bind reads the current value.
	 */
	private boolean scrollState = false;
	private final LruDIskCache bitmapImgCache;
	private ThreadPool threadPool;

	public StyleCollection(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(context);
		bitmapImgCache = LruDIskCache.create(context);
		threadPool = new ThreadPool(context);
	}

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
		listview_Collection holder = null;
		if (convertView == null) {
			holder = new listview_Collection();
			convertView = layoutInflater.inflate(R.layout.style_ic_cc, null);
			holder.cc_header = (ImageView) convertView.findViewById(R.id.cc_header);
			holder.cc_name = (TextView) convertView.findViewById(R.id.cc_name);
			holder.cc_type = (TextView) convertView.findViewById(R.id.cc_type);
			holder.cc_content = (TextView) convertView.findViewById(R.id.cc_content);

			// The holder goes under a keyed tag so that the plain tag can hold the row map.
			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (listview_Collection) convertView.getTag(R.id.tag_first);
		}

		convertView.setTag(data.get(position));

		// There is no hidden case here, so every bind starts a load, and toString requires the
		// cc_header key to be present.
		String url = data.get(position).get("cc_header").toString();
		new AsyncShowImg(url, holder.cc_header, R.drawable.default_header, scrollState, context);

		holder.cc_name.setText((String) data.get(position).get("cc_name"));

		holder.cc_type.setText((String) data.get(position).get("cc_type"));

		// The content is cast to CharSequence, so the map may hold a String or styled text. The
		// view shows what displayEmoji returns for the view's resources, not the raw map value.
		holder.cc_content.setText(InputHelper.displayEmoji(holder.cc_content.getResources(), (CharSequence) data
				.get(position).get("cc_content")));

		return convertView;
	}

	/**
	 * Caches the avatar and three TextViews found once at inflation, so reused rows skip
	 * findViewById.
	 */
	public final class listview_Collection {
		public ImageView cc_header;
		public TextView cc_name;
		public TextView cc_type;
		public TextView cc_content;
	}
}
