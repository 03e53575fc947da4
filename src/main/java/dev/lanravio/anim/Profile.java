package dev.lanravio.anim;

import java.util.EnumMap;
import java.util.Map;

/** A full set of assignments: which animation plays for each trigger. */
public final class Profile {
    /**
     * Shared instance. Its map is still mutable, so callers must not put anything into it.
     */
    public static final Profile EMPTY = new Profile();

    public final Map<Trigger, Animation> animations = new EnumMap<>(Trigger.class);

    /** The animation to play for a situation: exact slot, else default, else null. */
    public Animation resolve(Trigger trigger) {
        if (trigger == null) {
            return null;
        }
        Animation animation = animations.get(trigger);
        // Null when neither the trigger nor DEFAULT has an assignment.
        return animation != null ? animation : animations.get(Trigger.DEFAULT);
    }

    public boolean isEmpty() {
        return animations.isEmpty();
    }
}
