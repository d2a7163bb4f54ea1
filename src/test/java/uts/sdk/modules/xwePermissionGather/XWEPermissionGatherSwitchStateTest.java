/*
 * Checks that asking for the Bluetooth switch reads the adapter's current state on each call: 20
 * while it is enabled and -20 after disabling, with no broadcast in between.
 */
package uts.sdk.modules.xwePermissionGather;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.dcloud.uts.UTSAndroid;

/**
 * Alone in its class: the plug-in keeps the adapter of the first context it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class XWEPermissionGatherSwitchStateTest {

    @Test
    public void checkSwitchStateAnswersTheBluetoothSwitch() {
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity.class).setup().get());
        XWEPermissionGatherByJs gather = new XWEPermissionGatherByJs();
        Answers answers = new Answers();
        // This is the default adapter, so toggling it here changes the plug-in's next answer.
        BluetoothAdapter.getDefaultAdapter().enable();
        gather.checkSwitchStateByJs(Answers.option("bluetooth", answers));
        BluetoothAdapter.getDefaultAdapter().disable();
        gather.checkSwitchStateByJs(Answers.option("bluetooth", answers));
        assertEquals(List.of(20, -20), answers.codes);
    }
}
