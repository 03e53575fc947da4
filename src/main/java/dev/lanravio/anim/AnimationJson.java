/*
 * Converts an animation to pretty-printed JSON and back. Writing leaves out default and zero data:
 * parts in ADD mode, all-zero parts in a key, and zero channels, with values rounded to three
 * decimals. Reading accepts missing fields by falling back to defaults, ignores unknown part ids,
 * and finishes with normalize so the result is in range; malformed structure throws from Gson.
 */
package dev.lanravio.anim;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * The JSON format for animations. Channels at zero and unused parts are
 * omitted.
 */
public final class AnimationJson {
    /**
     * Written into every document as its format field.
     */
    public static final int FORMAT = 1;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private AnimationJson() {}

    public static String write(Animation animation) {
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        root.addProperty("name", animation.name);
        root.addProperty("length", animation.length);
        root.addProperty("loop", animation.loop);
        JsonObject modes = new JsonObject();
        for (BodyPart part : BodyPart.ALL) {
            // ADD is what the reader assumes for an absent entry, so only SET parts are listed.
            if (animation.mode(part) != PartMode.ADD) {
                modes.addProperty(part.id, animation.mode(part).id);
            }
        }
        if (!modes.isEmpty()) {
            root.add("modes", modes);
        }
        JsonArray keyframes = new JsonArray();
        for (Keyframe keyframe : animation.keyframes) {
            JsonObject key = new JsonObject();
            key.addProperty("tick", keyframe.tick);
            key.addProperty("easing", keyframe.easing.id);
            JsonObject parts = new JsonObject();
            for (BodyPart part : BodyPart.ALL) {
                // A skipped part reads back as zeros, since a new Keyframe starts at zero.
                if (keyframe.isPartZero(part)) {
                    continue;
                }
                JsonObject values = new JsonObject();
                for (Channel channel : Channel.ALL) {
                    float value = keyframe.get(part, channel);
                    if (value != 0.0f) {
                        values.addProperty(channel.id, round(value));
                    }
                }
                parts.add(part.id, values);
            }
            key.add("parts", parts);
            keyframes.add(key);
        }
        root.add("keyframes", keyframes);
        return GSON.toJson(root);
    }

    /** Throws on malformed JSON. */
    public static Animation read(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        Animation animation = new Animation(string(root, "name", "Animation"));
        // Defaults match the Animation field defaults: 20 ticks and looping.
        animation.length = root.has("length") ? root.get("length").getAsInt() : 20;
        animation.loop = !root.has("loop") || root.get("loop").getAsBoolean();
        if (root.has("modes")) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("modes").entrySet()) {
                BodyPart part = BodyPart.byId(entry.getKey());
                if (part != null) {
                    // Any id other than set becomes ADD.
                    animation.modes[part.ordinal()] = PartMode.byId(entry.getValue().getAsString());
                }
            }
        }
        if (root.has("keyframes")) {
            for (JsonElement element : root.getAsJsonArray("keyframes")) {
                JsonObject key = element.getAsJsonObject();
                Keyframe keyframe = new Keyframe(key.has("tick") ? key.get("tick").getAsInt() : 0);
                // Unknown or missing easing ids resolve to SMOOTH.
                keyframe.easing = Easing.byId(string(key, "easing", "smooth"));
                if (key.has("parts")) {
                    for (Map.Entry<String, JsonElement> entry : key.getAsJsonObject("parts").entrySet()) {
                        BodyPart part = BodyPart.byId(entry.getKey());
                        // Unrecognised part names are ignored rather than failing the whole read.
                        if (part == null) {
                            continue;
                        }
                        JsonObject values = entry.getValue().getAsJsonObject();
                        for (Channel channel : Channel.ALL) {
                            if (values.has(channel.id)) {
                                // set clamps each value to its channel range, e.g. a yaw of 270
                                // becomes 180.
                                keyframe.set(part, channel, values.get(channel.id).getAsFloat());
                            }
                        }
                    }
                }
                animation.keyframes.add(keyframe);
            }
        }
        // Clamps length and ticks, removes duplicate ticks and guarantees at least one key,
        // whatever the file contained.
        animation.normalize();
        return animation;
    }

    private static String string(JsonObject object, String key, String fallback) {
        return object.has(key) ? object.get(key).getAsString() : fallback;
    }

    /** Three decimals; whole numbers are written without a fraction. */
    private static Number round(float value) {
        // Example: 12.34567 becomes 12346 / 1000 = 12.346, while 2.9996 becomes 3.0 and is then
        // written as 3.
        float rounded = Math.round(value * 1000.0f) / 1000.0f;
        // The cast to Number keeps the Integer boxed; without it the conditional would promote
        // both branches to float and write 3.0.
        return rounded == (int) rounded ? (Number) Integer.valueOf((int) rounded) : Float.valueOf(rounded);
    }
}
