// Replaces Telink's OTA library (com.telink.ota), which no registry here serves: own code over Android's BluetoothGatt.
package com.telink.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * A GATT link to one device. Its callbacks run on the main thread; the link counts as connected
 * once its services are discovered.
 */
public class GattConnection extends BluetoothGattCallback {

    public interface ConnectionCallback {
        /** state is a BluetoothProfile state: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. */
        void onConnectionStateChange(int state, GattConnection connection, int status);

        void onNotify(byte[] data, UUID serviceUUID, UUID characteristicUUID, GattConnection connection);

        void onMtuChanged(int mtu, GattConnection connection);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConnectionCallback mCallback;
    private BluetoothGatt mGatt;
    /** The OTA that hears of this link's writes. */
    OtaController mOtaController;

    public GattConnection(Context context) {
        mContext = context;
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        mCallback = callback;
    }

    public void connect(BluetoothDevice device) {
        disconnect();
        mGatt = device.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
        report(BluetoothProfile.STATE_CONNECTING, BluetoothGatt.GATT_SUCCESS);
    }

    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        if (gatt != null) {
            mGatt = null;
            gatt.disconnect();
            gatt.close();
            report(BluetoothProfile.STATE_DISCONNECTED, BluetoothGatt.GATT_SUCCESS);
        }
    }

    BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService gattService = mGatt == null ? null : mGatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    boolean write(BluetoothGattCharacteristic characteristic, byte[] data) {
        characteristic.setValue(data);
        return mGatt != null && mGatt.writeCharacteristic(characteristic);
    }

    private void report(int state, int status) {
        if (mCallback != null) {
            mCallback.onConnectionStateChange(state, this, status);
        }
    }

    /** Runs a GATT callback on the main thread, if it still concerns this link. */
    private void onMain(final BluetoothGatt from, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (from == mGatt) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        onMain(gatt, new Runnable() {
            @Override
            public void run() {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!gatt.discoverServices()) {
                        report(newState, status);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mGatt = null;
                    gatt.close();
                    report(newState, status);
                } else {
                    report(newState, status);
                }
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
        onMain(gatt, new Runnable() {
            @Override
            public void run() {
                report(BluetoothProfile.STATE_CONNECTED, status);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
        onMain(gatt, new Runnable() {
            @Override
            public void run() {
                if (mOtaController != null) {
                    mOtaController.onWritten(status);
                }
            }
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] value) {
        final byte[] data = value == null ? new byte[0] : value.clone();
        onMain(gatt, new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onNotify(data, characteristic.getService().getUuid(), characteristic.getUuid(), GattConnection.this);
                }
            }
        });
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, final int mtu, int status) {
        onMain(gatt, new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onMtuChanged(mtu, GattConnection.this);
                }
            }
        });
    }
}
