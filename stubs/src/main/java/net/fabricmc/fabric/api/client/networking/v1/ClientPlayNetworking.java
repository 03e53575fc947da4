// Stand-in for Fabric API's ClientPlayNetworking (the mod's users install the real one).
package net.fabricmc.fabric.api.client.networking.v1;

import host.Network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        Network.onClient(type, payload -> handler.receive(payload, new Context(Minecraft.getInstance())));
    }

    /** False with no connection, or when the server has no receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null && Minecraft.getInstance().getConnection().hasChannel(type);
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().send(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
