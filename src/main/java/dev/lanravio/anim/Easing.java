/*
 * Maps a 0-to-1 progress fraction onto a curve used to weight interpolation between keys, with
 * id-based lookup and cycling.
 */
package dev.lanravio.anim;

/** How the value curves between two keyframes. */
public enum Easing {
    SMOOTH("smooth"),
    LINEAR("linear"),
    EASE_IN("ease_in"),
    EASE_OUT("ease_out"),
    STEP("step");

    public static final Easing[] ALL = values();

    public final String id;

    Easing(String id) {
        this.id = id;
    }

    /** Shape a normalized fraction in [0, 1]. */
    public float apply(float t) {
        return switch (this) {
            case LINEAR -> t;
            case EASE_IN -> t * t;
            case EASE_OUT -> 1 - (1 - t) * (1 - t);
            // Weight zero holds the earlier key's value until the next key.
            case STEP -> 0;
            // Smoothstep: t = 0.25 gives 0.0625 × 2.5 = 0.15625.
            case SMOOTH -> t * t * (3 - 2 * t);
        };
    }

    public Easing next() {
        return ALL[(ordinal() + 1) % ALL.length];
    }

    public static Easing byId(String id) {
        for (Easing easing : ALL) {
            if (easing.id.equals(id)) {
                return easing;
            }
        }
        // Unknown ids fall back to SMOOTH.
        return SMOOTH;
    }
}
