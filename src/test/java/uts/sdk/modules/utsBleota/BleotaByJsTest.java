/*
 * Drives the Bluetooth OTA plug-in through the methods a page calls, with Robolectric standing in
 * for the adapter, the remote device and its GATT connection. Each test builds a fresh activity
 * and plug-in. It then opens either an OTA link (startConnected) or a command link
 * (nativeConnected), gives the shadow GATT its services and a connection, and pumps the main
 * looper so the plug-in's queued callbacks and writes run. Answers records every callback so tests
 * can check codes, messages and progress in order. delivered steps the looper one task at a time
 * to collect each packet written.
 */
package uts.sdk.modules.utsBleota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSCallback;

/**
 * The plug-in's jobs, called as a page calls BleotaByJs, with Robolectric's Bluetooth shadows
 * playing the light.
 */
@RunWith(RobolectricTestRunner.class)
public class BleotaByJsTest {

    /**
     * Every helper and test works with this one shadow device, so lastGatt finds the connections
     * the plug-in opened.
     */
    private static final String MAC = "A4:C1:38:00:00:01";

    /** A page callback: keeps every (code, message, progress). */
    static class Answers extends UTSCallback {
        /**
         * Each entry holds one call's arguments in order, with the oldest call first.
         */
        final List<List<Object>> all = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            all.add(Arrays.asList(args));
        }

        List<Object> last() {
            // Throws if no answer has arrived yet, since get on an empty list is out of range.
            return all.get(all.size() - 1);
        }
    }

    private Activity activity;
    private BluetoothAdapter adapter;
    private BleotaByJs bleota;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code that asks UTSAndroid for the activity gets this fresh one in each test.
        UTSAndroid.setUniActivity(activity);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts each test enabled; disableThenEnableTheAdapter relies on that
        // starting state.
        adapter.enable();
        bleota = new BleotaByJs();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothGatt lastGatt() {
        // Each connectGatt on the device adds a gatt to this list, so the newest one is the
        // connection the plug-in opened last, retries included.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** The light's OTA service, then the link. */
    private BluetoothGatt startConnected(Answers connect) {
        bleota.startConnectByJs(MAC, connect);
        BluetoothGatt gatt = lastGatt();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912"), 0);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        // The service is added before the connection is signalled, so a discovery run after
        // connecting finds it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        // Runs the callbacks queued by the connection, so the connect answer has arrived by the
        // time this returns.
        idle();
        return gatt;
    }

    /** The light's command service, then the link, for the native GATT client. */
    private BluetoothGatt nativeConnected() {
        bleota.connectByJs(MAC);
        BluetoothGatt gatt = lastGatt();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1910"), 0);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b11"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // This is the standard client characteristic configuration descriptor; the subscribe test
        // expects the enable-notification value written here.
        command.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(command);
        shadowOf(gatt).addDiscoverableService(service);
        // Without this, the shadow refuses setCharacteristicNotification on the command
        // characteristic.
        shadowOf(gatt).allowCharacteristicNotification(command);
        shadowOf(gatt).notifyConnection(MAC);
        return gatt;
    }

    /** Runs the OTA one step at a time, keeping every packet that reaches the light. */
    private static byte[] delivered(BluetoothGatt gatt) {
        ByteArrayOutputStream packets = new ByteArrayOutputStream();
        byte[] last = null;
        do {
            // Each write stores a new array, so a change of reference marks a new packet.
            // Comparing contents would miss two identical packets in a row.
            byte[] written = shadowOf(gatt).getLatestWrittenBytes();
            if (written != last) {
                packets.write(written, 0, written.length);
                last = written;
            }
            // One task at a time, so each packet is read before the next write replaces it.
            shadowOf(Looper.getMainLooper()).runOneTask();
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
        return packets.toByteArray();
    }

    private static File firmware(int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Values repeat only every 256 positions; for example i = 37 gives 259, stored as 3. A
            // dropped or reordered packet therefore changes the joined result.
            bytes[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void getNameAnswersTheName() {
        assertEquals("NightLight OTA", bleota.getNameByJs("NightLight OTA"));
    }

    @Test
    public void startConnectReportsConnectedThenDisconnected() {
        Answers connect = new Answers();
        BluetoothGatt gatt = startConnected(connect);
        // An answer is (code, message, progress); here code 2 comes with "Connected success".
        assertEquals(List.of(2, "Connected success", 0), connect.last());

        shadowOf(gatt).notifyDisconnection(MAC);
        idle();
        assertEquals(List.of(0, "Disconnected", 0), connect.last());
    }

    @Test
    public void startOtaDeliversTheWholeFirmware() throws Exception {
        BluetoothGatt gatt = startConnected(new Answers());
        File file = firmware(333);
        Answers ota = new Answers();
        bleota.startOtaByJs(file.getPath(), ota);

        // The packets joined in order must equal the file exactly.
        assertArrayEquals(Files.readAllBytes(file.toPath()), delivered(gatt));
        assertEquals(List.of(1, "Ota start", 0), ota.all.get(0));
        List<Object> progress = new ArrayList<>();
        // Skips the first answer (Ota start) and the last (Ota success), leaving only the progress
        // steps.
        for (List<Object> answer : ota.all.subList(1, ota.all.size() - 1)) {
            progress.add(answer.get(2));
        }
        // The numbers fit one answer per 20-byte packet: 333 = 16 × 20 + 13 gives 17 packets, and
        // 20 × 100 / 333 rounds down to 6.
        assertEquals(17, progress.size());
        assertEquals(6, progress.get(0));
        assertEquals(100, progress.get(16));
        assertEquals(List.of(0, "Ota success", 100), ota.last());
    }

    @Test
    public void startOtaWithoutFirmwareFails() {
        startConnected(new Answers());
        Answers ota = new Answers();
        // An absolute path to a file that does not exist.
        bleota.startOtaByJs(new File("missing.bin").getAbsolutePath(), ota);
        assertEquals("Ota fail", ota.last().get(1));
        assertEquals(0, ota.last().get(2));
    }

    @Test
    public void stopOtaStopsSending() throws Exception {
        BluetoothGatt gatt = startConnected(new Answers());
        Answers ota = new Answers();
        bleota.startOtaByJs(firmware(400).getPath(), ota);
        // Lets the OTA take one step, so sending has begun before it is stopped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        bleota.stopOtaByJs(false);
        // Captured after stopping, because any later packet would replace this array.
        byte[] lastWritten = shadowOf(gatt).getLatestWrittenBytes();
        idle();

        assertEquals("Ota fail", ota.last().get(1));
        // The same reference means nothing was written while the looper drained.
        assertTrue(lastWritten == shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void connectSubscribesToTheCommandCharacteristic() {
        BluetoothGatt gatt = nativeConnected();
        // Subscribing has written the enable-notification value to the descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // a light with only its OTA service: connected, with nothing to subscribe to
        bleota.closeByJs();
        bleota.connectByJs(MAC);
        BluetoothGatt bare = lastGatt();
        shadowOf(bare).addDiscoverableService(new BluetoothGattService(UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912"), 0));
        shadowOf(bare).notifyConnection(MAC);
        // Null means nothing was ever written on this gatt.
        assertNull(shadowOf(bare).getLatestWrittenBytes());
    }

    @Test
    public void connectRetriesStatus133AtMostThreeTimes() {
        bleota.connectByJs(MAC);
        // Four failures in all: the first three each lead to a new gatt, and after the fourth no
        // new gatt is opened, leaving four.
        for (int i = 0; i < 4; i++) {
            BluetoothGatt gatt = lastGatt();
            // Calls the plug-in's callback directly with status 133 and the disconnected state,
            // each time on the newest gatt.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        }
        assertEquals(4, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
    }

    @Test
    public void writeCharacteristicWritesNumbersAsBytes() {
        BluetoothGatt gatt = nativeConnected();
        UTSArray<Number> cmd = new UTSArray<>();
        // 255 does not fit a signed byte, so it arrives as its low eight bits, (byte) 255, which
        // is -1.
        cmd.addAll(List.of(1, 2, 255));
        bleota.writeCharacteristicByJs(cmd);
        assertArrayEquals(new byte[]{1, 2, (byte) 255}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void isConnectStateAsksTheSystem() {
        // The shadow BluetoothManager lists this device as connected over GATT. The second address
        // is in no list, so it answers false.
        shadowOf(activity.getSystemService(BluetoothManager.class))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, adapter.getRemoteDevice(MAC));
        assertTrue(bleota.isConnectStateByJs(MAC));
        assertFalse(bleota.isConnectStateByJs("A4:C1:38:00:00:02"));
    }

    @Test
    public void disconnectThenClose() {
        BluetoothGatt gatt = nativeConnected();
        bleota.disconnectByJs();
        assertFalse(shadowOf(gatt).isConnected());
        bleota.closeByJs();
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void disableThenEnableTheAdapter() {
        // Acts on the default adapter that setUp enabled.
        bleota.disableByJs();
        assertFalse(adapter.isEnabled());
        bleota.enableByJs();
        assertTrue(adapter.isEnabled());
    }
}
