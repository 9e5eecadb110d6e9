/*
 * Checks how UtmaUtils keeps one device id in three places: a cache file, a shared-storage file
 * and an image in the public Pictures folder, where DeviceIdImageUtils writes. setUp turns on
 * legacy storage, grants both storage permissions and deletes all three copies, so each test
 * starts as a new device. The tests cover the id's format, its survival when the cache is lost,
 * which copy wins when copies disagree or one is damaged, and what happens when shared storage
 * can't be used.
 */
package cn.draritro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import cn.draritro.tools.mediastore.DeviceIdImageUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtmaUtilsTest {

    private Application app;
    private File cache;
    private File shared;
    private File images;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Legacy storage plus both grants let UtmaUtils write the shared copies. The last test
        // turns each of these off in turn.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        cache = new File(app.getCacheDir(), "UTMA_C.DAT");
        shared = new File(Environment.getExternalStorageDirectory(), "Android/data/3kwan/UTMA_C.DAT");
        images = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "3kwan");
        cache.delete();
        shared.delete();
        deleteImages();
    }

    private void deleteImages() {
        // listFiles returns null when the folder doesn't exist yet, as on a first run.
        File[] files = images.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    @Test
    public void newDeviceGetsAnIdThatOutlivesTheAppCache() {
        String id = UtmaUtils.getUtmaInfo(app);
        // The id is "ar_", then 10 digits, then 19 lowercase letters or digits, 32 characters in
        // all.
        assertTrue(id, id.matches("ar_\\d{10}[a-z0-9]{19}"));
        assertTrue(cache.isFile());
        assertTrue(shared.isFile());
        assertEquals(1, images.list().length);
        // The cache file does not hold the id as plain text.
        assertFalse(FileUtils.readFile(cache.getPath()).contains(id));

        assertEquals(id, UtmaUtils.getUtmaInfo(app));
        cache.delete();
        // With the cache gone, the id comes back from the shared copies and the cache is written
        // again. No second image is added.
        assertEquals(id, UtmaUtils.getUtmaInfo(app));
        assertTrue(cache.isFile());
        assertEquals(1, images.list().length);
    }

    @Test
    public void copiesThatDisagreeOrAreDamaged() throws Exception {
        // the app cache wins over another shared id
        String id = UtmaUtils.getUtmaInfo(app);
        Thread.sleep(5);
        DeviceIdImageUtils.synUtma2Public(app, "ar_1700000000otherdeviceidxxxxx");
        // The app cache's id wins even though a different id now sits in public storage.
        assertEquals(id, UtmaUtils.getUtmaInfo(app));

        // a damaged app cache gives way to the shared copy, which is then cached again
        FileUtils.writeStringToFile("not encrypted", cache.getPath(), false, null);
        // The cache content can no longer be read back as an id, so the id from public storage is
        // returned and then cached.
        assertEquals("ar_1700000000otherdeviceidxxxxx", UtmaUtils.getUtmaInfo(app));
        cache.delete();
        // Whether the id is read from the new cache or from the shared copy, it is the same.
        assertEquals("ar_1700000000otherdeviceidxxxxx", UtmaUtils.getUtmaInfo(app));

        // a shared id without "ar_" is not taken
        cache.delete();
        deleteImages();
        // A 32-character id without the "ar_" prefix is put in public storage. Whichever copy
        // getUtmaInfo then uses, its result must start with "ar_".
        DeviceIdImageUtils.synUtma2Public(app, "0123456789abcdef0123456789abcdef");
        String fresh = UtmaUtils.getUtmaInfo(app);
        assertTrue(fresh, fresh.startsWith("ar_"));

        // makeUtmaInfo replaces the kept id
        String remade = UtmaUtils.makeUtmaInfo(app);
        // makeUtmaInfo makes a different id, and getUtmaInfo returns it from then on.
        assertNotEquals(fresh, remade);
        assertEquals(remade, UtmaUtils.getUtmaInfo(app));
    }

    @Test
    public void withoutSharedStorageTheIdLivesOnlyInTheAppCache() {
        // Without legacy storage, the id is kept only in the app cache.
        ShadowEnvironment.setIsExternalStorageLegacy(false);
        String id = UtmaUtils.getUtmaInfo(app);
        assertEquals(id, UtmaUtils.getUtmaInfo(app));
        assertFalse(shared.exists());
        // The images folder may not exist, so exists() guards list(), which would return null.
        assertFalse(images.exists() && images.list().length > 0);

        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Legacy storage again but with the permissions denied. The shared copies are still not
        // written.
        shadowOf(app).denyPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        cache.delete();
        String other = UtmaUtils.getUtmaInfo(app);
        // With the cache deleted and no shared copy, nothing can be recovered, so a new id is made
        // and kept.
        assertNotEquals(id, other);
        assertEquals(other, UtmaUtils.getUtmaInfo(app));
        assertFalse(shared.exists());
        assertFalse(images.exists() && images.list().length > 0);
    }
}
