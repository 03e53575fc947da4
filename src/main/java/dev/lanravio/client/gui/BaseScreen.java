package dev.lanravio.client.gui;

import dev.lanravio.compat.Compat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base for the mod's screens.
 *
 * <p>Clicks no widget claimed go to {@link #mouseDown}; a claimed click then receives
 * {@link #mouseDrag} and {@link #mouseUp}. Wheel turns go to {@link #scroll} and plain keys to
 * {@link #key} (unless a text box holds focus) before the widgets see them. It also provides the
 * shared panel and text drawing.
 */
public abstract class BaseScreen extends Screen {
    // Palette.
    public static final int WHITE = 0xFFFFFFFF;
    public static final int GRAY = 0xFFA0A0A0;
    public static final int DARK_GRAY = 0xFF606060;
    public static final int YELLOW = 0xFFFFFF55;

    // Translucent black.
    public static final int PANEL = 0xA0000000;
    public static final int PANEL_EDGE = 0xFF000000;

    /**
     * True from a claimed mouseDown until the next release. While it is set, drags go to mouseDrag
     * instead of the widgets.
     */
    private boolean hookDragging;

    protected BaseScreen(Component title) {
        super(title);
    }

    /** Swaps in another screen. */
    protected final void open(Screen screen) {
        Compat.setScreen(minecraft, screen);
    }

    // -- Hooks for subclasses. -----------------------------------------------------------------

    /** Draws after the background, behind the widgets. */
    protected void drawBehind(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    /** Draws over the widgets - tooltips, popups, drag indicators. */
    protected void drawFront(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {}

    /** A click no widget claimed. Claim it (return true) to get the matching drag/up too. */
    protected boolean mouseDown(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Motion after a claimed {@link #mouseDown}, whether or not the cursor is still over us. */
    protected void mouseDrag(double mouseX, double mouseY, int button, double dx, double dy) {}

    /** Release of a click this screen claimed. */
    protected void mouseUp(double mouseX, double mouseY, int button) {}

    /** A wheel turn, checked before the widgets. */
    protected boolean scroll(double mouseX, double mouseY, double amount) {
        return false;
    }

    /** A key press that reached the screen and wasn't taken by a focused text box. */
    protected boolean key(int keyCode, int modifiers) {
        return false;
    }

    /** True while a text box holds keyboard focus - typing belongs to it, not to hotkeys. */
    protected final boolean isTyping() {
        // The focused child may be some other widget. The box must also report focus itself.
        return getFocused() instanceof EditBox box && box.isFocused();
    }

    // -- Engine wiring. ------------------------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.renderBackground(graphics, mouseX, mouseY, delta);
        drawBehind(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.render(graphics, mouseX, mouseY, delta);
        drawFront(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first. mouseDown only sees clicks they passed on.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return hookDown(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // During a claimed drag, motion never reaches the widgets.
        if (hookDragging) {
            mouseDrag(mouseX, mouseY, button, dx, dy);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // hookUp runs first and does not consume the event, so widgets still see every release.
        hookUp(mouseX, mouseY, button);
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // isTyping is checked first so that hotkeys never take keys meant for a text box. The hook
        // does not receive the scan code.
        if (!isTyping() && key(keyCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // The hook sees only the vertical amount. Horizontal scrolling goes straight to the
        // widgets.
        if (scroll(mouseX, mouseY, vertical)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    private boolean hookDown(double mouseX, double mouseY, int button) {
        if (mouseDown(mouseX, mouseY, button)) {
            hookDragging = true;
            setFocused(null); // a click we claim should not leave someone else's text box typing
            return true;
        }
        return false;
    }

    private void hookUp(double mouseX, double mouseY, int button) {
        if (hookDragging) {
            hookDragging = false;
            mouseUp(mouseX, mouseY, button);
        }
    }

    // -- Drawing helpers. ----------------------------------------------------------------------

    /** Fills a translucent panel with a one-pixel outline around it. */
    protected final void panel(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        Compat.fill(graphics, x0, y0, x1, y1, PANEL);
        // The outline sits one pixel outside the fill on every side. For a fill from 10 to 20, it
        // spans 9 to 21 with a width of 12.
        Compat.outline(graphics, x0 - 1, y0 - 1, x1 - x0 + 2, y1 - y0 + 2, PANEL_EDGE);
    }

    /** Draws shadowed text. */
    protected final void text(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
        Compat.text(graphics, font, text, x, y, color, true);
    }

    protected final void centered(GuiGraphicsExtractor graphics, Component text, int centerX, int y, int color) {
        Compat.centeredText(graphics, font, text, centerX, y, color);
    }

    /** Text clipped to a width - clips without an ellipsis, the caller truncates if it wants one. */
    protected final void textFit(GuiGraphicsExtractor graphics, String text, int x, int y, int width, int color) {
        // This keeps the longest prefix that fits width pixels in this font.
        Compat.text(graphics, font, font.plainSubstrByWidth(text, width), x, y, color, true);
    }

    protected static boolean inside(double x, double y, int x0, int y0, int x1, int y1) {
        // The box is half-open: x0 and y0 are inside, x1 and y1 are not. A box from 0 to 10 covers
        // 0 ≤ x < 10.
        return x >= x0 && x < x1 && y >= y0 && y < y1;
    }
}
