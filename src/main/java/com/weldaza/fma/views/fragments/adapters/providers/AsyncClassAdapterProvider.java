/*
 * Requests one page of a tab's classes, from the date param up to one day later, and feeds them to
 * a ClassArrayAdapter created on the first response. Page 0 replaces the adapter's classes and
 * later pages append to them. After each page the base class records the next page index and
 * whether the list has ended. Subclasses can change the action, the end date and day sectioning
 * through the three protected hooks.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.MBClass;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * The classes of the provider's day for the tab's programs, under their start time.
 */
public class AsyncClassAdapterProvider extends AsyncListAdapterProvider<MBClass> {

    public AsyncClassAdapterProvider(FragmentActivity context, CredentialsManager credentialsManager, MBOTab mboTab) {
        super(context, credentialsManager, mboTab);
    }

    protected String getAction() {
        return AsyncGetClassesRequest.GET_CLASSES;
    }

    /**
     * @return the end of the provider's day; null for no end
     */
    protected Date getEndDate(Date startDate) {
        // For example, a date param at midnight of the 4th gives midnight of the 5th, so the range
        // covers one calendar day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    protected boolean isSectionedByDay() {
        return false;
    }

    @Override
    public void startRequest() {
        // Captured before the request, so the response knows which page it answers.
        final int pageIndex = getNextPageIndex();
        // setDateParam must run first, because getEndDate hands the date to Calendar.setTime.
        AsyncGetClassesRequest request = new AsyncGetClassesRequest(getAction(), getDateParam(), getEndDate(getDateParam()),
                getMboTab().getProgramIDs(), pageIndex, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getAsyncListAdapterListener() != null) {
                    // Only the error's message reaches the listener.
                    getAsyncListAdapterListener().onAsyncCallError(AsyncClassAdapterProvider.this, error.getMessage());
                }
            }
        }, new Response.Listener<GetClassesResponse>() {
            @Override
            public void onResponse(GetClassesResponse response) {
                // Detached from its paused screen, which loads again when it resumes.
                if (getContext() == null) {
                    return;
                }
                if (getAdapter() == null) {
                    // The adapter is built once and reused, so its filters carry over to later
                    // pages.
                    setAdapter(new ClassArrayAdapter(getContext(), isSectionedByDay()));
                }
                ClassArrayAdapter adapter = (ClassArrayAdapter) getAdapter();
                if (pageIndex == 0) {
                    adapter.setClasses(response.getClasses());
                } else {
                    adapter.addClasses(response.getClasses());
                }
                // Paging state is updated before the listener hears of it, so the listener sees
                // the new page index and end flag.
                onPageLoaded(pageIndex, response.getTotalPageCount());
                if (getAsyncListAdapterListener() != null) {
                    getAsyncListAdapterListener().onAsyncCallSuccess(AsyncClassAdapterProvider.this, adapter);
                }
            }
        });
        // Cancels any request still running before keeping this one, so only the latest response's
        // caller stays active.
        setRequest(request);
        request.execute();
    }
}
