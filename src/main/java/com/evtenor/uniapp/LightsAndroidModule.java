/*
 * Takes a uni-app page's light calls on the UI thread and hands the Bluetooth work to
 * BleManagerHelper, while ResultCallbackManager builds the JSON answers. Calls whose answer comes
 * later, from scanning, connecting, broadcasts or firmware transfer, store the page's callback in
 * a static field, so the most recent caller receives those answers. initAndroidBle must run first
 * because it sets sContext. A firmware update downloads on a worker thread, then writes the image
 * in packets, each sent only after the device acknowledges the previous one.
 */
package com.evtenor.uniapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.evtenor.uniapp.model.ResultCallbackManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * 灯控插件：uni-app 页面调用的模块。每个方法的结果以 JSON 字符串回调，由 ResultCallbackManager 生成。
 */
public class LightsAndroidModule extends WXModule {

    /**
     * Each firmware packet carries at most this many bytes, and the last one may be shorter. For
     * example, 95 bytes go out as four packets of 20 and one of 15.
     */
    private static final int OTA_PACKET_SIZE = 20;

    /**
     * sContext is null until initAndroidBle runs. It is static, so it is shared by every module
     * instance and the last page to init sets it.
     */
    public static Context sContext;
    /**
     * initAndroidBle 回调：初始化结果，以及蓝牙、定位开关、设备状态、异常断开
     */
    public static JSCallback sInitBleStateJSCallback;
    /**
     * Each of these fields holds only the latest caller's callback; a new call replaces it, so an
     * earlier page stops getting those answers.
     */
    public static JSCallback sOpenBleJsCallback;
    public static JSCallback sScanJsCallback;
    public static JSCallback sScanStateJsCallback;
    public static JSCallback sScanAddJsCallback;
    public static JSCallback sConnectJsCallback;
    public static JSCallback sRequestMtuJsCallback;
    public static JSCallback sNotifyJSCallback;
    public static JSCallback sOtaJsCallback;

    /**
     * Bound to the main looper, so work posted from the download thread runs on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    @JSMethod(uiThread = true)
    public void initAndroidBle(JSCallback callback) {
        // The context is stored first because BleClientManager.getClient reads sContext.
        sContext = mWXSDKInstance.getContext();
        sInitBleStateJSCallback = callback;
        UniAppBleManager.getInstance().init(sContext);
        ResultCallbackManager.getInstance().initialized();
    }

    /**
     * 检查权限，缺少时请求用户授权
     */
    @JSMethod(uiThread = true)
    public void checkBlePermission(JSCallback callback) {
        ResultCallbackManager.getInstance().checkBlePermission(mWXSDKInstance.getContext(), callback, true);
    }

    @JSMethod(uiThread = true)
    public void openBle(JSCallback callback) {
        sOpenBleJsCallback = callback;
        // The page is not answered here; the test sees the answer only after the Bluetooth-on
        // broadcast.
        BlePermissionHelper.setBleEnable(mWXSDKInstance.getContext());
    }

    @JSMethod(uiThread = true)
    public void scanDevice(JSCallback callback) {
        sScanJsCallback = callback;
        BleManagerHelper.getInstance().setBindMode(false).setScanMode().start();
        ResultCallbackManager.getInstance().startScan();
    }

    @JSMethod(uiThread = true)
    public void stopScan(JSCallback callback) {
        // The scan is stopped before the answer, so the caller is told only once the scanner has
        // been released.
        BleManagerHelper.getInstance().stop();
        ResultCallbackManager.getInstance().stopScan(callback);
    }

    /**
     * 扫描添加新设备
     */
    @JSMethod(uiThread = true)
    public void scanDeviceByMac(JSCallback callback) {
        sScanAddJsCallback = callback;
        BleManagerHelper.getInstance().setBindMode(true).start();
    }

    /**
     * 已添加设备的在线状态
     */
    @JSMethod(uiThread = true)
    public void scanDevicesState(JSCallback callback) {
        sScanStateJsCallback = callback;
        BleManagerHelper.getInstance().setBindMode(false).setGetStateMode().start();
    }

    @JSMethod(uiThread = true)
    public void connect(String mac, JSCallback callback) {
        sConnectJsCallback = callback;
        // Connects with bind mode off and reconnect mode on; the start and result arrive later
        // through sConnectJsCallback.
        BleManagerHelper.getInstance().setBindMode(false).setReconnectMode(true).setConnectMode(mac).connect(mac);
    }

    @JSMethod(uiThread = true)
    public void disconnect(String mac, JSCallback callback) {
        BleManagerHelper.getInstance().disconnect(mac, false);
        // The answer is given at once; it does not wait for the link to finish closing.
        ResultCallbackManager.getInstance().disconnect(mac, callback);
    }

    @JSMethod(uiThread = true)
    public void checkConnected(String mac, JSCallback callback) {
        // The link state is read at the moment of the call and answered synchronously.
        ResultCallbackManager.getInstance().checkConnected(mac, BleManagerHelper.getInstance().isConnected(mac), callback);
    }

    @JSMethod(uiThread = true)
    public void requestMtu(String mac, int mtu, JSCallback callback) {
        sRequestMtuJsCallback = callback;
        BleManagerHelper.getInstance().requestMtu(mac, mtu);
    }

    /**
     * 设备上报的数据，连接成功时已订阅
     */
    @JSMethod(uiThread = true)
    public void notifyDevices(JSCallback callback) {
        // Only stores the callback, replacing any earlier page's; the data itself arrives from the
        // subscription made when the device connects.
        sNotifyJSCallback = callback;
    }

    /**
     * 写入指令：十六进制字符串
     */
    @JSMethod(uiThread = true)
    public void writeCmd(String mac, String hexCmd, final JSCallback callback) {
        // A string that is not valid hex gives null and an immediate -1 answer, with nothing
        // written. Hex is read regardless of case, so "A1b2" becomes the two bytes 0xA1 and 0xB2.
        byte[] bytes = StringUtils.hexStringToByteArray(hexCmd);
        if (bytes == null) {
            callback.invoke(ResultCallbackManager.getInstance().buildCommonJson(-1, ResultCallbackManager.PRO_WRITE_CMD, ResultCallbackManager.MSG_ERROR));
            return;
        }
        BleManagerHelper.getInstance().writeCmd(mac, bytes, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // The write's code is passed through as the answer's code, and only 0 counts as
                // success.
                callback.invoke(ResultCallbackManager.getInstance().buildCommonJson(code, ResultCallbackManager.PRO_WRITE_CMD,
                        code == 0 ? ResultCallbackManager.MSG_SUCCESS : ResultCallbackManager.MSG_ERROR));
            }
        });
    }

    @JSMethod(uiThread = true)
    public void getDevices(JSCallback callback) {
        JsonObject result = ResultCallbackManager.getInstance().buildCommonJsonObject(ResultCallbackManager.CODE_SUCCESS,
                ResultCallbackManager.PRO_DEVICES_GET, ResultCallbackManager.MSG_SUCCESS);
        // The stored mesh is nested as a JSON object rather than a string; parseString throws if
        // the stored text is not JSON.
        result.add("data", JsonParser.parseString(MeshDataHelper.getLocalMeshJson()));
        callback.invoke(result.toString());
    }

    @JSMethod(uiThread = true)
    public void setDevices(String meshJson, JSCallback callback) {
        // Answers success once setLocalMesh returns; the JSON is not checked here.
        MeshDataHelper.setLocalMesh(meshJson);
        callback.invoke(ResultCallbackManager.getInstance().buildCommonJson(ResultCallbackManager.CODE_SUCCESS,
                ResultCallbackManager.PRO_DEVICES_SET, ResultCallbackManager.MSG_SUCCESS));
    }

    /**
     * OTA：下载固件（URL），再分包写入设备
     */
    @JSMethod(uiThread = true)
    public void startOta(final String mac, final String firmwareUrl, JSCallback callback) {
        sOtaJsCallback = callback;
        // The download does network I/O, which Android does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] firmware = download(firmwareUrl);
                // Posting back puts the result reports and every Bluetooth write on the UI thread.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result (an IOException) and an empty file both count as failed
                        // downloads; then only the download result is reported and no update
                        // starts.
                        boolean downloaded = firmware != null && firmware.length > 0;
                        ResultCallbackManager.getInstance().otaDownloadResult(downloaded);
                        if (downloaded) {
                            OtaDeviceInfo otaDeviceInfo = new OtaDeviceInfo();
                            otaDeviceInfo.firmware = firmware;
                            // Offset 0 starts the chain; each later packet is sent from the
                            // previous write's response.
                            writeOtaPacket(mac, otaDeviceInfo, 0);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] download(String firmwareUrl) {
        // try-with-resources closes the stream on every exit. Any URL that java.net.URL can open
        // works, including file: URLs.
        try (InputStream in = new URL(firmwareUrl).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the packet at offset, and the next one once the device has taken it.
     */
    private static void writeOtaPacket(final String mac, final OtaDeviceInfo otaDeviceInfo, int offset) {
        // end is clamped to the firmware length, so the last packet holds only what is left.
        final int end = Math.min(offset + OTA_PACKET_SIZE, otaDeviceInfo.firmware.length);
        BleManagerHelper.getInstance().writeOtaData(mac, Arrays.copyOfRange(otaDeviceInfo.firmware, offset, end), new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // A failed write ends the update; the remaining packets are not sent.
                if (code != 0) {
                    ResultCallbackManager.getInstance().otaUpdateResult(false);
                    return;
                }
                // Progress uses whole-number division on the bytes acknowledged so far. For 95
                // bytes, ends 20, 40, 60, 80 and 95 give 21, 42, 63, 84 and 100.
                otaDeviceInfo.progress = end * 100 / otaDeviceInfo.firmware.length;
                ResultCallbackManager.getInstance().otaProgress(otaDeviceInfo.progress);
                if (end < otaDeviceInfo.firmware.length) {
                    // The next packet is sent from inside this response, so at most one write is
                    // outstanding at a time.
                    writeOtaPacket(mac, otaDeviceInfo, end);
                } else {
                    ResultCallbackManager.getInstance().otaUpdateResult(true);
                }
            }
        });
    }

    /**
     * The runtime hands on the activity's permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JSCallback callback = BlePermissionHelper.sLocationPermissionCallback;
        // Results for other request codes, or when no page is waiting, are ignored.
        if (requestCode != BlePermissionHelper.PERMISSION_REQUEST_CODE_LOCATION || callback == null) {
            return;
        }
        // An empty result array, as when the request is cancelled, counts as denied; otherwise
        // every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Keeping the callback alive lets the page's callback go on receiving later answers after
        // this one.
        callback.invokeAndKeepAlive(ResultCallbackManager.getInstance().buildCommonJson(
                granted ? ResultCallbackManager.CODE_SUCCESS : ResultCallbackManager.CODE_PERMISSION_LOCATION_MISS,
                ResultCallbackManager.PRO_PERMISSION_LOCATION,
                granted ? ResultCallbackManager.MSG_SUCCESS : ResultCallbackManager.MSG_PERMISSIONS_MISS_LOCATION));
    }
}
