package dev.lanravio.client;

import dev.lanravio.LanraVio;
import dev.lanravio.anim.Animation;
import dev.lanravio.anim.AnimationJson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The animation folder: one JSON file per animation, named after its id.
 *
 * <p>When the folder does not exist yet, the bundled example animations are installed. Unreadable files are
 * skipped (and listed) rather than crashing a load.
 */
public final class Library {

    private static final List<String> EXAMPLES = List.of("wave", "naruto_run", "zombie_walk", "dab", "proud_idle");

    private final Path dir;
    private final Map<String, Animation> animations = new HashMap<>();
    private final List<String> broken = new ArrayList<>();

    public Library(Path dir) {
        this.dir = dir;
    }

    public Path dir() {
        return dir;
    }

    public void reload() {
        animations.clear();
        broken.clear();

        // Examples are installed only when the folder is missing, so deleting them from an
        // existing folder does not bring them back.
        if (!Files.isDirectory(dir)) installExamples();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                // The glob guarantees the ".json" suffix. The id is the file name as it stands,
                // not the slug of the animation's name.
                String id = name.substring(0, name.length() - ".json".length());
                try {
                    animations.put(id, AnimationJson.read(Files.readString(file, StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    broken.add(name);
                    LanraVio.LOGGER.warn("Skipping unreadable animation file {}: {}", file, e.toString());
                }
            }
        } catch (IOException e) {
            // If listing fails, the library stays empty or holds only the files read so far.
            LanraVio.LOGGER.error("Could not list {}", dir, e);
        }
    }

    public Animation get(String id) {
        return id == null ? null : animations.get(id);
    }

    public List<String> ids() {
        List<String> ids = new ArrayList<>(animations.keySet());
        // Sorted by display name case-insensitively; the id breaks ties between equal names.
        ids.sort(Comparator.comparing((String id) -> animations.get(id).name.toLowerCase(Locale.ROOT)).thenComparing(id -> id));
        return ids;
    }

    public List<String> broken() {
        // The internal list is returned, and the next reload clears it.
        return broken;
    }

    /** Writes (or overwrites) {@code animation}; returns the file id. A changed name renames the file. */
    public String save(String oldId, Animation animation) {
        animation.normalize();
        String base = slug(animation.name);
        // The id is kept when the slug equals oldId or the slug of the name saved under oldId, so
        // saving an unchanged name never moves its file. Otherwise a free id is chosen, e.g.
        // "wave_2" if "wave" is taken, where oldId itself counts as free.
        Animation saved = animations.get(oldId);
        String id = base.equals(oldId) || saved != null && slug(saved.name).equals(base) ? oldId : unusedId(base, oldId);
        try {
            Files.createDirectories(dir);
            Files.writeString(dir.resolve(id + ".json"), AnimationJson.write(animation), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LanraVio.LOGGER.error("Could not save animation {}", id, e);
            // On failure the map is unchanged and the caller keeps the old id.
            return oldId;
        }
        // The old file is removed only after the new one was written, so a failed write never
        // loses it.
        if (oldId != null && !oldId.equals(id)) {
            deleteFile(oldId);
            animations.remove(oldId);
        }
        // A copy is stored so later edits to the caller's object do not change the library.
        animations.put(id, animation.copy());
        return id;
    }

    public void delete(String id) {
        deleteFile(id);
        animations.remove(id);
    }

    public String duplicate(String id) {
        // id must be loaded; get() returns null for unknown ids.
        Animation copy = animations.get(id).copy();
        String name = copy.name + " copy";
        // Capped at 40 characters, so a 38-character name gives "… c".
        copy.name = name.length() > Animation.MAX_NAME_LENGTH ? name.substring(0, Animation.MAX_NAME_LENGTH) : name;
        return save(null, copy);
    }

    /** A name not used by any loaded animation (case-insensitive) and whose id is free. */
    public String unusedName(String base) {
        String name = base;
        int i = 2;
        while (nameTaken(name)) name = base + " " + (i++);
        return name;
    }

    private boolean nameTaken(String name) {
        for (Animation animation : animations.values()) {
            if (animation.name.equalsIgnoreCase(name)) return true;
        }
        // A name whose slug collides with an existing id also counts as taken, e.g. "Wave!" when
        // "wave" exists.
        return animations.containsKey(slug(name));
    }

    /** The first free id of base, base_2, base_3, ...; the animation's own old id counts as free. */
    private String unusedId(String base, String oldId) {
        String id = base;
        int i = 2;
        while (!id.equals(oldId) && (animations.containsKey(id) || Files.exists(dir.resolve(id + ".json")))) id = base + "_" + (i++);
        return id;
    }

    private void deleteFile(String id) {
        try {
            Files.deleteIfExists(dir.resolve(id + ".json"));
        } catch (IOException e) {
            LanraVio.LOGGER.error("Could not delete animation {}", id, e);
        }
    }

    /** File id for a display name: lowercase, every run of other characters collapsed to a single underscore. */
    public static String slug(String name) {
        // Example: "Naruto Run!" gives "naruto_run"; a name with no letters or digits gives
        // "animation".
        String slug = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        return slug.isEmpty() ? "animation" : slug;
    }

    private void installExamples() {
        try {
            Files.createDirectories(dir);
            for (String example : EXAMPLES) {
                try (InputStream in = Library.class.getResourceAsStream(
                        "/assets/make_your_animations/examples/" + example + ".json")) {
                    // A missing bundled resource is skipped silently.
                    if (in != null) Files.write(dir.resolve(example + ".json"), in.readAllBytes());
                }
            }
        } catch (IOException e) {
            LanraVio.LOGGER.error("Could not install example animations in {}", dir, e);
        }
    }
}
