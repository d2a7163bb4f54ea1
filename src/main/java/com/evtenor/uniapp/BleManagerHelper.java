/*
 * Runs one shared Bluetooth LE session for mesh lights. A caller picks a mode with the fluent
 * setters, then start() schedules scan(), whose callbacks either bind the first matching light,
 * forward every advertisement, or report the online and connection state of lights already stored.
 * Connections go through connect() or the bind path into runConnect(), which requires the light's
 * service before handleDeviceConnected() subscribes to notifications and either writes the pairing
 * packet or reports success. The mode, the retry counters and the map of connected addresses are
 * shared by the scan callbacks, the connect callbacks and the status listener, and every result
 * leaves through ResultCallbackManager.
 */
package com.evtenor.uniapp;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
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
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.evtenor.uniapp.model.ResultCallbackManager;
import com.telink.util.ByoneLogger;
import com.telink.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Used as a single instance from getInstance(), so all of its fields act as process-wide state.
 */
public class BleManagerHelper {

    public final String TAG = getClass().getSimpleName();
    /**
     * Bind mode matches this with contains(), while get-state mode compares it with
     * equalsIgnoreCase() to spot a light that advertises the default name after a reset.
     */
    public String BLE_NAME = "NightLight";
    /**
     * scan() and connect() return at once while this is false; start() forces it true and stop()
     * sets it false.
     */
    private boolean mIsReconnectMode = true;
    /**
     * Delay in milliseconds before start() runs scan() and before a failed bind connect is
     * retried.
     */
    private int mDelayTime = 300;
    private int mScanTime = 30000;
    private boolean mIsStop = true;
    private boolean mIsNotifySuccess = false;
    /**
     * Makes bind mode connect only the first matching device of a scan; scan(), both disconnect
     * methods and stop() reset it.
     */
    private boolean mIsFirstFoundDevice = false;
    private boolean mIsRequestPermission = true;

    private boolean mIsSendSuccess = false;

    private boolean mIsSearching = false;
    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * handleDeviceConnected() sets this to 1, so a subscription that answers -1 while the link is
     * up is retried at most once per connection.
     */
    private int RETRY_NOTIFY_COUNT = 2;
    /**
     * Set to 2 when bind mode finds a device; each failed connect decrements it and retries, so a
     * device gets three connect attempts before CODE_SCAN_ADD_ERROR is reported.
     */
    private int RETRY_BIND_COUNT = 1;
    private boolean mIsBindMode = false;
    /**
     * Static and not final, so whichever setter ran last decides the mode for every caller; the
     * four mode constants are 0 to 3.
     */
    public static int MODE_SELECT = 0;
    public static final int MODE_BIND = 0;
    public static final int MODE_CONNECT = MODE_BIND + 1;
    public static final int MODE_GET_STATE = MODE_CONNECT + 1;
    public static final int MODE_SCAN = MODE_GET_STATE + 1;
    private Light mLightDevice;
    /**
     * Compared with byte 3 of the manufacturer data; the default of 5 equals the type that
     * onDeviceFounded assumes when that data is missing or shorter than 10 bytes.
     */
    private int mSelectAddDevType = 5;
    private int mConnectRetry = 1;
    private int mConnectTimeout = 15000;
    private String mSelectAddDevName = "Evaife";
    private String mConnectMac = "";

    /**
     * Stored lights loaded when a get-state scan starts; onDeviceFounded updates these objects in
     * place so the status they hold carries over between callbacks.
     */
    private List<Light> mLights;

    /**
     * runConnect() treats a device as a light only if this service is discovered; commands and
     * notifications use its characteristics.
     */
    public static final String SERVER_UUID = "00010203-0405-0607-0809-0a0b0c0d1910";

    public static final String CHARACTERISTIC_UUID = "00010203-0405-0607-0809-0a0b0c0d2b11";

    public static final String CHARACTERISTIC_READ_UUID =  "00010203-0405-0607-0809-0a0b0c0d2b10";
    public static final String CHARACTERISTIC_UUID_OTA = "00010203-0405-0607-0809-0a0b0c0d2b12";
    public static final String SERVER_UUID_OTA = "00010203-0405-0607-0809-0a0b0c0d1912";

    public static final Map<String, Light> sScanDeviceMap = new LinkedHashMap<>();
    /**
     * Maps an address to true once the link has passed the service check in runConnect(), the only
     * place entries are added; isConnected() requires an entry here.
     */
    public static final Map<String, Boolean> sConnectedDeviceMap = new LinkedHashMap<>();
    /**
     * Bound to the main looper, so every delayed scan, connect and retry runs on the main thread,
     * and stop() can drop all pending ones at once.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public BleManagerHelper setReconnectMode(boolean isReconnect){
        mIsReconnectMode = isReconnect;
        return this;
    }

    public BleManagerHelper setScanMode() {
        MODE_SELECT = MODE_SCAN;
        return this;
    }

    /**
     * Passing false clears the flag but leaves MODE_SELECT as it was.
     */
    public BleManagerHelper setBindMode(boolean isBindMode){
        mIsBindMode = isBindMode;
        if (isBindMode){
            MODE_SELECT = MODE_BIND;
        }
        return this;
    }

    public BleManagerHelper setAddDevType(int type){
        mSelectAddDevType = type;
        return this;
    }

    public BleManagerHelper setAddDevName(String name){
        mSelectAddDevName = name;
        return this;
    }

    public BleManagerHelper setConnectMode(String macAddress){
        mConnectMac = macAddress;
        MODE_SELECT = MODE_CONNECT;
        return this;
    }

    public BleManagerHelper setConnectRetry(int retry){
        mConnectRetry = retry;
        return this;
    }

    public BleManagerHelper setConnectTimeout(int timeout){
        mConnectTimeout = timeout;
        return this;
    }

    public BleManagerHelper setGetStateMode(){
        MODE_SELECT = MODE_GET_STATE;
        return this;
    }

    // 设置蓝牙广播的名称
    public void setScanBleName(String name) {
        // A null or empty name is ignored and the previous name is kept.
        if (!TextUtils.isEmpty(name)) {
            BLE_NAME = name;
        }
    }

    /**
     * The nested class is initialised on the first getInstance() call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final BleManagerHelper INSTANCE = new BleManagerHelper();
    }

    public static BleManagerHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 设置扫描时长后开始
     *
     * @param scanTime
     */
    public void start(int scanTime) {
        mScanTime = scanTime;
        start();
    }

    public void start() {
        mIsStop = false;
        mIsReconnectMode = true;
        // In get-state mode, a scan that is already running is reused: only the stored lights are
        // reloaded so it compares against current data, and no second search is started.
        if (MODE_SELECT == MODE_GET_STATE){
            ByoneLogger.e(TAG, "开始执行蓝牙扫描连接动作 --> 获取设备状态，先停止扫描之后再扫描");
            if (mIsSearching) {
                ByoneLogger.e(TAG, "MODE_GET_STATE 正在扫描中，不在调用扫描");
                mLights = MeshDataHelper.getLights();
                return;
            }
        }

        // With Bluetooth off, start() returns without a scan or any callback.
        if (!BleClientManager.getClient().isBluetoothOpened()){
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, mDelayTime);
    }

    private void addConnectStateListener(String mac) {
        BleClientManager.getClient().registerConnectStatusListener(mac, mBleConnectStatusListener);
    }

    private void removeConnectStateListener(String mac) {
        BleClientManager.getClient().unregisterConnectStatusListener(mac, mBleConnectStatusListener);
    }

    /**
     * The search runs for mScanTime milliseconds, 30000 unless start(int) changed it.
     */
    private SearchRequest initSearchRequest() {
        return new SearchRequest.Builder()
                .searchBluetoothLeDevice(mScanTime)
                .build();
    }

    /**
     * Turns each byte into the character with that code point, so ASCII names decode directly,
     * e.g. 0x4E 0x4C gives "NL"; if formatting throws, the library's byte string is used instead.
     */
    private String parseBleName(BeaconItem beaconItem) {
        StringBuilder builder = new StringBuilder();
        try {
            for (byte b : beaconItem.bytes) {
                builder.append(String.format(Locale.US, "%c", b & 0xff));
            }
        } catch (Exception ex) {
            builder.append(ByteUtils.byteToString(beaconItem.bytes));
        }

        return builder.toString();
    }

    /**
     * 扫描
     */
    public void scan() {
        ByoneLogger.e(TAG, "scan 开始扫描  mIsReconnectMode ----" + mIsReconnectMode);
        if (!mIsReconnectMode) {
            return;
        }
        // Cleared before every search so a new bind scan can pick a device again.
        mIsFirstFoundDevice = false;
        BleClientManager.getClient().search(initSearchRequest(), new SearchResponse() {
            @Override
            public void onSearchStarted() {
                ByoneLogger.e(TAG, "开始扫描----");
                mIsSearching = true;
                // The map is cleared at the start of every search.
                sScanDeviceMap.clear();

                if (MODE_SELECT == MODE_GET_STATE) {
                    mLights = MeshDataHelper.getLights();
                    ByoneLogger.e(TAG, "开始扫描---- 获取本地设备：%s", mLights.toString());
                    // In get-state mode the stored lights are reloaded and an empty scan result is
                    // sent as soon as the search begins.
                    ResultCallbackManager.getInstance().scanDevicesResult("");
                }
            }

            @Override
            public void onDeviceFounded(SearchResult result) {

                String deviceName = result.getName();
                String manufacturerData = "";
                // Parses the raw advertisement into AD items: type 9 is the complete local name,
                // which replaces result.getName(), and type 255 is manufacturer data.
                Beacon beacon = new Beacon(result.scanRecord);
                int type = 5;
                for (BeaconItem item : beacon.mItems) {

                    if (item.type == 9) {
                        deviceName = parseBleName(item);
                    }

                    if (item.type == 255) {

                        // The device type is byte index 3, read as unsigned, e.g. a byte of 0x85
                        // gives 133; payloads shorter than 10 bytes keep the default of 5.
                        if (item.bytes.length >= 10) {
                            type = 0xFF & item.bytes[3];
                        }

                        // If several manufacturer items appear, the hex string of the last one is
                        // kept.
                        manufacturerData = StringUtils.bytes2HexString(item.bytes);
                        ByoneLogger.d(TAG, "扫描蓝牙设备信息：" + " deviceName =" + deviceName + ", mac = " + result.getAddress() + "; manufacturerData = " + manufacturerData + "; type = " + type);
                    }

                }
                ByoneLogger.d(TAG, "扫描蓝牙设备信息：" + " deviceName =" + deviceName + ", mac = " + result.getAddress() + "; mode = " + MODE_SELECT);

                if (MODE_SELECT == MODE_BIND && deviceName.contains(BLE_NAME) && type == mSelectAddDevType) {
                    ByoneLogger.d(TAG, "扫描蓝牙设备信息 配对模式：" + " deviceName = %s, mac = %s", deviceName, result.getAddress());
                    // Later matches in the same scan are ignored once one device is taken.
                    if (mIsFirstFoundDevice) {
                        return;
                    }
                    mIsFirstFoundDevice = true;
                    // The search stops before connecting; both callbacks carry the light built
                    // from the add name, the add type and the scanned address.
                    BleClientManager.getClient().stopSearch();
                    mLightDevice = new Light(mSelectAddDevName, mSelectAddDevType, result.getAddress());
                    ResultCallbackManager.getInstance().scanAddDevices(ResultCallbackManager.CODE_SCAN_RESULT, mLightDevice);
                    ResultCallbackManager.getInstance().scanAddDevices(ResultCallbackManager.CODE_SCAN_ADD_START, mLightDevice);
                    RETRY_BIND_COUNT = 2;
                    // startConnect() waits one second and calls runConnect() directly, so the bind
                    // path skips connect()'s checks and its CODE_CONNECT_START callback.
                    startConnect(result.getAddress());
                    return;
                }

                // Scan mode forwards every advertisement unfiltered, with its RSSI and the hex
                // manufacturer data.
                if (MODE_SELECT == MODE_SCAN) {
                    ResultCallbackManager.getInstance().scanResult(deviceName, result.getAddress(), result.rssi, manufacturerData);
                    return;
                }

                // Get-state mode only looks at devices whose name is a stored mesh UUID or equals
                // the default advertised name, which marks a light that has been reset.
                if (MODE_SELECT == MODE_GET_STATE && (isAddedDevices(deviceName) || deviceName.equalsIgnoreCase(BLE_NAME)) && mLights != null) {
                    for (Light light : mLights) {

                        ByoneLogger.e(TAG, "light：  %s , device: %s", light.toString(), result.getAddress());
                        // Addresses are matched ignoring case, and the first stored light that
                        // matches ends the callback.
                        if (light.macAddress.equalsIgnoreCase(result.getAddress())) {
                            // 扫描到重置过的设备不在获取连接状态，直接按不在线上报
                            if (deviceName.equalsIgnoreCase(BLE_NAME) && light.resetStatus != 1) {
                                // resetStatus is set to 1 so the reset is reported once; later
                                // sightings of that light go on to the online check below.
                                light.onlineStatus = 0;
                                light.resetStatus = 1;
                                light.connectionStatus = 0;
                                List<Light> lights = new ArrayList<>();
                                lights.add(light);
                                ResultCallbackManager.getInstance().deviceStateChange(lights);
                                return;
                            }

                            // connected is 1 only when the library reports the link as
                            // STATE_CONNECTED.
                            int connected = 0;
                            if (BleClientManager.getClient().getConnectStatus(result.getAddress()) == BluetoothProfile.STATE_CONNECTED){
                                connected = 1;
                            }

                            // 如果设备在线且连接正常，则先不回调
                            if (light.onlineStatus == 1 && (light.connectionStatus == 1 || connected != 1)) {
                                return;
                            }

                            // This is reached when the light was offline, or was online but not
                            // marked connected and now has a live link; e.g. online 1, connection
                            // 0 and connected 1 reports 1 and 1.
                            light.onlineStatus = 1;
                            light.connectionStatus = connected;
                            List<Light> lights = new ArrayList<>();
                            lights.add(light);
                            ResultCallbackManager.getInstance().deviceStateChange(lights);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onSearchStopped() {
                ByoneLogger.e(TAG, "onSearchStopped 扫描停止---");
                mIsSearching = false;
                // The mode is read when the search stops, so bind mode reports CODE_SCAN_STOP,
                // scan mode ends the JS scan, and the other modes report nothing.
                if (MODE_SELECT == MODE_BIND) {
                    ResultCallbackManager.getInstance().scanAddDevices(ResultCallbackManager.CODE_SCAN_STOP, null);
                } else if (MODE_SELECT == MODE_SCAN) {
                    ResultCallbackManager.getInstance().stopScan(LightsAndroidModule.sScanJsCallback);
                }
            }

            @Override
            public void onSearchCanceled() {
                ByoneLogger.e(TAG, "onSearchCanceled 扫描取消---");
                // A cancelled search only clears the flag and sends no callback.
                mIsSearching = false;
            }
        });
    }

    /**
     * The advertised device name is compared, exactly and case-sensitively, with the stored mesh
     * UUID list.
     */
    private boolean isAddedDevices(String meshUUID) {
        List<String> uuids = MeshDataHelper.getAddedUUIDS();
        ByoneLogger.e(TAG, "isAddedDevices: %s --> %b", meshUUID, uuids.contains(meshUUID));
        return uuids.contains(meshUUID);
    }

    public boolean isConnecting(String macAddress){
        // True only for a non-empty address with Bluetooth on while the library reports
        // STATE_CONNECTING.
        if (!TextUtils.isEmpty(macAddress)
                && BleClientManager.getClient().isBluetoothOpened()
                && BleClientManager.getClient().getConnectStatus(macAddress) == BluetoothProfile.STATE_CONNECTING){
            ByoneLogger.e(TAG, "isConnecting ----- 正在连接中");
            return true;
        }
        return false;
    }

    private void startConnect(final String address) {
        ByoneLogger.e(TAG, "startConnect 开始准备连接----   %s", address);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runConnect(address);
            }
        }, 1000);
    }

    public void connect(final String address){
        connect(address, false);
    }

    public void connect(final String address, boolean checkConnected){
        // Order of checks: empty address, reconnect gate, an existing link, then a null remote
        // device; the first two and the last return with no callback.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (!mIsReconnectMode) {
            return;
        }
        // An already connected light is reported as connected and online again without being
        // reconnected.
        if (isConnected(address)){
            ByoneLogger.e(TAG, "当前设备连接已经在线，暂时不断开连接处理： %s", address);
            ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_SUCCESS, address);
            ResultCallbackManager.getInstance().deviceStateChange(address, 1);
            return;
        }

        if (BluetoothUtils.getRemoteDevice(address) == null) {
            ByoneLogger.e(TAG, "remoteDevice ==null");
            return;
        }
        ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_START, address);
        // Any running search is stopped, and the connect runs one second later.
        BleClientManager.getClient().stopSearch();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runConnect(address);
            }
        }, 1000);
    }

    private void runConnect(final String address) {
        // Removing before adding keeps a single registration of the status listener per address
        // when connects repeat.
        removeConnectStateListener(address);
        addConnectStateListener(address);
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(mConnectRetry)
                // 连接如果失败重试次数
                .setConnectTimeout(mConnectTimeout)
                // 连接超时时间
                .setServiceDiscoverRetry(1)
                // 发现服务 如果失败重试次数
                .setServiceDiscoverTimeout(15000)
                // 发现服务超时时间
                .build();

        ByoneLogger.e(TAG, "连接connect----  %s ", address);
        BleClientManager.getClient().connect(address, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {

                // Code 0 means the connection and service discovery succeeded.
                if (code == 0) {
                    ByoneLogger.e(TAG, "%s -->  isConnected： %b  --> 连接成功----- ", address, isConnected(address));
                    List<BleGattService> services = data.getServices();
                    // With no services, the GATT cache is refreshed, then after one second the
                    // link is closed without disconnect callbacks and a connect failure is
                    // reported.
                    if (services == null || services.isEmpty()) {
                        ByoneLogger.e(TAG, "服务为空断开连接-----");
                        BleClientManager.getClient().refreshCache(address);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                disconnect(address, false);
                                ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_FAILURE, address);
                            }
                        }, 1000);
                        return;
                    }

                    for (BleGattService service : services) {
                        // UUID.toString() gives lowercase hex and SERVER_UUID is lowercase, so
                        // plain equals() matches.
                        if (service.getUUID().toString().equals(SERVER_UUID)) {
                            // The connect callback can succeed while the client is not
                            // connected. In that case the link is torn down and rebuilt. connect()
                            // then waits one second again and still honours mIsReconnectMode.
                            if (BleClientManager.getClient().getConnectStatus(address) == BluetoothProfile.STATE_CONNECTED) {
                                sConnectedDeviceMap.put(address, true);
                                handleDeviceConnected(address);
                            } else {
                                ByoneLogger.e(TAG, "%s --> 连接的假状态，进行关闭重连-----", address);
                                disconnect(address, false);
                                BleClientManager.getClient().refreshCache(address);
                                connect(address);
                            }
                            return;
                        }

                    }

                    // The device answered but lacks the light service, so it is handled the same
                    // way as an empty service list.
                    ByoneLogger.e(TAG, "%s --> 未发现服务断开连接-----", address);
                    BleClientManager.getClient().refreshCache(address);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            disconnect(address, false);
                            ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_FAILURE, address);
                        }
                    }, 1000);
                } else {
                    ByoneLogger.e(TAG, "%s --> 连接失败----- code = %d; RETRY_BIND_COUNT = %d", address, code, RETRY_BIND_COUNT);
                    // In bind mode a retry goes through connect(), which checks the reconnect gate
                    // again and sends CODE_CONNECT_START; outside bind mode the failure is
                    // reported and the address dropped.
                    if (mIsBindMode) {
                        if (RETRY_BIND_COUNT > 0) {
                            RETRY_BIND_COUNT--;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connect(address);
                                }
                            }, mDelayTime);
                        } else {
                            ResultCallbackManager.getInstance().scanAddDevices(ResultCallbackManager.CODE_SCAN_ADD_ERROR, mLightDevice);
                        }
                    } else {
                        ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_FAILURE, address);
                        sConnectedDeviceMap.remove(address);
                    }

                }
            }
        });
    }

    /**
     * Resets the notify retry budget, subscribes to notifications, then in bind mode writes the
     * pairing packet, and otherwise reports success and online state 1.
     */
    private void handleDeviceConnected(String mac) {
        RETRY_NOTIFY_COUNT = 1;
        addReadListener(mac);

        if (mIsBindMode) {
            writePairCmd(mac);
        } else {
            ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_SUCCESS, mac);
            ResultCallbackManager.getInstance().deviceStateChange(mac, 1);
        }
    }

    /**
     * send write bytes
     */
    public void writeCmd(String mac, byte[] bytes, BleWriteResponse response) {
        // Writes without response to the command characteristic; an empty address returns without
        // calling the response.
        if (TextUtils.isEmpty(mac)) return;
        ByoneLogger.e(TAG, "%s --> writeCmd: %s", mac, StringUtils.bytes2HexString(bytes));
        BleClientManager.getClient().writeNoRsp(mac,
                UUID.fromString(SERVER_UUID),
                UUID.fromString(CHARACTERISTIC_UUID),
                bytes,
                response);
    }

    /**
     * OTA data goes to its own service and characteristic, not the command ones.
     */
    public void writeOtaData(String macAddress, byte[] bytes, BleWriteResponse response) {
        if (TextUtils.isEmpty(macAddress)) return;
        ByoneLogger.e(TAG, "writeCmd: %s", StringUtils.bytes2HexString(bytes));
        BleClientManager.getClient().writeNoRsp(macAddress,
                UUID.fromString(SERVER_UUID_OTA),
                UUID.fromString(CHARACTERISTIC_UUID_OTA),
                bytes,
                response);
    }


    /**
     * send write bytes
     */
    public void writeCmd(String mac, byte[] bytes) {
        // The default response only logs the result code.
        writeCmd(mac, bytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                ByoneLogger.e("writeNoRsp", "writeNoRsp：code" + code);
            }
        });
    }


    /**
     * Builds a 20-byte packet: byte 0 is 16, the mesh name bytes start at index 1 and the rest
     * stay zero, e.g. "abc" gives 10 61 62 63 00 …; a name over 19 bytes makes arraycopy throw.
     */
    private void writePairCmd(final String mac) {
        String meshName = MeshDataHelper.getMeshName();
        byte[] meshNameBytes = meshName.getBytes();
        byte[] bytes = new byte[20];
        bytes[0] = 16;
        System.arraycopy(meshNameBytes, 0, bytes, 1, meshNameBytes.length);
        writeCmd(mac, bytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                ByoneLogger.e("writePairCmd", "%s --> writePairCmd onResponse：%d", mac, code);
                // On code 0 the bound light is stored if absent and add success is reported; any
                // other code is only logged.
                if (code == 0) {
                    //绑定成功
                    if (mLightDevice != null) {
                        addLight(mLightDevice.macAddress);
                        ResultCallbackManager.getInstance().scanAddDevices(ResultCallbackManager.CODE_SCAN_ADD_SUCCESS, mLightDevice);
                    }
                }
            }
        });
    }


    /**
     * config mtu
     */
    public void requestMtu(final String address, final int mtu){
        if (TextUtils.isEmpty(address)) {
            return;
        }
        ByoneLogger.e(TAG, "%s --> requestMtu: %d", address, mtu);
        BleClientManager.getClient().requestMtu(address, mtu, new BleMtuResponse() {
            @Override
            public void onResponse(int code, Integer data) {
                // Only success or failure is passed on; the negotiated MTU value is dropped.
                ResultCallbackManager.getInstance().requestMtuResult(address, code == 0);
            }
        });
    }

    /**
     * Stores the light built during bind only if no light with this address is already stored, so
     * a rebind adds no duplicate.
     */
    private void addLight(String mac) {
        Light light = MeshDataHelper.getLight(mac);
        if (light == null) {
            MeshDataHelper.addLight(mLightDevice);
        }
    }

    /**
     * Each notification is hex-encoded, with a null value sent as an empty string, and forwarded
     * with its address.
     */
    public void addReadListener(final String address) {
        BleClientManager.getClient().notify(address,
                UUID.fromString(SERVER_UUID),
                UUID.fromString(CHARACTERISTIC_READ_UUID),
                new BleNotifyResponse() {
                    @Override
                    public void onNotify(UUID service, UUID character, byte[] value) {
                        mIsNotifySuccess = true;
                        String result = value == null ? "" : StringUtils.bytes2HexString(value);
                        ByoneLogger.e("onNotify", "%s -->  读取到的信息：%s", address, result);
                        ResultCallbackManager.getInstance().notifyData(address, result);
                    }

                    @Override
                    public void onResponse(int code) {
                        ByoneLogger.e("notify", "onNotify onResponse：" + code);
                        // A -1 answer while the link is still up resubscribes, spending
                        // RETRY_NOTIFY_COUNT.
                        if (code == -1 && isConnected(address)){
                            if (RETRY_NOTIFY_COUNT > 0) {
                                RETRY_NOTIFY_COUNT--;
                                addReadListener(address);
                            }
                        }
                    }
                });
    }

    /**
     * A link the library reports as connected still counts as down unless runConnect() added it to
     * the map, e.g. a device that failed the service check.
     */
    public boolean isConnected(String address) {
        ByoneLogger.e(TAG, "isConnected: %s --> %b", address, BleClientManager.getClient().getConnectStatus(address) == BluetoothProfile.STATE_CONNECTED);
        return !TextUtils.isEmpty(address) && BleClientManager.getClient().isBluetoothOpened() && sConnectedDeviceMap.containsKey(address) &&
                BleClientManager.getClient().getConnectStatus(address) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * The map entry is removed before disconnecting, so the status listener, which only reports
     * addresses still in the map, stays silent; the flag decides whether offline state and
     * disconnect callbacks are sent.
     */
    public void disconnect(String address, boolean disconnect) {
        if (TextUtils.isEmpty(address)) return;
        ByoneLogger.e(TAG, "disconnect： %s", address);
        sConnectedDeviceMap.remove(address);
        mIsFirstFoundDevice = false;
        BleClientManager.getClient().disconnect(address);
        if (disconnect) {
            ResultCallbackManager.getInstance().deviceStateChange(address, 0);
            ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_NOT, address);
            ResultCallbackManager.getInstance().disconnect(address, LightsAndroidModule.sInitBleStateJSCallback);
        }
    }

    /**
     * For each address whose entry is true, the status listener is removed before disconnecting
     * and the offline and disconnect callbacks are sent here; the map is cleared only after the
     * loop ends.
     */
    public void disconnect() {
        if (sConnectedDeviceMap == null || sConnectedDeviceMap.isEmpty()) return;
        for (Map.Entry<String, Boolean> entry : sConnectedDeviceMap.entrySet()) {
            if (entry.getValue()) {
                String address = entry.getKey();
                removeConnectStateListener(address);
                BleClientManager.getClient().disconnect(address);
                ResultCallbackManager.getInstance().deviceStateChange(address, 0);
                ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_NOT, address);
                ResultCallbackManager.getInstance().disconnect(address, LightsAndroidModule.sInitBleStateJSCallback);
            }
        }
        sConnectedDeviceMap.clear();
        mIsFirstFoundDevice = false;
    }

    /**
     * Only clears both maps; no callbacks are sent and no links are closed.
     */
    public void handleBleClose(){
        sConnectedDeviceMap.clear();
        sScanDeviceMap.clear();
    }

    /**
     * Closes the tracked links without callbacks after removing their listeners, and
     * removeCallbacksAndMessages(null) drops every pending scan, connect and retry post.
     */
    public void stop() {
        mIsReconnectMode = false;
        mIsFirstFoundDevice = false;
        BleClientManager.getClient().stopSearch();
        if (sConnectedDeviceMap != null && !sConnectedDeviceMap.isEmpty()) {
            for (Map.Entry<String, Boolean> entry : sConnectedDeviceMap.entrySet()) {
                if (entry.getValue()) {
                    String address = entry.getKey();
                    removeConnectStateListener(address);
                    BleClientManager.getClient().disconnect(address);
                }
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        mIsStop = true;
    }

    /**
     * A connect is only logged; on a disconnect, bind mode refreshes the GATT cache, and an
     * address still in the map is removed and reported, with the offline state sent only outside
     * bind mode.
     */
    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String address, int status) {
            ByoneLogger.e(TAG, "%s --> onConnectStatusChanged status: %d", address, status);
            // A connect is only logged. A disconnect is handled below.
            if (status == Constants.STATUS_CONNECTED) {
                ByoneLogger.e(TAG, "%s --> onConnectStatusChanged 连接成功", address);
            } else if (status == Constants.STATUS_DISCONNECTED) {
                ByoneLogger.e(TAG, "%s --> onConnectStatusChanged 断开连接", address);
                if (MODE_SELECT == MODE_BIND) {
                    BleClientManager.getClient().refreshCache(address);
                }
                if (sConnectedDeviceMap.containsKey(address)) {
                    sConnectedDeviceMap.remove(address);
                    removeConnectStateListener(address);
                    ResultCallbackManager.getInstance().connect(ResultCallbackManager.CODE_CONNECT_NOT, address);
                    ResultCallbackManager.getInstance().disconnect(address, LightsAndroidModule.sInitBleStateJSCallback);
                    if (!mIsBindMode) {
                        ResultCallbackManager.getInstance().deviceStateChange(address, 0);
                    }
                }
            }
        }
    };

}
