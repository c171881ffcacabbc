// Stand-in for Minecraft 1.21's MinecraftClient (intermediary class_310).
package net.minecraft;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_310 implements Executor {
    private static volatile class_310 instance;

    /** player */
    public class_746 field_1724;
    /** interactionManager */
    public class_636 field_1761;
    /** currentScreen */
    public class_437 field_1755;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1144 soundManager = new class_1144();
    private final List<String> chat = new CopyOnWriteArrayList<>();
    private final List<String> actionBars = new CopyOnWriteArrayList<>();
    private volatile Thread thread = Thread.currentThread();
    private volatile class_1132 server;

    public class_310() { // stand-in only: the launcher creates the one client on the client thread
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getServer: the integrated server, null when not in a singleplayer world. */
    public class_1132 method_1576() {
        return server;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** setScreen: the new screen is initialised at 427x240. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // Fixed at 427x240 here; Minecraft uses the window's scaled size.
        if (screen != null) screen.method_25423(this, 427, 240);
    }

    /** Runs the task now on the client thread, otherwise queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }

    public void setServer(class_1132 server) { // stand-in only: joins or leaves a singleplayer world
        this.server = server;
    }

    public void runTasks() { // stand-in only: runs the queued tasks on the calling (client) thread
        thread = Thread.currentThread();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void tick() { // stand-in only: one client tick
        runTasks();
        if (field_1761 != null) field_1761.method_2927();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public class_332 renderHud() { // stand-in only: one HUD frame, returning what was drawn
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() {});
        return context;
    }

    public List<String> chat() { // stand-in only: chat lines received, oldest first
        return chat;
    }

    public String actionBar() { // stand-in only: the latest action bar text, or null
        return actionBars.isEmpty() ? null : actionBars.get(actionBars.size() - 1);
    }

    public List<String> actionBars() { // stand-in only: every action bar text, oldest first
        return actionBars;
    }

    void addMessage(String text, boolean overlay) { // stand-in only: called by class_746
        (overlay ? actionBars : chat).add(text);
    }
}
