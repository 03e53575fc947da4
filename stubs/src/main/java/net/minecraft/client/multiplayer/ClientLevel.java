// Stand-in for the game's ClientLevel (the game supplies the real class): the players this client
// sees, which the host adds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

public class ClientLevel {
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public List<AbstractClientPlayer> players() {
        return players;
    }

    public Entity getEntity(int id) {
        for (AbstractClientPlayer player : players) {
            if (player.getId() == id) {
                return player;
            }
        }
        return null;
    }
}
