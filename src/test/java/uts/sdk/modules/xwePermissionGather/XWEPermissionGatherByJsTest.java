/*
 * Checks how the permission plug-in answers checks and requests when only fine location is granted
 * at setup. The codes seen are 2 for granted, -2 for denied, and -3 for a request refused when no
 * rationale is to be shown.
 */
package uts.sdk.modules.xwePermissionGather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSArray;

@RunWith(RobolectricTestRunner.class)
public class XWEPermissionGatherByJsTest {

    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String SCAN = "android.permission.BLUETOOTH_SCAN";

    private Activity activity;
    private final XWEPermissionGatherByJs gather = new XWEPermissionGatherByJs();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(activity);
        // Only fine location is granted; Bluetooth scan stays denied in every test.
        shadowOf(activity.getApplication()).grantPermissions(FINE);
    }

    @Test
    public void checkPermissionAnswersGrantedOrDenied() {
        Answers answers = new Answers();
        gather.checkPermissionByJs(Answers.option(FINE, answers));
        gather.checkPermissionByJs(Answers.option(SCAN, answers));
        assertEquals(List.of(2, -2), answers.codes);
    }

    @Test
    public void requestPermissionAnswersGrantedDeniedOrDeniedForGood() {
        Answers answers = new Answers();
        RequestPermissionOptionJSONObject option = new RequestPermissionOptionJSONObject();
        option.setCallback(answers);
        option.setAndroidPermission(new UTSArray<>(List.of(FINE)));
        // When every listed permission is already granted, the request answers 2.
        gather.requestPermissionByJs(option);

        option.setAndroidPermission(new UTSArray<>(List.of(FINE, SCAN)));
        // With a rationale to show, the refused scan permission answers -2, denied but still
        // askable.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(SCAN, true);
        gather.requestPermissionByJs(option);
        // With no rationale, the same request answers -3.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(SCAN, false);
        gather.requestPermissionByJs(option);

        assertEquals(List.of(2, -2, -3), answers.codes);
    }
}
