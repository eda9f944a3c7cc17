package com.telnebex.tourist_culture2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Host;
import stubserver.StubServer;

/** Each test runs against the stand-in server on loopback, permissions granted, a position set. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    @Rule
    public TemporaryFolder overlay = new TemporaryFolder();
    protected StubServer server;

    @Before
    public void startHost() throws IOException {
        server = new StubServer(overlay.getRoot(), StubServer.DATA).asProxy();
        Host.grantPermissions();
        Host.setLocation(30.25, 120.13);
    }

    @After
    public void stopHost() {
        // The app's requests still on their way must not answer in the next test.
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        server.stop();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The server answers path with body, over its data. */
    protected void answer(String path, String body) throws IOException {
        File file = new File(overlay.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
