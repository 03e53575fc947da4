// Stand-in for the game's AbstractSliderButton (the game supplies the real class). A click or a
// drag moves the handle to the mouse, value running 0..1 across the track; a change calls
// applyValue, and the label is then refreshed with updateMessage.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** The handle's border width, on each end of the track. */
    private static final int HANDLE = 4;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, (mouseX - (x + HANDLE)) / (width - 2 * HANDLE)));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}
