/*
 * Checks the binary codec for single animations and for profiles. Profiles are encoded once and
 * decoded, and triggers bound to one instance must come back sharing a single instance. A helper
 * writes varints and raw bytes so the tests can hand-build broken input. Malformed profiles decode
 * to an empty profile, and malformed animations decode to null. Non-finite values read back as
 * zero and out-of-range values clamp.
 */
package dev.lanravio.anim;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class AnimationCodecTest {
    /**
     * One non-looping animation with a SET left leg, a keyframe holding a roll and a Z value, and
     * an empty keyframe at tick 7.
     */
    static Animation sample() {
        Animation a = new Animation("Run");
        a.length = 15;
        a.loop = false;
        a.modes[BodyPart.LEFT_LEG.ordinal()] = PartMode.SET;
        Keyframe k = new Keyframe(0);
        k.easing = Easing.LINEAR;
        k.set(BodyPart.LEFT_ARM, Channel.ROLL, 33.5f);
        k.set(BodyPart.LEFT_LEG, Channel.Z, -2);
        a.keyframes.add(k);
        a.keyframes.add(new Keyframe(7));
        return a;
    }

    /**
     * Integers are written as varints and byte arrays byte by byte, so any byte sequence can be
     * built by hand.
     */
    static byte[] bytes(Object... parts) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        for (Object part : parts) {
            if (part instanceof byte[] b) {
                for (byte x : b) {
                    buf.writeByte(x);
                }
            } else {
                buf.writeVarInt((Integer) part);
            }
        }
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    @Test
    void profileRoundTripSharesAnimations() {
        Animation run = sample();
        Animation idle = Animation.blank("Idle");
        Profile profile = new Profile();
        profile.animations.put(Trigger.WALK, run);
        profile.animations.put(Trigger.SPRINT, run);
        profile.animations.put(Trigger.DEFAULT, idle);
        Profile back = AnimationCodec.decodeProfile(AnimationCodec.encodeProfile(profile));
        assertEquals(profile.animations.keySet(), back.animations.keySet());
        assertSame(back.animations.get(Trigger.WALK), back.animations.get(Trigger.SPRINT));
        assertNotSame(back.animations.get(Trigger.WALK), back.animations.get(Trigger.DEFAULT));
        assertEquals(AnimationJson.write(run), AnimationJson.write(back.animations.get(Trigger.WALK)));
        assertEquals(AnimationJson.write(idle), AnimationJson.write(back.animations.get(Trigger.DEFAULT)));
        assertEquals(AnimationJson.write(run),
                AnimationJson.write(AnimationCodec.decodeAnimation(AnimationCodec.encodeAnimation(run))));
    }

    @Test
    void badPairsAreSkipped() {
        byte[] anim = AnimationCodec.encodeAnimation(sample());
        byte[] body = Arrays.copyOfRange(anim, 1, anim.length);
        // Laid out as profile version 1 and one animation body without its own leading byte, then
        // three trigger and index pairs. Ordinal 99 maps to 0, WALK maps to 0 and IDLE maps to 5;
        // only WALK names a known trigger and an existing animation.
        Profile p = AnimationCodec.decodeProfile(bytes(1, 1, body, 3, new byte[] {99}, 0,
                new byte[] {(byte) Trigger.WALK.ordinal()}, 0, new byte[] {(byte) Trigger.IDLE.ordinal()}, 5));
        assertEquals(java.util.Set.of(Trigger.WALK), p.animations.keySet());
    }

    @Test
    void malformedInputDecodesToNothing() {
        Profile full = new Profile();
        full.animations.put(Trigger.IDLE, sample());
        byte[] profile = AnimationCodec.encodeProfile(full);
        byte[] anim = AnimationCodec.encodeAnimation(sample());
        // Each decodes to an empty profile: empty input, one byte short, leading byte 2, a count
        // of a million, negative counts, and zero animations followed by a pair count of a
        // million.
        byte[][] profiles = {new byte[0], Arrays.copyOf(profile, profile.length - 1), bytes(2, 0, 0),
                bytes(1, 1_000_000), bytes(1, -1, -1), bytes(1, 0, 1_000_000)};
        for (byte[] data : profiles) {
            assertTrue(AnimationCodec.decodeProfile(data).isEmpty(), Arrays.toString(data));
        }
        // Changing only the leading byte is enough for the whole profile to be refused.
        profile[0] = 2;
        assertTrue(AnimationCodec.decodeProfile(profile).isEmpty());

        Animation many = new Animation("many");
        // Keyframe ticks run from 0 to MAX_KEYFRAMES inclusive, which is one keyframe more than
        // the limit.
        for (int t = 0; t <= Animation.MAX_KEYFRAMES; t++) {
            many.keyframes.add(new Keyframe(t));
        }
        byte[] negative = bytes(1, 0, 20, new byte[] {1, 0}, -1);
        // Each decodes to null: empty input, one byte short, too many keyframes, and a hand-built
        // animation ending in -1.
        byte[][] anims = {new byte[0], Arrays.copyOf(anim, anim.length - 1),
                AnimationCodec.encodeAnimation(many), negative};
        for (byte[] data : anims) {
            assertNull(AnimationCodec.decodeAnimation(data), Arrays.toString(data));
        }
        anim[0] = 2;
        assertNull(AnimationCodec.decodeAnimation(anim));
    }

    @Test
    void nonFiniteValuesReadAsZeroAndRawValuesClamp() {
        Animation a = Animation.blank("a");
        float[] head = a.keyframes.get(0).values[0];
        head[0] = Float.NaN;
        head[1] = Float.POSITIVE_INFINITY;
        head[2] = 500;
        head[3] = 1.5f;
        Animation back = AnimationCodec.decodeAnimation(AnimationCodec.encodeAnimation(a));
        // NaN and infinity read as 0, pitch 500 clamps to 180 and roll 1.5 stays 1.5.
        assertArrayEquals(new float[] {0, 0, 180, 1.5f, 0, 0}, back.keyframes.get(0).values[0]);
    }
}
