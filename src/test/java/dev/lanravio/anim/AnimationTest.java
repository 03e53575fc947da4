/*
 * Checks Animation and Keyframe in isolation. Sampling eases between keyframes by the earlier
 * keyframe's easing and wraps looping animations across the end. Inserting a keyframe keeps the
 * pose at that time, and moving one refuses a tick already taken. Normalizing enforces the bounds
 * on name, length, modes and keyframes. Local time depends on looping. Mirroring swaps sides, and
 * every set value is clamped to its channel's range.
 */
package dev.lanravio.anim;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AnimationTest {
    /**
     * Adds a keyframe that holds only a head pitch.
     */
    static Keyframe key(Animation a, int tick, float pitch, Easing easing) {
        Keyframe k = new Keyframe(tick);
        k.set(BodyPart.HEAD, Channel.PITCH, pitch);
        k.easing = easing;
        a.keyframes.add(k);
        return k;
    }

    /**
     * Samples into a fresh part-by-channel grid; [0][0] is head pitch.
     */
    static float at(Animation a, float time) {
        float[][] out = new float[BodyPart.COUNT][Channel.COUNT];
        a.sample(time, out);
        return out[0][0];
    }

    @Test
    void sampleUsesEarlierEasingAndWrapsLoops() {
        Animation a = new Animation("a");
        a.loop = false;
        Keyframe first = key(a, 0, 0, Easing.LINEAR);
        key(a, 10, 100, Easing.EASE_IN);
        // Halfway from 0 to 100: LINEAR gives 50 and EASE_IN gives 0.5² * 100 = 25. The easing of
        // the keyframe at 0 is used, not that of the keyframe at 10.
        assertEquals(50, at(a, 5), 1e-4);
        first.easing = Easing.EASE_IN;
        assertEquals(25, at(a, 5), 1e-4);
        first.easing = Easing.SMOOTH;
        // SMOOTH at t 0.25: 3 * 0.0625 - 2 * 0.015625 = 0.15625, which gives 15.625.
        assertEquals(15.625, at(a, 2.5f), 1e-4);
        first.easing = Easing.STEP;
        assertEquals(0, at(a, 9.9f), 1e-4);

        Animation b = new Animation("b");
        b.loop = false;
        key(b, 5, 10, Easing.LINEAR);
        key(b, 15, 110, Easing.LINEAR);
        // Not looping, before the first keyframe holds its value and after the last holds its
        // value.
        assertEquals(10, at(b, 2), 1e-4);
        assertEquals(110, at(b, 18), 1e-4);
        b.loop = true;
        // Looping with the default length of 20, time 2 lies between 110 at tick 15 and 10 at tick
        // 25. That is 0.7 of the way, so 110 - 70 = 40; time 17 is 0.2 of the way, which gives 90.
        assertEquals(40, at(b, 2), 1e-4);
        assertEquals(90, at(b, 17), 1e-4);

        Animation c = new Animation("c");
        key(c, 0, 0, Easing.LINEAR);
        key(c, 20, 60, Easing.LINEAR);
        // A keyframe at exactly the length is reached rather than wrapped back to tick 0.
        assertEquals(60, at(c, 20), 1e-4);
    }

    @Test
    void insertKeyframeKeepsThePose() {
        Animation a = new Animation("a");
        a.loop = false;
        Keyframe first = key(a, 0, 0, Easing.EASE_IN);
        first.set(BodyPart.LEFT_LEG, Channel.Z, 8);
        key(a, 10, 100, Easing.LINEAR);
        Keyframe k = a.insertKeyframe(4);
        // At tick 4, EASE_IN gives 0.4² = 0.16, so pitch is 16 and leg Z is 8 * (1 - 0.16).
        assertEquals(16, k.get(BodyPart.HEAD, Channel.PITCH), 1e-4);
        assertEquals(8 * 0.84f, k.get(BodyPart.LEFT_LEG, Channel.Z), 1e-4);
        assertEquals(Easing.EASE_IN, k.easing);
        assertSame(k, a.keyframes.get(1));
        // Inserting at a tick that already has a keyframe returns that keyframe and adds nothing.
        assertSame(k, a.insertKeyframe(4));
        assertEquals(3, a.keyframes.size());
        assertEquals(16, at(a, 4), 1e-4);
    }

    @Test
    void moveKeyframeRefusesATakenTick() {
        Animation a = new Animation("a");
        Keyframe first = key(a, 0, 0, Easing.SMOOTH);
        Keyframe second = key(a, 10, 0, Easing.SMOOTH);
        // Tick 0 is taken, so the move fails and the tick stays at 10.
        assertFalse(a.moveKeyframe(second, 0));
        assertEquals(10, second.tick);
        assertTrue(a.moveKeyframe(first, 15));
        assertSame(second, a.keyframes.get(0));
        // Ticks clamp into the range 0 to length, so 99 becomes 20 and -5 becomes 0.
        assertTrue(a.moveKeyframe(first, 99));
        assertEquals(20, first.tick);
        assertTrue(a.moveKeyframe(second, -5));
        assertEquals(0, second.tick);
    }

    @Test
    void normalizeEnforcesBounds() {
        Animation a = new Animation("n".repeat(50));
        a.length = 5000;
        a.modes[2] = null;
        key(a, 7, 1, Easing.LINEAR);
        key(a, 3, 0, Easing.LINEAR).easing = null;
        key(a, 7, 2, Easing.LINEAR);
        key(a, 9999, 0, Easing.LINEAR);
        key(a, -4, 0, Easing.LINEAR);
        a.normalize();
        assertEquals(1200, a.length);
        assertEquals(40, a.name.length());
        assertEquals(PartMode.ADD, a.modes[2]);
        // Length 5000 becomes 1200 and the name is cut to 40 characters. Ticks 9999 and -4 clamp
        // to 1200 and 0, and the second keyframe at tick 7 is dropped, keeping the first one with
        // pitch 1.
        assertEquals(4, a.keyframes.size());
        assertArrayEquals(new int[] {0, 3, 7, 1200}, a.keyframes.stream().mapToInt(k -> k.tick).toArray());
        assertEquals(Easing.SMOOTH, a.keyframes.get(1).easing);
        assertEquals(1, a.keyframes.get(2).get(BodyPart.HEAD, Channel.PITCH));

        Animation b = new Animation(" ");
        b.length = 0;
        for (int t = 69; t >= 0; t--) {
            key(b, t, 0, Easing.LINEAR);
        }
        b.normalize();
        // A blank name becomes Animation and length 0 becomes 1, so the 70 keyframes collapse onto
        // ticks 0 and 1.
        assertEquals("Animation", b.name);
        assertEquals(1, b.length);
        assertEquals(2, b.keyframes.size());
        assertEquals(1, b.keyframes.get(1).tick);

        Animation c = new Animation("c");
        c.length = 100;
        for (int t = 69; t >= 0; t--) {
            key(c, t, 0, Easing.LINEAR);
        }
        c.normalize();
        assertEquals(Animation.MAX_KEYFRAMES, c.keyframes.size());
        // Beyond MAX_KEYFRAMES, the earliest ticks are kept.
        assertEquals(63, c.keyframes.get(63).tick);

        Animation d = new Animation("d");
        d.normalize();
        // An animation with no keyframes gets one at tick 0.
        assertEquals(1, d.keyframes.size());
        assertEquals(0, d.keyframes.get(0).tick);
    }

    @Test
    void localTimeAndFinish() {
        Animation a = new Animation("a");
        // Looping over 20 ticks, 45 wraps to 5 and -5 to 15, and a looping animation never
        // finishes.
        assertEquals(5, a.localTime(45), 1e-4);
        assertEquals(15, a.localTime(-5), 1e-4);
        assertFalse(a.isFinished(100));
        a.loop = false;
        // Not looping, time clamps to the range 0 to 20 and finishes at 20.
        assertEquals(0, a.localTime(-3), 1e-4);
        assertEquals(7, a.localTime(7), 1e-4);
        assertEquals(20, a.localTime(25), 1e-4);
        assertFalse(a.isFinished(19.9f));
        assertTrue(a.isFinished(20));
    }

    @Test
    void mirrorSwapsLimbsAndFlipsSideChannels() {
        Keyframe k = new Keyframe(0);
        float[] arm = {10, 20, 30, 1, 2, 3};
        for (Channel c : Channel.ALL) {
            k.set(BodyPart.RIGHT_ARM, c, arm[c.ordinal()]);
        }
        k.set(BodyPart.HEAD, Channel.YAW, 40);
        k.set(BodyPart.LEFT_LEG, Channel.PITCH, 5);
        k.mirror();
        // Right arm values move to the left arm, with yaw, roll and X negated while pitch, Y and Z
        // stay.
        assertArrayEquals(new float[] {10, -20, -30, -1, 2, 3}, k.values[BodyPart.LEFT_ARM.ordinal()]);
        assertTrue(k.isPartZero(BodyPart.RIGHT_ARM));
        // Head yaw is negated in place, and the left leg moves to the right leg unchanged.
        assertEquals(-40, k.get(BodyPart.HEAD, Channel.YAW));
        assertEquals(5, k.get(BodyPart.RIGHT_LEG, Channel.PITCH));
        assertTrue(k.isPartZero(BodyPart.LEFT_LEG));
    }

    @Test
    void setClampsToTheChannelRange() {
        Keyframe k = new Keyframe(0);
        k.set(BodyPart.HEAD, Channel.PITCH, 200);
        k.set(BodyPart.HEAD, Channel.ROLL, -500);
        k.set(BodyPart.BODY, Channel.X, 20);
        k.set(BodyPart.BODY, Channel.Z, -20);
        k.set(BodyPart.BODY, Channel.Y, 3.5f);
        k.set(BodyPart.HEAD, Channel.YAW, 5);
        // Angles clamp to ±180 and X and Z to ±16, while Y 3.5 and yaw 5 are kept.
        assertArrayEquals(new float[] {180, 5, -180}, java.util.Arrays.copyOf(k.values[0], 3));
        assertArrayEquals(new float[] {0, 0, 0, 16, 3.5f, -16}, k.values[1]);
    }
}
