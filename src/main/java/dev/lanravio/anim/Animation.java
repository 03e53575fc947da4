package dev.lanravio.anim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** A loadable, savable animation: settings, keyframes, and sampling. */
public final class Animation {
    /**
     * Bounds that normalize enforces: length is kept within 1..MAX_LENGTH, at most MAX_KEYFRAMES
     * keys survive, and names are cut to MAX_NAME_LENGTH characters.
     */
    public static final int MAX_LENGTH = 1200;
    public static final int MAX_KEYFRAMES = 64;
    public static final int MAX_NAME_LENGTH = 40;

    public String name;
    public int length = 20;
    public boolean loop = true;
    /**
     * Indexed by BodyPart ordinal. Entries can be null after direct writes until normalize fills
     * them with ADD.
     */
    public final PartMode[] modes = new PartMode[BodyPart.COUNT];
    /**
     * Kept sorted by tick, because every method here that adds or moves a key calls sort. sample
     * and lastAtOrBefore stop at the first later key, so they depend on that order.
     */
    public final List<Keyframe> keyframes = new ArrayList<>();

    public Animation(String name) {
        this.name = name;
        Arrays.fill(modes, PartMode.ADD);
    }

    /** A fresh animation with one key at tick 0 (all zeros). */
    public static Animation blank(String name) {
        Animation animation = new Animation(name);
        animation.keyframes.add(new Keyframe(0));
        return animation;
    }

    public PartMode mode(BodyPart part) {
        return modes[part.ordinal()];
    }

    /** Deep copy. */
    public Animation copy() {
        Animation copy = new Animation(name);
        copy.length = length;
        copy.loop = loop;
        System.arraycopy(modes, 0, copy.modes, 0, modes.length);
        for (Keyframe keyframe : keyframes) {
            copy.keyframes.add(keyframe.copy());
        }
        return copy;
    }

    public Keyframe keyframeAt(int tick) {
        for (Keyframe keyframe : keyframes) {
            if (keyframe.tick == tick) {
                return keyframe;
            }
        }
        return null;
    }

    /** Adds a key (sampled from the current pose) or returns the key already at the tick. */
    public Keyframe insertKeyframe(int tick) {
        Keyframe existing = keyframeAt(tick);
        if (existing != null) {
            return existing;
        }
        Keyframe keyframe = new Keyframe(tick);
        // Sampling happens before the add, so the new key takes the pose already interpolated at
        // that tick and the motion does not change.
        sample(tick, keyframe.values); // bake the current pose into the new key
        Keyframe before = lastAtOrBefore(tick);
        if (before != null) {
            keyframe.easing = before.easing; // new keys continue the curve already in use
        }
        keyframes.add(keyframe);
        sort();
        return keyframe;
    }

    /** Returns false when another key already occupies the tick. */
    public boolean moveKeyframe(Keyframe keyframe, int tick) {
        // A key may sit on tick length itself, which is the loop point.
        tick = Math.max(0, Math.min(length, tick));
        Keyframe other = keyframeAt(tick);
        if (other != null && other != keyframe) {
            return false;
        }
        keyframe.tick = tick;
        sort();
        return true;
    }

    public void sort() {
        keyframes.sort(Comparator.comparingInt(k -> k.tick));
    }

    /** Clamps everything to valid ranges, fills missing modes and easings, drops duplicate ticks. */
    public void normalize() {
        // Length is clamped first so the key ticks below are clamped against the final length.
        length = Math.max(1, Math.min(MAX_LENGTH, length));
        if (name == null || name.isBlank()) {
            name = "Animation";
        }
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH);
        }
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == null) {
                modes[i] = PartMode.ADD;
            }
        }
        // Sorting first puts keys that share a tick next to each other. The sort is stable, so the
        // first of them in list order is the one kept.
        sort();
        List<Keyframe> unique = new ArrayList<>();
        for (Keyframe keyframe : keyframes) {
            keyframe.tick = Math.max(0, Math.min(length, keyframe.tick)); // includes a key sitting exactly on the loop point
            if (keyframe.easing == null) {
                keyframe.easing = Easing.SMOOTH;
            }
            if (unique.isEmpty() || unique.get(unique.size() - 1).tick != keyframe.tick) {
                unique.add(keyframe);
            }
        }
        // Trimming runs after deduplication, so every key kept has its own tick.
        while (unique.size() > MAX_KEYFRAMES) {
            unique.remove(unique.size() - 1); // drops the latest keys
        }
        keyframes.clear();
        keyframes.addAll(unique);
        // The list is never left empty, even when every key was dropped.
        if (keyframes.isEmpty()) {
            keyframes.add(new Keyframe(0));
        }
    }

    /**
     * Relies on sorted keys. Returns null when every key lies after time.
     */
    private Keyframe lastAtOrBefore(float time) {
        Keyframe result = null;
        for (Keyframe keyframe : keyframes) {
            if (keyframe.tick <= time) {
                result = keyframe;
            } else {
                break;
            }
        }
        return result;
    }

    /** Map a clock that never stops into the animation's own time. */
    public float localTime(float elapsed) {
        if (loop) {
            // Java's % keeps the sign of the dividend: with length 20, -5 % 20 is -5, and the
            // shift makes it 15.
            float t = elapsed % length;
            return t < 0 ? t + length : t;
        }
        return Math.max(0.0f, Math.min(length, elapsed));
    }

    /** True for a one-shot that has reached its end (always false for loops). */
    public boolean isFinished(float elapsed) {
        return !loop && elapsed >= length;
    }

    /** Samples every body part at time t into out[part][channel]. */
    public void sample(float time, float[][] out) {
        int count = keyframes.size();
        if (count == 0) {
            for (float[] part : out) {
                Arrays.fill(part, 0.0f);
            }
            return;
        }
        Keyframe from = null;
        Keyframe to = null;
        float fromTick = 0.0f;
        float toTick = 0.0f;
        for (int i = 0; i < count; i++) {
            Keyframe keyframe = keyframes.get(i);
            if (keyframe.tick <= time) {
                from = keyframe;
                fromTick = keyframe.tick;
            } else {
                to = keyframe;
                toTick = keyframe.tick;
                break;
            }
        }
        // A looping animation wraps its neighbours across the end. With length 20 and keys at 5
        // and 15, time 2 blends from tick 15 - 20 = -5 toward tick 5.
        if (loop && count > 1) {
            if (from == null) {
                from = keyframes.get(count - 1);
                fromTick = from.tick - length;
            }
            if (to == null) {
                to = keyframes.get(0);
                toTick = to.tick + length;
            }
        }
        if (from == null) {
            copy(keyframes.get(0), out); // before the first key
            return;
        }
        // Also catches a zero span. With loop on, length 20 and keys at 0 and 20, time 20 gives
        // fromTick 20 and toTick 20, so the pose is held and nothing is divided by zero.
        if (to == null || toTick <= fromTick) {
            copy(from, out); // held after the last key
            return;
        }
        // The easing of the earlier key shapes the span. Keys at 0 and 10 with time 5 give a
        // fraction of 0.5; LINEAR weighs that as 0.5, EASE_IN as 0.25.
        float weight = from.easing.apply((time - fromTick) / (toTick - fromTick));
        for (int p = 0; p < BodyPart.COUNT; p++) {
            float[] a = from.values[p];
            float[] b = to.values[p];
            for (int c = 0; c < Channel.COUNT; c++) {
                out[p][c] = a[c] + (b[c] - a[c]) * weight;
            }
        }
    }

    /**
     * out needs at least BodyPart.COUNT rows of Channel.COUNT values.
     */
    private static void copy(Keyframe keyframe, float[][] out) {
        for (int p = 0; p < BodyPart.COUNT; p++) {
            System.arraycopy(keyframe.values[p], 0, out[p], 0, Channel.COUNT);
        }
    }
}
