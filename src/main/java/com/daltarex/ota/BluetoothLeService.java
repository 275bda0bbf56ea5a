/*
 * Holds one GATT connection to a remote device. It reports connection changes, service discovery,
 * notifications and write results as broadcasts limited to this app's package. A client binds to
 * get the service through LocalBinder, calls initialize to fetch the adapter, then calls connect
 * with an address. Once ACTION_GATT_SERVICES_DISCOVERED arrives, the client can list services,
 * enable notifications and write to characteristics. All of these calls share the bluetoothGatt
 * field, which is null before connect and after close; unbinding also calls close.
 */
package com.daltarex.ota;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import gattattributes.GattUuids;

/**
 * Bound service that holds the GATT connection to the device and tells the app what happens on it
 * through broadcasts to this app only.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeService extends Service {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Receivers filter on these action strings. EXTRA_DATA carries the notified bytes.
     */
    public static final String ACTION_GATT_CONNECTED = "com.ambiqmicro.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.ambiqmicro.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.ambiqmicro.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.ambiqmicro.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_WRITE_RESULT = "com.ambiqmicro.bluetooth.le.ACTION_WRITE_RESULT";
    public static final String EXTRA_DATA = "com.ambiqmicro.bluetooth.le.EXTRA_DATA";

    /**
     * The binder hands back this same instance, so bound clients call its methods directly.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null while there is no connection. The methods below then do nothing or return false or
     * null.
     */
    private BluetoothGatt bluetoothGatt;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server");
                broadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts as soon as the link is up, and its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server");
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is only logged, so the client gets no broadcast for it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // This older overload reads the value from the characteristic and passes it on, so
            // both overloads send the same broadcast.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Each notification, from any characteristic, becomes one broadcast carrying the raw
            // bytes.
            broadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status travels under the action's own name.
            broadcast(new Intent(ACTION_WRITE_RESULT).putExtra(ACTION_WRITE_RESULT, status));
        }
    };

    private void broadcast(Intent intent) {
        // Naming the package keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the connection.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // False means there was no Bluetooth manager or adapter; connect then refuses every
        // address.
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Any earlier connection is closed first, so only one GATT object is held at a time.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect false asks for a direct connection. Returning true only means the request
        // was made; the outcome arrives later as a connection broadcast.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.i(TAG, "Trying to create a new connection to " + address);
        return true;
    }

    /**
     * A second call does nothing, because the field is already null.
     */
    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedServices() {
        // Null before connect. The list holds services only after discovery has run.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    /** Turns notifications on or off, and writes the device's notification descriptor when it has one. */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) {
            return;
        }
        // This only turns on local delivery; the device itself is told through the descriptor
        // write below.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CHARACTERISTIC_CONFIG));
        if (descriptor != null) {
            byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            // API 33 and later take the value in the call, while older levels need it stored on
            // the descriptor first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bluetoothGatt.writeDescriptor(descriptor, value);
            } else {
                descriptor.setValue(value);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /** Writes value to the characteristic without response; the result comes as ACTION_WRITE_RESULT. */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (bluetoothGatt == null) {
            return false;
        }
        // The write type is set on both paths, so the device is not asked to acknowledge each
        // frame.
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the call returns a status code, which is turned into the same
            // boolean that the older call gives.
            return bluetoothGatt.writeCharacteristic(characteristic, value, writeType) == BluetoothGatt.GATT_SUCCESS;
        }
        characteristic.setValue(value);
        characteristic.setWriteType(writeType);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }
}
