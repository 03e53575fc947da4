// Stand-in for the game's ServerPlayer (the game supplies the real class).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * Creates its connection; the game's receives one at login.
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final ServerLevel level;

    public ServerPlayer(ServerLevel level, int id, UUID uuid) {
        super(id, uuid);
        this.level = level;
    }

    public ServerLevel level() {
        return level;
    }
}
