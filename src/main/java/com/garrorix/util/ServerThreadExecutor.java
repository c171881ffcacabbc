/*
 * Runs a Callable on the server's own thread and hands its result back to the caller, returning a
 * given fallback whenever the result cannot be had.
 */
package com.garrorix.util;

import com.garrorix.GarroRixMod;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

public final class ServerThreadExecutor {
    private static final long TIMEOUT_SECONDS = 5;

    private ServerThreadExecutor() {}

    /**
     * A null server yields fallback at once; when the caller already is the thread from
     * method_3777, the task runs inline and an exception there also yields fallback.
     */
    public static <T> T run(MinecraftServer server, Callable<T> task, T fallback) {
        if (server == null) {
            GarroRixMod.LOGGER.debug("[GarroRix] ServerThreadExecutor: server is null");
            return fallback;
        }
        if (Thread.currentThread() == server.method_3777()) {
            try {
                return task.call();
            } catch (Exception e) {
                GarroRixMod.LOGGER.warn("[GarroRix] ServerThreadExecutor task failed", e);
                return fallback;
            }
        }

        // Otherwise the task is queued with server.execute and the caller blocks up to
        // TIMEOUT_SECONDS (5); a task failure completes with fallback, and a timeout or
        // interruption returns fallback while the queued task may still run later.
        CompletableFuture<T> future = new CompletableFuture<>();
        server.execute(() -> {
            try {
                future.complete(task.call());
            } catch (Throwable t) {
                GarroRixMod.LOGGER.warn("[GarroRix] ServerThreadExecutor task failed", t);
                future.complete(fallback);
            }
        });
        try {
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            GarroRixMod.LOGGER.warn("[GarroRix] ServerThreadExecutor timeout after {}s", TIMEOUT_SECONDS);
            return fallback;
        }
    }
}
