/*
 * Robolectric tests that drive ConnectionActivity and the screens it opens against the CameraStub
 * camera, started once for the whole class. Each test stores the consent flag before building the
 * activity, since the activity reads it while it starts. Work the activity queues on its single is
 * awaited, then the main looper is idled, before anything is asserted. The stub's challenges list
 * is shared by every test, so tests compare its size before and after an action instead of its
 * absolute size. Other tests check the reply parser, the profile, MainActivity's flags and the
 * download adapter directly.
 */
package com.tortetec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.bkcam.R;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SharedPreferencesUtil;
import com.tortetec.util.Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import camera.CameraStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counted as handshake attempts: each handshake the tests expect adds exactly one entry here.
     */
    private final List<String> challenges = CameraStub.challenges;

    @BeforeClass
    public static void startCamera() throws Exception {
        CameraStub.start();
    }

    private ActivityController<ConnectionActivity> start(boolean consent) {
        // Written before the build because setup() runs create, start and resume at once, and the
        // consent check happens during those steps.
        SharedPreferencesUtil.setBoolean(app, "accept", consent);
        return Robolectric.buildActivity(ConnectionActivity.class).setup();
    }

    /** Waits for the queued handshake and for what it posts to the screen. */
    private static void await(ConnectionActivity activity) throws Exception {
        // An empty task is submitted and waited for, up to 10 seconds. This covers the handshake
        // tasks queued before it only if single runs its tasks in order. Idling the main looper
        // afterwards delivers what those tasks posted to the screen.
        activity.single.submit(new Runnable() {
            public void run() {
            }
        }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes the next intent the activity started, so each call consumes one start. A value of null
     * checks that the extra is absent, as the help test does with its "none" key.
     */
    private void assertOpened(Activity from, Class<?> activity, String key, String value) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startsWithItsScreenUnderMyApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConnectionActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof MyApp);
        ConnectionActivity activity = start(false).get();
        // All five of the bottom controls must be on screen. The drawer must be closed and locked
        // closed, and the four settings rows must be direct children of the drawer's content view.
        for (int id : new int[]{R.id.touch, R.id.rg_recoder2, R.id.rg_photo2, R.id.rg_file2, R.id.rg_setting2}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout2);
        View content = activity.findViewById(R.id.drawerContent2);
        assertFalse(drawer.isDrawerOpen(content));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(content));
        for (int id : new int[]{R.id.set_local, R.id.set_help, R.id.relativeLayout_private, R.id.relativeLayout_user}) {
            assertSame(content, activity.findViewById(id).getParent());
        }
    }

    @Test
    public void consentRejectOnlyDismissesAcceptStoresAndConnects() throws Exception {
        ActivityController<ConnectionActivity> controller = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogHint && dialog.isShowing());
        assertEquals(app.getString(R.string.tips), text(dialog.findViewById(R.id.hint_title)));
        // The consent message is content1, then the privacy title, the character 、, the user
        // agreement title, and content3, in that order.
        assertEquals(app.getString(R.string.content1) + app.getString(R.string.content2) + "、"
                + app.getString(R.string.content4) + app.getString(R.string.content3), text(dialog.findViewById(R.id.hint_message)));

        // The positive button rejects consent: it only dismisses the dialog and stores no consent.
        // Pausing and resuming then shows the dialog again because accept is still false.
        dialog.findViewById(R.id.hint_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SharedPreferencesUtil.getBoolean(app, "accept", false));
        controller.pause().resume();
        assertTrue(dialog.isShowing());

        int attempts = challenges.size();
        // The negative button accepts consent: it stores accept, dismisses the dialog and starts
        // exactly one handshake, which is seen as one new challenge.
        dialog.findViewById(R.id.hint_negative).performClick();
        await(controller.get());
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesUtil.getBoolean(app, "accept", false));
        assertEquals(attempts + 1, challenges.size());
    }

    @Test
    public void consentLinksAndDrawerRowsOpenTheirDocument() {
        ConnectionActivity activity = start(false).get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.hint_message);
        Spanned text = (Spanned) message.getText();
        // Spans are taken in text order, so links[0] is expected to cover the privacy title and
        // links[1] the user agreement title. Both a link and its matching drawer row must open
        // IntroductionActivity with the same type.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] types = {"privacy", "user"};
        int[] titles = {R.string.content2, R.string.content4};
        int[] rows = {R.id.relativeLayout_private, R.id.relativeLayout_user};
        int[] documents = {R.string.privacy_text, R.string.user_text};
        for (int i = 0; i < 2; i++) {
            assertEquals(app.getString(titles[i]), text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(message);
            assertOpened(activity, IntroductionActivity.class, "type", types[i]);
            click(activity, rows[i]);
            assertOpened(activity, IntroductionActivity.class, "type", types[i]);
            Intent intent = new Intent(app, IntroductionActivity.class).putExtra("type", types[i]);
            // Builds the document screen from a fresh intent and checks it shows the text that
            // matches the type.
            Activity document = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
            assertEquals(app.getString(documents[i]), text(document.findViewById(R.id.text)));
        }
    }

    @Test
    public void handshakeSendsAFreshChallengeTheCheckRefusesItAndARetryRuns() throws Exception {
        ConnectionActivity activity = start(true).get();
        await(activity);
        String first = challenges.get(challenges.size() - 1);
        // The test requires the first challenge to end with "a" and the process to be bound to a
        // network. Because no activity is started, the camera's check has refused the connection.
        assertTrue(first.endsWith("a"));
        assertNotNull(app.getSystemService(ConnectivityManager.class).getBoundNetworkForProcess());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A Wi-Fi callback must start a new handshake whose challenge differs from the previous
        // one, so challenges are not reused.
        activity.wifiConnectedListener();
        await(activity);
        assertNotEquals(first, challenges.get(challenges.size() - 1));
    }

    @Test
    public void partsBehindTheCheckWork() throws Exception {
        // Reads the stub's current settings. The mode entry, cmd 3001, is expected to be "1" both
        // through the profile and through qryMode.
        new ProfileItem().get_pofile();
        assertEquals("1", ProfileItem.profile.get(NVTKitModel.CMD_MODE));
        assertEquals("1", NVTKitModel.qryMode());
        assertEquals("NVTKIT_INIT_OK", initResult().obj);

        // While MainActivity is open with isEnterMain true, a newly started ConnectionActivity
        // with consent must send no challenge. Destroying MainActivity must clear the flag again.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("isEnterMain", true)).setup();
        assertTrue(Util.isEnterMain);
        int attempts = challenges.size();
        await(start(true).get());
        assertEquals(attempts, challenges.size());
        main.pause().stop().destroy();
        assertFalse(Util.isEnterMain);
    }

    private Message initResult() {
        final List<Message> results = new ArrayList<>();
        // The NVTKitModel constructor asks the camera synchronously on this thread and only posts
        // its result. Idling the looper then delivers that result before results.get(0) is read.
        new NVTKitModel(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, because the looper may recycle the original once
                // handleMessage returns.
                results.add(Message.obtain(msg));
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(0);
    }

    @Test
    public void cameraNotAnsweringOrFailing() throws Exception {
        // With the camera down, init reports INVALID with what -1, and qryMode returns null
        // instead of throwing. The handshake the activity tries then must not block a later retry,
        // which adds exactly one challenge once the stub is back.
        CameraStub.stop();
        Message result = initResult();
        assertEquals("NVTKIT_INIT_INVALID", result.obj);
        assertEquals(-1, result.what);
        assertNull(NVTKitModel.qryMode());
        ConnectionActivity activity = start(true).get();
        await(activity);
        CameraStub.start();
        int attempts = challenges.size();
        activity.wifiConnectedListener();
        await(activity);
        assertEquals(attempts + 1, challenges.size());
        // A failure reply still parses: its first Status is "-256" and its String text is "k".
        WifiCommand failed = WifiCommand.parse("<Function><Cmd>9999</Cmd><Status>-256</Status><String>k</String></Function>");
        assertEquals("-256", failed.getStatus());
        assertEquals("k", failed.getString());
    }

    @Test
    public void wifiEventRetriesOnlyWithConsentAndWifi() throws Exception {
        ConnectionActivity activity = start(false).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        // Three rounds: without consent on Wi-Fi no challenge is added; with consent on Wi-Fi one
        // is added; with consent on mobile none is added. The dismissed consent dialog must stay
        // closed in every round.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        int[] added = {0, 1, 0};
        for (int i = 0; i < 3; i++) {
            SharedPreferencesUtil.setBoolean(app, "accept", i > 0);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            int attempts = challenges.size();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling delivers the broadcast on the main thread first; await then waits for any
            // handshake the broadcast queued.
            shadowOf(Looper.getMainLooper()).idle();
            await(activity);
            assertEquals(added[i], challenges.size() - attempts);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void touchOpensWifiSettings() {
        ConnectionActivity activity = start(false).get();
        click(activity, R.id.touch);
        // The touch area opens the system Wi-Fi settings screen by its action string.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void recordAndPhotoTabsSayTheCameraIsNotConnected() {
        ConnectionActivity activity = start(false).get();
        for (int id : new int[]{R.id.rg_recoder2, R.id.rg_photo2}) {
            // Resetting before each click makes the latest toast belong to this click alone.
            ShadowToast.reset();
            click(activity, id);
            assertEquals(app.getString(R.string.toast_introduce), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void localFilesListTheAppsFiles() throws Exception {
        ConnectionActivity activity = start(false).get();
        for (int id : new int[]{R.id.rg_file2, R.id.set_local}) {
            click(activity, id);
            // The file tab and the local row both open LocalFileActivity with connect "0". That
            // screen shows no_file for an empty files folder and lists a file once one is created
            // there.
            assertOpened(activity, LocalFileActivity.class, "connect", "0");
        }
        Activity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        assertEquals(app.getString(R.string.no_file), text(files.findViewById(R.id.text)));
        assertTrue(new File(app.getFilesDir(), "clip.mp4").createNewFile());
        files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        assertEquals("clip.mp4", text(files.findViewById(R.id.text)));
    }

    @Test
    public void settingsTabOpensTheDrawerAndShowsTheVersion() {
        ConnectionActivity activity = start(false).get();
        click(activity, R.id.rg_setting2);
        // The version toast is set_app_version, a full-width colon, the app name and " (1.0)".
        assertEquals(app.getString(R.string.set_app_version) + "：" + app.getString(R.string.app_name) + " (1.0)", ShadowToast.getTextOfLatestToast());
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout2);
        // Steps the drawer's opening animation: 50 steps of 20 ms give 1000 ms of looper time, and
        // computeScroll advances the settle on each step until the drawer counts as open.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawerContent2)));
    }

    @Test
    public void helpOpensAtMostOncePer2000Ms() throws Exception {
        ConnectionActivity activity = start(false).get();
        click(activity, R.id.set_help);
        assertOpened(activity, HelpTitleActivity.class, "none", null);
        // A second click within 2000 ms starts nothing. The waits use Thread.sleep, so the test
        // passes only if the throttle reads a clock that moves during a real sleep.
        click(activity, R.id.set_help);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Thread.sleep(2001);
        click(activity, R.id.set_help);
        assertOpened(activity, HelpTitleActivity.class, "none", null);
        Activity help = Robolectric.buildActivity(HelpTitleActivity.class).setup().get();
        assertEquals(app.getString(R.string.help_text), text(help.findViewById(R.id.text)));
    }

    @Test
    public void backTwiceQuicklyOrLeavingMainWithBackEndsTheApp() throws Exception {
        ActivityController<ConnectionActivity> controller = start(false);
        ConnectionActivity activity = controller.get();
        // The sleep is 2001 ms after the first press and 0 after the second. Both presses only
        // toast, because the first window has expired by the second press. The third press comes
        // at once and must call System.exit(0).
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            activity.onBackPressed();
            assertEquals(app.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
            Thread.sleep(2001 * (1 - i));
        }
        // Grants every permission but turns System.exit into a SecurityException carrying the
        // status, so the test can see the exit without the JVM stopping.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }

        // Leaving MainActivity with back sets MyApp.isExit. ConnectionActivity's next resume must
        // clear the flag and finish itself.
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        assertTrue(MyApp.isExit);
        controller.pause().resume();
        assertFalse(MyApp.isExit);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void downloadListShowsEachStateAndCancelsByPosition() {
        // Labels are indexed by state 0 to 4: waiting, downloading, cancelled, finished, failed.
        // Item i has state i and progress i × 20, so item 2 shows "40%".
        int[] labels = {R.string.wait_download, R.string.downloding_download, R.string.cancel_dd, R.string.finish_download, R.string.download_failure};
        List<DownloadListItem> items = new ArrayList<>();
        for (int state = 0; state < labels.length; state++) {
            items.add(new DownloadListItem(new MediaFile("clip" + state + ".mp4")));
            items.get(state).setProgress(state * 20);
            items.get(state).setState(state);
        }
        DownloadAdapter2 adapter = new DownloadAdapter2(app, items);
        final List<Integer> cancelled = new ArrayList<>();
        adapter.setOnDownloadCancelListener(new DownloadAdapter2.OnDownloadCancelListener() {
            public void onCancel(int position) {
                cancelled.add(position);
            }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // Measuring at 4000 px exactly lays out all five rows, so each position has a view holder.
        // Rows left unlaid out would make findViewHolderForAdapterPosition return null.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 4000, 4000);
        for (int i = 0; i < labels.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("clip" + i + ".mp4", text(row.findViewById(R.id.down_name)));
            assertEquals(i * 20 + "%", text(row.findViewById(R.id.down_current)));
            assertEquals(app.getString(labels[i]), text(row.findViewById(R.id.down_start)));
            // Cancel is visible only for waiting and downloading (states 0 and 1). Clicking it on
            // row 1 must report position 1 to the listener.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.down_cancel).getVisibility());
        }
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.down_cancel).performClick();
        assertEquals(1, (int) cancelled.get(0));
    }
}
