// Stand-in for the game's ConfirmScreen (the game supplies the real class): a question with two
// buttons that answer true and false.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Escape here falls to Screen's default, which closes the screen without calling back, whereas the
 * game's ConfirmScreen answers false on Escape. The message is drawn as one line, not wrapped.
 */
public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        this(callback, title, message, CommonComponents.GUI_YES, CommonComponents.GUI_NO);
    }

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton,
            Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true))
                .bounds(width / 2 - 155, height / 6 + 96, 150, 20).build());
        addRenderableWidget(Button.builder(noButton, button -> callback.accept(false))
                .bounds(width / 2 + 5, height / 6 + 96, 150, 20).build());
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.drawCenteredString(font, title, width / 2, 70, -1);
        graphics.drawCenteredString(font, message, width / 2, 90, -1);
        super.render(graphics, mouseX, mouseY, delta);
    }
}
