package dev.lanravio.anim;

/** One pose at an exact tick. */
public final class Keyframe {
    /**
     * normalize keeps this within 0..length.
     */
    public int tick;
    /** The curve into the NEXT keyframe. */
    public Easing easing = Easing.SMOOTH;
    /** Values indexed by [BodyPart ordinal][Channel ordinal]. */
    public final float[][] values = new float[BodyPart.COUNT][Channel.COUNT];

    public Keyframe(int tick) {
        this.tick = tick;
    }

    public float get(BodyPart part, Channel channel) {
        return values[part.ordinal()][channel.ordinal()];
    }

    /** Sets a channel, clamped to its range. */
    public void set(BodyPart part, Channel channel, float value) {
        // Only set clamps; writes made straight to values are not clamped.
        values[part.ordinal()][channel.ordinal()] = channel.clamp(value);
    }

    public boolean isPartZero(BodyPart part) {
        for (float value : values[part.ordinal()]) {
            if (value != 0.0f) {
                return false;
            }
        }
        return true;
    }

    public Keyframe copy() {
        Keyframe copy = new Keyframe(tick);
        copy.easing = easing;
        copyPoseTo(copy);
        return copy;
    }

    public void copyPoseTo(Keyframe target) {
        for (int p = 0; p < BodyPart.COUNT; p++) {
            System.arraycopy(values[p], 0, target.values[p], 0, Channel.COUNT);
        }
    }

    /** Mirrors the whole pose left/right in place. */
    public void mirror() {
        // Snapshot first: copying limbs in place would read a side that had already been mirrored.
        float[][] old = new float[BodyPart.COUNT][];
        for (int p = 0; p < BodyPart.COUNT; p++) {
            old[p] = values[p].clone();
        }
        for (BodyPart part : BodyPart.ALL) {
            float[] source = old[part.mirror().ordinal()]; // center parts mirror to themselves
            for (Channel channel : Channel.ALL) {
                values[part.ordinal()][channel.ordinal()] = channel.mirror(source[channel.ordinal()]);
            }
        }
    }
}
