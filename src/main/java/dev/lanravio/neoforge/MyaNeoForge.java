/*
 * Mod entry point loaded on both client and server. The constructor installs the NeoForge Platform
 * bridge, registers the payload handlers on the mod bus, and hooks player login, logout and server
 * stop into ServerRelay. Serverbound profile and emote packets reach ServerRelay, and clientbound
 * ones reach MyaClient. NeoForgePlatform lets shared code test whether a peer has a channel before
 * sending to it.
 */
package dev.lanravio.neoforge;

import dev.lanravio.Platform;
import dev.lanravio.client.MyaClient;
import dev.lanravio.net.Payloads;
import dev.lanravio.net.ServerRelay;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("make_your_animations")
public class MyaNeoForge {

    public MyaNeoForge(IEventBus modBus) {
        // Runs first so that any shared code reaching for Platform during setup finds an
        // implementation.
        Platform.set(new NeoForgePlatform());
        modBus.addListener(MyaNeoForge::registerPayloads);

        // The instanceof check limits relaying to server-side players; other player entities are
        // ignored.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                ServerRelay.onJoin(player);
            }
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                ServerRelay.onLeave(player);
            }
        });
        // Clears relay state when a server stops, so nothing carries into the next server started
        // in the same process.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> ServerRelay.reset());
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The protocol version is "1", and optional() lets clients and servers without the mod
        // connect. Senders must therefore check canSendToServer or canSendToPlayer first.
        PayloadRegistrar registrar = event.registrar("1").optional();

        // Serverbound handlers cast the context player to ServerPlayer, because these packets are
        // only handled on the server side.
        registrar.playToServer(Payloads.SetProfile.TYPE, Payloads.SetProfile.CODEC,
                (Payloads.SetProfile payload, IPayloadContext context) ->
                        ServerRelay.onProfile((ServerPlayer) context.player(), payload));
        registrar.playToServer(Payloads.PlayEmote.TYPE, Payloads.PlayEmote.CODEC,
                (Payloads.PlayEmote payload, IPayloadContext context) ->
                        ServerRelay.onEmote((ServerPlayer) context.player(), payload));

        // Clientbound packets carry other players' profiles and emotes into MyaClient.
        registrar.playToClient(Payloads.PlayerProfile.TYPE, Payloads.PlayerProfile.CODEC,
                (Payloads.PlayerProfile payload, IPayloadContext context) -> MyaClient.onPlayerProfile(payload));
        registrar.playToClient(Payloads.PlayerEmote.TYPE, Payloads.PlayerEmote.CODEC,
                (Payloads.PlayerEmote payload, IPayloadContext context) -> MyaClient.onPlayerEmote(payload));
    }

    /** Bridges {@link Platform} onto NeoForge's config directory and packet distributors. */
    private static final class NeoForgePlatform implements Platform {
        @Override
        public Path configDir() {
            return FMLPaths.CONFIGDIR.get();
        }

        @Override
        public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
            // Returns false when there is no connection (for example, on the title screen) or when
            // the server lacks the channel.
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            return connection != null && connection.hasChannel(type);
        }

        @Override
        public void sendToServer(CustomPacketPayload payload) {
            ClientPacketDistributor.sendToServer(payload);
        }

        @Override
        public boolean canSendToPlayer(ServerPlayer player, CustomPacketPayload.Type<?> type) {
            return player.connection.hasChannel(type);
        }

        @Override
        public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }
}
