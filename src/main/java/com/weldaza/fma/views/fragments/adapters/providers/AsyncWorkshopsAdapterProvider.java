/*
 * Builds the schedule list of enrollment classes for the tab's programs, grouped by day and
 * running on from the start day. It reuses the parent's loading and only changes the request
 * action, the end date and the sectioning.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.support.v4.app.FragmentActivity;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;

import java.util.Date;

/**
 * The enrollments of the tab's programs from the provider's day on, under their day.
 */
public class AsyncWorkshopsAdapterProvider extends AsyncClassAdapterProvider {

    public AsyncWorkshopsAdapterProvider(FragmentActivity context, CredentialsManager credentialsManager, MBOTab mboTab) {
        super(context, credentialsManager, mboTab);
    }

    @Override
    protected String getAction() {
        return AsyncGetClassesRequest.GET_ENROLLMENTS;
    }

    @Override
    protected Date getEndDate(Date startDate) {
        // Null sets no end date, so the request is not limited to the start day alone.
        return null;
    }

    @Override
    protected boolean isSectionedByDay() {
        return true;
    }
}
