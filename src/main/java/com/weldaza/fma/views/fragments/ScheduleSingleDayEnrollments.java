/*
 * Shows one day of class enrollments in a schedule list and lets the user filter that list by
 * staff. The base class drives loading through the AsyncSingleEnrollmentAdapterProvider built in
 * setupScheduleAdapterProviders, paging while the provider has more rows, and this class scrolls
 * to the first active item after the first successful load. Cached staff and session type lists,
 * plus the user's selections, live in fields that are saved to the instance state bundle and
 * restored when the view is rebuilt. The caches are fetched asynchronously only when empty, and
 * they are cleared along with the selections when the gym id from the credentials manager changes.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.helpers.SessionTypeComparator;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetStaffRequest;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncSingleEnrollmentAdapterProvider;
import com.weldaza.fma.views.fragments.dialogs.MultipleChoiceDialogFragment;
import com.galrelor.connect.utils.DomainObjectUtils;
import com.galrelor.domain.Staff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ScheduleSingleDayEnrollments extends ScheduleMainAbstract<AsyncSingleEnrollmentAdapterProvider> {
    private static final String SAVED_SELECTED_SESSIONTYPES = "ScheduleClasses.SAVED_SELECTED_SESSIONTYPES";
    private static final String SAVED_ALL_SESSIONTYPES = "ScheduleClasses.SAVED_ALL_SESSIONTYPES";
    private static final String SAVED_ALL_STAFF = "ScheduleClasses.SAVED_ALL_STAFF";
    private static final String SAVED_SELECTED_STAFF = "ScheduleClasses.SAVED_SELECTED_STAFF";
    /**
     * Guards the one-time scroll in onAsyncCallSuccess. It is false until the first successful
     * load, and setupScheduleAdapterProviders resets it so that a fresh provider scrolls again.
     */
    private boolean alreadyLoadedOnce = false;

    private AsyncGetSessionTypesRequest asyncGetSessionTypesRequest;
    /**
     * Session types loaded by asyncGetProgramsRequest and sorted with SessionTypeComparator. The
     * list is null until the first successful response, and a null or empty list makes the next
     * call fetch again.
     */
    private ArrayList<SessionType> allSessionTypes;
    /**
     * The user's chosen session types, passed to the adapter filter; null means no choice has been
     * made yet.
     */
    private ArrayList<SessionType> selectedSessionTypes;
    private AsyncGetStaffRequest asyncGetStaffRequest;
    /**
     * Instructors loaded by asyncGetStaff; as with allSessionTypes, a null or empty list triggers
     * a new fetch.
     */
    private ArrayList<Staff> allStaff;
    private ArrayList<Staff> selectedStaff;

    /**
     * Gym id seen at the last setupFilterButton call, used to detect a location switch; it is null
     * before the first call, so nothing is cleared then.
     */
    private String currentLocationId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Each field is restored only while it is still null, so values the fragment instance kept
        // across a view rebuild win over the bundle copy.
        if (savedInstanceState != null) {
            if (allSessionTypes == null && savedInstanceState.containsKey(SAVED_ALL_SESSIONTYPES)) {
                allSessionTypes = savedInstanceState.getParcelableArrayList(SAVED_ALL_SESSIONTYPES);
            }
            if (allStaff == null && savedInstanceState.containsKey(SAVED_ALL_STAFF)) {
                allStaff = savedInstanceState.getParcelableArrayList(SAVED_ALL_STAFF);
            }
            if (selectedSessionTypes == null && savedInstanceState.containsKey(SAVED_SELECTED_SESSIONTYPES)) {
                selectedSessionTypes = savedInstanceState.getParcelableArrayList(SAVED_SELECTED_SESSIONTYPES);
            }
            if (selectedStaff == null && savedInstanceState.containsKey(SAVED_SELECTED_STAFF)) {
                selectedStaff = savedInstanceState.getParcelableArrayList(SAVED_SELECTED_STAFF);
            }
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any of these lists may be null; the key is then stored with a null value and restores as
        // null.
        outState.putParcelableArrayList(SAVED_ALL_SESSIONTYPES, allSessionTypes);
        outState.putParcelableArrayList(SAVED_ALL_STAFF, allStaff);
        outState.putParcelableArrayList(SAVED_SELECTED_SESSIONTYPES, selectedSessionTypes);
        outState.putParcelableArrayList(SAVED_SELECTED_STAFF, selectedStaff);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?> provider, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super.onAsyncCallSuccess(provider, adapter);
        // Only the first success after a provider reset scrolls, so later successful calls leave
        // the user's scroll position alone.
        if (!alreadyLoadedOnce) {
            alreadyLoadedOnce = true;

            ClassArrayAdapter classAdapter = (ClassArrayAdapter) adapter;
            final int firstActiveItem =classAdapter.getFirstActiveItemPosition();
            if (getView() != null) {
                // The scroll is posted to the view's message queue so it runs after this call
                // returns. The runnable rechecks the recycler view and its layout manager because
                // the view may be gone by then.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() != null) {
                            getRecyclerView().getLayoutManager().scrollToPosition(firstActiveItem);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void setupScheduleAdapterProviders() {
        // Reset before the new provider loads, so its first result triggers the scroll to the
        // first active item.
        alreadyLoadedOnce = false;
        showCalendar(true);
        setAdapterProvider(new AsyncSingleEnrollmentAdapterProvider(getActivity(), getCredentialsManager(), tabData));
        // Loads the first page for the date the calendar currently holds.
        asyncGetListAdapter(getCalendar().getTime());
    }

    @Override
    protected boolean shouldLoadMore() {
        // Paging continues until the provider reports that it has reached the end of its list.
        return !getAdapterProvider().isReachedEndOfList();
    }

    @Override
    protected void loadMoreResults() {
        asyncGetListAdapter();
    }

    @Override
    protected void setupFilterButton() {
        // Example: on the first call currentLocationId is null, so nothing is cleared. If it was
        // "A" and the credentials now give "B", the caches are emptied rather than nulled, so the
        // empty check in the fetch methods reloads them. The selections also drop to null and the
        // adapter filter is cleared.
        if (currentLocationId != null && !currentLocationId.equals(getCredentialsManager().getGymId())) {
            // The location changed, so cached filter data no longer applies
            if (allSessionTypes != null) {
                allSessionTypes.clear();
            }
            if (allStaff != null) {
                allStaff.clear();
            }
            selectedSessionTypes = null;
            selectedStaff = null;
            if (getRecyclerViewAdapter() != null) {
                ((ClassArrayAdapter) getRecyclerViewAdapter()).clearFilter();
            }
        }
        currentLocationId = getCredentialsManager().getGymId();

        GymSettings settings = getCredentialsManager().getGymInfo().getSettings();

        // The filter is hidden when gym settings disable it or the user is anonymous, and in that
        // case no staff list is fetched.
        if (settings.getHideScheduleFilter() || getCredentialsManager().isAnonymousUser()) {
            filterButton.setVisibility(View.GONE);
        } else {
            // Staff are fetched up front so the dialog has choices when opened; the call does not
            // fetch while the cache is already filled.
            asyncGetStaff();

            filterButton.setVisibility(View.VISIBLE);

            filterButton.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onClick(View v) {
                    PopupMenu menu = new PopupMenu(getContext(), v);

                    // The string resource id doubles as the menu item id, which the switch below
                    // matches on.
                    menu.getMenu().add(Menu.NONE, R.string.filter_staff_title, Menu.FIRST, R.string.filter_staff_title);

                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.string.filter_class_type_title:
                                    MultipleChoiceDialogFragment selectProgramsDialog =
                                            MultipleChoiceDialogFragment.newInstance(getString(R.string.filter_class_type_dialog_title),
                                                    allSessionTypes, selectedSessionTypes, ListView.CHOICE_MODE_MULTIPLE, mSessionTypesFilterSetListener);
                                    selectProgramsDialog.show(getFragmentManager(), null);
                                    break;
                                case R.string.filter_staff_title:
                                    MultipleChoiceDialogFragment selectStaffDialog =
                                            MultipleChoiceDialogFragment.newInstance(getString(R.string.select_staff), allStaff,
                                                    selectedStaff, ListView.CHOICE_MODE_MULTIPLE, mStaffFilterSetListener);
                                    selectStaffDialog.show(getFragmentManager(), null);
                                    break;
                            }

                            return false;
                        }
                    });

                    menu.show();
                }
            });
        }
    }

    private void asyncGetProgramsRequest() {
        // Any pending request is cancelled first, even when the cache is full and no new request
        // follows.
        if (asyncGetSessionTypesRequest != null) {
            asyncGetSessionTypesRequest.cancel();
        }
        if (allSessionTypes == null || allSessionTypes.isEmpty()) {
            // The tab's program ids scope which session types are requested.
            asyncGetSessionTypesRequest = new AsyncGetSessionTypesRequest(tabData.getProgramIDs(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the cache is emptied, so the next call retries.
                    if (allSessionTypes != null) {
                        allSessionTypes.clear();
                    }
                    asyncGetSessionTypesRequest = null;
                }
            }, new Response.Listener<GetSessionTypesResponse>() {

                @Override
                public void onResponse(GetSessionTypesResponse response) {
                    // The field is cleared on both the error and the response path, so the next
                    // call finds no finished request to cancel.
                    asyncGetSessionTypesRequest = null;
                    if (response.isSuccess()) {
                        // A response that is not a success leaves the existing list unchanged.
                        if (allSessionTypes == null) {
                            allSessionTypes = new ArrayList<>();
                        } else {
                            allSessionTypes.clear();
                        }
                        allSessionTypes.addAll(response.getSessionTypes());

                        Collections.sort(allSessionTypes, new SessionTypeComparator());
                    }
                }
            });
            asyncGetSessionTypesRequest.execute();
        }
    }

    private void asyncGetStaff() {
        if(asyncGetStaffRequest != null) {
            asyncGetStaffRequest.cancel();
        }
        if (allStaff == null || allStaff.isEmpty()) {
            // Staff are queried from midnight today in the device's default time zone, with the
            // single filter value "ClassInstructor".
            Calendar current = Calendar.getInstance();
            CalendarHelper.setToMidnight(current);
            Date startDate = current.getTime();

            asyncGetStaffRequest = new AsyncGetStaffRequest(startDate, new String[]{"ClassInstructor"}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // As with session types, a failure empties the cache so the next
                    // setupFilterButton call retries.
                    if (allStaff != null) {
                        allStaff.clear();
                    }
                    asyncGetStaffRequest = null;
                }
            }, new Response.Listener<GetStaffResponse>() {

                @Override
                public void onResponse(GetStaffResponse response) {
                    asyncGetStaffRequest = null;
                    if (response.isSuccess()) {
                        if (allStaff == null) {
                            allStaff = new ArrayList<>();
                        } else {
                            allStaff.clear();
                        }

                        // Each SOAP staff record is converted to the domain Staff type that the
                        // filter dialog and the adapter work with.
                        for (com.weldaza.fma.model.Staff soapStaff : response.getStaffMembers()) {
                            allStaff.add(DomainObjectUtils.convertSOAPStaffToReST(soapStaff));
                        }
                    }
                }
            });
            asyncGetStaffRequest.execute();
        }
    }

    private MultipleChoiceDialogFragment.OnDialogItemSelectedListener mStaffFilterSetListener =
            new MultipleChoiceDialogFragment.OnDialogItemSelectedListener<Staff>() {
                @Override
                public void onDialogItemsSelected(List<Staff> result) {
                    // The result is copied into a new list, then the adapter is filtered on both
                    // selections; the session type selection may still be null.
                    selectedStaff = new ArrayList<>(result);
                    ((ClassArrayAdapter) getRecyclerViewAdapter()).filter(selectedStaff, selectedSessionTypes);
                }
            };

    private MultipleChoiceDialogFragment.OnDialogItemSelectedListener mSessionTypesFilterSetListener =
            new MultipleChoiceDialogFragment.OnDialogItemSelectedListener<SessionType>() {
                @Override
                public void onDialogItemsSelected(List<SessionType> result) {
                    // Mirrors the staff listener: it replaces the session type selection and
                    // refilters with the current staff selection, which may be null.
                    selectedSessionTypes = new ArrayList<>(result);
                    ((ClassArrayAdapter) getRecyclerViewAdapter()).filter(selectedStaff, selectedSessionTypes);
                }
            };
}
