// Stand-in for the game's RemotePlayer (the game supplies the real class): another player as this
// client sees it.
package net.minecraft.client.player;

import java.util.UUID;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(int id, UUID uuid) {
        super(id, uuid);
    }
}
