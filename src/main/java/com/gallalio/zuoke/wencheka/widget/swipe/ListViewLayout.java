package com.gallalio.zuoke.wencheka.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallalio.zuoke.wencheka.R;

/**
 * A ListView with pull to refresh and load more at its footer. The host answers every onRefresh or
 * onLoad with setStop (page loaded), setEnd (no more data) or setError (failed); until then nothing
 * else is asked. A shown list asks for its first page itself once its listener is set.
 */
public class ListViewLayout extends SwipeRefreshLayout {

    public interface OnRefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    /** The inner list's scroll events, passed on unchanged. */
    public interface OnScrollListener extends AbsListView.OnScrollListener {
    }

    /** parent is the inner ListView and position its own; the footer is never reported. */
    public interface OnItemClickListener extends AdapterView.OnItemClickListener {
    }

    private final ListView listView;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private OnRefreshLoadListener listener;
    private OnScrollListener scrollListener;
    private ListAdapter adapter;
    private boolean busy, end, error;

    private final Runnable loadMore = new Runnable() {
        @Override
        public void run() {
            updateFooter();
            listener.onLoad();
        }
    };

    /** A list emptied by its host (a new search) may page again. */
    private final DataSetObserver emptied = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter.getCount() == 0 && !busy) {
                end = false;
                error = false;
                updateFooter();
            }
        }
    };

    public ListViewLayout(Context context) {
        this(context, null);
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, listView, false);
        footerProgress = (ProgressBar) footer.findViewById(R.id.listview_footer_progress);
        footerText = (TextView) footer.findViewById(R.id.listview_footer_text);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after an error, or ask for more by hand.
                if (listener != null && !busy && !end) {
                    if (adapter == null || adapter.getCount() == 0) {
                        refresh();
                    } else {
                        busy = true;
                        loadMore.run();
                    }
                }
            }
        });
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The footer came into sight below at least one row: ask for the next page.
                if (listener != null && !busy && !end && !error && adapter != null && adapter.getCount() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    busy = true;
                    post(loadMore);
                }
            }
        });
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        updateFooter();
    }

    public void setAdapter(ListAdapter a) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(emptied);
        }
        adapter = a;
        a.registerDataSetObserver(emptied);
        listView.setAdapter(a);
    }

    /**
     * The first page is asked for after the current work on the UI thread, and only if the list is
     * shown then; a host that keeps the list hidden loads its first page itself.
     */
    public void setOnRefreshLoadListener(OnRefreshLoadListener l) {
        listener = l;
        post(new Runnable() {
            @Override
            public void run() {
                if (isShown() && !busy) {
                    refresh();
                }
            }
        });
    }

    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    /** The page arrived. The end state stays until the next refresh. */
    public void setStop() {
        busy = false;
        error = false;
        setRefreshing(false);
        updateFooter();
    }

    /** No more data: load more stops until the next refresh. */
    public void setEnd() {
        busy = false;
        error = false;
        end = true;
        setRefreshing(false);
        updateFooter();
    }

    /** The request failed: a pull or a tap on the footer tries again. */
    public void setError() {
        busy = false;
        error = true;
        setRefreshing(false);
        updateFooter();
    }

    private void refresh() {
        if (listener == null || busy) {
            setRefreshing(false);
            return;
        }
        busy = true;
        end = false;
        error = false;
        setRefreshing(true);
        updateFooter();
        listener.onRefresh();
    }

    private void updateFooter() {
        footerProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        footerText.setText(busy ? R.string.listview_footer_loading : end ? R.string.listview_footer_end
                : error ? R.string.listview_footer_error : R.string.listview_footer_more);
    }
}
