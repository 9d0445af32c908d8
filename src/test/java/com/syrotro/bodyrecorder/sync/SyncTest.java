/*
 * Runs the sync paths against the FusionTablesServer stub, with one account in Robolectric's
 * AccountManager whose token tok1 is also the token the stub is started with. App code asks for
 * syncs through the content resolver, which Robolectric only records. runRequestedSync then plays
 * the host: it checks that exactly one new request was made and runs SyncAdapter on the test
 * thread with that request's extras. The requests counter is shared across all steps of a test, so
 * every user action asserted on must ask for exactly one sync. Token renewal and a 204 answer are
 * checked through FtRequestHandler directly.
 */
package com.syrotro.bodyrecorder.sync;

import static com.syrotro.bodyrecorder.ui.WeightViewsTest.at;
import static com.syrotro.bodyrecorder.ui.WeightViewsTest.idle;
import static com.syrotro.bodyrecorder.ui.WeightViewsTest.touch;
import static com.syrotro.common.export.FusionRemoteDaoBase.AUTH_TOKEN_TYPE;
import static com.syrotro.common.export.FusionRemoteDaoBase.SDF;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.bodyrecorder.AppTestRunner;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.DietDataOperations;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.export.FusionRemoteTrainingDao;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.bodyrecorder.ui.preference.PreferenceSyncExportActivity;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;
import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.export.FtRequestHandler;
import com.syrotro.common.export.FusionRemoteDaoBase;
import com.syrotro.stubs.FusionTablesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;

/** Sync against the Fusion Tables replacement in stubs/, with the account and its token in the AccountManager. */
@RunWith(AppTestRunner.class)
public class SyncTest {
    /**
     * ShadowContentResolver keys recorded sync requests by account and this authority, so it must
     * equal the authority the app requests syncs for.
     */
    private static final String AUTHORITY = "com.syrotro.bodyrecorder.dataprovider";
    private final Account account = new Account("a@example.com", "com.google");
    private Context ctx;
    private GeneralSettings settings;
    private WeightAccessor acc;
    private FusionTablesServer server;
    /**
     * Number of sync requests consumed so far in this test; it starts at zero with each new
     * instance.
     */
    private int requests;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        settings = GeneralSettings.getInstance(ctx);
        settings.setInitialized(true);
        acc = new WeightAccessor(ctx);
        // The shadow AccountManager then lists this single account, which is why item 0 of the
        // account dialog picks it.
        shadowOf(AccountManager.get(ctx)).addAccount(account);
        AccountManager.get(ctx).setAuthToken(account, AUTH_TOKEN_TYPE, "tok1");
        server = FusionTablesServer.start("tok1");
        // commit() stores the stub's base URL synchronously, so the app's remote calls in this
        // test reach the stub.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(FusionRemoteDaoBase.PREF_KEY_BASE_URL, server.baseUrl()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void syncSetupFromThePreferenceScreenRunsTheInitialSync() throws Exception {
        acc.addRecord(new WeightData(at(1, 6), 60.5f, 0, 0, 0));
        acc.addRecord(new WeightData(at(1, 18), 61f, 0, 0, 0));
        // 25 other tables fill the first page of the list, so the app's tables come on the second
        for (int i = 0; i < 25; i++) {
            server.createTable("OTHER_" + i, "a", "STRING");
        }
        // Table names and columns must be the ones the app looks for; the assertions on the stored
        // table ids below show that it matched them.
        String weights = server.createTable("STSYN_T_WEIGHT", "timestamp", "STRING", "weight", "NUMBER");
        // Times are written with the same SDF the app uses, so remote and local timestamps compare
        // as equal strings.
        server.sql("INSERT INTO " + weights + " VALUES ('" + SDF.format(at(2, 6)) + "', 59.5)");
        String prefs = server.createTable("STSYN_T_PREFERENCE", "pref_key", "STRING", "pref_value", "STRING");
        server.sql("INSERT INTO " + prefs + " VALUES ('pref_key_unit_system', '1')");

        ActivityController<PreferenceSyncExportActivity> controller = Robolectric.buildActivity(PreferenceSyncExportActivity.class).setup();
        PreferenceSyncExportActivity a = controller.get();
        idle();
        click(a, "google_docs_account");
        // Picks the first and only account, and its name becomes the stored email.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(account.name, settings.getGoogleEmail());
        click(a, "pref_key_use_sync");
        // Accepting the dialog fetches tok1 from the AccountManager and leaves a progress dialog
        // open for the initial sync.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("tok1", settings.getGoogleOAuth2AccessToken());
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // the sync ends while the screen is paused
        controller.pause();
        assertEquals(SyncAdapter.WORKTYPE_INITIALIZE_SYNC, runRequestedSync());
        // After resume the progress is gone and the finish dialog shows, so the result reached the
        // screen even though it came in while the screen was paused.
        controller.resume();
        assertFalse(progress.isShowing());
        AlertDialog finish = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(finish.isShowing());
        assertEquals(ctx.getString(R.string.message_connect_finish_description), shadowOf(finish).getMessage().toString());

        // Equal ids mean the app reused the tables it found instead of creating new ones.
        assertEquals(weights, settings.getFtTableIdWeight());
        assertEquals(prefs, settings.getFtTableIdPreference());
        List<String[]> remote = server.sql("SELECT ROWID, timestamp, weight FROM " + weights + " ORDER BY timestamp");
        List<WeightData> local = DietDataOperations.getWeightList(ctx);
        // Both sides hold three rows: the two local records were pushed and the remote one was
        // pulled.
        assertEquals(3, remote.size());
        assertEquals(3, local.size());
        float[] expected = {60.5f, 61f, 59.5f};
        for (int i = 0; i < 3; i++) {
            assertEquals(SDF.format(local.get(i).getDate()), remote.get(i)[1]);
            assertEquals(expected[i], Float.parseFloat(remote.get(i)[2]), 0f);
            assertEquals(expected[i], local.get(i).getWeight(), 0f);
            // Each local record carries the ROWID of its remote copy and a con flag of 1, and both
            // lists are in time order.
            assertEquals(Integer.parseInt(remote.get(i)[0]), local.get(i).getRowId());
            assertEquals(1, local.get(i).getConFlag());
        }
        // The remote preference row set the unit system to 1.
        assertEquals(1, settings.getUnitSystem());
    }

    @Test
    public void aTokenForAnAccountGoneFromTheDeviceClosesTheProgress() {
        // An email with no matching account on the device, while sync is on.
        settings.setGoogleEmail("gone@example.com");
        settings.setUseSync(true);
        PreferenceSyncExportActivity a = Robolectric.buildActivity(PreferenceSyncExportActivity.class).setup().get();
        a.onGotToken("tok1");
        // The latest dialog, the progress, is closed instead of waiting on an account that cannot
        // be found.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void savingDeletingRefreshingAndPreferencesReachTheRemoteWhileSyncIsOn() throws Exception {
        settings.setGoogleEmail(account.name);
        settings.setUseSync(true);
        settings.setGoogleOAuth2AccessToken("tok1");
        // init() asks for the first sync, which creates the remote tables and stores their ids for
        // the steps below.
        Synchronizer.getInstance(ctx).init();
        runRequestedSync();
        String weights = settings.getFtTableIdWeight();

        ActivityController<WeightActivity> controller = Robolectric.buildActivity(WeightActivity.class).setup();
        WeightActivity a = controller.get();
        idle();
        a.findViewById(R.id.weight_view_0).findViewById(R.id.weight_view_container).performClick();
        idle();
        View dial = a.findViewById(R.id.weight_edit_dial);
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f);
        // A down and up at the dial's centre saves a record, which asks for a weight update sync.
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, dial.getHeight() / 2f);
        idle();
        assertEquals(SyncAdapter.WORKTYPE_UPDATE_WEIGHT, runRequestedSync());
        List<String[]> remote = server.sql("SELECT ROWID, weight FROM " + weights);
        WeightData saved = acc.getRecord().get(0);
        assertEquals(1, remote.size());
        // The local record keeps the ROWID of the one row now on the server.
        assertEquals(Integer.parseInt(remote.get(0)[0]), saved.getRowId());
        assertEquals(saved.getWeight(), Float.parseFloat(remote.get(0)[1]), 0f);

        // Deleting the same view's record asks for a delete sync, which removes the row on both
        // sides.
        a.findViewById(R.id.weight_view_0).findViewById(R.id.weight_view_delete).performClick();
        idle();
        assertEquals(SyncAdapter.WORKTYPE_DELETE_WEIGHT, runRequestedSync());
        assertTrue(server.sql("SELECT ROWID FROM " + weights).isEmpty());
        assertTrue(DietDataOperations.getWeightList(ctx).isEmpty());

        // A row added straight to the server for today, which only the refresh can bring in.
        server.sql("INSERT INTO " + weights + " VALUES ('" + SDF.format(at(today(), 18)) + "', 58.5)");
        // The refresh menu item asks for a weight sync.
        shadowOf(a).clickMenuItem(Define.MENU_REFRESH);
        // the sync ends while the screen is paused
        controller.pause();
        assertEquals(SyncAdapter.WORKTYPE_SYNC_WEIGHT, runRequestedSync());
        controller.resume();
        // After resume the second weight view shows the pulled row's 58.5.
        assertEquals("58.5", ((TextView)a.findViewById(R.id.weight_view_1).findViewById(R.id.weight_view_value))
                .getText().toString());

        // the first push of a key inserts the pair, the next one updates it
        String prefs = "SELECT pref_value FROM " + settings.getFtTableIdPreference() + " WHERE pref_key = 'weight'";
        // The second value holds a single quote, so this round also checks that the text reaches
        // the server's SQL and comes back unchanged.
        for (String value : new String[] {"60.0", "it's 61"}) {
            Synchronizer.getInstance(ctx).updatePreference("weight", value);
            assertEquals(SyncAdapter.WORKTYPE_UPDATE_PREFERENCE, runRequestedSync());
            List<String[]> rows = server.sql(prefs);
            // One row per key in each round shows that the second push updated the pair instead of
            // adding another.
            assertEquals(1, rows.size());
            assertEquals(value, rows.get(0)[0]);
        }
    }

    @Test
    public void aRejectedTokenIsRenewedOnceThroughTheAccountManager() throws Exception {
        try {
            // FtRequestHandler alone does not renew, so a token the stub was not started with
            // fails at once.
            FtRequestHandler.sendHttpRequest(server.baseUrl() + "/tables?access_token=stale&maxResults=1",
                    FtRequestHandler.Method.GET, null, null);
            fail();
        } catch (UnauthorizedException expected) {
        }

        settings.setGoogleEmail(account.name);
        settings.setGoogleOAuth2AccessToken("stale");
        // initialize() meets the stale token, renews it through the AccountManager to tok1, stores
        // it and carries on to create the two tables.
        new FusionRemoteTrainingDao(ctx).initialize();
        assertEquals("tok1", settings.getGoogleOAuth2AccessToken());
        assertNotEquals("", settings.getFtTableIdWeight());
        assertEquals(2, server.sql("SELECT name FROM ft_tables").size());

        // when the renewed token is refused as well, the request fails instead of renewing again
        settings.setGoogleOAuth2AccessToken("stale");
        // The AccountManager now hands out tok2, which the stub also refuses.
        AccountManager.get(ctx).setAuthToken(account, AUTH_TOKEN_TYPE, "tok2");
        try {
            new FusionRemoteTrainingDao(ctx).selectWeightDataMap();
            fail();
        } catch (UnauthorizedException expected) {
        }
        // The renewal still happened once, storing tok2, before the failure was thrown.
        assertEquals("tok2", settings.getGoogleOAuth2AccessToken());
    }

    @Test
    public void aNoContentAnswerIsASuccess() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress().
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", e -> {
            // A length of -1 tells HttpServer to send no body, as a 204 requires.
            e.sendResponseHeaders(204, -1);
            e.close();
        });
        http.start();
        try {
            // A DELETE answered with no content returns null rather than throwing.
            assertNull(FtRequestHandler.sendHttpRequest("http://127.0.0.1:" + http.getAddress().getPort() + "/tables/t1",
                    FtRequestHandler.Method.DELETE, null, null));
        } finally {
            http.stop(0);
        }
    }

    /** The host's part: runs the adapter with the extras of the sync the app has just asked for. */
    private int runRequestedSync() {
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
        // Pre-increment makes each call demand exactly one new request since the last one; a step
        // that asked for none, or for two, fails here.
        assertEquals(++requests, status.syncRequests);
        // Runs the sync on the test thread with the last request's extras; the provider client is
        // null.
        new SyncAdapter(ctx, true).onPerformSync(account, status.syncExtras, AUTHORITY, null, new SyncResult());
        idle();
        // Returns the work type the app put in the extras, so callers can assert which job was
        // asked for.
        return status.syncExtras.getInt(SyncAdapter.KEY_WORK_TYPE);
    }

    /**
     * Clicks every list row whose preference key matches; an unknown key clicks nothing, leaving
     * the following assertions to catch it.
     */
    private static void click(PreferenceSyncExportActivity a, String key) {
        ListView list = a.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference)list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    private static int today() {
        // Today's day of the month from the device clock.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
