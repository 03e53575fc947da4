/*
 * Maps the base slider's 0..1 position onto a stepped float range; get snaps the position back to
 * a value that feeds both the label and onChange.
 */
package dev.lanravio.client.gui;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** A slider over a stepped range with a live value label. */
public class ValueSlider extends AbstractSliderButton {

    private final float min, max, step;
    private final Function<Float, Component> label;
    private final Consumer<Float> onChange;

    public ValueSlider(int x, int y, int width, int height, float min, float max, float step,
                       float value, Function<Float, Component> label,
                       Consumer<Float> onChange) {
        // Starts at position 0 with an empty message; set, called once the fields are assigned,
        // supplies the real position and label.
        super(x, y, width, height, Component.empty(), 0.0);
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        this.onChange = onChange;
        set(value);
    }

    /** The current value, snapped to {@link #step}. */
    public float get() {
        float raw = min + (float) value * (max - min);
        // Snaps to multiples of step counted from zero, not from min: with step 0.25, raw 0.3
        // gives 0.25.
        float snapped = Math.round(raw / step) * step;
        // Rounding can overshoot the range (max 1, step 0.4, raw 1 snaps to 1.2), so the result is
        // clamped again.
        return Math.max(min, Math.min(max, snapped));
    }

    /** Move the handle to {@code newValue} without firing the callback. */
    public void set(float newValue) {
        newValue = Math.max(min, Math.min(max, newValue));
        value = (newValue - min) / (max - min);
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        setMessage(label.apply(get()));
    }

    @Override
    protected void applyValue() {
        onChange.accept(get());
    }
}
