package com.solbetor.finder.objects.beacons;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Some Android Bluetooth stacks crash once an LE scan has seen too many distinct device addresses.
 * This counts the addresses seen since start(); when the count reaches the limit it stops the scan
 * and runs a short classic discovery, which empties the stack's device cache, and counts again.
 */
public class BluetoothCrashResolver {

    private static final int MAX_DISTINCT_DEVICES = 1590;

    private final Context context;
    private final Set<String> distinctDevices = new HashSet<String>();
    private boolean started = false;

    public BluetoothCrashResolver(Context context) {
        this.context = context;
    }

    public void start() {
        synchronized (distinctDevices) {
            distinctDevices.clear();
        }
        started = true;
    }

    public void notifyScannedDevice(BluetoothDevice device, BluetoothAdapter.LeScanCallback scanCallback) {
        if (!started || device == null) {
            return;
        }
        boolean limitReached;
        synchronized (distinctDevices) {
            distinctDevices.add(device.getAddress());
            limitReached = distinctDevices.size() >= MAX_DISTINCT_DEVICES;
            if (limitReached) {
                distinctDevices.clear();
            }
        }
        if (limitReached) {
            flushDeviceCache(scanCallback);
        }
    }

    private void flushDeviceCache(BluetoothAdapter.LeScanCallback scanCallback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return;
        }
        try {
            adapter.stopLeScan(scanCallback);
            adapter.startDiscovery();
        } catch (SecurityException e) {
            // Without the Bluetooth permissions the cache cannot be flushed.
        }
    }
}
