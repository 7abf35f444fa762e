/*
 * Tests ClassArrayAdapter on its own, with classes timed relative to the moment the class loads.
 * It checks the section rows before each new start time (shown as "#"), the staff and session-type
 * filter, pages appended with addClasses, and the position of the first class that has not ended.
 */
package com.weldaza.fma.views.fragments.adapters;

import com.galrelor.domain.Staff;
import com.weldaza.fma.model.MBClass;
import com.weldaza.fma.model.SessionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ClassArrayAdapterTest {

    private static final long HOUR = 3600 * 1000;
    /**
     * NOW is read once, so every class in the test is offset from the same instant.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final SessionType YOGA = new SessionType(10, "Vinyasa", 1);
    private static final SessionType CIRCUIT = new SessionType(20, "Circuit", 2);

    /**
     * Every class lasts one hour from its start. One that started three hours ago is therefore
     * over, and one that began half an hour ago is still running.
     */
    private static MBClass mbClass(String name, long startOffset, long staffId, SessionType type) {
        Date start = new Date(NOW + startOffset);
        return new MBClass(1, name, start, new Date(start.getTime() + HOUR),
                new com.weldaza.fma.model.Staff(staffId, "First", "Last"), type);
    }

    private static List<Object> rows(ClassArrayAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItem(i) instanceof MBClass ? ((MBClass) adapter.getItem(i)).getName() : "#");
        }
        return rows;
    }

    @Test
    public void sectionsFiltersAndFirstClassNotOver() {
        ClassArrayAdapter adapter = new ClassArrayAdapter(RuntimeEnvironment.getApplication(), false);
        MBClass over = mbClass("Over", -3 * HOUR, 100, YOGA);
        MBClass running = mbClass("Running", -HOUR / 2, 101, CIRCUIT);
        MBClass sameTime = mbClass("Same time", -HOUR / 2, 100, CIRCUIT);
        adapter.setClasses(Arrays.asList(over, running));
        adapter.addClasses(Collections.singletonList(sameTime));
        // one section title per start time
        assertEquals(Arrays.<Object>asList("#", "Over", "#", "Running", "Same time"), rows(adapter));
        // Position 3 is the Running row: Over's header is at 0, Over at 1, and the header shared
        // by the two half-hour classes at 2.
        assertEquals(3, adapter.getFirstActiveItemPosition());

        // A class must match both lists. Staff 100 with the circuit type leaves only Same time
        // under its header.
        adapter.filter(Collections.singletonList(new Staff(100, "First Last")), Collections.singletonList(CIRCUIT));
        assertEquals(Arrays.<Object>asList("#", "Same time"), rows(adapter));
        // an empty list does not narrow; a page that arrives keeps the filter
        adapter.filter(Collections.<Staff>emptyList(), Collections.singletonList(YOGA));
        adapter.addClasses(Collections.singletonList(mbClass("Later yoga", 2 * HOUR, 102, YOGA)));
        // With the staff list empty, only the type narrows. Both yoga classes remain, including
        // the appended page, and each has its own header.
        assertEquals(Arrays.<Object>asList("#", "Over", "#", "Later yoga"), rows(adapter));
        // Later yoga, at index 3, is the first row not over, since Over ended two hours ago.
        assertEquals(3, adapter.getFirstActiveItemPosition());
        adapter.clearFilter();
        // Clearing the filter shows all four classes plus their three headers, seven rows in
        // total.
        assertEquals(7, rows(adapter).size());

        adapter.setClasses(Collections.singletonList(over));
        // A list holding only the finished class gives position 0.
        assertEquals(0, adapter.getFirstActiveItemPosition());
    }
}
