// Stand-in for the game's LocalPlayer (the game supplies the real class): the player this client
// plays, with its connection; the message over the hotbar goes to the Gui.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(int id, UUID uuid, ClientPacketListener connection) {
        super(id, uuid);
        this.connection = connection;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            Minecraft.getInstance().gui.setOverlayMessage(message, false);
        } else {
            super.displayClientMessage(message, false);
        }
    }
}
