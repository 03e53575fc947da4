/*
 * Checks the folder-backed animation library. A missing folder is filled with the example
 * animations, while an existing one is loaded as it is. Ids are ordered by animation name, and
 * files that fail to read are listed. Saving derives the id from the name and finds a free one,
 * and a rename removes the old file. Duplicate and unusedName derive fresh names.
 */
package dev.lanravio.client;

import static org.junit.jupiter.api.Assertions.*;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.AnimationJson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryTest {
    @TempDir
    Path dir;

    /**
     * Takes alternating ids and names, writes a blank animation under each id's file and loads the
     * folder.
     */
    Library library(String... idsAndNames) throws Exception {
        Files.createDirectories(dir);
        for (int i = 0; i < idsAndNames.length; i += 2) {
            Files.writeString(dir.resolve(idsAndNames[i] + ".json"),
                    AnimationJson.write(Animation.blank(idsAndNames[i + 1])));
        }
        Library library = new Library(dir);
        library.reload();
        return library;
    }

    @Test
    void examplesOnlyGoIntoAMissingFolder() throws Exception {
        Library library = new Library(dir.resolve("animations"));
        library.reload();
        // The missing folder receives the five examples.
        assertEquals(List.of("dab", "naruto_run", "proud_idle", "wave", "zombie_walk"), library.ids());
        assertEquals("Naruto Run", library.get("naruto_run").name);
        assertTrue(library.broken().isEmpty());
        library.delete("wave");
        assertFalse(Files.exists(dir.resolve("animations/wave.json")));
        // After a delete, a reload does not restore the example, as the folder now exists.
        library.reload();
        assertNull(library.get("wave"));
        assertEquals(4, library.ids().size());

        // An existing empty folder gets no examples.
        Library empty = library();
        assertTrue(empty.ids().isEmpty());
    }

    @Test
    void idsSortByNameAndBrokenFilesAreListed() throws Exception {
        Files.writeString(dir.resolve("bad.json"), "{\"length\": [");
        Files.writeString(dir.resolve("notes.txt"), "{}");
        Library library = library("a", "zeta", "c", "alpha", "b", "Alpha");
        // Ids follow animation names: b (Alpha) and c (alpha) come before a (zeta).
        assertEquals(List.of("b", "c", "a"), library.ids());
        // Only .json files are read, so notes.txt is neither loaded nor listed.
        assertEquals(List.of("bad.json"), library.broken());
    }

    @Test
    void saveRenamesAfterTheSlugAndFindsAFreeId() throws Exception {
        Library library = library("wave", "Wave", "mine", "Wave");
        Animation animation = Animation.blank("Wave");
        // Id wave is taken, so a new Wave is saved as wave_2. Saving mine keeps its id, because
        // the slug wave belongs to another animation.
        assertEquals("wave_2", library.save(null, animation));
        assertEquals("wave_2", library.save("wave_2", animation));
        assertEquals("mine", library.save("mine", library.get("mine").copy()));
        assertTrue(Files.exists(dir.resolve("mine.json")));
        animation.name = "Hello,  There!";
        // The name Hello,  There! gives the slug hello_there, and the old file and id are removed.
        assertEquals("hello_there", library.save("wave_2", animation));
        assertFalse(Files.exists(dir.resolve("wave_2.json")));
        assertNull(library.get("wave_2"));
        animation.name = "hello there";
        assertEquals("hello_there", library.save("hello_there", animation));
        animation.name = "changed";
        // The library holds its own copy, so renaming the saved object afterwards changes nothing.
        assertEquals("hello there", library.get("hello_there").name);
        // A name with no letters or digits gets the id animation.
        assertEquals("animation", library.save(null, Animation.blank("!!")));

        library.reload();
        assertEquals(List.of("animation", "hello_there", "mine", "wave"), library.ids());
        assertEquals("hello there", library.get("hello_there").name);
    }

    @Test
    void duplicateDeleteAndUnusedName() throws Exception {
        String longName = "x".repeat(38);
        Library library = library("wave", "Wave", "wave_2", "Other", "long", longName);
        String copy = library.duplicate("wave");
        assertEquals("wave_copy", copy);
        assertEquals("Wave copy", library.get(copy).name);
        assertTrue(Files.exists(dir.resolve("wave_copy.json")));
        // 38 characters plus " copy" is cut back to 40 characters.
        assertEquals(longName + " c", library.get(library.duplicate("long")).name);

        assertEquals("New", library.unusedName("New"));
        // WAVE clashes with Wave regardless of case and comes back as WAVE 3.
        assertEquals("WAVE 3", library.unusedName("WAVE"));

        library.delete("wave");
        assertFalse(Files.exists(dir.resolve("wave.json")));
        assertNull(library.get("wave"));
        assertEquals("Wave!", library.unusedName("Wave!"));
    }
}
