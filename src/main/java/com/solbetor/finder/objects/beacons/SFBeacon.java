package com.solbetor.finder.objects.beacons;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

/**
 * An iBeacon-style advertisement read from a BLE scan record. The record is a list of
 * [length][type][data] structures; the beacon is the manufacturer data (type 0xFF) whose bytes
 * after the two-byte company id start with 0x02 0x15, followed by the 16-byte proximity UUID, the
 * big-endian major and minor, and the signed measured power at one metre.
 */
public class SFBeacon {

    private static final int MANUFACTURER_DATA_TYPE = 0xFF;
    // company id (2) + 0x02 0x15 (2) + uuid (16) + major (2) + minor (2) + tx power (1)
    private static final int BEACON_DATA_LENGTH = 25;

    private final int rssi;
    private String proximityUuid;
    private int major;
    private int minor;
    private int txPower;

    public SFBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.rssi = rssi;
        if (scanRecord == null || !parse(scanRecord)) {
            throw new IllegalArgumentException("The scan record is not a beacon advertisement");
        }
    }

    private boolean parse(byte[] record) {
        int index = 0;
        while (index < record.length) {
            int length = record[index] & 0xFF;
            if (length == 0 || index + length >= record.length) {
                return false;
            }
            int type = record[index + 1] & 0xFF;
            int dataStart = index + 2;
            int dataLength = length - 1;
            if (type == MANUFACTURER_DATA_TYPE && dataLength >= BEACON_DATA_LENGTH
                    && (record[dataStart + 2] & 0xFF) == 0x02 && (record[dataStart + 3] & 0xFF) == 0x15) {
                readBeacon(record, dataStart + 4);
                return true;
            }
            index += length + 1;
        }
        return false;
    }

    private void readBeacon(byte[] record, int start) {
        StringBuilder uuid = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                uuid.append('-');
            }
            uuid.append(String.format(Locale.US, "%02x", record[start + i] & 0xFF));
        }
        proximityUuid = uuid.toString();
        major = ((record[start + 16] & 0xFF) << 8) | (record[start + 17] & 0xFF);
        minor = ((record[start + 18] & 0xFF) << 8) | (record[start + 19] & 0xFF);
        txPower = record[start + 20];
    }

    public int getRssi() {
        return rssi;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }
}
