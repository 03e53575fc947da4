// Stand-in for the game's integrated server (the game supplies the real class). Tasks run at once,
// on the caller's thread, and halting only says so.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void halt(boolean waitForShutdown) {
        System.out.println("[stand-in] the server halted");
    }
}
