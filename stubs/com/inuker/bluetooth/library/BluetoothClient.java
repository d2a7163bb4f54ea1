// Replaces BluetoothKit (com.inuker.bluetooth.library), which no registry here serves: own code over Android's BLE API.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A BLE client driven from the main thread: every answer is delivered there. A device's GATT
 * requests run one at a time, in order.
 */
public class BluetoothClient {

    private static final int REQUEST_TIMEOUT = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Device> mDevices = new HashMap<>();
    private ScanCallback mScanCallback;
    private SearchResponse mSearchResponse;
    private final Runnable mSearchTimeUp = new Runnable() {
        @Override
        public void run() {
            SearchResponse response = endSearch();
            if (response != null) {
                response.onSearchStopped();
            }
        }
    };

    public BluetoothClient(Context context) {
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOpened() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * One LE scan runs for request.getDuration() milliseconds here, whereas BluetoothKit's
     * SearchRequest can chain several LE and classic scans, each run in turn.
     */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        BluetoothLeScanner scanner = isBluetoothOpened() ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            response.onSearchCanceled();
            return;
        }
        mSearchResponse = response;
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final SearchResult found = new SearchResult(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSearchResponse == response) {
                            response.onDeviceFounded(found);
                        }
                    }
                });
            }
        };
        scanner.startScan(mScanCallback);
        response.onSearchStarted();
        mHandler.postDelayed(mSearchTimeUp, request.getDuration());
    }

    public void stopSearch() {
        SearchResponse response = endSearch();
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    private SearchResponse endSearch() {
        SearchResponse response = mSearchResponse;
        if (response == null) {
            return null;
        }
        mHandler.removeCallbacks(mSearchTimeUp);
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mSearchResponse = null;
        mScanCallback = null;
        return response;
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BluetoothDevice remote = BluetoothUtils.getRemoteDevice(mac);
        if (remote == null || !isBluetoothOpened()) {
            response.onResponse(-1, null);
            return;
        }
        Device device = device(mac);
        device.connectResponse = response;
        device.options = options;
        device.connectTries = 0;
        device.discoverTries = 0;
        if (device.status == BluetoothProfile.STATE_CONNECTED) {
            device.discover();
        } else {
            device.open(remote);
        }
    }

    /** 0 disconnected, 1 connecting, 2 connected. */
    public int getConnectStatus(String mac) {
        Device device = mDevices.get(mac);
        return device == null ? BluetoothProfile.STATE_DISCONNECTED : device.status;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        device(mac).listeners.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        device(mac).listeners.remove(listener);
    }

    public void disconnect(String mac) {
        Device device = mDevices.get(mac);
        if (device == null || device.gatt == null) {
            return;
        }
        device.gatt.disconnect();
        device.linkDown();
    }

    /** Forgets the device's cached services, so that the next connect discovers them afresh. */
    public void refreshCache(String mac) {
        Device device = mDevices.get(mac);
        if (device == null || device.gatt == null) {
            return;
        }
        try {
            device.gatt.getClass().getMethod("refresh").invoke(device.gatt);
        } catch (ReflectiveOperationException ignored) {
            // No cache to refresh on this platform.
        }
    }

    public void writeNoRsp(String mac, final UUID service, final UUID character, final byte[] bytes,
                           final BleWriteResponse response) {
        device(mac).enqueue(new Request() {
            @Override
            boolean send(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = find(gatt, service, character);
                if (characteristic == null) {
                    return false;
                }
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                characteristic.setValue(bytes);
                return gatt.writeCharacteristic(characteristic);
            }

            @Override
            void done(int code, int value) {
                response.onResponse(code);
            }
        });
    }

    public void notify(String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        final Device device = device(mac);
        device.enqueue(new Request() {
            @Override
            boolean send(BluetoothGatt gatt) {
                BluetoothGattCharacteristic characteristic = find(gatt, service, character);
                if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            void done(int code, int value) {
                if (code == 0) {
                    device.notifyResponses.put(service + "/" + character, response);
                }
                response.onResponse(code);
            }
        });
    }

    public void requestMtu(String mac, final int mtu, final BleMtuResponse response) {
        device(mac).enqueue(new Request() {
            @Override
            boolean send(BluetoothGatt gatt) {
                return gatt.requestMtu(mtu);
            }

            @Override
            void done(int code, int value) {
                response.onResponse(code, code == 0 ? value : null);
            }
        });
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID service, UUID character) {
        BluetoothGattService gattService = gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(character);
    }

    private Device device(String mac) {
        Device device = mDevices.get(mac);
        if (device == null) {
            device = new Device(mac);
            mDevices.put(mac, device);
        }
        return device;
    }

    /** One GATT operation: send starts it, done gets its code once the device answers. */
    private abstract static class Request {
        abstract boolean send(BluetoothGatt gatt);

        abstract void done(int code, int value);
    }

    /** A device's link, its pending connect and its queue of requests. */
    private final class Device extends BluetoothGattCallback {
        final String mac;
        final List<BleConnectStatusListener> listeners = new ArrayList<>();
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
        final ArrayDeque<Request> requests = new ArrayDeque<>();
        BluetoothGatt gatt;
        int status = BluetoothProfile.STATE_DISCONNECTED;
        BleConnectOptions options;
        BleConnectResponse connectResponse;
        int connectTries;
        int discoverTries;
        Request current;

        final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                connectFailed();
            }
        };
        final Runnable discoverTimeout = new Runnable() {
            @Override
            public void run() {
                discoverFailed();
            }
        };
        final Runnable requestTimeout = new Runnable() {
            @Override
            public void run() {
                finish(current, -1, 0);
            }
        };

        Device(String mac) {
            this.mac = mac;
        }

        void open(BluetoothDevice remote) {
            closeGatt();
            status = BluetoothProfile.STATE_CONNECTING;
            gatt = remote.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
            mHandler.postDelayed(connectTimeout, options.connectTimeout);
        }

        void discover() {
            if (gatt.discoverServices()) {
                mHandler.postDelayed(discoverTimeout, options.serviceDiscoverTimeout);
            } else {
                discoverFailed();
            }
        }

        void connectFailed() {
            mHandler.removeCallbacks(connectTimeout);
            if (connectResponse != null && connectTries++ < options.connectRetry) {
                open(gatt.getDevice());
            } else {
                linkDown();
            }
        }

        void discoverFailed() {
            mHandler.removeCallbacks(discoverTimeout);
            if (connectResponse != null && discoverTries++ < options.serviceDiscoverRetry) {
                discover();
            } else {
                gatt.disconnect();
                linkDown();
            }
        }

        /** The link is gone: every pending answer fails, and listeners hear of a drop. */
        void linkDown() {
            boolean wasUp = status == BluetoothProfile.STATE_CONNECTED;
            closeGatt();
            status = BluetoothProfile.STATE_DISCONNECTED;
            notifyResponses.clear();
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            if (response != null) {
                response.onResponse(-1, null);
            }
            while (current != null || !requests.isEmpty()) {
                finish(current != null ? current : requests.poll(), -1, 0);
            }
            if (wasUp) {
                for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                    listener.onConnectStatusChanged(mac, Constants.STATUS_DISCONNECTED);
                }
            }
        }

        void closeGatt() {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(discoverTimeout);
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
        }

        void enqueue(Request request) {
            requests.add(request);
            next();
        }

        void next() {
            if (current != null || requests.isEmpty()) {
                return;
            }
            current = requests.poll();
            if (gatt != null && status == BluetoothProfile.STATE_CONNECTED && current.send(gatt)) {
                mHandler.postDelayed(requestTimeout, REQUEST_TIMEOUT);
            } else {
                finish(current, -1, 0);
            }
        }

        void finish(Request request, int code, int value) {
            if (request == current) {
                mHandler.removeCallbacks(requestTimeout);
                current = null;
            }
            request.done(code, value);
            if (gatt != null) {
                next();
            }
        }

        /** Runs a GATT callback on the main thread, if it still concerns this device's link. */
        void onMain(final BluetoothGatt from, final Runnable runnable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (from == gatt) {
                        runnable.run();
                    }
                }
            });
        }

        void answer(BluetoothGatt from, final int status, final int value) {
            onMain(from, new Runnable() {
                @Override
                public void run() {
                    if (current != null) {
                        finish(current, status == BluetoothGatt.GATT_SUCCESS ? 0 : -1, value);
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt from, final int code, final int newState) {
            onMain(from, new Runnable() {
                @Override
                public void run() {
                    if (code == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        mHandler.removeCallbacks(connectTimeout);
                        status = BluetoothProfile.STATE_CONNECTED;
                        for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                            listener.onConnectStatusChanged(mac, Constants.STATUS_CONNECTED);
                        }
                        if (connectResponse != null) {
                            discover();
                        }
                    } else if (status == BluetoothProfile.STATE_CONNECTING) {
                        connectFailed();
                    } else {
                        linkDown();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt from, final int code) {
            onMain(from, new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(discoverTimeout);
                    if (code != BluetoothGatt.GATT_SUCCESS) {
                        discoverFailed();
                        return;
                    }
                    List<BleGattService> services = new ArrayList<>();
                    for (BluetoothGattService service : gatt.getServices()) {
                        services.add(new BleGattService(service.getUuid()));
                    }
                    BleConnectResponse response = connectResponse;
                    connectResponse = null;
                    if (response != null) {
                        response.onResponse(0, new BleGattProfile(services));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt from, BluetoothGattCharacteristic characteristic, int code) {
            answer(from, code, 0);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt from, BluetoothGattDescriptor descriptor, int code) {
            answer(from, code, 0);
        }

        @Override
        public void onMtuChanged(BluetoothGatt from, int mtu, int code) {
            answer(from, code, mtu);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(from, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt from, final BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            final byte[] data = value == null ? null : value.clone();
            onMain(from, new Runnable() {
                @Override
                public void run() {
                    UUID service = characteristic.getService().getUuid();
                    BleNotifyResponse response = notifyResponses.get(service + "/" + characteristic.getUuid());
                    if (response != null) {
                        response.onNotify(service, characteristic.getUuid(), data);
                    }
                }
            });
        }
    }
}
