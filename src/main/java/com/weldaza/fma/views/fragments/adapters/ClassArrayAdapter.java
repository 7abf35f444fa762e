/*
 * Keeps every loaded class and, whenever the list or the filters change, rebuilds the shown rows
 * from the classes that pass both filters. SectionArrayAdapter then groups those rows under
 * titles: the start time, or the full date when sectioned by day. New pages append to the full
 * list, and the current filters apply to old and new classes alike.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;

import com.galrelor.domain.Staff;
import com.weldaza.fma.model.MBClass;
import com.weldaza.fma.model.SessionType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classes or enrollments under their start time, or under their day, narrowed to the chosen staff
 * and session types.
 */
public class ClassArrayAdapter extends SectionArrayAdapter<MBClass> {

    private final boolean sectionsByDay;
    private final DateFormat timeFormat;
    private final DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.FULL);
    /**
     * All loaded classes, unfiltered; the rows shown are always derived from this list.
     */
    private final List<MBClass> classes = new ArrayList<>();
    private List<Staff> staffFilter;
    private List<SessionType> sessionTypeFilter;

    public ClassArrayAdapter(Context context, boolean sectionsByDay) {
        this.sectionsByDay = sectionsByDay;
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public void setClasses(List<MBClass> newClasses) {
        classes.clear();
        // setClasses replaces the list and addClasses appends to it; both then refilter.
        addClasses(newClasses);
    }

    public void addClasses(List<MBClass> moreClasses) {
        classes.addAll(moreClasses);
        showFiltered();
    }

    /**
     * Shows only the classes of the staff and session types given; a null or empty list does not
     * narrow.
     */
    public void filter(List<Staff> staff, List<SessionType> sessionTypes) {
        staffFilter = staff;
        sessionTypeFilter = sessionTypes;
        showFiltered();
    }

    public void clearFilter() {
        filter(null, null);
    }

    private void showFiltered() {
        List<MBClass> shown = new ArrayList<>();
        for (MBClass mbClass : classes) {
            // A class is shown only when it passes both the staff test and the session-type test.
            if (matchesStaff(mbClass) && (sessionTypeFilter == null || sessionTypeFilter.isEmpty()
                    || sessionTypeFilter.contains(mbClass.getSessionType()))) {
                shown.add(mbClass);
            }
        }
        setRows(shown);
    }

    private boolean matchesStaff(MBClass mbClass) {
        if (staffFilter == null || staffFilter.isEmpty()) {
            return true;
        }
        for (Staff staff : staffFilter) {
            // Staff match by id alone. For example, a filter of staff 7 and 9 keeps a class taught
            // by staff 9.
            if (staff.getId() == mbClass.getStaff().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the position of the first class that is not over yet, or 0 when all are
     */
    public int getFirstActiveItemPosition() {
        Date now = new Date();
        for (int i = 0; i < getItemCount(); i++) {
            Object row = getItem(i);
            // Title rows are Strings and are skipped. For example, rows [title, ended class,
            // running class] return 2.
            if (row instanceof MBClass && ((MBClass) row).getEndDateTime().after(now)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected String getSectionTitle(MBClass item) {
        // Consecutive classes with equal strings share one header, so classes starting at the same
        // minute group under one time.
        return (sectionsByDay ? dayFormat : timeFormat).format(item.getStartDateTime());
    }

    @Override
    protected void bindItem(RowViewHolder holder, MBClass item) {
        holder.title.setText(item.getName());
        // The detail line reads "start - end", then two spaces, then the staff name.
        holder.detail.setText(timeFormat.format(item.getStartDateTime()) + " - " + timeFormat.format(item.getEndDateTime())
                + "  " + item.getStaff().getName());
    }
}
