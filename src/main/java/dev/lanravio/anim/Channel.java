package dev.lanravio.anim;

/**
 * The six value channels of a body part: three rotations (pitch, yaw, roll)
 * followed by three offsets (x, y, z).
 */
public enum Channel {
    /**
     * Order matters: isRotation treats the first three as rotations, and ordinals index values and
     * codec bits. Rotations clamp to -180..180, offsets to -16..16.
     */
    PITCH("pitch", -180, 180, 1),
    YAW("yaw", -180, 180, 1),
    ROLL("roll", -180, 180, 1),
    X("x", -16, 16, 0.25f),
    Y("y", -16, 16, 0.25f),
    Z("z", -16, 16, 0.25f);

    public static final Channel[] ALL = values();
    public static final int COUNT = ALL.length;

    public final String id;
    public final float min;
    public final float max;
    /** Adjustment increment. */
    public final float step;

    Channel(String id, float min, float max, float step) {
        this.id = id;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean isRotation() {
        return ordinal() < 3;
    }

    public float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The value for the mirrored side of the body: yaw, roll and the x
     * offset change sign, the other channels are kept.
     */
    public float mirror(float value) {
        // Keyframe.mirror also swaps limbs, so a right-arm roll of 30 becomes a left-arm roll of
        // -30.
        return this == YAW || this == ROLL || this == X ? -value : value;
    }
}
