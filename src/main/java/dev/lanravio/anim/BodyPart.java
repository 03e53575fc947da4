package dev.lanravio.anim;

/** The six parts of the player model that can be animated. */
public enum BodyPart {
    /**
     * Ordinals index keyframe values and give the bit positions in the binary format, so the order
     * must not change. JSON uses the ids instead.
     */
    HEAD("head"),
    BODY("body"),
    RIGHT_ARM("right_arm"),
    LEFT_ARM("left_arm"),
    RIGHT_LEG("right_leg"),
    LEFT_LEG("left_leg");

    public static final BodyPart[] ALL = values();
    public static final int COUNT = ALL.length;

    public final String id;

    BodyPart(String id) {
        this.id = id;
    }

    /** The other limb, for mirroring (itself for the center parts). */
    public BodyPart mirror() {
        return switch (this) {
            case RIGHT_ARM -> LEFT_ARM;
            case LEFT_ARM -> RIGHT_ARM;
            case RIGHT_LEG -> LEFT_LEG;
            case LEFT_LEG -> RIGHT_LEG;
            default -> this;
        };
    }

    /**
     * Returns null for an unknown id; callers skip those entries.
     */
    public static BodyPart byId(String id) {
        for (BodyPart part : ALL) {
            if (part.id.equals(id)) {
                return part;
            }
        }
        return null;
    }
}
