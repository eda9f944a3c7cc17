/*
 * Checks two helpers under Robolectric. App's put and get round-trip a string, a boolean, an int
 * and a string set, and answer the given default for a missing key or after a double was put.
 * WriteApkTask copies the android.apk asset to external storage, leaves an existing copy alone,
 * and runs its callback either way.
 */
package com.telnebex.tourist_culture2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.telnebex.tourist_culture2.permission.WriteApkTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Host;

public class AppTest extends TestBase {

    @Test
    public void preferencesKeepEachTypeAndAnswerTheDefaultOtherwise() {
        Set<String> tags = new HashSet<>(Collections.singleton("茶"));
        App.put("name", "西湖");
        App.put("member", true);
        App.put("visits", 3);
        App.put("tags", tags);
        App.put("price", 1.5);
        assertEquals("西湖", App.get("name", ""));
        assertEquals(true, App.get("member", false));
        assertEquals(3, App.get("visits", 0));
        assertEquals(tags, App.get("tags", new HashSet<String>()));
        // After put("price", 1.5) the test expects the default 2.5, so a double is not read back.
        assertEquals(2.5, App.get("price", 2.5));
        assertEquals(7, App.get("missing", 7));
        Set<String> fallback = Collections.singleton("默认");
        // A missing set answers the very default passed in.
        assertEquals(fallback, App.get("missingTags", fallback));
    }

    @Test
    public void writeApkTaskCopiesTheAssetOnceThenRunsItsCallback() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "android.apk");
        AtomicInteger runs = new AtomicInteger();
        new WriteApkTask(RuntimeEnvironment.getApplication(), runs::incrementAndGet).execute();
        // Counting the callback lets each run be awaited: first until the count reaches 1, then 2.
        Host.waitFor(() -> runs.get() == 1);
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("android.apk")) {
            // available() is taken as the asset's full size, and the assert checks that one read
            // filled the whole array, so the comparison covers the complete file.
            byte[] expected = new byte[asset.available()];
            assertEquals(expected.length, asset.read(expected));
            assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        }
        // The one-byte overwrite shows the second run does not copy again: the file still holds
        // that single byte afterwards.
        Files.write(apk.toPath(), new byte[]{1});
        new WriteApkTask(RuntimeEnvironment.getApplication(), runs::incrementAndGet).execute();
        Host.waitFor(() -> runs.get() == 2);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(apk.toPath()));
    }
}
