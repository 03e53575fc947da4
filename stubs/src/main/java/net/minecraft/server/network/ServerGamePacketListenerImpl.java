// Stand-in for the game's server-side connection of one player (the game supplies the real class).
// It reaches that player's client when the client runs in this process; a player with no client
// here keeps what it is sent, so a reader can see it.
package net.minecraft.server.network;

import host.Network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** This player's client, when it runs in this process. */
    public ClientPacketListener client;
    public final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Whether the client registered a receiver for the type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Network.clientReceives(type);
    }

    public void send(CustomPacketPayload payload) {
        if (client != null) {
            Network.toClient(payload);
        } else {
            received.add(Network.copy(payload));
        }
    }
}
