/*
 * Runs Bluetooth LE scanning in repeating cycles: a start command schedules a scan after an idle
 * delay, the start runnable scans and posts the stop runnable after a working time, and the stop
 * runnable ends the scan and schedules the next one. Idle and active periods therefore alternate
 * until Bluetooth is off or the service is destroyed. Both periods come from app settings and
 * differ between foreground and background. Each scan result is turned into an SFBeacon, checked
 * against the UUID and major lists stored in preferences, and passed to the filter container only
 * when both match.
 */
package com.solbetor.finder.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.solbetor.finder.GBPreferenceManager;
import com.solbetor.finder.application.AppSettings;
import com.solbetor.finder.application.GBApplication;
import com.solbetor.finder.objects.beacons.BluetoothCrashResolver;
import com.solbetor.finder.objects.beacons.SFBeacon;
import com.solbetor.finder.objects.beacons.filters.BeaconFilterContainer;
import com.solbetor.finder.utils.FeatureUtils;

import java.util.ArrayList;

public class BeaconsDetectorService extends Service implements BluetoothAdapter.LeScanCallback {

    /**
     * Smallest idle delay, in milliseconds, used while wifiConflict() is true.
     */
    private static final int MIN_WIFI_CONFLICT_WAIT = 1000;

    /**
     * Smallest idle delay, in milliseconds, otherwise; it keeps the delay at least one millisecond
     * even when the setting is zero or negative.
     */
    private static final int MIN_DELAY = 1;

    private BluetoothAdapter mBTAdapter;
    /**
     * True between a started scan and the next stopService; startScan checks it so the callback is
     * not registered twice.
     */
    private boolean mIsScanning;

    /**
     * The service is its own scan callback, and the same reference is passed to both startLeScan
     * and stopLeScan so the stop matches the start.
     */
    private BluetoothAdapter.LeScanCallback thisLeScanCallback = this;

    private BluetoothCrashResolver bluetoothCrashResolver;

    private Handler startScanHandler;
    private Handler stopScanHandler;

    /**
     * Posted after the idle delay; the stop is posted even when startScan does nothing, for
     * example under wifi conflict, so the cycle goes on and retries after the next idle period.
     */
    private Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
            stopScanHandler.postDelayed(stopScanRunnable, getScanWorkingTime());
        }
    };

    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private BeaconFilterContainer filterContainer;
    private GBPreferenceManager prefs;
    private AppSettings appSettings;

    /**
     * Static so adapterAvailable() can be read without a service instance; only init assigns it,
     * and only to true, so once an adapter is found it stays true for the rest of the process.
     */
    private static boolean adapterAvailable = false;


    @Override
    public void onCreate() {
        super.onCreate();

        bluetoothCrashResolver = new BluetoothCrashResolver(getApplicationContext());
        bluetoothCrashResolver.start();

        startScanHandler = new Handler();
        stopScanHandler = new Handler();

        filterContainer = new BeaconFilterContainer(this);

        this.prefs = new GBPreferenceManager(this);
        this.appSettings = GBApplication.getInstance().getAppSettings();
        // init runs last because it may call stopSelf, and the resulting onDestroy calls
        // filterContainer.finish, so the container must already exist.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Ends any running scan and clears pending runnables before a new idle delay is scheduled.
        stopScan();
        startTimedScan();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both pending runnables so no start or stop fires on the destroyed service, then
        // finishes the filter container.
        stopService();
        filterContainer.finish();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only as a started service.
        return null;
    }

    private void init() {
        // Without BLE support or an adapter the service stops itself and adapterAvailable is not
        // set.
        if (!isBLESupported(this)) {
            stopSelf();
        } else {
            BluetoothManager manager = getManager(this);

            if (manager != null) {
                mBTAdapter = manager.getAdapter();
            }

            if (mBTAdapter == null) {
                stopSelf();
            } else {
                adapterAvailable = true;
            }
        }
    }

    private void startTimedScan() {
        try {
            // Nothing is posted when Bluetooth is off, which ends the cycle until the next start
            // command.
            if (startScanHandler != null && startScanRunnable != null && mBTAdapter != null
                    && mBTAdapter.isEnabled()) {
                startScanHandler.postDelayed(startScanRunnable, getScanIdleTime());
            }
        } catch (SecurityException e) {
            stopSelf();
        }
    }

    private void startScan() {
        // Any failed condition skips the scan silently; the caller still posts the stop runnable.
        if (!mIsScanning && mBTAdapter != null && mBTAdapter.isEnabled() && !wifiConflict()) {
            mBTAdapter.startLeScan(thisLeScanCallback);

            mIsScanning = true;
        }
    }

    /**
     * Works when no scan is running and always leaves mIsScanning false, so the next startScan can
     * register again.
     */
    private void stopService() {
        if (mBTAdapter != null && thisLeScanCallback != null) {
            mBTAdapter.stopLeScan(thisLeScanCallback);
        }

        if (startScanHandler != null && startScanRunnable != null) {
            startScanHandler.removeCallbacks(startScanRunnable);
        }

        if (stopScanHandler != null && stopScanRunnable != null) {
            stopScanHandler.removeCallbacks(stopScanRunnable);
        }

        mIsScanning = false;
    }

    /**
     * Ends the active period and, when an adapter exists, schedules the next start after the idle
     * time, which is what makes the cycle repeat.
     */
    private void stopScan() {
        if (mBTAdapter != null) {
            stopService();
            restartTimedTask();
        }
    }

    private void restartTimedTask() {
        startTimedScan();
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean isBLESupported(Context context) {
        boolean available = false;
        try {
            // Any exception while querying the package manager counts as no BLE support.
            available = context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
        }

        return available;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private BluetoothManager getManager(Context context) {
        BluetoothManager manager = null;
        try {
            // Any exception yields null, which init treats as no adapter.
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        } catch (Exception e) {
        }
        return manager;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Every scanned device is reported to the crash resolver before parsing, including records
        // that turn out not to be beacons.
        bluetoothCrashResolver.notifyScannedDevice(device, thisLeScanCallback);
        try {
            SFBeacon beacon = new SFBeacon(device, rssi, scanRecord);
            if(isBeaconValid(beacon)) {
                filterContainer.addBeacon(beacon);
            }
        } catch (IllegalArgumentException e) {
            // Records that are not beacons are ignored
        }
    }

    /**
     * Scanning is avoided on KitKat and older while the device is on wifi.
     *
     * @return true if the device is on KitKat or older and connected via wifi
     */
    private boolean wifiConflict() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                && FeatureUtils.getNetworkClass(getApplication()).equals("wifi");
    }

    // Returns whether a bluetooth adapter was found.
    // If there is no adapter or it is not accessible, this method returns false

    public static boolean adapterAvailable() {
        return adapterAvailable;
    }

    /**
     * A missing or empty UUID or major list in preferences rejects every beacon.
     */
    private boolean isBeaconValid(SFBeacon beacon) {
        return beacon != null && isBeaconUuidValid(beacon) && isBeaconMajorValid(beacon);
    }

    private boolean isBeaconUuidValid(SFBeacon beacon) {
        ArrayList<String> beaconsDetectionFiltersUuids = prefs.getBeaconsDetectionFiltersUuids();
        // The UUID is upper-cased before lookup, so stored entries match only if they are upper
        // case too.
        return beaconsDetectionFiltersUuids != null && beaconsDetectionFiltersUuids.contains(beacon.getProximityUuid().toUpperCase());
    }

    private boolean isBeaconMajorValid(SFBeacon beacon) {
        ArrayList<Integer> beaconsDetectionFiltersMajors = prefs.getBeaconsDetectionFiltersMajors();
        return beaconsDetectionFiltersMajors != null && beaconsDetectionFiltersMajors.contains(beacon.getMajor());
    }

    /** Returns how long in milliseconds the beacon scanner is going to be active right after entering idle time.
     * This depends on if the app is in foreground or background and uses respective values.
     *
     * @return time in milliseconds
     */
    private int getScanWorkingTime(){
        return prefs.getAppInForeground() ?
                appSettings.getBeaconsForegroundActiveTime() : appSettings.getBeaconsBackgroundActiveTime();
    }

    /**
     * Returns how long in milliseconds the beacon scanner will wait before reactivating.
     * This depends on if the device has wifi conflict or not, if the app is in background or foreground
     * and eventually adapts this values based on those things.
     * @return time in milliseconds
     */
    private int getScanIdleTime(){
        int idleTime = prefs.getAppInForeground() ?
                appSettings.getBeaconsForegroundDelayTime() : appSettings.getBeaconsBackgroundDelayTime();
        int minDelayTime = wifiConflict() ? MIN_WIFI_CONFLICT_WAIT : MIN_DELAY;
        // Example: a foreground delay of 0 gives 1000 ms under wifi conflict and 1 ms otherwise,
        // while a setting of 5000 gives 5000 either way.
        return Math.max(idleTime, minDelayTime);
    }

}
