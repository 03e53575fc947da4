/*
 * Drives the animation editor the way a user would, through clicks at screen coordinates, key
 * presses and raw mouse events. Each test checks both the lines the screen shows and the files
 * written to the config folder. One game runs for the whole class over a static temp folder, so
 * files and settings that one test changes stay changed for later tests. Each test starts with no
 * screen and presses KEY_I to open the library.
 */
package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.AnimationJson;
import dev.lanravio.anim.BodyPart;
import dev.lanravio.anim.Channel;
import dev.lanravio.anim.PartMode;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.MyaClient;
import dev.lanravio.client.gui.EditorScreen;
import dev.lanravio.client.gui.LibraryScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor, driven by clicks and keys; one game shared by the methods. */
class EditorScreenTest {
    private static final int CTRL = Minecraft.CONTROL;
    private static final int SHIFT = Minecraft.SHIFT;
    /**
     * The exact line the editor shows when the current tick holds no keyframe.
     */
    private static final String NO_KEY = "No keyframe here. Changing a value adds one.";
    @TempDir
    static Path dir;
    static Path config;

    @BeforeAll
    static void start() throws Exception {
        config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        // Written before the game starts, so the mod loads it on start; editsAndSaves expects both
        // wave bindings to follow the rename.
        Files.writeString(config.resolve("settings.json"), "{\"triggers\": {\"walk\": \"wave\"}, \"emotes\": [\"wave\"]}");
        TestGame.start("fabric", dir);
    }

    @BeforeEach
    void closeScreens() {
        Minecraft.getInstance().gui.setScreen(null);
        TestGame.press(TestGame.KEY_I, 0);
    }

    static void select(String name) {
        List<String> names = MyaClient.library().ids().stream().map(id -> MyaClient.library().get(id).name).toList();
        // Rows are 24 pixels apart from y 36 and follow the library's id order; a name not listed
        // gives index -1 and a click at y 12.
        TestGame.click(50, 36 + 24 * names.indexOf(name));
    }

    /** A click on the pitch (0), yaw (1) or roll (2) slider, at the value. */
    static void slide(int row, float degrees) {
        // Maps -180..180 degrees onto x 307..419; for 30 degrees, 307 + 210 / 360 * 112 ≈ 372.3,
        // at y 36 for row 0.
        TestGame.click(307 + (degrees + 180) / 360 * 112, 36 + 18 * row);
    }

    /** Empties the name box (x 111) or the length box (x 238), then types. */
    static void retype(double x, String text) {
        TestGame.click(x, 13);
        for (int i = 0; i < 12; i++) {
            TestGame.press(42, 0);
        }
        TestGame.type(text);
    }

    static boolean shows(String... lines) {
        // Each given line must equal a whole shown line, in any order, so "Tick 15 / 20" does not
        // match "Tick 15 / 200".
        return List.of(TestGame.shown().split("\n")).containsAll(List.of(lines));
    }

    @Test
    void editsAndSaves() throws Exception {
        select("Wave");
        TestGame.click("Edit");
        assertTrue(shows("Pitch: -165°", "Tick 0 / 20", "Mode: Set", "Save"));
        retype(111, "Hi Wave");
        TestGame.click("Loop: ON");
        TestGame.click("Head");
        // With Head selected the button reads Add; the click switches Head to Set, which the saved
        // file then records for HEAD.
        TestGame.click("Mode: Add");
        // Tick 15 of the 20-tick timeline, as the next check confirms; the star on Save marks
        // unsaved changes.
        TestGame.click(316, 225);
        TestGame.press(14, 0);
        slide(0, 30);
        assertTrue(shows("Tick 15 / 20", "Pitch: 30°", "Mode: Set", "*Save"));
        // The length still in its box is committed by the save.
        retype(238, "40");
        TestGame.click(398, 13);
        assertTrue(shows("Tick 15 / 40", "Saved"));

        // The file follows the name, and the settings follow the file.
        Path animations = config.resolve("animations");
        assertFalse(Files.exists(animations.resolve("wave.json")));
        Animation saved = AnimationJson.read(Files.readString(animations.resolve("hi_wave.json")));
        assertEquals(40, saved.length);
        assertFalse(saved.loop);
        assertEquals(PartMode.SET, saved.mode(BodyPart.HEAD));
        assertEquals(30, saved.keyframeAt(15).get(BodyPart.HEAD, Channel.PITCH));
        JsonObject settings = LibraryScreenTest.json(config.resolve("settings.json"));
        assertEquals("hi_wave", settings.getAsJsonObject("triggers").get("walk").getAsString());
        assertEquals("hi_wave", settings.getAsJsonArray("emotes").get(0).getAsString());
        // Waits past the relay's 250 ms limit, then gives the 20 ticks after which the profile is
        // sent again.
        Thread.sleep(300);
        TestGame.ticks(20);
        assertEquals(40, LibraryScreenTest.lastProfile().animations.get(Trigger.WALK).length);

        // Key 41 leaves the editor for the library, whose details now name the renamed animation
        // with both bindings.
        TestGame.press(41, 0);
        assertTrue(shows("Hi Wave", "Used for: Walking, Emote 1"));
    }

    @Test
    void lengthCommitsClampedAndUndoRedo() {
        TestGame.click("New");
        EditBox length = (EditBox) TestGame.widget("Length");
        // Each value is committed by a click away from the box plus a tick: 0 becomes 1, 5000
        // becomes 1200, and x is refused, leaving 1200.
        for (String typed : List.of("0", "5000", "x")) {
            retype(238, typed);
            TestGame.click(200, 100);
            TestGame.ticks(1);
        }
        assertTrue(shows("Tick 0 / 1200"));
        assertEquals("1200", length.getValue());

        // The history holds 20→1 and 1→1200, and the refused x adds no step, so two undos reach 20
        // and the third finds nothing left.
        TestGame.press(29, CTRL);
        assertTrue(shows("Tick 0 / 1"));
        TestGame.press(29, CTRL);
        TestGame.press(29, CTRL);
        assertTrue(shows("Tick 0 / 20"));
        // CTRL with SHIFT on 29 and CTRL on 28 both redo: 20→1, then 1→1200, and the last press of
        // 28 finds nothing.
        TestGame.press(29, CTRL | SHIFT);
        assertEquals("1", length.getValue());
        TestGame.press(28, CTRL);
        TestGame.press(28, CTRL);
        assertTrue(shows("Tick 0 / 1200"));

        // A new edit drops what could be redone.
        TestGame.press(29, CTRL);
        // The pitch change drops the pending redo to 1200, so the next redo leaves the length at
        // 1.
        slide(0, 90);
        TestGame.press(28, CTRL);
        assertTrue(shows("Tick 0 / 1", "Pitch: 90°"));
        TestGame.press(29, CTRL);
        assertTrue(shows("Tick 0 / 1", "Pitch: 0°"));
    }

    @Test
    void timelineKeys() {
        TestGame.click("New");
        // Tick 10 sits at x 214 and tick 15 at x 316, about 20.4 pixels a tick, so the drags to x
        // 193 and x 8 land on ticks 9 and 0.
        TestGame.click(214, 225);
        assertTrue(shows("Tick 10 / 20", NO_KEY));
        TestGame.press(14, 0);
        assertFalse(shows(NO_KEY));
        // Switches the new key from Smooth to Linear, a setting the drag later carries to tick 15.
        TestGame.click("Smooth");
        TestGame.press(80, 0);
        TestGame.press(14, 0);

        // Keys 0, 9 and 10: the drag of 10 is refused on 9 and 0, taken on 15, and undone in one step.
        EditorScreen screen = (EditorScreen) TestGame.screen();
        screen.mouseClicked(214, 225, 0);
        screen.mouseDragged(193, 225, 0, -21, 0);
        screen.mouseDragged(8, 225, 0, -185, 0);
        assertTrue(shows("Tick 10 / 20"));
        screen.mouseDragged(316, 225, 0, 308, 0);
        screen.mouseReleased(316, 225, 0);
        assertTrue(shows("Tick 15 / 20", "Linear"));
        // SHIFT with 80 and 79 jump between keys: from 15 back through 9 to 0, then forward again.
        TestGame.press(80, SHIFT);
        TestGame.press(80, SHIFT);
        assertTrue(shows("Tick 0 / 20"));
        TestGame.press(79, SHIFT);
        TestGame.press(79, SHIFT);
        assertTrue(shows("Tick 15 / 20"));
        TestGame.press(29, CTRL);
        assertTrue(shows("Tick 15 / 20", NO_KEY));
        TestGame.press(80, SHIFT);
        assertTrue(shows("Tick 10 / 20", "Linear"));
        TestGame.press(80, SHIFT);
        assertTrue(shows("Tick 9 / 20"));
        TestGame.press(79, SHIFT);

        // A scroll of -1 over the timeline moves one tick later, from 10 to 11; the +1 scroll
        // returns to 10.
        screen.mouseScrolled(300, 225, 0, -1);
        assertTrue(shows("Tick 11 / 20"));
        screen.mouseScrolled(300, 225, 0, 1);
        TestGame.press(76, 0);
        TestGame.press(80, 0);
        TestGame.press(42, 0);
        assertTrue(shows("Tick 9 / 20", NO_KEY));
        TestGame.press(79, SHIFT);
        assertTrue(shows("Tick 0 / 20"));
        TestGame.press(42, 0);
        TestGame.press(79, SHIFT);
        assertTrue(shows("Tick 0 / 20"));
        // SHIFT with 79 staying on tick 0 shows no later key remains, and the - Key button is
        // inactive there.
        assertFalse(TestGame.widget("- Key").active);

        // Key 44 toggles playback: the pause label shows after the first press and the play
        // triangle after the second.
        TestGame.press(44, 0);
        TestGame.widget("||");
        TestGame.press(44, 0);
        TestGame.widget("\u25b6");
    }

    @Test
    void poseTools() {
        TestGame.click("New");
        slide(0, 90);
        slide(2, 30);
        // CTRL with 6 copies the pose, which Paste restores after Reset zeroes it.
        TestGame.press(6, CTRL);
        TestGame.click("Reset");
        assertTrue(shows("Pitch: 0°", "Roll: 0°"));
        TestGame.click("Paste");
        assertTrue(shows("Pitch: 90°", "Roll: 30°"));
        TestGame.click("Reset");
        TestGame.press(25, CTRL);
        // After the mirror the current part reads zero, while Left Arm holds pitch 90 and the roll
        // negated to -30.
        TestGame.click("Mirror");
        assertTrue(shows("Pitch: 0°", "Roll: 0°"));
        TestGame.click("Left Arm");
        assertTrue(shows("Pitch: 90°", "Roll: -30°"));
        // A right click (button 1) on the pitch slider resets only pitch; roll keeps -30.
        TestGame.screen().mouseClicked(360, 36, 1);
        assertTrue(shows("Pitch: 0°", "Roll: -30°"));
    }

    @Test
    void discardAsksFirst() throws Exception {
        Path file = config.resolve("animations/zombie_walk.json");
        String before = Files.readString(file);
        select("Zombie Walk");
        TestGame.click("Edit");
        TestGame.click("Loop: ON");
        TestGame.press(41, 0);
        assertTrue(shows("Discard unsaved changes?", "Your changes to \"Zombie Walk\" have not been saved."));
        TestGame.click("Cancel");
        TestGame.widget("Loop: OFF");
        TestGame.press(41, 0);
        TestGame.click("Discard");
        assertInstanceOf(LibraryScreen.class, TestGame.screen());
        assertEquals(before, Files.readString(file));
    }

    @Test
    void resavingKeepsTheFile() throws Exception {
        select("Dab");
        TestGame.click("Duplicate");
        TestGame.click("Edit");
        // Renaming the copy to the taken name Dab saves it as dab_2 and removes dab_copy.json.
        retype(111, "Dab");
        TestGame.click(398, 13);
        Path animations = config.resolve("animations");
        assertTrue(Files.exists(animations.resolve("dab_2.json")));
        assertFalse(Files.exists(animations.resolve("dab_copy.json")));
        TestGame.click("Loop: OFF");
        // CTRL with 22 saves again and overwrites dab_2.json instead of making dab_3.
        TestGame.press(22, CTRL);
        assertTrue(AnimationJson.read(Files.readString(animations.resolve("dab_2.json"))).loop);
        assertFalse(Files.exists(animations.resolve("dab_3.json")));
    }
}
