/*
 * Turns animations and profiles into compact byte arrays and back, each prefixed with a one-byte
 * version. A profile is written as a list of distinct animations followed by trigger-to-index
 * assignments, so an animation shared by several triggers is sent once and decodes as one shared
 * object. Each keyframe stores a 64-bit mask of its nonzero channels followed by just those
 * floats. Reading rebuilds each animation and runs normalize on it, and any exception during a
 * decode yields an empty profile or null instead.
 */
package dev.lanravio.anim;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Binary encoding for network transfer.
 *
 * <p>{@link #decodeProfile} and {@link #decodeAnimation} do not throw on
 * malformed bytes: anything they cannot parse decodes to an empty profile
 * or {@code null}. Floats are written raw.
 */
public final class AnimationCodec {
    /** Upper bound on an encoded animation/profile payload, in bytes. */
    public static final int MAX_BYTES = 30_000;

    /**
     * Any other leading byte makes both decoders give up, returning an empty profile or null.
     */
    private static final int VERSION = 1;

    private AnimationCodec() {}

    // ==== Profiles ====

    public static byte[] encodeProfile(Profile profile) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(VERSION);
        // Encode each distinct animation once; assignments reference it by index.
        Map<Animation, Integer> indices = new IdentityHashMap<>();
        List<Animation> unique = new ArrayList<>();
        for (Animation animation : profile.animations.values()) {
            if (!indices.containsKey(animation)) {
                indices.put(animation, unique.size());
                unique.add(animation);
            }
        }
        buf.writeVarInt(unique.size());
        for (Animation animation : unique) {
            writeAnimation(buf, animation);
        }
        buf.writeVarInt(profile.animations.size());
        for (Map.Entry<Trigger, Animation> entry : profile.animations.entrySet()) {
            // The trigger ordinal fits a byte; decodeProfile maps it back through Trigger.ALL.
            buf.writeByte(entry.getKey().ordinal());
            buf.writeVarInt(indices.get(entry.getValue()));
        }
        return bytes(buf);
    }

    public static Profile decodeProfile(byte[] data) {
        Profile profile = new Profile();
        if (data.length == 0) {
            return profile;
        }
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
            if (buf.readByte() != VERSION) {
                return profile;
            }
            // A profile can hold at most one animation per trigger, so larger counts are cut to
            // that bound rather than trusted.
            int count = Math.min(buf.readVarInt(), Trigger.ALL.length);
            List<Animation> unique = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                unique.add(readAnimation(buf));
            }
            int assignments = Math.min(buf.readVarInt(), Trigger.ALL.length);
            for (int i = 0; i < assignments; i++) {
                // readByte is signed, so values from 128 upward arrive negative and fail the range
                // check below.
                int trigger = buf.readByte();
                int index = buf.readVarInt();
                // Assignments with an out-of-range trigger or index are skipped silently; the rest
                // still apply.
                if (trigger >= 0 && trigger < Trigger.ALL.length && index >= 0 && index < unique.size()) {
                    profile.animations.put(Trigger.ALL[trigger], unique.get(index));
                }
            }
        } catch (RuntimeException e) {
            profile.animations.clear(); // a malformed profile is treated as empty, not partially trusted
        }
        return profile;
    }

    // ==== Animations ====

    public static byte[] encodeAnimation(Animation animation) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(VERSION);
        writeAnimation(buf, animation);
        return bytes(buf);
    }

    /** Null on any malformed input. */
    public static Animation decodeAnimation(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
            return buf.readByte() == VERSION ? readAnimation(buf) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void writeAnimation(FriendlyByteBuf buf, Animation animation) {
        // The byte limit allows four UTF-8 bytes for each of the 40 permitted characters.
        buf.writeUtf(animation.name, Animation.MAX_NAME_LENGTH * 4);
        buf.writeVarInt(animation.length);
        buf.writeBoolean(animation.loop);
        int setModes = 0;
        for (BodyPart part : BodyPart.ALL) {
            if (animation.mode(part) == PartMode.SET) {
                // Only SET is recorded; a clear bit means ADD. Example: SET on RIGHT_ARM (ordinal
                // 2) and LEFT_LEG (ordinal 5) gives 0b100100, which is 36.
                setModes |= 1 << part.ordinal();
            }
        }
        buf.writeByte(setModes);
        buf.writeVarInt(animation.keyframes.size());
        for (Keyframe keyframe : animation.keyframes) {
            buf.writeVarInt(keyframe.tick);
            buf.writeByte(keyframe.easing.ordinal());
            long mask = 0; // 36 channels, one bit each
            for (int p = 0; p < BodyPart.COUNT; p++) {
                for (int c = 0; c < Channel.COUNT; c++) {
                    if (keyframe.values[p][c] != 0.0f) {
                        // Bit index is part ordinal times six plus channel ordinal; LEFT_ARM (3)
                        // with ROLL (2) uses bit 20.
                        mask |= 1L << (p * Channel.COUNT + c);
                    }
                }
            }
            // A varlong keeps masks with only low bits set short; a key whose values are all zero
            // costs one byte.
            buf.writeVarLong(mask);
            // Floats follow the reader's part-then-channel order, which alone ties each float to
            // its channel.
            for (int p = 0; p < BodyPart.COUNT; p++) {
                for (int c = 0; c < Channel.COUNT; c++) {
                    if ((mask & (1L << (p * Channel.COUNT + c))) != 0) {
                        buf.writeFloat(keyframe.values[p][c]);
                    }
                }
            }
        }
    }

    private static Animation readAnimation(FriendlyByteBuf buf) {
        Animation animation = new Animation(buf.readUtf(Animation.MAX_NAME_LENGTH * 4));
        animation.length = buf.readVarInt();
        animation.loop = buf.readBoolean();
        // Only the low six bits are tested, one per body part.
        int setModes = buf.readByte();
        for (BodyPart part : BodyPart.ALL) {
            animation.modes[part.ordinal()] = (setModes & (1 << part.ordinal())) != 0 ? PartMode.SET : PartMode.ADD;
        }
        int count = buf.readVarInt();
        // Checked before the loop so a huge claimed count is rejected at once; the exception lands
        // in the callers' catch.
        if (count < 0 || count > Animation.MAX_KEYFRAMES) {
            throw new IllegalArgumentException("too many keyframes: " + count);
        }
        for (int i = 0; i < count; i++) {
            Keyframe keyframe = new Keyframe(buf.readVarInt());
            int easing = buf.readByte();
            keyframe.easing = easing >= 0 && easing < Easing.ALL.length ? Easing.ALL[easing] : Easing.SMOOTH;
            long mask = buf.readVarLong();
            for (int p = 0; p < BodyPart.COUNT; p++) {
                for (int c = 0; c < Channel.COUNT; c++) {
                    if ((mask & (1L << (p * Channel.COUNT + c))) != 0) {
                        float value = buf.readFloat();
                        // set clamps to the channel's range, and NaN or infinity becomes zero.
                        keyframe.set(BodyPart.ALL[p], Channel.ALL[c], Float.isFinite(value) ? value : 0.0f);
                    }
                }
            }
            animation.keyframes.add(keyframe);
        }
        animation.normalize(); // enforces every bound, whatever the data claimed
        return animation;
    }

    private static byte[] bytes(FriendlyByteBuf buf) {
        // Reading the readable bytes out and releasing the buffer frees its memory; the buffer
        // must not be used afterwards.
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        buf.release();
        return out;
    }
}
