package dev.lanravio.anim;

/**
 * The discrete situations an animation can be assigned to;
 * {@link #DEFAULT} is the fallback for any trigger without its own animation.
 */
public enum Trigger {
    /**
     * Ordinals are sent as bytes, and ALL.length caps the decoded counts. Reordering or adding
     * triggers changes the binary format.
     */
    DEFAULT("default"),
    IDLE("idle"),
    WALK("walk"),
    SPRINT("sprint"),
    SNEAK("sneak"),
    AIRBORNE("airborne"),
    SWIM("swim"),
    RIDE("ride");

    public static final Trigger[] ALL = values();

    public final String id;

    Trigger(String id) {
        this.id = id;
    }

    public boolean isMoving() {
        return this == WALK || this == SPRINT || this == AIRBORNE || this == SWIM;
    }

    public static Trigger byId(String id) {
        for (Trigger trigger : ALL) {
            if (trigger.id.equals(id)) {
                return trigger;
            }
        }
        // Returns null for an unknown id.
        return null;
    }
}
