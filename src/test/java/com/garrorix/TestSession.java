package com.garrorix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

import stubs.Game;

/**
 * Starts the game once for the whole test run, from an empty config/garrorix, and keeps
 * sources.json as the start wrote it.
 */
public class TestSession implements LauncherSessionListener {
    static String sourcesJsonAtStart;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            Path config = Path.of("config", "garrorix");
            if (Files.exists(config)) {
                try (Stream<Path> files = Files.walk(config)) {
                    for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
                }
            }
            Game.start();
            sourcesJsonAtStart = Files.readString(config.resolve("sources.json"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
