/*
 * Runs the schedule fragments inside MainNavigationActivity and checks which classes their
 * ClassArrayAdapter lists. The list is checked after the first load, after a date change, after a
 * refresh, after a staff filter, and when the server fails. The app opens on ScheduleClasses, and
 * the enrollment screens are reached by selecting drawer items by id. Loading is asynchronous, so
 * each name check first awaits the expected list and then asserts it, which makes a failure report
 * the list actually shown. The class and staff names come from the StandIn server's schedule data.
 */
package com.weldaza.fma.views.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrelor.data.services.MBAuth;
import com.galrelor.domain.Token;
import com.weldaza.fma.R;
import com.weldaza.fma.StandIn;
import com.weldaza.fma.model.MBClass;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;
import com.weldaza.fma.views.fragments.dialogs.MultipleChoiceDialogFragment;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private MainNavigationActivity activity;

    /**
     * Builds the activity and returns the screen it opens on, which must be ScheduleClasses.
     */
    private ScheduleMainAbstract<?> start() throws Exception {
        activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        return shownSchedule(ScheduleClasses.class);
    }

    private ScheduleMainAbstract<?> shownSchedule(Class<?> type) throws Exception {
        // The adapter stays null until the fragment sets it, so the await needs both the fragment
        // type and the adapter. The assertEquals that follows reports the class actually shown.
        StandIn.await(() -> type.isInstance(schedule()) && schedule().getRecyclerViewAdapter() != null);
        assertEquals(type, schedule().getClass());
        return schedule();
    }

    private ScheduleMainAbstract<?> schedule() {
        return (ScheduleMainAbstract<?>) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Section header rows are not MBClass items and are skipped, so the result holds class names
     * only, in display order.
     */
    private static List<String> names(ScheduleMainAbstract<?> schedule) {
        ClassArrayAdapter adapter = (ClassArrayAdapter) schedule.getRecyclerViewAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MBClass) {
                names.add(((MBClass) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * Comparing the toString form lets the expected value be written as one bracketed string, for
     * example the two classes tomorrow.
     */
    private void awaitNames(ScheduleMainAbstract<?> schedule, String expected) throws Exception {
        StandIn.await(() -> names(schedule).toString().equals(expected));
        assertEquals(expected, names(schedule).toString());
    }

    /** Chooses the staff member in the filter's staff dialog. */
    private void filterByStaff(ScheduleMainAbstract<?> schedule, String staffName) throws Exception {
        // The filter button opens a popup menu, and its item 0 opens the staff
        // MultipleChoiceDialogFragment, which is then found by scanning the fragment manager.
        schedule.filterButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(null, 0, 0);
        StandIn.await(() -> dialogFragment() != null);
        AlertDialog dialog = (AlertDialog) dialogFragment().getDialog();
        ListView staff = dialog.getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < staff.getAdapter().getCount(); i++) {
            shown.add(staff.getAdapter().getItem(i).toString());
        }
        // The dialog must list these three staff in this order. The chosen name is clicked by its
        // index, and the choice is confirmed with the positive button.
        assertEquals("[Ana Lopez, Ben Carter, Chloe Nguyen]", shown.toString());
        staff.performItemClick(null, shown.indexOf(staffName), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first MultipleChoiceDialogFragment among the manager's fragments, or null while
     * none has been added.
     */
    private DialogFragment dialogFragment() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MultipleChoiceDialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void appStartsOnTodaysClassesOfTheFirstTab() throws Exception {
        ScheduleMainAbstract<?> schedule = start();
        assertEquals("Harbour Fitness", activity.getTitle().toString());
        awaitNames(schedule, "[Sunrise Vinyasa, Lunch Circuit, Evening Hatha, Late Kettlebell]");
    }

    @Test
    public void classScheduleChangesDayRefreshesAndFiltersByStaff() throws Exception {
        // A token is set before start so the filter button is visible.
        // filterIsHiddenWithoutASignedInUser checks that the button is GONE without one.
        MBAuth.setToken(new Token());
        ScheduleMainAbstract<?> schedule = start();
        assertEquals(View.VISIBLE, schedule.filterButton.getVisibility());

        schedule.calendarButton.performClick();
        // The picker is moved to tomorrow. Calendar.MONTH is zero-based, as updateDate expects,
        // and the choice is confirmed with the positive button.
        CalendarDatePickerDialog dateDialog = (CalendarDatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dateDialog.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNames(schedule, "[Morning Hatha, Power Circuit]");

        // pull to refresh loads the day again
        ((ClassArrayAdapter) schedule.getRecyclerViewAdapter()).setClasses(Collections.<MBClass>emptyList());
        // Emptying the adapter first shows that the names come back from a new load and were not
        // simply left over from the previous one.
        schedule.onRefresh();
        awaitNames(schedule, "[Morning Hatha, Power Circuit]");

        filterByStaff(schedule, "Ben Carter");
        awaitNames(schedule, "[Power Circuit]");

        // With the server stopped, a refresh ends in an AlertDialog showing the connection error
        // message.
        standIn.server().stop();
        schedule.onRefresh();
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_connection_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void filterIsHiddenWithoutASignedInUser() throws Exception {
        assertEquals(View.GONE, start().filterButton.getVisibility());
    }

    @Test
    public void oneDayOfEnrollmentsWithTheStaffFilter() throws Exception {
        start();
        // The token is set after the first screen loads but before the switch, and the enrollment
        // screen's staff filter is still usable.
        MBAuth.setToken(new Token());
        // Drawer item id 1 leads to ScheduleSingleDayEnrollments.
        activity.onNavigationItemSelected(navigationItem(1));
        ScheduleMainAbstract<?> schedule = shownSchedule(ScheduleSingleDayEnrollments.class);
        awaitNames(schedule, "[Handstand Workshop, Mobility Workshop]");
        filterByStaff(schedule, "Ana Lopez");
        awaitNames(schedule, "[Handstand Workshop]");
    }

    @Test
    public void enrollmentsFromTodayWithNoDateButton() throws Exception {
        start();
        // Drawer item id 2 leads to ScheduleEnrollments, which hides its calendar button and lists
        // enrollments from today onward.
        activity.onNavigationItemSelected(navigationItem(2));
        ScheduleMainAbstract<?> schedule = shownSchedule(ScheduleEnrollments.class);
        assertEquals(View.GONE, schedule.calendarButton.getVisibility());
        awaitNames(schedule, "[Handstand Workshop, Mobility Workshop, Nutrition Basics, Breathwork Intensive]");
    }

    /**
     * Resolves a drawer item by its numeric menu id.
     */
    private MenuItem navigationItem(int id) {
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        return navigation.getMenu().findItem(id);
    }
}
