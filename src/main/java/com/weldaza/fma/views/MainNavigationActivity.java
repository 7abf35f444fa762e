/*
 * Sets up the drawer and the action bar, then fills the navigation menu from the studio's info.
 * That info comes from the credentials manager if it is already there; otherwise it is loaded
 * behind a modal progress dialog, with an error dialog on failure. A tab's menu item uses the
 * tab's list position as its id, so a selected id indexes straight back into the tabs list.
 * Opening a tab clears the back stack and replaces the content frame, while settings and forgot
 * password are pushed onto the stack.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.ScheduleClasses;
import com.weldaza.fma.views.fragments.ScheduleEnrollments;
import com.weldaza.fma.views.fragments.ScheduleMainAbstract;
import com.weldaza.fma.views.fragments.ScheduleSingleDayEnrollments;

import java.util.List;

/**
 * The app's start: loads the studio's info when it is missing, then shows its first schedule tab.
 * The navigation menu opens each of the studio's schedule tabs, the settings, and forgot password
 * (which a sign-in screen would lead to; the app holds none).
 */
public class MainNavigationActivity extends FMAActionBarActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private DialogHelper dialogHelper;
    /**
     * The studio's tabs in menu order. It is set by showGym, and the id of a tab item indexes into
     * it.
     */
    private List<MBOTab> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        dialogHelper = new DialogHelper(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle links the action bar's home button to the drawer; the two strings describe
        // opening and closing it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_open, R.string.navigation_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A recreated activity gets its fragments back, so only a first start opens a tab.
        final boolean openFirstTab = savedInstanceState == null;
        CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
        if (credentialsManager.getGymInfo() != null) {
            showGym(credentialsManager.getGymInfo(), openFirstTab);
        } else {
            dialogHelper.showModalProgressDialog();
            // The callback captures openFirstTab, so a slow load still honours whether this was a
            // first start.
            credentialsManager.loadGymInfo(new Response.Listener<GymInfo>() {
                @Override
                public void onResponse(GymInfo gymInfo) {
                    dialogHelper.hideModalProgressDialog();
                    showGym(gymInfo, openFirstTab);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialogHelper.hideModalProgressDialog();
                    // On failure showGym never runs, so the menu gets no tabs and no tab opens.
                    dialogHelper.showConnectionErrorDialog();
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's icon in line with the drawer's restored open or closed state, which
        // is only known once creation has finished.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Lists the studio's tabs in the navigation menu, their position as item id, then the app's
     * own screens.
     */
    private void showGym(GymInfo gymInfo, boolean openFirstTab) {
        tabs = gymInfo.getTabs();
        Menu menu = navigationView.getMenu();
        // Clearing first lets a repeated call replace the items instead of adding them twice.
        menu.clear();
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab item's id and order both equal its index; for three tabs the ids are 0, 1
            // and 2.
            menu.add(R.id.navigation_tabs, i, i, tabs.get(i).getName()).setCheckable(true);
        }
        // Order values tabs.size() and tabs.size() + 1 put settings and forgot password after the
        // last tab, for example 3 and 4 when there are three tabs.
        menu.add(Menu.NONE, R.id.navigation_settings, tabs.size(), R.string.navigation_settings);
        menu.add(Menu.NONE, R.id.navigation_forgot_password, tabs.size() + 1, R.string.navigation_forgot_password);
        if (openFirstTab && !tabs.isEmpty()) {
            // The item with the lowest order, 0, is the first tab. It is checked here so the menu
            // matches the tab being opened.
            menu.getItem(0).setChecked(true);
            openTab(tabs.get(0));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawers();
        if (item.getItemId() == R.id.navigation_settings) {
            addFragmentToStack(new SettingsFragment());
        } else if (item.getItemId() == R.id.navigation_forgot_password) {
            addFragmentToStack(new ForgotPasswordFragment());
        } else {
            // Any id other than the two screens' ids is a tab's index, assigned in showGym.
            openTab(tabs.get(item.getItemId()));
        }
        return true;
    }

    private void openTab(MBOTab tab) {
        Fragment fragment;
        // A tab of any other type shows the class schedule.
        switch (tab.getType()) {
            case SINGLE_DAY_ENROLLMENTS:
                fragment = new ScheduleSingleDayEnrollments();
                break;
            case ENROLLMENTS:
                fragment = new ScheduleEnrollments();
                break;
            default:
                fragment = new ScheduleClasses();
                break;
        }
        Bundle args = new Bundle();
        // The tab goes in as a serializable argument, so a recreated fragment gets it back.
        args.putSerializable(ScheduleMainAbstract.ARG_TAB_DATA, tab);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void showFragment(Fragment fragment) {
        // Popping inclusively removes every pushed screen, such as settings. A tab therefore
        // replaces the whole stack, and Back leaves the activity instead of returning to those
        // screens.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    public void addFragmentToStack(Fragment fragment) {
        // A pushed screen joins the back stack, so Back or popFragmentStack returns to the screen
        // it replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    public void setActionBarCustomView(int layout) {
        getSupportActionBar().setCustomView(layout);
    }

    public View getActionBarCustomView() {
        return getSupportActionBar().getCustomView();
    }

    public void showActionBarCustomView() {
        // The custom view from setActionBarCustomView shows only while this flag is on.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    public void hideActionBarCustomView() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
    }
}
