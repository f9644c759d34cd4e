/*
 * JUnit rule that gives each test a private copy of the server data and resets the app's static
 * state, so tests see neither each other's answers nor each other's subscribers. before() starts
 * the server first, because the port it gets is written into the copied files. after() stops the
 * server. The static helpers build or launch MainActivity, remember the last controller for
 * current(), and pump the main looper while waiting.
 */
package com.calvezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.api.API;
import com.calvezo.stubs.MiddlewareServer;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each test's own copy of the stand-in's data, served on a free port, and the app's singletons
 * made new.
 */
public class AppRule extends ExternalResource {
    /**
     * Static: build() sets it and current() reads it, and it keeps the last controller until build
     * is called again.
     */
    public static ActivityController<MainActivity> activity;
    public MiddlewareServer server;
    public File data;

    @Override
    protected void before() throws Throwable {
        data = Files.createTempDirectory("data").toFile();
        server = new MiddlewareServer(data, 0);
        server.start();
        try (Stream<Path> files = Files.walk(Start.DATA.toPath())) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Each file keeps its relative path, and URLs naming port 8089 are rewritten to
                // this server's port. For example, ":8089/" becomes ":54321/" if 54321 is the port
                // in use.
                write(Start.DATA.toPath().relativize(file).toString(), new String(Files.readAllBytes(file),
                        StandardCharsets.UTF_8).replace(":8089/", ":" + server.getPort() + "/"));
            }
        }
        API.androidApiUrl = "http://localhost:" + server.getPort() + "/api/";
        // Clearing the API singleton fields by reflection makes the next getInstance build a new,
        // uninitialized API.
        ReflectionHelpers.setStaticField(API.class, "instance", null);
        ReflectionHelpers.setStaticField(API.class, "_initialized", false);
        // A null default bus makes getDefault create a new one, dropping every subscriber
        // registered in earlier tests. CalveZoTV's instance is then registered again.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.getDefault().register(CalveZoTV.getInstance());
        // The current stream quality is static as well, so it is cleared for each test.
        com.calvezo.app.api.model.Stream.setCurrentStreamQuality(null);
        Start.bindSpiceService();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Puts a file into this test's data folder, over any answer of the same path.
     */
    public void write(String name, String content) throws Exception {
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        // Deletes sibling files that share the new file's base name plus a dot. Writing "init.500"
        // strips the extension to "init" and removes init.json and any older init.500, so only the
        // new answer remains. For "old/groups.json", only the part after the last slash is used,
        // and the search stays inside old/.
        File[] others = file.getParentFile().listFiles((dir, other) -> other.startsWith(
                name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "") + "."));
        for (File other : others) {
            other.delete();
        }
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Matches the path followed by a space, so "channel/1" does not match "channel/10".
     */
    public List<String> requests(String path) {
        return server.getRequests().stream().filter(line -> line.contains(" /api/" + path + " "))
                .collect(Collectors.toList());
    }

    public static ActivityController<MainActivity> launch(Bundle extras) {
        // Robolectric's setup() runs create, start, postCreate, resume and visible in turn.
        return build(extras).setup();
    }

    /**
     * The launcher activity, built but not yet created.
     */
    public static ActivityController<MainActivity> build(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity = Robolectric.buildActivity(MainActivity.class, intent);
        return activity;
    }

    /**
     * The fragment that the last launched activity shows.
     */
    public static Fragment current() {
        // Returns null when nothing is in content_frame, and throws NullPointerException if no
        // activity has been built yet.
        return activity.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static Bundle movie(int seriesId, int movieId, boolean isEpisode) {
        Bundle extras = new Bundle();
        extras.putInt("seriesId", seriesId);
        extras.putInt("movieId", movieId);
        extras.putBoolean("isEpisode", isEpisode);
        return extras;
    }

    /**
     * Runs the main looper, its clock ahead of real time, until the condition holds; fails after
     * twenty seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns at once without
        // running the looper. Each wait sleeps 10 ms but advances the looper 100 ms, so delayed
        // posts fire about ten times sooner than in real time.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Searches only message text, not tags. A null message is compared as "null".
     */
    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> String.valueOf(item.msg).contains(text));
    }
}
