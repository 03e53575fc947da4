// Stand-in for the game's client connection (the game supplies the real class). In this process it
// reaches its player's connection on the integrated server directly. Chat commands are inert.
package net.minecraft.client.multiplayer;

import host.Network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        serverPlayer.connection.client = this;
    }

    /** Whether the server registered a receiver for the type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Network.serverReceives(type);
    }

    public void send(CustomPacketPayload payload) {
        Network.toServer(serverPlayer, payload);
    }

    public void sendCommand(String command) {
        System.out.println("[stand-in] no commands here; /" + command + " not run");
    }
}
