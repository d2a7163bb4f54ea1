/*
 * Checks the small helpers under Robolectric: hex and decimal string conversion, random strings,
 * MAC text to bytes and back, reading a device type out of an advertising record, finding a
 * running service by class name, and a logger that writes nothing until it is enabled. Each test
 * builds its own inputs. Only the running-service test and the logger test touch Android state,
 * through Robolectric's ActivityManager and log shadows.
 */
package com.telink.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TelinkUtilsTest {

    @Test
    public void stringUtilsConvertHexBytesAndDecimal() {
        assertEquals("0aff", StringUtils.bytes2HexString(new byte[]{0x0a, (byte) 0xff}));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x7f}, StringUtils.hexStringToByteArray("0aFF7f"));
        // An odd-length string is read as if it had a leading zero, so "abc" gives 0a bc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, StringUtils.hexStringToByteArray("abc"));
        // A character outside 0-9 and a-f makes the answer null rather than a partial array.
        assertNull(StringUtils.hexStringToByteArray("0g"));
        assertEquals(31, StringUtils.hexToTen("1f"));
        // An empty string reads as 0.
        assertEquals(0, StringUtils.hexToTen(""));
        assertEquals("1f", StringUtils.tenToHex("31"));
        String random = StringUtils.getRandomString(32);
        assertTrue(random, random.matches("[a-zA-Z0-9]{32}"));
    }

    @Test
    public void macTextAndBytesRoundTrip() {
        for (String mac : new String[]{"a4:c1:38:01:02:ff", "00:11:22:33:44:55"}) {
            assertEquals(mac, MyUtils.getMacString(MyUtils.getMacBytes(mac)));
        }
        // Upper-case hex parses to the same bytes as lower case.
        assertArrayEquals(new byte[]{(byte) 0xa4, (byte) 0xc1, 0x38, 1, 2, (byte) 0xff}, MyUtils.getMacBytes("A4:C1:38:01:02:FF"));
        // Five groups instead of six give null.
        assertNull(MyUtils.getMacBytes("A4:C1:38:01:02"));
    }

    @Test
    public void isWorkedSeesOnlyTheAppsOwnService() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo own = new ActivityManager.RunningServiceInfo();
        own.service = new ComponentName(context.getPackageName(), "com.evtenor.uniapp.LightService");
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("com.other", "com.other.OtherService");
        // The shadow reports both services as running, so the false answer for the other app's
        // service is not because it is absent from the list.
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(List.of(own, other));

        assertTrue(MyUtils.isWorked(context, "com.evtenor.uniapp.LightService"));
        assertFalse(MyUtils.isWorked(context, "com.other.OtherService"));
    }

    @Test
    public void devTypeIsReadAfterTheMacPattern() {
        byte[] record = new byte[31];
        // the MAC's first four bytes reversed, then 04 00 01, and the type 15 bytes on
        byte[] pattern = {0x01, 0x02, 0x03, 0x04, 0x04, 0x00, 0x01};
        // The pattern starts at offset 5, and its first four bytes are the MAC's last four read
        // from the end: 01, 02, 03, 04 for ...:04:03:02:01.
        System.arraycopy(pattern, 0, record, 5, pattern.length);
        // The type byte sits 15 bytes after the start of the pattern, at index 20.
        record[5 + 15] = 7;

        assertEquals(7, DevUtils.getDevType("06:05:04:03:02:01", record));
        // Changing only the last MAC byte breaks the match, so the answer is -1.
        assertEquals(-1, DevUtils.getDevType("06:05:04:03:02:09", record));
        // A 10-byte record is too short to hold the pattern and the type, so it also gives -1.
        assertEquals(-1, DevUtils.getDevType("06:05:04:03:02:01", new byte[10]));
    }

    @Test
    public void byoneLoggerIsSilentUntilEnabled() {
        // This call comes before enable, so it is dropped. The one item counted below comes from
        // the formatted call, where "%s %d" with "shown" and 1 gives "shown 1".
        ByoneLogger.e("LoggerTest", "hidden");
        ByoneLogger.enable(true);
        ByoneLogger.e("LoggerTest", "%s %d", "shown", 1);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerTest");
        assertEquals(1, logs.size());
        assertEquals("shown 1", logs.get(0).msg);
    }
}
