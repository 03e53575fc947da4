// Stand-in for the game's client (the game supplies the real one). Plain state that the host sets
// (player, level), one screen at a time through gui, key presses routed to the shown screen or to
// the bound key mappings, and the tick and frame that the host runs. No window, no pixels.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

public class Minecraft {
    /** GLFW's modifier bits, as key presses carry them. */
    public static final int SHIFT = 1;
    public static final int CONTROL = 2;

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public LocalPlayer player;
    public ClientLevel level;
    /** What the last frame drew. */
    public GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private int modifiers;
    private boolean running = true;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public WorldOpenFlows createWorldOpenFlows() {
        return new WorldOpenFlows();
    }

    public boolean hasControlDown() {
        return (modifiers & CONTROL) != 0;
    }

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        System.out.println("[stand-in] the client was asked to stop");
        running = false;
    }

    /** One client tick: every player ages a tick and the shown screen ticks. */
    public void tick() {
        if (level != null) {
            level.players().forEach(player -> player.tickCount++);
        }
        if (gui.screen() != null) {
            gui.screen().tick();
        }
    }

    /** One frame: every player in the level is posed, then the shown screen is drawn. */
    public void render(float partialTick) {
        if (level != null) {
            for (AbstractClientPlayer player : level.players()) {
                entityRenderDispatcher.render(player, partialTick);
            }
        }
        graphics = new GuiGraphicsExtractor();
        if (gui.screen() != null) {
            gui.screen().render(graphics, 0, 0, partialTick);
        }
    }

    /** A key pressed and released: the shown screen takes it, or else the key mappings bound to it. */
    public void keyPress(int key, int modifiers) {
        this.modifiers = modifiers;
        Screen screen = gui.screen();
        if (screen != null) {
            screen.keyPressed(key, key, modifiers);
        } else {
            for (KeyMapping mapping : options.keyMappings) {
                if (mapping.key == key) {
                    mapping.setDown(true);
                    mapping.setDown(false);
                }
            }
        }
        this.modifiers = 0;
    }

    /** A character typed, for the shown screen's focused text box. */
    public void charTyped(char character) {
        if (gui.screen() != null) {
            gui.screen().charTyped(character, 0);
        }
    }
}
