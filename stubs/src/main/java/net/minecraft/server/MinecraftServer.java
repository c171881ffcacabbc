// Stand-in for Minecraft 1.21's MinecraftServer: its own thread running queued tasks, a player manager, one overworld.
package net.minecraft.server;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public abstract class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("stubs.server");
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final class_3324 playerManager = new class_3324();
    private final class_3218 overworld =
            new class_3218(this, new class_5321<>(class_2960.method_60655("minecraft", "overworld")));
    private volatile Thread thread;

    /** getThread */
    public Thread method_3777() {
        // Null before start and after stop, unlike Minecraft, whose server thread is fixed when
        // the server is built.
        return thread;
    }

    /** Queues the task, or runs it at once when called on the server thread. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getWorlds */
    public Iterable<class_3218> method_3738() {
        // Only the overworld, unlike Minecraft, which also loads the nether and the end.
        return List.of(overworld);
    }

    /** getOverworld */
    public class_3218 method_30002() {
        return overworld;
    }

    public synchronized void start() { // stand-in only: starts the server thread
        if (thread != null) return;
        thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // No tick loop, unlike Minecraft: the thread only runs queued tasks one at a
                    // time, so no worlds or players are ticked.
                    tasks.take().run();
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable t) {
                    LOGGER.error("Server task failed", t);
                }
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() { // stand-in only: ends the server thread
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    public <T> T runAndWait(Callable<T> task) { // stand-in only: runs on the server thread and waits (10 s at most)
        CompletableFuture<T> result = new CompletableFuture<>();
        execute(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("Server task did not finish", e);
        }
    }
}
