package dev.lanravio.client.gui;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_357;

/** A slider over a stepped range with a live value label. */
public class ValueSlider extends class_357 {

    private final float min, max, step;
    private final Function<Float, class_2561> label;
    private final Consumer<Float> onChange;

    public ValueSlider(int x, int y, int width, int height, float min, float max, float step,
                       float value, Function<Float, class_2561> label,
                       Consumer<Float> onChange) {
        // The empty label and 0.0 are placeholders. set(value) below sets both, so it must run
        // after label is assigned.
        super(x, y, width, height, class_2561.method_43473(), 0.0);
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        this.onChange = onChange;
        set(value);
    }

    /** The current value, snapped to {@link #step}. */
    public float get() {
        // Maps the 0..1 handle position onto min..max.
        float raw = min + (float) field_22753 * (max - min);
        // Snaps to multiples of step counted from zero, not from min. With 0..20 step 1, a
        // position of 0.52 gives 10.4, then 10.
        float snapped = Math.round(raw / step) * step;
        // Snapping can land outside the range, so clamp again.
        return Math.max(min, Math.min(max, snapped));
    }

    /** Move the handle to {@code newValue} without firing the callback. */
    public void set(float newValue) {
        newValue = Math.max(min, Math.min(max, newValue));
        // max must exceed min; if they are equal this divides by zero.
        field_22753 = (newValue - min) / (max - min);
        method_25346();
    }

    @Override
    protected void method_25346() {
        method_25355(label.apply(get()));
    }

    @Override
    protected void method_25344() {
        // set() never reaches this method, so onChange fires only when the user moves the slider.
        onChange.accept(get());
    }
}
