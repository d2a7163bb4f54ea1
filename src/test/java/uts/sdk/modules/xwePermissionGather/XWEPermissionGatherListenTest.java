/*
 * Follows on/off switch listening for Bluetooth and location. Each listen answers 100 at once,
 * state changes arrive as broadcasts, and stopping answers 101. The test sends the system
 * broadcasts itself and pumps the main looper so the registered receiver runs, then reads the
 * codes recorded by Answers.
 */
package uts.sdk.modules.xwePermissionGather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import io.dcloud.uts.UTSAndroid;

/**
 * Alone in its class: the plug-in registers its receiver on the first context it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class XWEPermissionGatherListenTest {

    private Activity activity;

    private void bluetooth(int state) {
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Delivers the broadcast to registered receivers before the test checks codes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onSwitchStateReportsChangesUntilOff() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(activity);
        XWEPermissionGatherByJs gather = new XWEPermissionGatherByJs();
        Answers bluetooth = new Answers();
        gather.onSwitchStateByJs(Answers.option("bluetooth", bluetooth));
        bluetooth(BluetoothAdapter.STATE_ON);
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        bluetooth(BluetoothAdapter.STATE_OFF);
        gather.offSwitchStateByJs(Answers.option("bluetooth", bluetooth));
        bluetooth(BluetoothAdapter.STATE_ON);
        // ON gives 20 and OFF gives -20. TURNING_OFF adds nothing, and the ON sent after stopping
        // is not reported.
        assertEquals(List.of(100, 20, -20, 101), bluetooth.codes);

        Answers location = new Answers();
        gather.onSwitchStateByJs(Answers.option("location", location));
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // At 400 ms after the broadcast, the location change has not been reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of(100), location.codes);
        // By 500 ms it has arrived as -30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        gather.offSwitchStateByJs(Answers.option("location", location));
        assertEquals(List.of(100, -30, 101), location.codes);
        // Stopping a second time still answers 101.
        gather.offSwitchStateByJs(Answers.option("location", location));
        assertEquals(List.of(100, -30, 101, 101), location.codes);

        // listening to both switches, each Bluetooth change still arrives once
        Answers both = new Answers();
        gather.onSwitchStateByJs(Answers.option("bluetooth", both));
        gather.onSwitchStateByJs(Answers.option("location", new Answers()));
        bluetooth(BluetoothAdapter.STATE_TURNING_OFF);
        bluetooth(BluetoothAdapter.STATE_OFF);
        // The Bluetooth listen answers 100. OFF then gives -20 only once, even with the location
        // listener also active, and TURNING_OFF again adds nothing.
        assertEquals(List.of(100, -20), both.codes);
    }
}
