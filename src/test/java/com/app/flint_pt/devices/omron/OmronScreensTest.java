/*
 * Runs ActivityOmronData under Robolectric against a local OmronCloudStub HTTP server. The tests
 * check the list, the since field, token refresh and device registration, the date picker, the
 * chart screen, the file provider and the error toasts. Before each test, serve points the static
 * URLs in CommonConstants and the static deviceBean at a fresh server, because those statics
 * outlive any one activity. Replies finish on background threads and are posted to the main
 * looper, which Robolectric runs only when told to, so every wait goes through idleUntil.
 */
package com.app.flint_pt.devices.omron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.flint_pt.R;
import com.app.flint_pt.devices.beanclasses.DeviceBean;
import com.app.flint_pt.devices.customclasses.CommonConstants;
import com.app.flint_pt.devices.customclasses.LocalSharedPreferences;
import com.app.flint_pt.stubs.OmronCloudStub;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OmronScreensTest {

    /**
     * This is the same pattern as the screen's since field and the stub's since parameter.
     */
    static final DateTimeFormatter FIELD = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /**
     * Reading dates are built relative to TODAY, so the expected rows hold whatever the run date
     * is.
     */
    static final LocalDate TODAY = LocalDate.now();
    /**
     * Path as recorded in stub.calls; the same path appears twice in the refresh test.
     */
    static final String MEASUREMENT = "/api/measurement";

    OmronCloudStub stub;

    /** Starts the stand-in with readings 2, 12 and 40 days old and points the app and its account at it. */
    static OmronCloudStub serve() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the port it picked.
        OmronCloudStub stub = new OmronCloudStub(0);
        // LocalDate.toString gives yyyy-MM-dd, so appending T08:05:00 produces the dateTime form
        // that upload takes.
        stub.upload(132, 84, 71, "BP7250", TODAY.minusDays(2) + "T08:05:00");
        stub.upload(118, 76, 64, "BP7250", TODAY.minusDays(12) + "T19:30:00");
        stub.upload(141, 90, 77, "BP7250", TODAY.minusDays(40) + "T07:10:00");
        // One server answers every path, so all three URLs share its root.
        CommonConstants.onlineCareMainUrl = stub.url();
        CommonConstants.omronMeasurementUrl = stub.url() + "api/measurement";
        CommonConstants.omronTokenUrl = stub.url() + "connect/token";
        // The account starts with the stub's current tokens, so the first fetch is accepted unless
        // a test swaps them.
        ActivityOmronData.deviceBean = new DeviceBean();
        ActivityOmronData.deviceBean.setoAuthToken(stub.accessToken);
        ActivityOmronData.deviceBean.setoAuthSecret(stub.refreshToken);
        ActivityOmronData.deviceBean.setDeviceUserId("omron-user-1");
        // The readings list is cleared so StartOmronData can treat the list becoming non-null as
        // the sign that a fetch finished.
        ActivityOmronData.omronDataBeans = null;
        return stub;
    }

    /** Runs the main looper, where the replies arrive, until the condition holds or about ten seconds pass. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // without idling. Sleeping gives the request thread and the server time to answer before
        // idle runs what they posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        stub = serve();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    ActivityOmronData start() {
        // setup takes the activity through create, start and resume, so whatever those callbacks
        // start is under way when this returns.
        return Robolectric.buildActivity(ActivityOmronData.class).setup().get();
    }

    ActivityOmronData fetched(int rows) throws InterruptedException {
        ActivityOmronData activity = start();
        // The adapter is set only after a fetch's reply is handled, so a null adapter means no
        // list has arrived yet.
        idleUntil(() -> activity.lvOmronData.getAdapter() != null);
        assertEquals(rows, activity.lvOmronData.getAdapter().getCount());
        return activity;
    }

    static String row(ActivityOmronData activity, int position) {
        // A null convertView makes the adapter inflate a fresh row. Each of the five texts is
        // followed by |, giving, for example, ...|Systolic : 132 mmHg|Diastolic : 84 mmHg|...
        View row = activity.lvOmronData.getAdapter().getView(position, null, activity.lvOmronData);
        String text = "";
        for (int id : new int[] {R.id.tvOmronDataDate, R.id.tvOmronDataSystolic, R.id.tvOmronDataDiastolic,
                R.id.tvOmronDataPulse, R.id.tvOmronDataDeviceType}) {
            text += ((TextView) row.findViewById(id)).getText() + "|";
        }
        return text;
    }

    @Test
    public void listsTheReadingsSinceTheFieldsDate() throws Exception {
        // This dateTime lacks the T form. The row check below expects it to be shown exactly as
        // sent, not reformatted.
        String unparsed = TODAY.minusDays(5) + " 21:15";
        stub.upload(125, 80, 68, "HEM-7600T", unparsed);
        // The since field defaults to 30 days back, so the 2, 12 and 5-day readings come back and
        // the 40-day one doesn't. The rows stay in the server's order, which puts the unparsed
        // reading third.
        ActivityOmronData activity = fetched(3);

        assertEquals(TODAY.minusDays(30).format(FIELD), activity.etBloodPresSince.getText().toString());
        // A dateTime in the T form is shown as MMM dd, yyyy hh:mm a, so T08:05:00 becomes 08:05
        // AM.
        assertEquals("Date : " + TODAY.minusDays(2).format(DateTimeFormatter.ofPattern("MMM dd, yyyy")) + " 08:05 AM|"
                + "Systolic : 132 mmHg|Diastolic : 84 mmHg|Pulse : 71 bpm|Device Type : BP7250|", row(activity, 0));
        assertEquals(View.GONE, activity.tvNoData.getVisibility());
        assertTrue(row(activity, 2).startsWith("Date : " + unparsed + "|"));
    }

    @Test
    public void refreshesARefusedTokenRegistersTheDeviceAndFetchesAgain() throws Exception {
        // The server rejects this token with 401. The screen is then expected to refresh the
        // tokens, save them, register the device and fetch again. That fetch finds the 2 and
        // 12-day readings.
        ActivityOmronData.deviceBean.setoAuthToken("expired");
        ActivityOmronData activity = fetched(2);

        assertEquals(List.of(MEASUREMENT, "/connect/token", "/addUserDevice", MEASUREMENT), stub.calls);
        LocalSharedPreferences lsp = new LocalSharedPreferences(activity);
        assertEquals(stub.accessToken, lsp.getWithingsBpOAuthToken());
        assertEquals(stub.refreshToken, lsp.getWithingsBpOAuthTokenSecret());
        // The registration carries the refreshed token, which PostData read back from preferences.
        assertEquals(stub.accessToken, stub.registrations.get(0).get("oauth_token"));
    }

    @Test
    public void aPickedSinceDateIsShownAndFetchedAtOnce() throws Exception {
        ActivityOmronData activity = fetched(2);
        // The click shows a dialog fragment tagged datePicker. Fragment transactions run on the
        // looper, hence the wait.
        activity.etBloodPresSince.performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The picker opens on the field's date, 30 days back; only the day of the month is
        // compared.
        assertEquals(TODAY.minusDays(30).getDayOfMonth(), picker.getDatePicker().getDayOfMonth());

        LocalDate picked = TODAY.minusDays(5);
        // updateDate takes a zero-based month, hence the minus one.
        picker.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        // Confirming should write the field and fetch at once. From 5 days back only the 2-day
        // reading is left, so one row.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.etBloodPresSince.getText().toString().equals(picked.format(FIELD)));
        idleUntil(() -> activity.lvOmronData.getAdapter().getCount() == 1);
    }

    @Test
    public void theChartButtonOpensTheChartOverTheLatestReadings() throws Exception {
        ActivityOmronData activity = fetched(2);
        activity.btnOmronBPchart.performClick();
        // Robolectric records started intents instead of launching them, so the chart screen is
        // built by hand from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOmronBpChart.class.getName(), intent.getComponent().getClassName());

        ActivityOmronBpChart chart = Robolectric.buildActivity(ActivityOmronBpChart.class, intent).setup().get();
        View content = ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        // The chart holds the very list the fetch stored, not a copy.
        assertSame(ActivityOmronData.omronDataBeans, ((ActivityOmronBpChart.BpChartView) content).readings);
    }

    @Test
    public void theFileProviderServesAnAppFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "bp_chart.html");
        Files.write(file.toPath(), "<html>chart</html>".getBytes());

        // getUriForFile throws unless a provider with this authority is declared and its paths
        // cover the files directory.
        Uri uri = FileProvider.getUriForFile(context, "com.app.flint_pt.fileprovider", file);
        assertEquals("content", uri.getScheme());
        assertEquals("<html>chart</html>", new String(context.getContentResolver().openInputStream(uri).readAllBytes()));
    }

    @Test
    public void anUnreadableBodyKeepsTheListAndAnEmptyOneShowsNoData() throws Exception {
        ActivityOmronData activity = fetched(2);
        ListAdapter shown = activity.lvOmronData.getAdapter();
        // addUserDevice answers 200 with a status error and no result object. The screen should
        // toast the generic error and keep the adapter it already had.
        CommonConstants.omronMeasurementUrl = stub.url() + "addUserDevice";
        activity.getOmronData();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unexpected error just occurred, please try again later", ShadowToast.getTextOfLatestToast());
        assertSame(shown, activity.lvOmronData.getAdapter());

        CommonConstants.omronMeasurementUrl = stub.url() + "api/measurement";
        // No reading is dated tomorrow or later, so the list empties and tvNoData becomes visible.
        activity.etBloodPresSince.setText(TODAY.plusDays(1).format(FIELD));
        activity.getOmronData();
        idleUntil(() -> activity.lvOmronData.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, activity.tvNoData.getVisibility());
    }

    @Test
    public void aRefusedRefreshShowsTheServersAnswer() throws Exception {
        ActivityOmronData.deviceBean.setoAuthToken("expired");
        // Both tokens are unknown, so the refresh gets 400 with an invalid_grant body, and the
        // screen is expected to toast that body as it is.
        ActivityOmronData.deviceBean.setoAuthSecret("revoked");
        start();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("{\"error\":\"invalid_grant\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRegistrationThatFailsFetchesNothingMore() throws Exception {
        ActivityOmronData.deviceBean.setoAuthToken("expired");
        // The refresh succeeds here, but an empty user id should make the server reject the
        // registration.
        ActivityOmronData.deviceBean.setDeviceUserId("");
        ActivityOmronData activity = start();
        idleUntil(() -> stub.calls.contains("/addUserDevice"));
        // About half a second more of idling gives any further request time to reach the server
        // before the call list is checked.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(MEASUREMENT, "/connect/token", "/addUserDevice"), stub.calls);
        // The only fetch got 401, so no list was ever set.
        assertNull(activity.lvOmronData.getAdapter());
    }
}
