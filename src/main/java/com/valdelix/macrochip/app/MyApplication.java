/*
 * Application object that exposes itself through a static instance and can advertise the device
 * over Bluetooth LE. onCreate stores the instance, logs the app label and gets the system
 * BluetoothManager. initBluetooth must then succeed before enableBluetooth, startBroadcast or
 * stopBroadcast do anything. Until then each of them sees a null field and returns quietly. Start
 * and stop share one AdvertiseCallback field.
 */
package com.valdelix.macrochip.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;

import app.flight.DroneApplication;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.VLog;
import com.valdelix.macrochip.ruko.drone.R;

public class MyApplication extends DroneApplication {

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser bluetoothLeAdvertiser;

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Logs the app label together with a fixed version string, not one read from the package.
        FileLogger.log(String.format("APP:%s APP version:%s", getString(R.string.app_name), "1.2.5"));

        // initBluetooth depends on this field and would fail with a NullPointerException if it ran
        // before onCreate.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    }


    /**
     * Returns true only when the device reports the BLE feature, has an adapter and gives an
     * advertiser. The adapter is renamed to the app label on the way, and that name is what
     * startBroadcast advertises.
     */
    public boolean initBluetooth() {

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        //设置广播名称
        bluetoothAdapter.setName(AppUtils.getAppLabel());


        // Android returns null here while Bluetooth is off or when the hardware cannot advertise.
        // In either case this method reports false.
        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (bluetoothLeAdvertiser != null) {
            return true;
        }

        return false;
    }

    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * One shared instance, because stopAdvertising finds the broadcast to end by the same callback
     * that startAdvertising was given.
     */
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            VLog.logInfos("onStartFailure", errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings advertiseSettings) {
            super.onStartSuccess(advertiseSettings);

            VLog.logInfo("onStartSuccess");
        }
    };

    public void startBroadcast() {
        if (bluetoothLeAdvertiser != null) {

            AdvertiseSettings.Builder advertiseSettingsBuilder = new AdvertiseSettings.Builder();
            advertiseSettingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
            advertiseSettingsBuilder.setConnectable(true);
            // A timeout of 0 means no time limit, so advertising runs until stopBroadcast is
            // called.
            advertiseSettingsBuilder.setTimeout(0);
            advertiseSettingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);


            AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
            // Places the adapter name set in initBluetooth and the TX power level into the
            // advertisement packet.
            advertiseDataBuilder.setIncludeDeviceName(true);
            advertiseDataBuilder.setIncludeTxPowerLevel(true);


            VLog.logInfo("开启广播");
            bluetoothLeAdvertiser.startAdvertising(advertiseSettingsBuilder.build(), advertiseDataBuilder.build(), advertiseCallback);
        }
    }

    public void stopBroadcast() {
        if (bluetoothLeAdvertiser != null) {
            VLog.logInfo("关闭广播");
            bluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        }
    }

}
