/*
 * Base fragment for the schedule tabs. It holds the selected date in a shared Calendar, the tab
 * data, and one adapter provider of type T. onCreateView reads the tab from the arguments or saved
 * state and builds the title-bar buttons, then asks the subclass to create the provider once.
 * asyncGetListAdapter shows progress and starts the provider's request. The provider reports back
 * through onAsyncCallSuccess or onAsyncCallError, which install the adapter on first success and
 * clear all loading indicators. onResume reattaches the provider and reloads if the cache has
 * expired; onPause cancels the request and detaches it.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.CalendarHelper;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.SectionArrayAdapter;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;
import com.weldaza.fma.views.fragments.adapters.providers.AsyncListAdapterProvider;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class ScheduleMainAbstract<T extends AsyncListAdapterProvider<?>> extends EngageRecyclerViewFragment implements AsyncListProviderListener, SectionArrayAdapter.SectionArrayAdapterListener {

    /**
     * Only the presence of ARG_RELOAD_DATA matters: it resets the date to now and expires the
     * cached timestamp, and it is then removed from the arguments so it fires once.
     */
    public static final String ARG_TAB_DATA = "ScheduleMainAbstract.ARG_TAB_DATA";
    public static final String ARG_RELOAD_DATA = "ScheduleMainAbstract.ARG_RELOAD_DATA";
    private static final String SAVED_CALENDAR_DATE = "ScheduleMainAbstract.SAVED_CALENDAR_DATE";
    private static final String SAVED_MBO_TAB = "ScheduleMainAbstract.SAVED_MBO_TAB";
    protected IconTextView calendarButton;
    protected IconTextView filterButton;
    private CredentialsManager credentialsManager;
    protected MBOTab tabData;
    private T adapterProvider;
    /**
     * The selected date, shared with subclasses through getCalendar and saved as milliseconds.
     */
    private Calendar calendar;
    private CalendarDatePickerDialog dateDialog;

    private CalendarDatePickerDialog.OnDateSetListener mDateSetListener =
            new CalendarDatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                    changeStartDate(dayOfMonth, monthOfYear, year);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onCreateView writes today's date or a restored
        // date into it.
        calendar = Calendar.getInstance();
        credentialsManager = getFMAApplication().getCredentialsManager();
    }

    protected int getViewResource() {
        return R.layout.fragment_schedule;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getViewResource(), container, false);
        Contact contact = null;
        if (credentialsManager != null && credentialsManager.getGymInfo() != null) {
            contact = credentialsManager.getGymInfo().getContact();
        }
        if (contact != null) {
            getActivity().setTitle(contact.getTitle());
        }

        boolean reloadData = false;
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_TAB_DATA)) {
            // Tab data comes from the arguments first; saved state fills it only when the
            // arguments have none.
            tabData = (MBOTab) getArguments().getSerializable(ARG_TAB_DATA);
            if (args.containsKey(ARG_RELOAD_DATA)) {
                reloadData = true;
                calendar.setTime(new Date());
                resetCachedListTimeStamp();
                args.remove(ARG_RELOAD_DATA);
            }
        }

        if (savedInstanceState != null) {
            if (tabData == null && savedInstanceState.containsKey(SAVED_MBO_TAB)) {
                tabData = (MBOTab) savedInstanceState.getSerializable(SAVED_MBO_TAB);
            }
            // A saved date is ignored when a reload was requested, because the reload has already
            // set the calendar to now.
            if (!reloadData && savedInstanceState.containsKey(SAVED_CALENDAR_DATE)) {
                calendar.setTimeInMillis(savedInstanceState.getLong(SAVED_CALENDAR_DATE));
            }
        }

        // The title bar buttons come first, so that the provider setup can show or hide them.
        createTitleBarCustomButtons();

        // The provider is built only once per fragment instance; when the view is recreated, the
        // existing provider is kept and just given the current tab.
        if (adapterProvider == null) {
            setupScheduleAdapterProviders();
        } else {
            adapterProvider.setMboTab(tabData);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.showActionBarCustomView();

        // This local hides the field. The listener and context are reattached because onPause
        // cleared them.
        T adapterProvider = getAdapterProvider();
        if (adapterProvider != null) {
            adapterProvider.setAsyncListAdapterListener(this);
            adapterProvider.setContext(getActivity());
            RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter = getRecyclerViewAdapter();
            if (adapter != null) {
                // The existing adapter is handed back so the provider keeps filling the same
                // adapter the RecyclerView shows.
                adapterProvider.setAdapter(adapter);
            }
        }
        // Reloads on resume only when the base class reports that the cached list has expired;
        // onAsyncCallSuccess refreshes that timestamp.
        if (isCachedListExpired()) {
            asyncGetListAdapter(calendar.getTime());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVED_MBO_TAB, tabData);
        outState.putLong(SAVED_CALENDAR_DATE, calendar.getTimeInMillis());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        activity.hideActionBarCustomView();

        // The in-flight request is cancelled and the listener and context are cleared, so no
        // callbacks reach a paused fragment.
        adapterProvider.cancelRequest();
        getDialogHelper().hideModalProgressDialog();
        getAdapterProvider().setAsyncListAdapterListener(null);
        getAdapterProvider().setContext(null);
    }

    @Override
    public void onItemClick(Object item) {
        // The provider maps the clicked item to the next screen; a null result means the click
        // opens nothing.
        Fragment nextFragment = adapterProvider.getFragmentFromListPosition(item);
        FragmentActivity parent = getActivity();

        if (nextFragment != null) {
            MainNavigationActivity navigationActivity = (MainNavigationActivity) parent;
            navigationActivity.addFragmentToStack(nextFragment);
        }
    }

    @Override
    // default implementation of onHeaderClick
    public boolean onHeaderClick(String text) {
        return false;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current date; asyncGetListAdapter skips the modal dialog
        // while the refresh layout is already spinning.
        asyncGetListAdapter(calendar.getTime());
    }

    protected void showCalendar(boolean showIt) {
        if (calendarButton != null) {
            calendarButton.setVisibility(showIt ? View.VISIBLE : View.GONE);
        }
    }

    private void createTitleBarCustomButtons() {
        MainNavigationActivity activity = (MainNavigationActivity) getActivity();
        // The custom navigation view is set each time the view is created, and both buttons are
        // looked up inside it.
        activity.setActionBarCustomView(R.layout.schedule_custom_navigation);
        View customNav = activity.getActionBarCustomView();

        calendarButton = (IconTextView) customNav.findViewById(R.id.schedule_calendar);
        calendarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCreateDateDialog().show();
            }
        });
        filterButton = (IconTextView) customNav.findViewById(R.id.schedule_filter);
        // Runs before setupScheduleAdapterProviders, so the subclass's filter setup happens before
        // the provider exists.
        setupFilterButton();
    }

    /**
     * By default schedules have no filter; subclasses override this to show and wire the button.
     */
    protected void setupFilterButton() {
        filterButton.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    protected Dialog onCreateDateDialog() {
        // The dialog is built once and reused, and later openings move it to the calendar's date.
        // For example, 5 March gives month 2, because Calendar months start at zero.
        if (dateDialog == null) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(calendar.getTime());

            int mYear = cal.get(Calendar.YEAR);
            int mMonth = cal.get(Calendar.MONTH);
            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            dateDialog = new CalendarDatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
        } else {
            int mYear = calendar.get(Calendar.YEAR);
            int mMonth = calendar.get(Calendar.MONTH);
            int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            dateDialog.updateDate(mYear, mMonth, mDay);
        }
        return dateDialog;
    }

    private void changeStartDate(int dayOfMonth, int monthOfYear, int year) {
        // The GregorianCalendar constructor yields local midnight of the picked day; monthOfYear
        // is zero-based, as the picker delivers it.
        Date selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
        onDateChanged(selectedDate);
    }

    public T getAdapterProvider() {
        return adapterProvider;
    }

    public void setAdapterProvider(T adapterProvider) {
        this.adapterProvider = adapterProvider;
        // Setting a provider registers this fragment as its listener and gives it the calendar's
        // current date as the starting date parameter.
        adapterProvider.setAsyncListAdapterListener(this);
        adapterProvider.setDateParam(calendar.getTime());
    }

    protected abstract void setupScheduleAdapterProviders();

    protected void asyncGetListAdapter() {
        asyncGetListAdapter(null);
    }

    protected void asyncGetListAdapter(Date date) {

        // The modal progress dialog is shown only when neither the pull-to-refresh nor the
        // load-more indicator is visible, so only one indicator shows at a time.
        if (!isRefreshLayoutRefreshing() && !isLoadingMore()) {
            getDialogHelper().showModalProgressDialog();
        }

        // A null date keeps the provider's previous date parameter, which is how the next page is
        // loaded.
        if (date != null) {
            adapterProvider.setDateParam(date);
        }
        adapterProvider.startRequest();
    }

    protected void onDateChanged(Date date) {
        CalendarHelper.setToMidnight(calendar);
        calendar.setTime(date);
        asyncGetListAdapter(date);
    }

    @Override
    public void onAsyncCallSuccess(AsyncListAdapterProvider<?> provider, RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        updateCurrentTimeStamp();
        // The adapter is installed only on the first success, and the cast requires it to be a
        // SectionArrayAdapter. Item and header clicks then reach this fragment through the section
        // listener; later successes only refresh the empty view and the indicators.
        if (getRecyclerViewAdapter() == null) {
            setRecyclerViewAdapter(adapter);
            // assume adapter extends SectionArrayAdapter
            ((SectionArrayAdapter) adapter).setSectionListener(this);
        }
        updateEmptyView();
        getDialogHelper().hideModalProgressDialog();
        setLoadingMore(false);
        setRefreshLayoutRefreshing(false);
    }

    @Override
    public void onAsyncCallError(AsyncListAdapterProvider<?> provider, String errorMessage) {
        // Errors clear the same indicators as a success and also show a connection error dialog,
        // leaving the current adapter as it is.
        updateEmptyView();
        getDialogHelper().hideModalProgressDialog();
        getDialogHelper().showConnectionErrorDialog();
        setLoadingMore(false);
        setRefreshLayoutRefreshing(false);
    }

    public CredentialsManager getCredentialsManager() {
        return credentialsManager;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
