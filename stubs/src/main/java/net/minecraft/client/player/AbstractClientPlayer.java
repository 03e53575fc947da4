// Stand-in for the game's AbstractClientPlayer (the game supplies the real class).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(int id, UUID uuid) {
        super(id, uuid);
    }
}
