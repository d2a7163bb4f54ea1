/*
 * Saves image files to the media album through the plug-in and checks both its answers and what
 * the album holds. Each save builds an option whose callback adds the MegOption to answers. Tests
 * then read the code, the message and the JSON data, whose path field names the saved copy. Real
 * PNG and JPEG bytes are written because graphics run in native mode.
 */
package uts.sdk.modules.xweSaveImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XWESaveImageByJsTest {

    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in each.
     */
    private final List<MegOption> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(activity);
    }

    private File image(Bitmap.CompressFormat format, String suffix) throws Exception {
        File file = File.createTempFile("image", suffix);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Fills all 64 pixels with one opaque colour; quality 90 matters only for JPEG.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private void save(File file) throws Exception {
        SaveImageOptionJSONObject option = new SaveImageOptionJSONObject();
        option.filePath = file.getPath();
        option.setCallback(new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                answers.add((MegOption) args[0]);
            }
        });
        new XWESaveImageByJs().saveImageToPhotosAlbumByJs(option);
    }

    @Test
    public void savesPngAndJpegToTheAlbum() throws Exception {
        // READ_MEDIA_IMAGES is the only permission granted; without it, the other test gets -22.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        for (File file : new File[]{image(Bitmap.CompressFormat.PNG, ".png"), image(Bitmap.CompressFormat.JPEG, ".jpg")}) {
            save(file);
            MegOption answer = answers.get(answers.size() - 1);
            assertEquals(30, answer.getCode());
            assertEquals("Save success", answer.getMessage());
            // The data is JSON. Its path names the album copy, which must hold exactly the source
            // bytes rather than a re-encoded image.
            String path = JsonParser.parseString(answer.getData()).getAsJsonObject().get("path").getAsString();
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(path).toPath()));
        }
        assertTrue(answers.get(0).getData().contains(".png"));
        assertTrue(answers.get(1).getData().contains(".jpg"));

        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        save(text);
        // A file that is not an image gets no answer at all, so the count stays at two.
        assertEquals(2, answers.size());

        // the album takes the entry but not its bytes: only the failure is reported
        shadowOf(activity.getApplicationContext().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3), new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        throw new IOException("No space left on device");
                    }
                });
        save(image(Bitmap.CompressFormat.PNG, ".png"));
        assertEquals(3, answers.size());
        assertEquals(-30, answers.get(2).getCode());
    }

    @Test
    public void withoutMediaPermissionNothingIsSaved() throws Exception {
        save(image(Bitmap.CompressFormat.PNG, ".png"));
        assertEquals(-22, answers.get(0).getCode());
        // The album has no entries, so the refused save inserted nothing.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
