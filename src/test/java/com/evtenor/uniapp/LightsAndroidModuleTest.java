/*
 * Each test starts with every permission granted, the shadow Bluetooth adapter turned on and
 * initAndroidBle already called. A test plays the light by firing scan results and GATT callbacks
 * on the shadows and moves time on by advancing the main looper's clock. Answers keeps each JSON
 * answer so checks can filter them by their pro field and compare codes in order. tearDown stops
 * scans, closes links, frees the manager and resets LOCATION_STATE, because this state is static
 * and would otherwise carry into the next test.
 */
package com.evtenor.uniapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.evtenor.uniapp.model.ResultCallbackManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The module's jobs, called as a page calls them, with Robolectric's Bluetooth shadows playing
 * the light.
 */
@RunWith(RobolectricTestRunner.class)
public class LightsAndroidModuleTest {

    /**
     * The stored light's address in most tests; other addresses play lights that are not stored.
     */
    private static final String MAC = "A4:C1:38:00:00:01";
    /**
     * This is the Android 12 Bluetooth trio plus both location permissions, the same set
     * BlePermissionHelper checks, so the first permission check finds nothing missing.
     */
    private static final String[] ALL_PERMISSIONS = {"android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /** A page callback: keeps every answer. */
    static class Answers implements JSCallback {
        /**
         * Answers in the order they arrived.
         */
        final List<JsonObject> all = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            // Every answer is expected to be a JSON object string; anything else makes the cast or
            // the parse throw.
            all.add(JsonParser.parseString((String) data).getAsJsonObject());
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Kept-alive answers, such as the permission result, are recorded the same way.
            invoke(data);
        }

        /**
         * A null pro keeps every answer, and answers without a pro field pass any filter; the
         * others must match pro exactly.
         */
        List<Integer> codes(String pro) {
            List<Integer> codes = new ArrayList<>();
            for (JsonObject answer : all) {
                if (pro == null || !answer.has("pro") || answer.get("pro").getAsString().equals(pro)) {
                    codes.add(answer.get("code").getAsInt());
                }
            }
            return codes;
        }

        JsonObject last() {
            // Throws when no answer has arrived yet.
            return all.get(all.size() - 1);
        }
    }

    private Activity activity;
    private BluetoothAdapter adapter;
    private LightsAndroidModule module;
    /**
     * Given to initAndroidBle, so it receives the init answer and then the module's switch,
     * device-state and disconnect reports.
     */
    private final Answers init = new Answers();

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, so it can request permissions and start
        // activities for results.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(ALL_PERMISSIONS);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts on in every test; tests that need it off turn it off themselves.
        adapter.enable();
        module = new LightsAndroidModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.initAndroidBle(init);
    }

    @After
    public void tearDown() {
        // The steps run in this order: stop scanning, close links, then free the manager.
        BleManagerHelper.getInstance().stop();
        BleManagerHelper.getInstance().handleBleClose();
        UniAppBleManager.getInstance().free();
        ResultCallbackManager.LOCATION_STATE = -1;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
        // only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void storeLight() {
        MeshDataHelper.addLight(new Light("Evaife", 5, MAC));
    }

    /** The light advertises its name and, in manufacturer data, its type byte. */
    private void advertise(String mac, String name, int type) {
        // The names used here are ASCII, so each character becomes one byte.
        byte[] nameBytes = name.getBytes();
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // The length counts the type byte plus the name; for example, a 10-byte name gives 11.
        record.write(nameBytes.length + 1);
        // 0x09 is the standard BLE advertising type for the complete local name.
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        // 11 covers the 0xff manufacturer-data type byte plus the 10 data bytes that follow.
        record.write(11);
        record.write(0xff);
        // The light's type is the fourth data byte; the other nine bytes are the same for every
        // light.
        record.write(new byte[]{0x11, 0x02, 0x00, (byte) type, 1, 2, 3, 4, 5, 6}, 0, 10);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // -60 is the signal strength and 0 the timestamp, both fixed for every result.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -60, 0);
        // The loop runs over a copy, so a callback that stops or restarts scanning cannot change
        // the list while it is being read.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // Runs the work that the scan result posted to the main looper.
        idle(0);
    }

    /** Once the client has asked for a link: the light's services, then the link itself. */
    private BluetoothGatt acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
        // The newest GATT belongs to the latest connect attempt; earlier entries come from
        // attempts already given up.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // The UUIDs come from BleManagerHelper, so the shadow offers exactly the services and
        // characteristics the client looks for.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleManagerHelper.SERVER_UUID), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleManagerHelper.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(UUID.fromString(BleManagerHelper.CHARACTERISTIC_READ_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(read);
        BluetoothGattService ota = new BluetoothGattService(UUID.fromString(BleManagerHelper.SERVER_UUID_OTA), 0);
        ota.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleManagerHelper.CHARACTERISTIC_UUID_OTA),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).addDiscoverableService(ota);
        // Lets the client's notification subscription on the read characteristic succeed.
        shadowOf(gatt).allowCharacteristicNotification(read);
        // The link is reported only after the services are in place, so the client's service
        // discovery finds them.
        shadowOf(gatt).notifyConnection(MAC);
        idle(0);
        return gatt;
    }

    private BluetoothGatt connected(Answers connect) {
        storeLight();
        module.connect(MAC, connect);
        // Advancing the clock lets the connect attempt open a GATT client, so acceptConnection has
        // one to pick.
        idle(1000);
        return acceptConnection();
    }

    private static List<Boolean> online(JsonObject devicesState) {
        List<Boolean> online = new ArrayList<>();
        // onlineStatus 1 means online; anything else reads as offline.
        devicesState.getAsJsonArray("devices").forEach(d -> online.add(d.getAsJsonObject().get("onlineStatus").getAsInt() == 1));
        return online;
    }

    @Test
    public void initSeedsMeshAndReportsSwitches() {
        // The init answer arrives once with code 0, and init has given the local mesh a uuid equal
        // to the mesh name.
        assertEquals(List.of(0), init.codes(ResultCallbackManager.PRO_INIT));
        assertEquals(MeshDataHelper.getMeshName(), MeshDataHelper.getLocalMesh().uuid);
        storeLight();

        // The providers broadcast makes the receiver read the switch again, which gives one open
        // report. The Bluetooth-off broadcast gives one close report, followed by a state report
        // with the stored light offline.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Broadcasts are delivered on the main looper, so nothing is reported until it runs.
        idle(0);

        assertEquals(List.of(ResultCallbackManager.CODE_LOCATION_SWITCH_OPEN), init.codes(ResultCallbackManager.PRO_LOCATION_SWITCH));
        assertEquals(List.of(ResultCallbackManager.CODE_BLE_CLOSE), init.codes(ResultCallbackManager.PRO_BLE_STATUS));
        assertEquals(List.of(false), online(init.last()));

        // A second page inits with its own context, which registered nothing: as Android does, it
        // refuses to unregister the receiver, which free() must take back from the first page.
        LightsAndroidModule second = new LightsAndroidModule();
        second.mWXSDKInstance = new WXSDKInstance(new ContextWrapper(activity) {
            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
                throw new IllegalArgumentException("Receiver not registered: " + receiver);
            }
        });
        second.initAndroidBle(new Answers());
        UniAppBleManager.getInstance().free();
        // Checked on the application: once free() returns, no receiver for location-provider
        // changes is left.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)).isEmpty());
    }

    @Test
    public void permissionCheckAnswersAndAsksInOrder() {
        Answers answers = new Answers();
        // Everything is granted and switched on, so the first check answers 0.
        module.checkBlePermission(answers);
        assertEquals(List.of(0), answers.codes(ResultCallbackManager.PRO_PERMISSION));

        // Each later step leaves the earlier problem in place, so every expected code shows which
        // check wins: Bluetooth permissions, then the Bluetooth switch, then the location switch,
        // then the location permission.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        module.checkBlePermission(answers);
        assertEquals(ResultCallbackManager.CODE_PERMISSION_LOCATION_MISS, answers.last().get("code").getAsInt());
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result is delivered by hand with the helper's request code. It reaches the same
        // callback as a location-permission answer with code 0, while the shadow still denies the
        // permission.
        module.onRequestPermissionsResult(BlePermissionHelper.PERMISSION_REQUEST_CODE_LOCATION,
                new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(0), answers.codes(ResultCallbackManager.PRO_PERMISSION_LOCATION));

        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        module.checkBlePermission(answers);
        assertEquals(ResultCallbackManager.CODE_PERMISSION_LOCATION_CLOSE, answers.last().get("code").getAsInt());
        // The context is an Activity, so settings are opened for a result and the shadow records
        // the intent.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        adapter.disable();
        module.checkBlePermission(answers);
        assertEquals(ResultCallbackManager.CODE_BLE_CLOSE, answers.last().get("code").getAsInt());
        // Bluetooth is now off as well as the location switch, and the Bluetooth switch wins.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(activity.getApplication()).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        module.checkBlePermission(answers);
        assertEquals(ResultCallbackManager.CODE_PERMISSION_BLE12_MISS, answers.last().get("code").getAsInt());
        // The Bluetooth permission is checked before everything else, and the request includes it.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains("android.permission.BLUETOOTH_CONNECT"));
    }

    @Test
    public void openBleAnswersOnceBluetoothIsOn() {
        adapter.disable();
        Answers open = new Answers();
        module.openBle(open);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Opening Bluetooth answers nothing by itself.
        assertTrue(open.all.isEmpty());

        // Only the broadcast that Bluetooth has turned on produces the open answer.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(0);
        assertEquals(List.of(ResultCallbackManager.CODE_BLE_OPEN), open.codes(ResultCallbackManager.PRO_BLE_OPEN));
    }

    @Test
    public void scanReportsEachLightThenStops() {
        Answers scan = new Answers();
        module.scanDevice(scan);
        // The 300 ms lets the scan register its callback before the light advertises.
        idle(300);
        advertise(MAC, "NightLight", 5);
        // The scan answer carries the advertiser's MAC and name.
        assertEquals(MAC, scan.last().get("macAddress").getAsString());
        assertEquals("NightLight", scan.last().get("name").getAsString());

        // 30 s of simulated time runs the scan to its own end, giving the start, result and stop
        // codes in that order.
        idle(30000);
        assertEquals(List.of(ResultCallbackManager.CODE_SCAN_START, 0, ResultCallbackManager.CODE_SCAN_STOP), scan.codes(null));
    }

    @Test
    public void stopScanAnswersTheCaller() {
        Answers scan = new Answers();
        module.scanDevice(scan);
        idle(300);
        Answers stop = new Answers();
        module.stopScan(stop);
        assertEquals(List.of(0), stop.codes(ResultCallbackManager.PRO_SCAN_STOP));
        // Stopping the scan also removes its callback from the scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void bindStoresTheFirstNightLight() {
        Answers add = new Answers();
        module.scanDeviceByMac(add);
        idle(300);
        // A type-3 light advertises before the type-5 one; the two advertisements give exactly
        // these two codes in this order.
        advertise("A4:C1:38:00:00:09", "NightLight", 3);
        advertise(MAC, "NightLight", 5);
        assertEquals(List.of(ResultCallbackManager.CODE_SCAN_RESULT, ResultCallbackManager.CODE_SCAN_ADD_START), add.codes(ResultCallbackManager.PRO_SCAN_ADD));

        // Lets the bind's connect attempt open a GATT client before the link is accepted.
        idle(1000);
        BluetoothGatt gatt = acceptConnection();

        // The first write expected after binding is a 20-byte packet: byte 0 is 16, then the mesh
        // name, then zero padding. The name must fit in 19 bytes or arraycopy throws.
        byte[] packet = new byte[20];
        packet[0] = 16;
        byte[] meshName = MeshDataHelper.getMeshName().getBytes();
        System.arraycopy(meshName, 0, packet, 1, meshName.length);
        assertArrayEquals(packet, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(ResultCallbackManager.CODE_SCAN_ADD_SUCCESS, add.last().get("code").getAsInt());
        // Only a successful bind stores the light.
        assertNotNull(MeshDataHelper.getLight(MAC));
    }

    @Test
    public void bindRetriesTwiceThenFails() {
        Answers add = new Answers();
        module.scanDeviceByMac(add);
        idle(300);
        advertise(MAC, "NightLight", 5);
        // Three minutes of simulated time, with no link ever accepted, cover every attempt and its
        // timeout.
        idle(Duration.ofMinutes(3).toMillis());

        // three connects (the first and two retries), each trying twice
        assertEquals(6, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
        assertEquals(ResultCallbackManager.CODE_SCAN_ADD_ERROR, add.last().get("code").getAsInt());
        // A failed bind stores nothing.
        assertEquals(null, MeshDataHelper.getLight(MAC));
    }

    @Test
    public void connectReportsStartSuccessAndOnline() {
        Answers connect = new Answers();
        connected(connect);
        assertEquals(List.of(ResultCallbackManager.CODE_CONNECT_START, ResultCallbackManager.CODE_CONNECT_SUCCESS),
                connect.codes(ResultCallbackManager.PRO_CONNECT));
        // After connecting, the init callback receives a state report with the stored light
        // online.
        assertEquals(List.of(true), online(init.last()));
    }

    @Test
    public void connectWithoutAnswerFails() {
        Answers connect = new Answers();
        module.connect(MAC, connect);
        // Without acceptConnection, a minute of simulated time runs the attempt into failure.
        idle(Duration.ofMinutes(1).toMillis());
        assertEquals(List.of(ResultCallbackManager.CODE_CONNECT_START, ResultCallbackManager.CODE_CONNECT_FAILURE),
                connect.codes(ResultCallbackManager.PRO_CONNECT));
    }

    @Test
    public void devicesStateReportsStoredLightsSeen() {
        storeLight();
        MeshDataHelper.addLight(new Light("Evaife", 5, "A4:C1:38:00:00:02"));
        Answers state = new Answers();
        module.scanDevicesState(state);
        idle(300);
        // The state scan answers 1 once it starts.
        assertEquals(List.of(1), state.codes(ResultCallbackManager.PRO_DEVICES_SCAN_STATE));

        advertise("A4:C1:38:00:00:03", MeshDataHelper.getMeshName(), 5);
        advertise("A4:C1:38:00:00:02", "Other", 5);
        // Reports are counted after a stranger advertising the mesh name and a stored light
        // advertising another name, so only the next advertisement is measured.
        int reports = init.all.size();
        advertise(MAC, MeshDataHelper.getMeshName(), 5);
        // A stored light advertising the mesh name adds exactly one report, with that light
        // online.
        assertEquals(reports + 1, init.all.size());
        assertEquals(MAC, init.last().getAsJsonArray("devices").get(0).getAsJsonObject().get("macAddress").getAsString());
        assertEquals(List.of(true), online(init.last()));

        advertise(MAC, MeshDataHelper.getMeshName(), 5);
        assertEquals("an online light is reported once", reports + 1, init.all.size());
        // A stored light advertising the default name is reported as reset and offline.
        advertise("A4:C1:38:00:00:02", "NightLight", 5);
        JsonObject reset = init.last().getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals(1, reset.get("resetStatus").getAsInt());
        assertEquals(0, reset.get("onlineStatus").getAsInt());
    }

    @Test
    public void disconnectAnswersTheCallerAndADropIsReported() {
        Answers connect = new Answers();
        BluetoothGatt gatt = connected(connect);
        Answers disconnect = new Answers();
        module.disconnect(MAC, disconnect);
        idle(0);
        assertEquals(List.of(0), disconnect.codes(ResultCallbackManager.PRO_DISCONNECT));
        // A disconnect the page asked for answers the caller with 0 and sends the connect callback
        // no not-connected code.
        assertFalse(connect.codes(ResultCallbackManager.PRO_CONNECT).contains(ResultCallbackManager.CODE_CONNECT_NOT));

        gatt = connected(connect);
        // A link dropped from the light's side reaches the connect callback as not-connected. The
        // init callback gets one device-disconnect report and a state report with the light
        // offline.
        shadowOf(gatt).notifyDisconnection(MAC);
        idle(0);
        assertEquals(ResultCallbackManager.CODE_CONNECT_NOT, connect.last().get("code").getAsInt());
        assertEquals(List.of(ResultCallbackManager.CODE_DEVICE_DISCONNECT), init.codes(ResultCallbackManager.PRO_DISCONNECT));
        assertEquals(List.of(false), online(init.last()));
    }

    @Test
    public void checkConnectedFollowsTheLink() {
        Answers check = new Answers();
        // Asked before connecting, then again after, so the two answers are false and then true.
        module.checkConnected(MAC, check);
        connected(new Answers());
        module.checkConnected(MAC, check);
        assertFalse(check.all.get(0).get("connected").getAsBoolean());
        assertTrue(check.all.get(1).get("connected").getAsBoolean());
    }

    @Test
    public void requestMtuAnswersSuccess() {
        connected(new Answers());
        Answers mtu = new Answers();
        // The requested MTU is 100, and the answer arrives after the looper runs.
        module.requestMtu(MAC, 100, mtu);
        idle(0);
        assertEquals(0, mtu.last().get("code").getAsInt());
    }

    @Test
    public void notificationsReachThePageAsHex() {
        Answers notify = new Answers();
        // The callback is stored before connecting; the subscription made while connecting carries
        // the data to it.
        module.notifyDevices(notify);
        BluetoothGatt gatt = connected(new Answers());
        BluetoothGattCharacteristic read = gatt.getService(UUID.fromString(BleManagerHelper.SERVER_UUID))
                .getCharacteristic(UUID.fromString(BleManagerHelper.CHARACTERISTIC_READ_UUID));
        // The light sends two bytes, which reach the page as lower-case hex along with the
        // sender's MAC.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read, new byte[]{0x0a, (byte) 0xff});
        idle(0);
        assertEquals("0aff", notify.last().get("data").getAsString());
        assertEquals(MAC, notify.last().get("macAddress").getAsString());
    }

    @Test
    public void writeCmdSendsTheHexAsBytes() {
        BluetoothGatt gatt = connected(new Answers());
        Answers write = new Answers();
        module.writeCmd(MAC, "A1b2", write);
        idle(0);
        // "A1b2" is written as the bytes 0xA1 and 0xB2.
        assertArrayEquals(new byte[]{(byte) 0xa1, (byte) 0xb2}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(List.of(0), write.codes(ResultCallbackManager.PRO_WRITE_CMD));

        // Invalid hex is answered with -1 synchronously, so no idle is needed.
        module.writeCmd(MAC, "zz", write);
        assertEquals(-1, write.last().get("code").getAsInt());
    }

    @Test
    public void devicesSetThenGet() {
        Answers answers = new Answers();
        // A mesh with uuid "mesh1", an empty share list and one device.
        String json = "{\"uuid\":\"mesh1\",\"uuidShare\":[],\"devices\":[{\"name\":\"Evaife\",\"type\":5,\"macAddress\":\"" + MAC + "\"}]}";
        module.setDevices(json, answers);
        module.getDevices(answers);
        assertEquals(List.of(0), answers.codes(ResultCallbackManager.PRO_DEVICES_SET));
        assertEquals(List.of(0), answers.codes(ResultCallbackManager.PRO_DEVICES_GET));
        // getDevices returns the stored mesh as a nested object, and the device list holds the
        // light from setDevices.
        assertEquals("mesh1", answers.last().getAsJsonObject("data").get("uuid").getAsString());
        assertEquals(MAC, MeshDataHelper.getLights().get(0).macAddress);
    }

    @Test
    public void otaDownloadsThenWritesEveryPacket() throws Exception {
        BluetoothGatt gatt = connected(new Answers());
        // 95 bytes whose values are their own indexes, so each packet's content can be checked.
        byte[] firmware = new byte[95];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), firmware);

        Answers ota = new Answers();
        // A file: URL works because download opens any URL that java.net.URL supports.
        module.startOta(MAC, file.toURI().toString(), ota);
        // The download runs on a real thread, so the test sleeps in real time and runs the looper
        // until a result arrives, giving up after about two seconds.
        for (int i = 0; i < 200 && ota.codes(ResultCallbackManager.PRO_OTA_RESULT).isEmpty(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(List.of(ResultCallbackManager.CODE_OTA_DOWNLOAD_SUCCESS), ota.codes(ResultCallbackManager.PRO_OTA_DOWNLOAD));
        List<Integer> progress = new ArrayList<>();
        ota.all.stream().filter(a -> a.has("progress")).forEach(a -> progress.add(a.get("progress").getAsInt()));
        // Packets end at 20, 40, 60, 80 and 95 bytes, and end * 100 / 95 gives these five values.
        assertEquals(List.of(21, 42, 63, 84, 100), progress);
        // The last packet holds the remaining 15 bytes, from index 80 to 94.
        assertArrayEquals(Arrays.copyOfRange(firmware, 80, 95), shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(List.of(ResultCallbackManager.CODE_OTA_UPDATE_SUCCESS), ota.codes(ResultCallbackManager.PRO_OTA_RESULT));
    }
}
