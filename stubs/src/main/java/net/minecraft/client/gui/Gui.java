// Stand-in for the game's Gui (the game supplies the real class): the screen shown and the
// message over the hotbar, which is printed.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    /** The game's GUI size at the default window and scale, in scaled pixels. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    private final Minecraft minecraft;
    private Screen screen;
    private Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** The replaced screen is told it was removed; the new one is sized and initialised. Null closes. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(minecraft, WIDTH, HEIGHT);
        }
    }

    public Component overlayMessage() {
        return overlayMessage;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        System.out.println("[action bar] " + message.getString());
    }
}
