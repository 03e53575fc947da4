/*
 * Edits trigger and emote bindings through the triggers screen and its pick screen, then checks
 * the saved settings and the profile sent afterwards. Each binding button opens the pick screen. A
 * click there selects a row and previews it, a double click binds it at once, Done binds the
 * selection and Cancel keeps the old binding. The fade and show-others controls are changed on the
 * same screen. The JSON file and the next sent profile both reflect every change.
 */
package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.EditorPreview;
import dev.lanravio.client.gui.LibraryScreen;
import dev.lanravio.client.gui.PickAnimationScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Triggers and emote slots chosen on the pick screen, fade and show others, all saved and resent. */
class TriggersScreenTest {
    @Test
    void bindsTriggersAndEmotes(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        Path file = config.resolve("settings.json");
        // The two leading nulls put wave in the third emote slot.
        Files.writeString(file, "{\"triggers\": {\"default\": \"proud_idle\"}, \"emotes\": [null, null, \"wave\"]}");
        TestGame.start("fabric", dir);
        TestGame.ticks(20);
        assertEquals("Proud Idle", LibraryScreenTest.lastProfile().animations.get(Trigger.DEFAULT).name);

        TestGame.press(TestGame.KEY_I, 0);
        TestGame.click("Triggers");
        String shown = TestGame.shown();
        // Row labels in screen order: eight triggers, then four emote slots.
        assertTrue(shown.contains("Default\nStanding\nWalking\nSprinting\nSneaking\nIn the Air\nSwimming\nRiding\n"
                + "Emote 1\nEmote 2\nEmote 3\nEmote 4\n"), shown);
        // Bound names in that same order, the third slot showing Wave, followed by the fade and
        // toggle labels.
        assertTrue(shown.contains("Proud Idle\n(none)\n(none)\n(none)\n(none)\n(none)\n(none)\n(none)\n"
                + "(none)\n(none)\nWave\n(none)\nFade: 4 ticks\nShow Others' Animations: ON"), shown);

        // Walking: pick Wave, previewed, and Done.
        TestGame.click(154, 85);
        // Trigger buttons sit 20 pixels apart from y 45, so y 85 is the third row, Walking.
        assertInstanceOf(PickAnimationScreen.class, TestGame.screen());
        // The picker lists (none) first, then the animations by name.
        assertTrue(TestGame.shown().contains("Animation for Walking\n(none)\nDab\nNaruto Run\nProud Idle\nWave\nZombie Walk"));
        // Rows are 16 pixels apart from y 32, so 32 + 4 * 16 = 96 is the fifth row, Wave.
        TestGame.click(50, 32 + 4 * 16);
        // The preview is read only after a render.
        TestGame.shown();
        assertEquals("Wave", EditorPreview.animation().name);
        TestGame.click("Done");
        // widget throws when no button carries that label, so this checks that Walking now shows
        // Wave.
        TestGame.widget("Wave");

        // Emote 2: a double click picks Dab.
        TestGame.click(362, 65);
        // y 48 is the second row, Dab; clicking it twice binds it and closes the picker without
        // Done.
        TestGame.click(50, 48);
        TestGame.click(50, 48);
        // Default: the current one starts selected; the none row unbinds it.
        TestGame.click(154, 45);
        TestGame.shown();
        // The picker for Default opens with the current binding, Proud Idle, already selected and
        // previewed.
        assertEquals("Proud Idle", EditorPreview.animation().name);
        // y 32 is the (none) row; selecting it stops the preview.
        TestGame.click(50, 32);
        TestGame.shown();
        assertFalse(EditorPreview.isActive());
        TestGame.click("Done");
        // Sprinting: Cancel keeps it unbound.
        TestGame.click(154, 105);
        TestGame.click(50, 48);
        TestGame.click("Cancel");

        // This click sets the fade to 10 ticks, as the text checked below reads.
        TestGame.click(317, 139);
        TestGame.click("Show Others' Animations: ON");
        shown = TestGame.shown();
        // Default is now unbound, Walking is Wave, Sprinting is still unbound, and Emote 2 is Dab.
        assertTrue(shown.contains("(none)\n(none)\nWave\n(none)\n(none)\n(none)\n(none)\n(none)\n"
                + "(none)\nDab\nWave\n(none)\nFade: 10 ticks\nShow Others' Animations: OFF"), shown);
        JsonObject settings = LibraryScreenTest.json(file);
        // Only bound triggers are written, so default is gone from the object.
        assertEquals("{\"walk\":\"wave\"}", settings.get("triggers").toString());
        // Emotes are saved as four slots, with empty slots as null.
        assertEquals("[null,\"dab\",\"wave\",null]", settings.get("emotes").toString());
        assertEquals(10, settings.get("fadeTicks").getAsInt());
        assertFalse(settings.get("showOthers").getAsBoolean());

        // The wait and the ticks let the changed profile be sent before lastProfile reads it.
        Thread.sleep(300);
        TestGame.ticks(20);
        Profile profile = LibraryScreenTest.lastProfile();
        assertEquals(Set.of(Trigger.WALK), profile.animations.keySet());
        assertEquals("Wave", profile.animations.get(Trigger.WALK).name);
        TestGame.click("Done");
        // Done on the triggers screen returns to the library screen.
        assertInstanceOf(LibraryScreen.class, TestGame.screen());
    }
}
