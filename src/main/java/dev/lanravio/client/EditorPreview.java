package dev.lanravio.client;

import dev.lanravio.anim.Animation;

/**
 * Live pose override used by the editor: while an animation is shown here, the local player is posed with it at
 * the given time instead of the saved profile. The animator's pose resolution consults this holder for the local
 * player before any track blending; remote players are untouched.
 */
public final class EditorPreview {

    private static Animation animation;
    private static float time;

    private EditorPreview() {}

    /**
     * Showing a null animation is the same as clear().
     */
    public static void show(Animation animation, float time) {
        EditorPreview.animation = animation;
        EditorPreview.time = time;
    }

    /**
     * Only the animation is reset. The stale time is not read while inactive.
     */
    public static void clear() {
        animation = null;
    }

    public static boolean isActive() {
        return animation != null;
    }

    public static Animation animation() {
        return animation;
    }

    public static float time() {
        return time;
    }
}
