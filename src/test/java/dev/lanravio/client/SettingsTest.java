/*
 * Checks Settings.load against JSON files in a temporary folder: which inputs fall back to the
 * defaults, how fade ticks and emote slots are bounded, and how replaceAnimation renames or drops
 * an animation id in triggers and emote slots, surviving a save and reload.
 */
package dev.lanravio.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.lanravio.anim.Trigger;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    @TempDir
    Path dir;

    Settings load(String json) throws Exception {
        Path file = dir.resolve("settings.json");
        Files.writeString(file, json);
        return Settings.load(file);
    }

    static void assertDefaults(Settings s) {
        assertTrue(s.enabled);
        assertTrue(s.showOthers);
        assertEquals(4, s.fadeTicks);
        assertTrue(s.triggers.isEmpty());
        assertArrayEquals(new String[4], s.emotes);
    }

    @Test
    void defaultsWhenMissingBrokenOrEmpty() throws Exception {
        Path file = dir.resolve("config/settings.json");
        assertDefaults(Settings.load(file));
        // Loading a missing path in a missing folder must create the file, and loading it again
        // must still give defaults.
        assertTrue(Files.isRegularFile(file));
        assertDefaults(Settings.load(file));
        assertDefaults(load("{\"fadeTicks\": 9, \"enabled\": "));
        // Broken JSON gives defaults, but the file must be left as written rather than
        // overwritten.
        assertEquals("{\"fadeTicks\": 9, \"enabled\": ", Files.readString(dir.resolve("settings.json")));
        assertDefaults(load(""));
        // Explicit nulls must still give an empty trigger map and four emote slots.
        assertDefaults(load("{\"triggers\": null, \"emotes\": null}"));
    }

    @Test
    void loadResizesEmotesAndClampsFade() throws Exception {
        Settings s = load("{\"fadeTicks\": 25, \"emotes\": [\"a\", \"b\", \"c\", \"d\", \"e\", \"f\"]}");
        // 25 is clamped to 20, and six emotes are cut to the first four.
        assertEquals(20, s.fadeTicks);
        assertArrayEquals(new String[] {"a", "b", "c", "d"}, s.emotes);
        s = load("{\"fadeTicks\": -3, \"emotes\": [\"a\"], \"triggers\": {\"walk\": \"run\"}}");
        // -3 is raised to 0, and a single emote is padded with nulls to four slots.
        assertEquals(0, s.fadeTicks);
        assertArrayEquals(new String[] {"a", null, null, null}, s.emotes);
        assertEquals("run", s.trigger(Trigger.WALK));
    }

    @Test
    void replaceAnimationRebindsOrUnbinds() throws Exception {
        Settings s = load("{\"triggers\": {\"walk\": \"wave\", \"idle\": \"dab\", \"default\": \"wave\"},"
                + " \"emotes\": [\"wave\", null, \"dab\", \"wave\"]}");
        s.replaceAnimation("wave", "hi");
        assertEquals(Map.of("walk", "hi", "idle", "dab", "default", "hi"), s.triggers);
        assertArrayEquals(new String[] {"hi", null, "dab", "hi"}, s.emotes);
        // A null replacement removes trigger entries outright but only nulls emote slots, so the
        // array keeps its four places.
        s.replaceAnimation("hi", null);
        assertEquals(Map.of("idle", "dab"), s.triggers);
        assertArrayEquals(new String[] {null, null, "dab", null}, s.emotes);
        s.save();

        Settings back = Settings.load(dir.resolve("settings.json"));
        assertEquals(Map.of("idle", "dab"), back.triggers);
        assertArrayEquals(s.emotes, back.emotes);
    }
}
