package com.calvonex.library.ble.observer;

import org.altbeacon.beacon.Beacon;

import java.util.List;

/**
 * Receives BleManager's results through BleObserver, always on the main thread. Java, so
 * implementers may declare the lists as List or MutableList, nullable or not.
 */
public interface OnBleChangeListener {

    // Every beacon of one ranging cycle, before the config factory filters them.
    void onRawBeaconsReceived(List<Beacon> beacons);

    // The beacons that passed the config factory's filters.
    void onFilteredBeaconsReceived(List<Beacon> beacons);

    // The calculate factory found a beacon: its id3, averaged rssi and distance.
    void onPositioningSucceed(int id, int rssi, double distance);
}
