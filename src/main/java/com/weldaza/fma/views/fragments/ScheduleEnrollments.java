/*
 * Lists scheduled programs as workshops, with the date picker hidden; each provider setup resets
 * the shared calendar to now and requests the list from that moment.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.views.fragments.adapters.providers.AsyncWorkshopsAdapterProvider;

import java.util.Date;

/**
 * Scheduled programs, loaded as workshops.
 */

public class ScheduleEnrollments extends ScheduleMainAbstract<AsyncWorkshopsAdapterProvider> {

    @Override
    protected void setupScheduleAdapterProviders() {
        showCalendar(false);
        getCalendar().setTime(new Date());
        setAdapterProvider(new AsyncWorkshopsAdapterProvider(getActivity(), getCredentialsManager(), tabData));
        asyncGetListAdapter(getCalendar().getTime());
    }

}
