package dev.lanravio;

import host.Start;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** The mod started on the stand-in host in a fresh game directory, and played as a user would. */
public final class TestGame {
    public static final int KEY_I = 12;

    private TestGame() {}

    /** Starts the loader, then joins a world with one other player. */
    public static Minecraft start(String loader, Path gameDir) throws Exception {
        Minecraft minecraft = Start.launch(loader, gameDir);
        Start.join();
        return minecraft;
    }

    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Start.tick();
        }
    }

    /** A key pressed and released, then one tick for the mod to see it. */
    public static void press(int key, int modifiers) {
        Minecraft.getInstance().keyPress(key, modifiers);
        Start.tick();
    }

    public static void type(String text) {
        text.chars().forEach(c -> Minecraft.getInstance().charTyped((char) c));
    }

    public static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    /** The widget of the shown screen whose label reads the text. */
    public static AbstractWidget widget(String label) {
        return screen().children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label + " on " + screen()));
    }

    /** A left click at a point of the shown screen. */
    public static void click(double x, double y) {
        Screen screen = screen();
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /** A left click on the middle of the widget whose label reads the text. */
    public static void click(String label) {
        AbstractWidget widget = widget(label);
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** The text the shown screen draws, joined by new lines. */
    public static String shown() {
        Minecraft.getInstance().render(0.0F);
        return String.join("\n", Minecraft.getInstance().graphics.texts());
    }
}
