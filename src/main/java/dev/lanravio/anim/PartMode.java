package dev.lanravio.anim;

/** How a body part's animation values combine with the current pose. */
public enum PartMode {
    /** Layered on top of the unchanged values. */
    ADD("add"),
    /** This part fully drives the pose; base values are replaced. */
    SET("set");

    public final String id;

    PartMode(String id) {
        this.id = id;
    }

    public PartMode next() {
        return this == ADD ? SET : ADD;
    }

    public static PartMode byId(String id) {
        // Anything other than "set", including null, reads as ADD.
        return "set".equals(id) ? SET : ADD;
    }
}
