// Stand-in for the game's GuiGraphicsExtractor (the game supplies the real class). It draws no
// pixels, but keeps the text drawn into it, so a reader can see what a frame shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();

    /** The text drawn so far, in drawing order. */
    public List<String> texts() {
        return texts;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    public void enableScissor(int x0, int y0, int x1, int y1) {}

    public void disableScissor() {}

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }
}
