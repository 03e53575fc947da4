/*
 * Walks the library screen end to end in one started game: the listing and its summaries,
 * selection with preview, deleting, duplicating, playing and stopping an emote, the enable toggle,
 * and opening the triggers screen and the editor. Checks go through the shown text, the files
 * under the config folder, and the profile and emote payloads the other player receives.
 */
package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.Animator;
import dev.lanravio.client.EditorPreview;
import dev.lanravio.client.gui.EditorScreen;
import dev.lanravio.client.gui.LibraryScreen;
import dev.lanravio.client.gui.TriggersScreen;
import dev.lanravio.net.Payloads;

import host.Start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The library lists, previews, plays and manages the animations. */
class LibraryScreenTest {
    static Profile lastProfile() {
        // Decodes every profile payload the other player has received and keeps the last; throws
        // when none has arrived.
        return Start.other.connection.received.stream().filter(Payloads.PlayerProfile.class::isInstance)
                .map(p -> AnimationCodec.decodeProfile(((Payloads.PlayerProfile) p).data())).reduce((a, b) -> b)
                .orElseThrow();
    }

    static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void listsPreviewsPlaysAndManages(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        Files.writeString(config.resolve("settings.json"),
                "{\"triggers\": {\"idle\": \"dab\", \"walk\": \"wave\"}, \"emotes\": [\"wave\"]}");
        TestGame.start("fabric", dir);
        Path animations = config.resolve("animations");
        // Written after start, yet counted once the library is shown.
        Files.writeString(animations.resolve("broken.json"), "{");
        TestGame.ticks(20);
        // Only the idle and walk bindings from settings go into the profile.
        assertEquals(Set.of(Trigger.IDLE, Trigger.WALK), lastProfile().animations.keySet());

        TestGame.press(TestGame.KEY_I, 0);
        String shown = TestGame.shown();
        // Rows are listed by name, each followed by its length, keyframe count and whether it
        // loops.
        assertTrue(shown.contains("Dab\n40 ticks · 4 keys · plays once\nNaruto Run\n12 ticks · 2 keys · loops\n"
                + "Proud Idle\n80 ticks · 6 keys · loops\nWave\n"), shown);
        // The first row, Dab, is selected on opening, and its idle binding shows as Standing.
        assertTrue(shown.contains("Used for: Standing"), shown);
        assertTrue(shown.contains("Unreadable animation files: 1"), shown);

        // 24 + 3 * 24 + 12 = 108, the middle of the fourth row, Wave.
        TestGame.click(50, 24 + 3 * 24 + 12);
        assertTrue(TestGame.shown().contains("Used for: Walking, Emote 1"));
        assertEquals("Wave", EditorPreview.animation().name);

        // Delete asks first, then unbinds the animation everywhere.
        TestGame.click("Delete");
        assertTrue(TestGame.shown().contains("Delete \"Wave\"?"));
        TestGame.click("Yes");
        assertFalse(TestGame.shown().contains("Wave"));
        assertFalse(Files.exists(animations.resolve("wave.json")));
        JsonObject settings = json(config.resolve("settings.json"));
        // The walk binding and emote slot 1, which both named wave, are cleared.
        assertEquals("{\"idle\":\"dab\"}", settings.get("triggers").toString());
        assertTrue(settings.getAsJsonArray("emotes").get(0).isJsonNull());
        // Waits past the relay's limit and the 20-tick send delay before reading the new profile.
        Thread.sleep(300);
        TestGame.ticks(20);
        assertEquals(Set.of(Trigger.IDLE), lastProfile().animations.keySet());

        // Duplicate selects the copy; Play closes the screen and plays it as an emote.
        TestGame.click("Duplicate");
        assertTrue(Files.exists(animations.resolve("dab_copy.json")));
        assertTrue(TestGame.shown().contains("Dab copy\n40 ticks · 4 keys · plays once"));
        assertEquals("Dab copy", EditorPreview.animation().name);
        TestGame.click("Play");
        assertNull(TestGame.screen());
        // One tick lets the emote start locally and reach the other player.
        TestGame.ticks(1);
        assertEquals("Dab copy", Animator.localEmote().name);
        assertEquals("Dab copy", Start.other.connection.received.stream()
                .filter(Payloads.PlayerEmote.class::isInstance).reduce((a, b) -> b)
                .map(p -> AnimationCodec.decodeAnimation(((Payloads.PlayerEmote) p).data()).name).orElseThrow());
        TestGame.press(TestGame.KEY_I, 0);
        // y 60 is the second row, now Dab copy.
        TestGame.click(50, 24 + 24 + 12);
        TestGame.click("Stop");
        // Stop takes effect within two ticks, and the button returns to Play.
        TestGame.ticks(2);
        assertNull(Animator.localEmote());
        TestGame.widget("Play");

        TestGame.click("Animations: ON");
        TestGame.widget("Animations: OFF");
        assertFalse(json(config.resolve("settings.json")).get("enabled").getAsBoolean());
        Thread.sleep(300);
        TestGame.ticks(20);
        // While animations are disabled, the profile sent is empty.
        assertTrue(lastProfile().isEmpty());

        TestGame.click("Triggers");
        assertInstanceOf(TriggersScreen.class, TestGame.screen());
        TestGame.click("Done");
        TestGame.click("Edit");
        assertEquals("Dab copy", TestGame.screen().getTitle().getString());
        TestGame.press(41, 0);
        // Two clicks on the first row open Dab in the editor.
        TestGame.click(50, 36);
        TestGame.click(50, 36);
        assertEquals("Dab", TestGame.screen().getTitle().getString());
        TestGame.press(41, 0);
        TestGame.click("New");
        assertInstanceOf(EditorScreen.class, TestGame.screen());
        assertEquals("New Animation", TestGame.screen().getTitle().getString());
        // Even an untouched new animation asks before leaving, so Discard is needed.
        TestGame.press(41, 0);
        TestGame.click("Discard");
        assertInstanceOf(LibraryScreen.class, TestGame.screen());
        TestGame.click("Done");
        assertNull(TestGame.screen());
    }
}
