// Replaces Telink's OTA library (com.telink.ota), which no registry here serves: own code over Android's BluetoothGatt.
package com.telink.ota.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.telink.ota.foundation.OtaSetting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Sends a firmware file to a characteristic in packets of PACKET_SIZE bytes, each once the last
 * is acknowledged.
 */
public class OtaController {

    public interface GattOtaCallback {
        /** code 1 at the start, 0 when all is written, STATUS_FAILURE when the OTA fails or stops. */
        void onOtaStatusChanged(int code, String info, GattConnection connection, OtaController controller);

        void onOtaProgressUpdate(int progress, GattConnection connection, OtaController controller);
    }

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_FAILURE = -1;
    /**
     * Packets here are plain 20-byte slices of the file, each written after the previous write's
     * callback. Telink's OTA library instead sends the image as indexed packets with a CRC,
     * between OTA start and end commands, so this stub does not speak that protocol.
     */
    private static final int PACKET_SIZE = 20;

    private final GattConnection mConnection;
    private GattOtaCallback mCallback;
    private BluetoothGattCharacteristic mCharacteristic;
    private byte[] mFirmware;
    private int mSent;
    private boolean mRunning;

    public OtaController(GattConnection connection) {
        mConnection = connection;
        connection.mOtaController = this;
    }

    public void setOtaCallback(GattOtaCallback callback) {
        mCallback = callback;
    }

    public void startOta(OtaSetting setting) {
        try {
            mFirmware = Files.readAllBytes(new File(setting.firmwarePath).toPath());
        } catch (IOException | RuntimeException e) {
            mFirmware = new byte[0];
        }
        if (mFirmware.length == 0) {
            status(STATUS_FAILURE, "no firmware at " + setting.firmwarePath);
            return;
        }
        mCharacteristic = mConnection.getCharacteristic(setting.serviceUUID, setting.characteristicUUID);
        if (mCharacteristic == null) {
            status(STATUS_FAILURE, "OTA characteristic not found");
            return;
        }
        mSent = 0;
        mRunning = true;
        status(STATUS_STARTED, "OTA started");
        sendNext();
    }

    public void stopOta(boolean disconnect) {
        if (mRunning) {
            mRunning = false;
            status(STATUS_FAILURE, "OTA stopped");
        }
        if (disconnect) {
            mConnection.disconnect();
        }
    }

    void onWritten(int status) {
        if (!mRunning) {
            return;
        }
        if (status != 0) {
            fail("write failed: " + status);
            return;
        }
        mSent = Math.min(mSent + PACKET_SIZE, mFirmware.length);
        if (mCallback != null) {
            mCallback.onOtaProgressUpdate(mSent * 100 / mFirmware.length, mConnection, this);
        }
        if (mSent == mFirmware.length) {
            mRunning = false;
            status(STATUS_SUCCESS, "OTA complete");
        } else {
            sendNext();
        }
    }

    private void sendNext() {
        byte[] packet = Arrays.copyOfRange(mFirmware, mSent, Math.min(mSent + PACKET_SIZE, mFirmware.length));
        if (!mConnection.write(mCharacteristic, packet)) {
            fail("write not sent");
        }
    }

    private void fail(String info) {
        mRunning = false;
        status(STATUS_FAILURE, info);
    }

    private void status(int code, String info) {
        if (mCallback != null) {
            mCallback.onOtaStatusChanged(code, info, mConnection, this);
        }
    }
}
