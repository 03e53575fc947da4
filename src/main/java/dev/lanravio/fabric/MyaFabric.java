/*
 * Wires the shared mod code into Fabric on both sides. It first installs a Fabric-backed Platform
 * and then registers the codecs for the four payloads, two per direction. It then routes incoming
 * serverbound payloads, player joins and disconnects, and server shutdown into the static
 * ServerRelay handlers. Shared code reaches the config folder and the send and can-send checks
 * through Platform.
 */
package dev.lanravio.fabric;

import dev.lanravio.Platform;
import dev.lanravio.net.Payloads;
import dev.lanravio.net.ServerRelay;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Fabric common entry point: registers payloads, relay handlers and platform access. */
public class MyaFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Platform is set before anything else, so any shared code run by the later registrations
        // can already reach it.
        Platform.set(new FabricPlatform());

        // Each payload type is registered once, with its codec, for the direction it travels in,
        // and this is done before the receivers below are bound to those types.
        PayloadTypeRegistry.serverboundPlay().register(Payloads.SetProfile.TYPE, Payloads.SetProfile.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Payloads.PlayEmote.TYPE, Payloads.PlayEmote.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Payloads.PlayerProfile.TYPE, Payloads.PlayerProfile.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Payloads.PlayerEmote.TYPE, Payloads.PlayerEmote.CODEC);

        // Each receiver passes the sending ServerPlayer from the context, along with the decoded
        // payload, to ServerRelay.
        ServerPlayNetworking.registerGlobalReceiver(Payloads.SetProfile.TYPE,
                (payload, context) -> ServerRelay.onProfile(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(Payloads.PlayEmote.TYPE,
                (payload, context) -> ServerRelay.onEmote(context.player(), payload));

        // Join and disconnect give ServerRelay one call as each player enters and one as they
        // leave.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> ServerRelay.onJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> ServerRelay.onLeave(handler.player));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ServerRelay.reset());
    }

    /**
     * Each method hands straight off to one Fabric loader or networking call. The can-send checks
     * report whether the other side has registered that payload type.
     */
    private static final class FabricPlatform implements Platform {
        @Override
        public Path configDir() {
            return FabricLoader.getInstance().getConfigDir();
        }

        @Override
        public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
            return ClientPlayNetworking.canSend(type);
        }

        @Override
        public void sendToServer(CustomPacketPayload payload) {
            ClientPlayNetworking.send(payload);
        }

        @Override
        public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
            return ServerPlayNetworking.canSend(player, type);
        }

        @Override
        public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
