package com.weldaza.fma.views.fragments.adapters.providers;

import android.support.v4.app.FragmentActivity;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;

/**
 * The enrollments of the provider's day for the tab's programs, under their start time.
 */
public class AsyncSingleEnrollmentAdapterProvider extends AsyncClassAdapterProvider {

    public AsyncSingleEnrollmentAdapterProvider(FragmentActivity context, CredentialsManager credentialsManager, MBOTab mboTab) {
        super(context, credentialsManager, mboTab);
    }

    @Override
    protected String getAction() {
        return AsyncGetClassesRequest.GET_ENROLLMENTS;
    }
}
