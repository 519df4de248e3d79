/*
 * Tests the beacon scanner and the push-message path of the app end to end in Robolectric, against
 * the local test server. Beacon tests enable Bluetooth LE, start the app, and run the detector
 * service until it registers a scan callback. They then feed it scan records built by record and
 * read the server's detections for this device. Push tests broadcast a message and run the intent
 * service by hand, then follow the notification through the start and main screens.
 */
package com.solbetor.finder;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solbetor.finder.objects.beacons.SFBeacon;
import com.solbetor.finder.screens.InitScreen;
import com.solbetor.finder.screens.deals.DealsListScreen;
import com.solbetor.finder.screens.home.MainScreen;
import com.solbetor.finder.services.BeaconsDetectorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;

import static com.solbetor.finder.GamesTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class BeaconsPushTest extends AppTestCase {

    /**
     * UUID of the beacons that the filters stored at start are expected to let through.
     */
    static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    /** The start stores the Init filters and starts the detector; a matching beacon in range reaches the server. */
    @Test
    public void startScansAndSubmitsMatchingBeacon() throws Exception {
        BluetoothAdapter.LeScanCallback scanner = startScanning();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // RSSI -60, major 100, minor 7; the server lists each detection as uuid:major:minor.
        scanner.onLeScan(device, -60, record(UUID, 100, 7));
        waitFor(() -> !server.beaconDetections(device()).isEmpty());
        assertEquals(Arrays.asList(UUID + ":100:7"), server.beaconDetections(device()));
    }

    /** Only beacons whose UUID (in any case) and major are in the filters are submitted, each once a minute. */
    @Test
    public void filterKeepsMatchingUuidAndMajor() throws Exception {
        BluetoothAdapter.LeScanCallback scanner = startScanning();
        GBPreferenceManager prefs = new GBPreferenceManager(app());
        // The UUID is stored in lower case while records carry it in upper case, so a pass shows
        // that matching ignores case.
        prefs.setBeaconsDetectionFiltersUuids(Arrays.asList(UUID.toLowerCase()));
        prefs.setBeaconsDetectionFiltersMajors(Arrays.asList(100, 300));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // Each of these is refused: an unknown UUID, then a known UUID with major 200 outside the
        // filter, then a record too short to be a beacon.
        scanner.onLeScan(device, -60, record("11111111-2222-3333-4444-555555555555", 100, 1));
        scanner.onLeScan(device, -60, record(UUID, 200, 2));
        scanner.onLeScan(device, -60, new byte[] {2, 1, 6, 3, 3, 1, 2});
        scanner.onLeScan(device, -60, record(UUID, 300, 3));
        // The same beacon seen twice in a row must be submitted only once.
        scanner.onLeScan(device, -60, record(UUID, 300, 3));
        // Major 100 passes the filter with a new minor, so it is submitted after 300:3.
        scanner.onLeScan(device, -60, record(UUID, 100, 4));
        // Queries run one after another, so a wrongly kept beacon would be recorded before the last one.
        waitFor(() -> server.beaconDetections(device()).size() >= 2);
        assertEquals(Arrays.asList(UUID + ":300:3", UUID + ":100:4"), server.beaconDetections(device()));
    }

    /** A beacon advertisement is read from any place in the record; other records are refused. */
    @Test
    public void scanRecordParsing() {
        // Major 0xBEEF is written as the bytes 0xBE, 0xEF and minor 513 as 0x02, 0x01, so the
        // parser must rebuild both high byte first.
        byte[] record = record("0102a3b4-c5d6-e7f8-0910-aabbccddeeff", 0xBEEF, 513);
        SFBeacon beacon = new SFBeacon(null, -70, record);
        assertEquals("0102a3b4-c5d6-e7f8-0910-aabbccddeeff", beacon.getProximityUuid());
        assertEquals(0xBEEF, beacon.getMajor());
        assertEquals(513, beacon.getMinor());
        // The last byte, set to -59 by record, must be read back as a signed power value.
        assertEquals(-59, beacon.getTxPower());
        byte[] otherType = record.clone();
        // Index 4 holds the header's 0xFF byte and index 8 its 0x15 byte; altering either must
        // make the parser refuse the record.
        otherType[4] = 0x16;
        byte[] otherPrefix = record.clone();
        otherPrefix[8] = 0x16;
        byte[] truncated = Arrays.copyOf(record, record.length - 1);
        // A shortened record, bare flags, two zeros, an empty array and null must each be refused
        // with IllegalArgumentException.
        for (byte[] notBeacon : new byte[][] {otherType, otherPrefix, truncated, {2, 1, 6}, {0, 0}, {}, null}) {
            try {
                new SFBeacon(null, -70, notBeacon);
                fail("parsed " + Arrays.toString(notBeacon));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /**
     * The start registers the push token, a pushed message shows a notification whose tap
     * opens the messages list once over main, deals clear it, and a start with notifications off
     * clears the token.
     */
    @Test
    public void pushRegistersNotifiesAndClears() throws Exception {
        MainScreen main = open(MainScreen.class, startApp());
        String token = GoogleCloudMessaging.getInstance(app()).register();
        // The wait passes once the server holds, for this device, the same token that the
        // messaging library returned here.
        waitFor(() -> token.equals(server.pushId(device())));

        // The push service hands the message to the app as a broadcast under its C2D_MESSAGE permission.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()).addCategory(app().getPackageName())
                .putExtra(GcmNotificationIntentService.EXTRA_TITLE, "Deals").putExtra(GcmNotificationIntentService.EXTRA_MESSAGE, "2 for 1 today"),
                com.JaltaTix.finder.Manifest.permission.C2D_MESSAGE);
        // A condition that already holds skips the loop but still runs the main looper once, which
        // delivers the broadcast.
        waitFor(() -> true);
        Intent message = shadowOf(app()).getNextStartedService();
        while (!GcmNotificationIntentService.class.getName().equals(message.getComponent().getClassName())) message = shadowOf(app()).getNextStartedService();
        // The service is created and its handler called directly, since Robolectric does not run
        // started services on its own.
        Robolectric.buildIntentService(GcmNotificationIntentService.class, message).create().get().onHandleIntent(message);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("2 for 1 today", shadowOf(shown).getContentText());

        // Sending the notification's pending intent starts the launcher, which is built and run by
        // hand, followed by main with the intent the launcher opens.
        shown.contentIntent.send();
        InitScreen init = Robolectric.buildActivity(InitScreen.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        ActivityController<MainScreen> home = Robolectric.buildActivity(MainScreen.class, next(init)).setup();
        // The dialog must show over this main instance and contain the texts Messages and Welcome.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && StationsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).containsAll(Arrays.asList("Messages", "Welcome")));
        android.app.Dialog messages = ShadowDialog.getLatestDialog();
        assertTrue(messages.isShowing() && ((android.content.ContextWrapper) messages.getContext()).getBaseContext() == home.get());
        // Pausing and resuming must not open the dialog a second time: the latest dialog stays the
        // same one.
        home.pause().resume();
        waitFor(() -> true);
        assertEquals(messages, ShadowDialog.getLatestDialog());
        // An intent without extras must leave the shown notification as it was.
        Robolectric.buildIntentService(GcmNotificationIntentService.class).create().get().onHandleIntent(new Intent());
        assertEquals("2 for 1 today", shadowOf(notifications.getAllNotifications().get(0)).getContentText());

        // Opening the deals list must clear the notification.
        new Intents(main).startPromotions();
        open(DealsListScreen.class, shadowOf(main).getNextStartedActivity());
        assertEquals(0, notifications.size());

        // With notifications disabled, a fresh start must remove the device's push token from the
        // server.
        notifications.setNotificationsEnabled(false);
        startApp();
        waitFor(() -> server.pushId(device()) == null);
    }

    /** Offline, a start replaying the stored init cannot register: its dialog opens main once closed. */
    @Test
    public void offlineStartOpensMainAfterPushDialog() {
        open(MainScreen.class, startApp());
        waitFor(() -> new GBPreferenceManager(app()).getLastInitResponse() != null);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network, the app sees itself as offline.
        network.setActiveNetworkInfo(null);
        try {
            InitScreen init = Robolectric.buildActivity(InitScreen.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            assertEquals("No internet connection.", message.getText().toString());
            // While the dialog is up, the launcher must not move on.
            assertNull(shadowOf(init).getNextStartedActivity());
            ViewGroup layout = (ViewGroup) message.getParent();
            ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(0).performClick();
            waitFor(() -> true);
            assertEquals(MainScreen.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The network state outlives the test in the shared connectivity service.
            network.setActiveNetworkInfo(online);
        }
    }

    private BluetoothAdapter.LeScanCallback startScanning() {
        // The LE feature and an enabled adapter are set before the app starts, so the start finds
        // Bluetooth LE usable.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothAdapter bluetooth = shadowOf(adapter);
        bluetooth.setEnabled(true);
        startApp();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(BeaconsDetectorService.class.getName(), started.getComponent().getClassName());
        // The service is created and given a start command by hand, with the intent it was started
        // with.
        Robolectric.buildService(BeaconsDetectorService.class, started).create().startCommand(0, 1);
        // Up to 120 simulated seconds of main-looper time are run, one second at a time, until the
        // service has registered a scan callback.
        for (int i = 0; i < 120 && bluetooth.getLeScanCallbacks().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Exactly one callback is expected; the tests call it directly, as the system would for
        // each advertisement.
        return bluetooth.getSingleLeScanCallback();
    }

    /** A scan record: the flags, then an iBeacon-style manufacturer block. */
    static byte[] record(String uuid, int major, int minor) {
        // Nine header bytes are followed by 21 payload bytes: 16 of UUID, two each for major and
        // minor, and one power byte.
        byte[] header = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        byte[] out = Arrays.copyOf(header, header.length + 21);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte; for example, "F7" gives (byte) 0xF7, which
            // is -9.
            out[header.length + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are written high byte first, and each cast keeps the low eight bits, so
        // values up to 65535 fit.
        out[header.length + 16] = (byte) (major >> 8);
        out[header.length + 17] = (byte) major;
        out[header.length + 18] = (byte) (minor >> 8);
        out[header.length + 19] = (byte) minor;
        out[header.length + 20] = -59;
        return out;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String device() {
        // The server files detections and push tokens under this device id.
        return new GBPreferenceManager(app()).getDeviceId();
    }
}
