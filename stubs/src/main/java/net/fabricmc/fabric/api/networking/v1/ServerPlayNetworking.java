// Stand-in for Fabric API's ServerPlayNetworking (the mod's users install the real one).
package net.fabricmc.fabric.api.networking.v1;

import host.Network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * This stub's Context carries only the player, while Fabric's Context also gives the server and a
 * response sender, and here registerGlobalReceiver returns nothing where Fabric's returns whether
 * the type was newly registered.
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        Network.onServer(type, (payload, player) -> handler.receive(payload, new Context(player)));
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.hasChannel(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {
    }
}
