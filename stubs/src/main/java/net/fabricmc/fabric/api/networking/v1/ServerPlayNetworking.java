// Stand-in for Fabric API's ServerPlayNetworking: the server's receivers by payload id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** false when a receiver is already registered for the id */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** Returns the receiver that was registered for the id, or null. */
    public static PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
        return RECEIVERS.remove(id);
    }

    public static boolean hasReceiver(class_2960 id) { // stand-in only: whether the server listens on the channel
        return RECEIVERS.containsKey(id);
    }

    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, Context context) { // stand-in only: hands a payload to its receiver, if any
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) handler.receive(payload, context);
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();

        PacketSender responseSender();
    }
}
