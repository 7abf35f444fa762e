/*
 * Runs the app's requests against the local booking server. The StandIn rule starts it before each
 * test, then logs out and stops it afterwards. Each test sends its success and error callbacks
 * into one shared reference and waits in awaitResult, which runs the main looper until something
 * arrives. The tests cover loading and persisting the studio info, staff and session-type queries,
 * a server error code, and a multipart waiver upload checked on the server side.
 */
package com.weldaza.fma.server;

import com.android.volley.ParseError;
import com.galrelor.data.services.http.services.MbDataService;
import com.weldaza.fma.Application;
import com.weldaza.fma.StandIn;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.GetStaffResponse;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.model.Staff;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetStaffRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import booking.BookingServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingServerRequestsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public final StandIn standIn = new StandIn();
    /**
     * Tests that make more than one call reset this to null in between; otherwise awaitResult
     * would return the earlier result at once.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    @After
    public void restoreCredentials() {
        // Removes the wrong password that the error test sets, so it does not reach other tests
        // run in the same JVM.
        System.clearProperty("fma.gym.sourcePassword");
    }

    /**
     * Returns whatever arrived first, success or error, or null if StandIn.await gives up after 10
     * seconds.
     */
    private Object awaitResult() throws InterruptedException {
        StandIn.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void studioInfoIsLoadedAndKeptForALaterStart() throws Exception {
        CredentialsManager manager = Application.getInstance().getCredentialsManager();
        manager.loadGymInfo(result::set, result::set);
        GymInfo info = (GymInfo) awaitResult();
        assertEquals("Harbour Fitness", info.getContact().getTitle());
        assertEquals(-99, info.getContact().getSiteid());
        assertEquals("feedback@harbour-fitness.example", info.getSettings().getFeedbackEmail());
        assertTrue(manager.isGeofenceServerEnabled());
        assertEquals(MBOTab.Type.CLASSES, info.getTabs().get(0).getType());
        assertArrayEquals(new int[]{1, 2}, info.getTabs().get(0).getProgramIDs());

        // Dropping the singleton makes getInstance build a new manager. That manager can only have
        // the studio info if it was saved to storage.
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
        GymInfo kept = CredentialsManager.getInstance(Application.getInstance()).getGymInfo();
        assertEquals("Harbour Fitness", kept.getName());
        assertEquals(3, kept.getTabs().size());
    }

    @Test
    public void staffOfTheTypeAndSessionTypesOfThePrograms() throws Exception {
        // from today's midnight: Dev teaches a workshop today
        Calendar midnight = Calendar.getInstance();
        // Zeroing the hour and minute moves the start to the first minute of today, so today's
        // workshop falls in range.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        new AsyncGetStaffRequest(midnight.getTime(), new String[]{"PersonalTrainer"}, result::set, result::set).execute();
        List<String> names = new ArrayList<>();
        for (Staff staff : ((GetStaffResponse) awaitResult()).getStaffMembers()) {
            names.add(staff.getName());
        }
        assertEquals("[Dev Patel]", names.toString());

        result.set(null);
        // Asks only for program 2. Both expected session types carry program id 2.
        new AsyncGetSessionTypesRequest(new int[]{2}, result::set, result::set).execute();
        List<String> types = new ArrayList<>();
        for (SessionType type : ((GetSessionTypesResponse) awaitResult()).getSessionTypes()) {
            types.add(type.getName() + "/" + type.getProgramId());
        }
        assertEquals("[Circuit/2, Kettlebell/2]", types.toString());
    }

    @Test
    public void errorCode9999ReachesTheErrorListener() throws Exception {
        // The wrong source password takes effect only after the singleton is reset and rebuilt.
        // The server then answers with code 9999, which reaches the error listener as a ParseError
        // carrying that status.
        System.setProperty("fma.gym.sourcePassword", "wrong");
        ReflectionHelpers.setStaticField(CredentialsManager.class, "instance", null);
        new AsyncGetSessionTypesRequest(new int[]{1}, result::set, result::set).execute();
        ParseError error = (ParseError) awaitResult();
        assertEquals(9999, error.networkResponse.statusCode);
    }

    @Test
    public void waiverUploadArrivesWhole() throws Exception {
        File file = folder.newFile("signature.png");
        // Fills 20000 bytes with i mod 256, so any lost, extra or reordered byte fails the array
        // comparison on the server side.
        byte[] image = new byte[20000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        Files.write(file.toPath(), image);
        MbDataService.getServiceInstance().loadLocationService().uploadLiabilityWaiver(file, -99, result::set, result::set);
        assertEquals("{\"SiteId\":-99,\"FileName\":\"signature.png\",\"Length\":20000}", awaitResult());
        // The server records each waiver it receives, and this test's upload is the first.
        BookingServer.Waiver waiver = standIn.server().getWaivers().get(0);
        assertEquals(-99, waiver.siteId);
        assertArrayEquals(image, waiver.data);
    }
}
