// Stand-in for Fabric API's ClientPlayNetworking: sends to the integrated server through the codecs.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1132;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** false when a receiver is already registered for the id */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** True only while connected to a server that registered a receiver for the id. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        class_310 client = class_310.method_1551();
        // Fabric API checks the channels the connected server announced; this stub instead
        // requires the in-process server from method_1576 and a receiver registered on it.
        return client != null && client.field_1724 != null && client.method_1576() != null
                && ServerPlayNetworking.hasReceiver(id.comp_2242());
    }

    /** Encodes and decodes with the C2S codec, then runs the server receiver on the calling thread. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_1132 server = client == null ? null : client.method_1576();
        if (server == null || client.field_1724 == null) throw new IllegalStateException("Not connected to a server");
        class_8710 received = PayloadTypeRegistry.playC2S().transfer(payload, new class_9129());
        class_3222 player = server.method_3760().method_14602(client.field_1724.method_5667());
        // Replies go through the S2C codec straight to the client receiver on this same thread,
        // whereas Fabric API sends them over the connection and runs client handlers on the client
        // thread.
        PacketSender toClient = reply -> deliver(PayloadTypeRegistry.playS2C().transfer(reply, new class_9129()), client);
        ServerPlayNetworking.receive(received, new ServerContext(server, player, toClient));
    }

    @SuppressWarnings("unchecked")
    private static void deliver(class_8710 payload, class_310 client) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler != null) handler.receive(payload, new ClientContext(client, client.field_1724, ClientPlayNetworking::send));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }

    private record ServerContext(MinecraftServer server, class_3222 player, PacketSender responseSender)
            implements ServerPlayNetworking.Context {
    }

    private record ClientContext(class_310 client, class_746 player, PacketSender responseSender) implements Context {
    }
}
