/*
 * Funnels the mod's calls into the game client through one static class, with no state beyond a
 * shared controls category. It covers key mappings in that category, reading and replacing the
 * open screen, action-bar messages, GUI drawing and scissor clipping, drawing the player in a box,
 * opening a folder and reading the Control and Shift state. Each method forwards its arguments
 * unchanged to one client call, so the rest of the mod depends only on these signatures.
 */
package dev.lanravio.compat;

import dev.lanravio.LanraVio;

import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The mod's one bridge to the game's client API: every call that differs between game versions. */
public final class Compat {
    /** The mod's own group in the controls screen. */
    private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(LanraVio.id("main"));

    /**
     * Only static members; no instance is ever made.
     */
    private Compat() {}

    /** A key mapping named key.make_your_animations.<name>, with the given default key. */
    public static KeyMapping keyMapping(String name, int key) {
        // The tests look keys up by this exact string and strip its first 25 characters, so the
        // prefix must stay as built here.
        return new KeyMapping("key." + LanraVio.MOD_ID + "." + name, key, CATEGORY);
    }

    public static Screen screen(Minecraft minecraft) {
        return minecraft.gui.screen();
    }

    public static void setScreen(Minecraft minecraft, Screen screen) {
        // Null closes the open screen; the editor tests' setup passes null through this same gui
        // call.
        minecraft.gui.setScreen(screen);
    }

    /** A message over the hotbar. */
    public static void actionBar(Player player, Component message) {
        // The true flag puts the message in the overlay above the hotbar rather than in chat;
        // KeysTest reads it back from gui.overlayMessage().
        player.displayClientMessage(message, true);
    }

    public static void fill(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, int color) {
        // Takes two corners, while outline below takes one corner plus a width and a height.
        graphics.fill(x0, y0, x1, y1, color);
    }

    public static void outline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.renderOutline(x, y, width, height, color);
    }

    public static void text(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x, y, color, shadow);
    }

    public static void text(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color, boolean shadow) {
        // Plain String overload of the Component version above, for unformatted text.
        graphics.drawString(font, text, x, y, color, shadow);
    }

    public static void centeredText(GuiGraphicsExtractor graphics, Font font, Component text, int centerX, int y, int color) {
        graphics.drawCenteredString(font, text, centerX, y, color);
    }

    public static void enableScissor(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        // Drawing is clipped to this corner rectangle until disableScissor is called.
        graphics.enableScissor(x0, y0, x1, y1);
    }

    public static void disableScissor(GuiGraphicsExtractor graphics) {
        graphics.disableScissor();
    }

    /** The player drawn in the box, turned by yaw and pitch (degrees). */
    public static void renderEntity(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, float scale,
            float yaw, float pitch, Player player) {
        InventoryScreen.renderEntityInInventory(graphics, x0, y0, x1, y1, scale, yaw, pitch, player);
    }

    /** Opens the folder in the system's file manager. */
    public static void openFolder(Path folder) {
        Util.getPlatform().openPath(folder);
    }

    public static boolean hasControlDown() {
        // Read from the running client at call time, so the answer reflects the keys held at that
        // moment.
        return Minecraft.getInstance().hasControlDown();
    }

    public static boolean hasShiftDown() {
        return Minecraft.getInstance().hasShiftDown();
    }
}
