// Stand-in for the Fabric loader and a singleplayer game session: the harness for tests and the launcher.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1132;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger("stubs.game");
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
    /** Entrypoint class names by entrypoint type, from every fabric.mod.json. */
    private static final Map<String, List<String>> ENTRYPOINTS = new LinkedHashMap<>();
    private static final Map<String, List<Object>> INSTANCES = new LinkedHashMap<>();
    private static final List<String> SENT = new CopyOnWriteArrayList<>();
    private static class_310 client;
    private static class_1132 server;
    private static class_3222 serverPlayer;
    private static class_746 clientPlayer;
    private static RuntimeException startFailure;
    private static int chatSeen, actionBarSeen;

    private Game() {}

    /** Loads the mods and opens a singleplayer world; later calls do nothing (or repeat a start failure). */
    public static synchronized void start() {
        if (startFailure != null) throw new IllegalStateException("The game failed to start", startFailure);
        if (client != null) return;
        try {
            readModJsons();
            client = new class_310();
            for (Object o : entrypoints("main")) ((ModInitializer) o).onInitialize();
            for (Object o : entrypoints("client")) ((ClientModInitializer) o).onInitializeClient();
            openWorld();
        } catch (RuntimeException e) {
            startFailure = e;
            throw e;
        }
    }

    private static void readModJsons() {
        try {
            Enumeration<URL> urls = loader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    LOGGER.info("Loading mod {} from {}", mod.has("id") ? mod.get("id").getAsString() : "?", url);
                    if (!mod.has("entrypoints")) continue;
                    for (Map.Entry<String, JsonElement> e : mod.getAsJsonObject("entrypoints").entrySet()) {
                        for (JsonElement entry : e.getValue().getAsJsonArray()) {
                            // An entry is a class name or an object whose "value" is the class name.
                            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString()
                                    : entry.getAsString();
                            ENTRYPOINTS.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
    }

    /** The entrypoint objects of one type, created on first use. */
    private static synchronized List<Object> entrypoints(String type) {
        return INSTANCES.computeIfAbsent(type, t -> {
            List<Object> list = new ArrayList<>();
            for (String name : ENTRYPOINTS.getOrDefault(t, List.of())) {
                try {
                    list.add(Class.forName(name, true, loader()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create " + t + " entrypoint " + name, e);
                }
            }
            return list;
        });
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : Game.class.getClassLoader();
    }

    /** Starts the integrated server and joins one survival player at 0,64,0 on both sides. */
    private static void openWorld() {
        class_2338 spawn = new class_2338(0, 64, 0);
        server = new class_1132();
        server.start();
        serverPlayer = server.runAndWait(() -> {
            class_3222 p = new class_3222(server, server.method_30002(), PLAYER_ID);
            p.setPos(spawn);
            server.method_3760().add(p);
            return p;
        });
        client.setServer(server);
        clientPlayer = new class_746(client, PLAYER_ID);
        clientPlayer.setPos(spawn);
        client.field_1724 = clientPlayer;
        client.field_1761 = new class_636(client);
    }

    public static class_310 client() {
        return client;
    }

    public static class_1132 server() {
        return server;
    }

    public static class_3222 serverPlayer() {
        return serverPlayer;
    }

    public static class_746 clientPlayer() {
        return clientPlayer;
    }

    public static class_3218 world() {
        return server.method_30002();
    }

    /** n client ticks. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) client.tick();
    }

    /** Ticks, sleeping 5 ms between ticks, until cond holds; AssertionError after timeoutMs. */
    public static void tickUntil(BooleanSupplier cond, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            client.tick();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Condition not met within " + timeoutMs + " ms");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("Interrupted", e);
            }
        }
    }

    /** Runs the task on the server thread and returns its result. */
    public static <T> T onServer(Callable<T> task) {
        return server.runAndWait(task);
    }

    /** Waits until the server has run what was queued, then runs the client's queue. */
    public static void syncClient() {
        onServer(() -> null);
        client.runTasks();
    }

    /** Like /give: into the server player's inventory (the rest is dropped), then synced to the client. */
    public static void give(String itemId, int count) {
        class_2960 id = class_2960.method_12829(itemId);
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null || item == class_1802.field_8162) throw new IllegalArgumentException("Unknown item: " + itemId);
        int left = onServer(() -> {
            int rest = insert(serverPlayer.method_31548(), item, count);
            serverPlayer.field_7498.method_7623();
            return rest;
        });
        if (left > 0) LOGGER.info("{} x{} did not fit and was dropped", itemId, left);
        syncClient();
    }

    /** Tops up stacks of the same item, then fills empty slots, hotbar first; returns what did not fit. */
    private static int insert(class_1661 inv, class_1792 item, int count) {
        class_1799 proto = new class_1799(item);
        int max = Math.min(proto.method_7914(), inv.method_5444());
        int left = count;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 36 && left > 0; i++) {
                class_1799 s = inv.method_5438(i);
                if (pass == 0 && !s.method_7960() && class_1799.method_31577(s, proto)) {
                    int add = Math.min(left, max - s.method_7947());
                    if (add > 0) s.method_7933(add);
                    left -= Math.max(add, 0);
                } else if (pass == 1 && s.method_7960()) {
                    int add = Math.min(left, max);
                    inv.method_5447(i, new class_1799(item, add));
                    left -= add;
                }
            }
        }
        return left;
    }

    /** Sets the game mode of both players. */
    public static void gamemode(boolean creative) {
        onServer(() -> {
            serverPlayer.setCreative(creative);
            return null;
        });
        clientPlayer.setCreative(creative);
    }

    /** Empties both players' inventories and ender chests and selects hotbar slot 0. */
    public static void clearInventories() {
        onServer(() -> {
            clear(serverPlayer);
            return null;
        });
        clear(clientPlayer);
    }

    private static void clear(class_1657 player) {
        for (class_1263 inv : List.of(player.method_31548(), player.method_7274())) {
            for (int i = 0; i < inv.method_5439(); i++) inv.method_5447(i, class_1799.field_8037);
        }
        player.method_31548().field_7545 = 0;
    }

    /** Removes every block entity from the world. */
    public static void clearWorld() {
        onServer(() -> {
            world().clearBlockEntities();
            return null;
        });
    }

    /**
     * The player types a chat line; a command goes through ALLOW_COMMAND first. Returns true when a
     * listener consumed it, otherwise the line counts as sent to the server.
     */
    public static boolean typeChat(String line) {
        if (line.startsWith("/")
                && !ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(line.substring(1))) {
            return true;
        }
        SENT.add(line);
        return false;
    }

    /** Holds down or releases the registered key mapping with this translation key. */
    public static void key(String translationKey, boolean down) {
        boolean found = false;
        for (class_304 k : KeyBindingHelper.all()) {
            if (k.method_1431().equals(translationKey)) {
                k.method_23481(down);
                found = true;
            }
        }
        if (!found) throw new IllegalArgumentException("No key mapping " + translationKey);
    }

    /** Opens the game menu, then the first mod config screen (the "modmenu" entrypoint) over it. */
    public static class_437 openConfigScreen() {
        class_437 parent = new MenuScreen();
        client.method_1507(parent);
        for (Object o : entrypoints("modmenu")) {
            ConfigScreenFactory<?> factory = ((ModMenuApi) o).getModConfigScreenFactory();
            class_437 screen = factory == null ? null : factory.create(parent);
            if (screen != null) {
                client.method_1507(screen);
                return screen;
            }
        }
        throw new IllegalStateException("No mod has a config screen");
    }

    /** Presses the n-th (0-based) button of the open screen. */
    public static void click(int n) {
        class_437 screen = client.field_1755;
        if (screen == null) throw new IllegalStateException("No screen is open");
        List<class_4185> buttons = screen.buttons();
        if (n < 0 || n >= buttons.size()) throw new IllegalArgumentException("No button " + n + " (" + buttons.size() + " buttons)");
        buttons.get(n).method_25306();
    }

    /**
     * What the player was shown since the last call, one per line: lines sent to the server, new chat
     * lines and action bar texts, the HUD texts drawn now, and the open screen's title and buttons.
     */
    public static synchronized String shown() {
        StringBuilder out = new StringBuilder();
        for (String line : SENT) out.append("sent to server: ").append(line).append('\n');
        SENT.clear();
        List<String> chat = client.chat();
        for (; chatSeen < chat.size(); chatSeen++) out.append("chat: ").append(plain(chat.get(chatSeen))).append('\n');
        List<String> bars = client.actionBars();
        for (; actionBarSeen < bars.size(); actionBarSeen++) out.append("action bar: ").append(plain(bars.get(actionBarSeen))).append('\n');
        for (String text : client.renderHud().texts()) out.append("hud: ").append(plain(text)).append('\n');
        class_437 screen = client.field_1755;
        if (screen != null) {
            out.append("screen: ").append(plain(screen.method_25440().getString())).append('\n');
            List<class_4185> buttons = screen.buttons();
            for (int i = 0; i < buttons.size(); i++) {
                out.append("  button ").append(i).append(": ").append(plain(buttons.get(i).method_25369().getString())).append('\n');
            }
        }
        return out.toString();
    }

    /** The text as seen, without § formatting codes. */
    private static String plain(String text) {
        return text.replaceAll("§.", "");
    }

    /** The game menu the config screen returns to. */
    private static final class MenuScreen extends class_437 {
        MenuScreen() {
            super(class_2561.method_43470("游戏菜单"));
        }
    }
}
