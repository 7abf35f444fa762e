/*
 * Shows a class schedule for a chosen date, with an optional staff filter. The base class creates
 * the view and calls setupScheduleAdapterProviders, which builds an AsyncClassAdapterProvider and
 * requests classes for the calendar date. It also calls setupFilterButton, which fetches the
 * instructor list and wires a popup to a multiple-choice dialog. The dialog's listeners store the
 * selection and pass both selections to ClassArrayAdapter.filter. The full and selected lists are
 * kept in fields shared by these paths, saved to the Bundle, and reset when the signed-in gym
 * changes. After the first successful load, the list scrolls once to the first active class.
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
import com.weldaza.fma.views.fragments.adapters.providers.AsyncClassAdapterProvider;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.fragments.dialogs.MultipleChoiceDialogFragment;
import com.galrelor.connect.utils.DomainObjectUtils;
import com.galrelor.domain.Staff;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ScheduleClasses extends ScheduleMainAbstract<AsyncClassAdapterProvider> {

    /**
     * Bundle keys for the full and selected filter lists; the class-name prefix keeps them apart
     * from the base class's keys in the same Bundle.
     */
    private static final String SAVED_SELECTED_SESSIONTYPES = "ScheduleClasses.SAVED_SELECTED_SESSIONTYPES";
    private static final String SAVED_ALL_SESSIONTYPES = "ScheduleClasses.SAVED_ALL_SESSIONTYPES";
    private static final String SAVED_SELECTED_STAFF = "ScheduleClasses.SAVED_SELECTED_STAFF";
    private static final String SAVED_ALL_STAFF = "ScheduleClasses.SAVED_ALL_STAFF";
    /**
     * Full lists feed the filter dialogs, and selected lists are what the adapter filters on; a
     * null selection is passed to the adapter as it is.
     */
    private ArrayList<SessionType> allSessionTypes;
    private ArrayList<SessionType> selectedSessionTypes;
    private ArrayList<Staff> allStaff;
    private ArrayList<Staff> selectedStaff;
    private AsyncGetSessionTypesRequest asyncGetSessionTypesRequest;
    private AsyncGetStaffRequest asyncGetStaffRequest;
    /**
     * Guards the one-time scroll to the first active class; setupScheduleAdapterProviders clears
     * it, so each new provider scrolls again on its first load.
     */
    private boolean alreadyLoadedOnce = false;
    /**
     * Gym id the cached filter lists belong to; when the credentials report a different gym,
     * setupFilterButton drops the lists and selections.
     */
    private String currentLocationId;

    /*
    Listener for filter dialog
     */
    private MultipleChoiceDialogFragment.OnDialogItemSelectedListener mStaffFilterSetListener =
            new MultipleChoiceDialogFragment.OnDialogItemSelectedListener<Staff>() {
                @Override
                public void onDialogItemsSelected(List<Staff> result) {
                    // Copies the dialog result and reapplies both selections together, so choosing
                    // staff keeps any session-type selection in force.
                    selectedStaff = new ArrayList<>(result);
                    // Before the first successful load there is no adapter yet, so only the
                    // selection is stored.
                    if (getRecyclerViewAdapter() != null) {
                        ((ClassArrayAdapter) getRecyclerViewAdapter()).filter(selectedStaff, selectedSessionTypes);
                    }
                }
            };

    private MultipleChoiceDialogFragment.OnDialogItemSelectedListener mSessionTypesFilterSetListener =
            new MultipleChoiceDialogFragment.OnDialogItemSelectedListener<SessionType>() {
                @Override
                public void onDialogItemsSelected(List<SessionType> result) {
                    // Mirrors the staff listener: the session-type selection is copied and the
                    // adapter is refiltered with both selections.
                    selectedSessionTypes = new ArrayList<>(result);
                    if (getRecyclerViewAdapter() != null) {
                        ((ClassArrayAdapter) getRecyclerViewAdapter()).filter(selectedStaff, selectedSessionTypes);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupFilterButton has already run inside super, so a staff request may already be under
        // way here; restored lists only fill fields that are still null, so values this instance
        // already holds win over the Bundle copies.
        View v = super.onCreateView(inflater, container, savedInstanceState);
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
        // Lists are written even when null; on restore containsKey is then true and the field
        // stays null.
        outState.putParcelableArrayList(SAVED_ALL_SESSIONTYPES, allSessionTypes);
        outState.putParcelableArrayList(SAVED_ALL_STAFF, allStaff);
        outState.putParcelableArrayList(SAVED_SELECTED_SESSIONTYPES, selectedSessionTypes);
        outState.putParcelableArrayList(SAVED_SELECTED_STAFF, selectedStaff);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAsyncCallSuccess(final AsyncListAdapterProvider<?> provider, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super.onAsyncCallSuccess(provider, adapter);
        // Only the first success scrolls, so later page loads and refreshes keep the user's scroll
        // position.
        if (!alreadyLoadedOnce) {
            alreadyLoadedOnce = true;
            ClassArrayAdapter classAdapter = (ClassArrayAdapter) adapter;
            // The position is read now, but the scroll is posted so it runs after the RecyclerView
            // has taken the adapter set in super.
            final int firstActiveItem = classAdapter.getFirstActiveItemPosition();
            if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone or have no layout manager by the time the posted
                        // runnable runs.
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
        // Reset so the new provider's first result scrolls to the first active class again.
        alreadyLoadedOnce = false;
        showCalendar(true);
        // setAdapterProvider also passes the current calendar date to the provider, and the next
        // line starts the request for that date.
        setAdapterProvider(new AsyncClassAdapterProvider(getActivity(), getCredentialsManager(), tabData));
        asyncGetListAdapter(getCalendar().getTime());
    }

    @Override
    protected boolean shouldLoadMore() {
        // Paging goes on until the provider reports it has reached the end of the list.
        return !getAdapterProvider().isReachedEndOfList();
    }

    @Override
    protected void loadMoreResults() {
        // The no-argument form passes a null date, so the provider keeps its current date
        // parameter and just starts the next request.
        asyncGetListAdapter();
    }

    @Override
    protected void setupFilterButton() {
        // On the first call currentLocationId is null, so nothing is cleared; afterwards a gym
        // change empties the cached lists and drops the selections.
        if (currentLocationId != null && !currentLocationId.equals(getCredentialsManager().getGymId())) {
            if (allSessionTypes != null) {
                // The lists are emptied rather than nulled; asyncGetStaff treats an empty list
                // like null and fetches again.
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
        // When the gym hides the filter or the user is anonymous, the button is hidden and no
        // staff request is made.
        if (settings.getHideScheduleFilter() || getCredentialsManager().isAnonymousUser()) {
            filterButton.setVisibility(View.GONE);
        } else {
            // Staff are requested before the button is shown; if the user opens the dialog before
            // the response arrives, it gets whatever allStaff holds at that moment.
            asyncGetStaff();
            filterButton.setVisibility(View.VISIBLE);
            // The click listener is replaced each time this method runs, so it always uses the
            // current lists and selections.
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(getContext(), v);
                    // The item id is the string resource id itself, which the switch below matches
                    // against.
                    popup.getMenu().add(Menu.NONE, R.string.filter_staff_title, Menu.FIRST, R.string.filter_staff_title);
                    // registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.string.filter_class_type_title:
                                    MultipleChoiceDialogFragment selectProgramsDialog = MultipleChoiceDialogFragment.newInstance(
                                            getString(R.string.filter_class_type_dialog_title), allSessionTypes, selectedSessionTypes, ListView.CHOICE_MODE_MULTIPLE, mSessionTypesFilterSetListener);
                                    selectProgramsDialog.setCanceledOnTouchOutside(true);
                                    selectProgramsDialog.show(getFragmentManager(), null);
                                    break;
                                case R.string.filter_staff_title:
                                    // The dialog gets the full staff list and the current
                                    // selection, and its result comes back through
                                    // mStaffFilterSetListener.
                                    MultipleChoiceDialogFragment selectStaffDialog = MultipleChoiceDialogFragment.newInstance(
                                            getString(R.string.select_staff), allStaff, selectedStaff, ListView.CHOICE_MODE_MULTIPLE, mStaffFilterSetListener);
                                    selectStaffDialog.setCanceledOnTouchOutside(true);
                                    selectStaffDialog.show(getFragmentManager(), null);
                                    break;
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });
        }
    }

    private void asyncGetProgramsRequest() {

        if (asyncGetSessionTypesRequest != null) {
            asyncGetSessionTypesRequest.cancel();
        }

        if (allSessionTypes == null || allSessionTypes.isEmpty()) {
            asyncGetSessionTypesRequest = new AsyncGetSessionTypesRequest(tabData.getProgramIDs(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (allSessionTypes != null) {
                        allSessionTypes.clear();
                    }
                    asyncGetSessionTypesRequest = null;
                }
            }, new Response.Listener<GetSessionTypesResponse>() {
                @Override
                public void onResponse(GetSessionTypesResponse response) {
                    asyncGetSessionTypesRequest = null;
                    if (response.isSuccess()) {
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

    /**
     * Cancels any pending staff request, then fetches only when the list is null or empty, so
     * repeated setupFilterButton calls reuse the cached list.
     */
    private void asyncGetStaff() {
        if (asyncGetStaffRequest != null) {
            asyncGetStaffRequest.cancel();
        }
        if (allStaff == null || allStaff.isEmpty()) {
            // The staff query starts at today's midnight and asks only for the "ClassInstructor"
            // role.
            Calendar current = Calendar.getInstance();
            CalendarHelper.setToMidnight(current);
            Date startDate = current.getTime();
            asyncGetStaffRequest = new AsyncGetStaffRequest(startDate, new String[]{"ClassInstructor"}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the list is emptied, so the next asyncGetStaff call tries again.
                    if (allStaff != null) {
                        allStaff.clear();
                    }
                    asyncGetStaffRequest = null;
                }
            }, new Response.Listener<GetStaffResponse>() {
                @Override
                public void onResponse(GetStaffResponse response) {
                    // The field is cleared first, so a later call does not cancel a request that
                    // has already finished.
                    asyncGetStaffRequest = null;
                    if (response.isSuccess()) {
                        if (allStaff == null) {
                            allStaff = new ArrayList<>();
                        } else {
                            allStaff.clear();
                        }
                        // Each staff member is converted from the response's model type to the
                        // Staff type that the dialog and the adapter filter use.
                        for (com.weldaza.fma.model.Staff soapStaff : response.getStaffMembers()) {
                            allStaff.add(DomainObjectUtils.convertSOAPStaffToReST(soapStaff));
                        }
                    }
                }
            });

            asyncGetStaffRequest.execute();
        }
    }
}
