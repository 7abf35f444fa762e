package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weldaza.fma.R;

/**
 * A list that is pulled to refresh, loads more near its end, shows an empty view when it has
 * nothing, and knows how old its content is. Subclasses inflate a layout holding the views of
 * fragment_schedule.
 */
public abstract class EngageRecyclerViewFragment extends FMAFragment implements SwipeRefreshLayout.OnRefreshListener {

    /** Rows from the end at which the next page is asked for. */
    private static final int LOAD_MORE_THRESHOLD = 5;
    /** How long a loaded list counts as current. */
    private static final long CACHED_LIST_LIFETIME_MS = 5 * 60 * 1000;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> recyclerViewAdapter;
    private boolean loadingMore;
    private long cachedListTimeStamp;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.schedule_refresh);
        refreshLayout.setOnRefreshListener(this);
        emptyView = view.findViewById(R.id.schedule_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.schedule_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                boolean nearEnd = layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - LOAD_MORE_THRESHOLD;
                if (nearEnd && !loadingMore && !isRefreshLayoutRefreshing() && shouldLoadMore()) {
                    setLoadingMore(true);
                    loadMoreResults();
                }
            }
        });
        updateEmptyView();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerViewAdapter() {
        return recyclerViewAdapter;
    }

    public void setRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        recyclerViewAdapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Shows the empty view while the list has no rows.
     */
    public void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = recyclerViewAdapter == null || recyclerViewAdapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isRefreshLayoutRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    public void setRefreshLayoutRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * @return whether there is more to load when the list nears its end
     */
    protected boolean shouldLoadMore() {
        return false;
    }

    protected void loadMoreResults() {
    }

    public void resetCachedListTimeStamp() {
        cachedListTimeStamp = 0;
    }

    public void updateCurrentTimeStamp() {
        cachedListTimeStamp = System.currentTimeMillis();
    }

    public boolean isCachedListExpired() {
        return System.currentTimeMillis() - cachedListTimeStamp > CACHED_LIST_LIFETIME_MS;
    }
}
