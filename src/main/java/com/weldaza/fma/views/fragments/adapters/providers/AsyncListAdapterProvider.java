package com.weldaza.fma.views.fragments.adapters.providers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.SOAPServerRequestAbstract;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Loads a tab's list page by page from the booking server and fills the adapter. Setting the date
 * starts over at the first page; each further start loads the next page.
 *
 * @param <T> the type of the list's items
 */
public abstract class AsyncListAdapterProvider<T> {

    private FragmentActivity context;
    private MBOTab mboTab;
    private AsyncListProviderListener listener;
    private RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter;
    private SOAPServerRequestAbstract<?, ?> request;
    private Date date;
    private int nextPageIndex;
    private boolean reachedEndOfList;

    /**
     * @param credentialsManager the studio's; its credentials go with each request
     */
    public AsyncListAdapterProvider(FragmentActivity context, CredentialsManager credentialsManager, MBOTab mboTab) {
        this.context = context;
        this.mboTab = mboTab;
    }

    /**
     * Starts the request for the next page.
     */
    public abstract void startRequest();

    public void setMboTab(MBOTab mboTab) {
        this.mboTab = mboTab;
    }

    public MBOTab getMboTab() {
        return mboTab;
    }

    public void setAsyncListAdapterListener(AsyncListProviderListener listener) {
        this.listener = listener;
    }

    public AsyncListProviderListener getAsyncListAdapterListener() {
        return listener;
    }

    public void setContext(FragmentActivity context) {
        this.context = context;
    }

    public FragmentActivity getContext() {
        return context;
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    /**
     * @return the screen an item opens; none here, as the app holds no detail screens
     */
    public Fragment getFragmentFromListPosition(Object item) {
        return null;
    }

    /**
     * Sets the day the list starts on, at its midnight, and starts over at the first page.
     */
    public void setDateParam(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        CalendarHelper.setToMidnight(calendar);
        this.date = calendar.getTime();
        nextPageIndex = 0;
        reachedEndOfList = false;
    }

    public Date getDateParam() {
        return date;
    }

    protected int getNextPageIndex() {
        return nextPageIndex;
    }

    /**
     * Records that a page arrived: the next one follows it, and the list ends with the last.
     */
    protected void onPageLoaded(int pageIndex, int totalPageCount) {
        nextPageIndex = pageIndex + 1;
        reachedEndOfList = nextPageIndex >= totalPageCount;
    }

    public boolean isReachedEndOfList() {
        return reachedEndOfList;
    }

    /**
     * Cancels the request in flight, if any, and keeps the new one.
     */
    protected void setRequest(SOAPServerRequestAbstract<?, ?> request) {
        cancelRequest();
        this.request = request;
    }

    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
