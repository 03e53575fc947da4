// Stand-in for the game's EditBox (the game supplies the real class). While focused, typed
// characters go on the end of its value and Backspace takes the last one off; every change of the
// value reaches the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's edit box, there is no cursor, selection, character filter or clipboard, so
 * typing always appends and Backspace always drops the last character. The 32-character default
 * and the responder call on every set match the game.
 */
public class EditBox extends AbstractWidget {
    private static final int BACKSPACE = 42;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        if (value.length() < maxLength) {
            setValue(value + character);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible) {
            graphics.drawString(font, value, x + 4, y + (height - 8) / 2, -1, true);
        }
    }
}
