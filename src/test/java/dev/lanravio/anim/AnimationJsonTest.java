/*
 * Checks the JSON form of an animation. Writing leaves out anything at its default: ADD modes,
 * zero channels and parts with nothing set. Reading fills missing fields with defaults and clamps
 * out-of-range values. Unknown names fall back to defaults or are skipped, but text of the wrong
 * structure throws. Writing what was read gives back the same text.
 */
package dev.lanravio.anim;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;

import org.junit.jupiter.api.Test;

class AnimationJsonTest {
    @Test
    void roundTripLeavesZerosOut() {
        Animation a = new Animation("Wave");
        a.length = 30;
        a.loop = false;
        a.modes[BodyPart.RIGHT_ARM.ordinal()] = PartMode.SET;
        Keyframe k = new Keyframe(0);
        k.easing = Easing.EASE_OUT;
        k.set(BodyPart.RIGHT_ARM, Channel.ROLL, 12.34567f);
        k.set(BodyPart.RIGHT_ARM, Channel.Y, 2);
        a.keyframes.add(k);
        Keyframe zero = new Keyframe(10);
        zero.easing = Easing.STEP;
        a.keyframes.add(zero);
        String json = AnimationJson.write(a);
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        // RIGHT_ARM is the only part not in ADD mode, so it is the only key under modes.
        assertEquals(Set.of("right_arm"), root.getAsJsonObject("modes").keySet());
        JsonArray keys = root.getAsJsonArray("keyframes");
        JsonObject parts = keys.get(0).getAsJsonObject().getAsJsonObject("parts");
        assertEquals(Set.of("right_arm"), parts.keySet());
        assertEquals(Set.of("roll", "y"), parts.getAsJsonObject("right_arm").keySet());
        // Whole numbers are written without a fraction, so the value 2 appears as 2.
        assertEquals("2", parts.getAsJsonObject("right_arm").get("y").toString());
        // A keyframe with every channel at zero writes an empty parts object.
        assertEquals(0, keys.get(1).getAsJsonObject().getAsJsonObject("parts").size());

        Animation b = AnimationJson.read(json);
        assertEquals("Wave", b.name);
        assertEquals(30, b.length);
        assertFalse(b.loop);
        assertEquals(PartMode.SET, b.mode(BodyPart.RIGHT_ARM));
        assertEquals(PartMode.ADD, b.mode(BodyPart.LEFT_ARM));
        assertEquals(2, b.keyframes.size());
        Keyframe r = b.keyframes.get(0);
        assertEquals(Easing.EASE_OUT, r.easing);
        // Values keep three decimals, so 12.34567 reads back as 12.346.
        assertEquals(12.346f, r.get(BodyPart.RIGHT_ARM, Channel.ROLL), 1e-5);
        assertEquals(2, r.get(BodyPart.RIGHT_ARM, Channel.Y));
        assertEquals(10, b.keyframes.get(1).tick);
        assertEquals(Easing.STEP, b.keyframes.get(1).easing);
        assertTrue(b.keyframes.get(1).isPartZero(BodyPart.RIGHT_ARM));
        // A second write of the read animation matches the first text character for character.
        assertEquals(json, AnimationJson.write(AnimationJson.read(json)));
    }

    @Test
    void readFillsDefaultsAndClamps() {
        Animation a = AnimationJson.read("{}");
        // With nothing given, the name is Animation, the length 20 and loop on, with one keyframe.
        assertEquals("Animation", a.name);
        assertEquals(20, a.length);
        assertTrue(a.loop);
        assertEquals(1, a.keyframes.size());

        Animation b = AnimationJson.read("""
                {"length": 50, "modes": {"body": "set", "head": "odd", "wing": "set"},
                 "keyframes": [
                   {"tick": 900, "easing": "linear"},
                   {"tick": -4, "easing": "wobble",
                    "parts": {"head": {"pitch": 200, "x": -99}, "tail": {"pitch": 1}}}]}""");
        // "odd" falls back to ADD, and the unknown part wing is ignored.
        assertEquals(PartMode.SET, b.mode(BodyPart.BODY));
        assertEquals(PartMode.ADD, b.mode(BodyPart.HEAD));
        // Tick -4 clamps to 0 and sorts first; unknown easing wobble becomes SMOOTH, pitch 200
        // clamps to 180 and x -99 to -16.
        Keyframe first = b.keyframes.get(0);
        assertEquals(0, first.tick);
        assertEquals(Easing.SMOOTH, first.easing);
        assertEquals(180, first.get(BodyPart.HEAD, Channel.PITCH));
        assertEquals(-16, first.get(BodyPart.HEAD, Channel.X));
        // Tick 900 clamps to the length of 50.
        assertEquals(50, b.keyframes.get(1).tick);
        assertEquals(Easing.LINEAR, b.keyframes.get(1).easing);
    }

    @Test
    void malformedInputThrows() {
        // Not JSON, not an object, a string as length, an object as keyframes, and a number as a
        // part.
        for (String json : new String[] {"{", "[1]", "{\"length\": \"long\"}", "{\"keyframes\": {}}",
                "{\"keyframes\": [{\"parts\": {\"head\": 5}}]}"}) {
            assertThrows(RuntimeException.class, () -> AnimationJson.read(json), json);
        }
    }
}
