/*
 * Each plug-in gets the page's activity the way it looks it up: UTSAndroid for the UTS plug-ins,
 * and a WXSDKInstance set by hand on the module. The manifest's runtime permissions are granted on
 * the shadow application first, so permission checks pass. The image plug-in is called only when
 * the image property is set. The main looper is drained last, so answers posted to it print before
 * run returns.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtenor.uniapp.LightsAndroidModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.dcloud.uts.JSON;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import uts.sdk.modules.utsBleota.BleotaByJs;
import uts.sdk.modules.xwePermissionGather.PermissionOptionJSONObject;
import uts.sdk.modules.xwePermissionGather.XWEPermissionGatherByJs;
import uts.sdk.modules.xweSaveImage.SaveImageOptionJSONObject;
import uts.sdk.modules.xweSaveImage.XWESaveImageByJs;

/**
 * Does the uni-app runtime's part, under Robolectric: hands the plug-ins a page's activity, creates
 * them as the runtime does, makes a page's first calls and prints every answer. Not a test: it
 * asserts nothing. Run it with the README's start command: -Dimage names the image to save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniAppHostExample {

    /**
     * Both ways a module can answer print the same line, so it does not matter whether a plug-in
     * keeps the callback alive.
     */
    private static JSCallback print(final String method) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(method + " -> " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    private static UTSCallback printUts(final String method) {
        return new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                // A single argument is printed as its own JSON, while several are printed together
                // as one JSON array. For example, one result object prints as that object, not as
                // a one-element array.
                System.out.println(method + " -> " + JSON.stringify(args.length == 1 ? args[0] : args));
            }
        };
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is in the state a
        // page's activity would be in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the user has granted the permissions that the plug-ins' manifest asks for
        shadowOf(activity.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_MEDIA_IMAGES");
        // The UTS plug-ins get the page's activity from here, so this has to be set before any of
        // them is created.
        UTSAndroid.setUniActivity(activity);

        LightsAndroidModule lights = new LightsAndroidModule();
        // The runtime would normally set this field; getContext() on this instance then returns
        // the activity.
        lights.mWXSDKInstance = new WXSDKInstance(activity);
        // initAndroidBle has to come first: it stores the context in LightsAndroidModule.sContext,
        // which BleClientManager.getClient reads.
        lights.initAndroidBle(print("initAndroidBle"));
        lights.checkBlePermission(print("checkBlePermission"));

        BleotaByJs bleota = new BleotaByJs();
        // This call answers by return value, not through a callback.
        System.out.println("getNameByJs -> " + bleota.getNameByJs("OTA"));

        PermissionOptionJSONObject bluetooth = new PermissionOptionJSONObject();
        bluetooth.permission = "bluetooth";
        bluetooth.setCallback(printUts("checkSwitchStateByJs"));
        // The answer arrives later through the printUts callback, not as a return value.
        new XWEPermissionGatherByJs().checkSwitchStateByJs(bluetooth);

        // The empty default means no -Dimage was given, so the save call is skipped.
        String image = System.getProperty("image", "");
        if (image.isEmpty()) {
            System.out.println("saveImageToPhotosAlbumByJs: no image given (-Dimage=<file>)");
        } else {
            SaveImageOptionJSONObject save = new SaveImageOptionJSONObject();
            // filePath is lateinit, so it must be assigned before the plug-in reads it.
            save.filePath = image;
            save.setCallback(printUts("saveImageToPhotosAlbumByJs"));
            new XWESaveImageByJs().saveImageToPhotosAlbumByJs(save);
        }
        // Runs the tasks that are due on the main looper, so answers that plug-ins posted there
        // are printed before the method ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
