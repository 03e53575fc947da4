package dev.lanravio.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.lanravio.LanraVio;
import dev.lanravio.anim.Trigger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Player preferences, stored as JSON. Plain fields so Gson can write them.
 */
public final class Settings {
    public static final int EMOTE_SLOTS = 4;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    /** Show the animations of other players. */
    public boolean showOthers = true;
    /** Fade duration in ticks, clamped to 0..20 on load. */
    public int fadeTicks = 4;

    /** Trigger id to animation id; absent triggers are unbound. */
    public Map<String, String> triggers = new LinkedHashMap<>();
    /** Emote slots; a null entry is an empty slot. */
    public String[] emotes = new String[EMOTE_SLOTS];

    /**
     * Transient keeps the path out of the JSON, so load sets it every time.
     */
    private transient Path file;

    public static Settings load(Path file) {
        Settings settings = null;
        if (Files.isRegularFile(file)) {
            try {
                settings = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Settings.class);
            } catch (IOException | JsonParseException e) {
                // A broken file falls back to defaults.
                LanraVio.LOGGER.warn("Could not read {}, using defaults", file, e);
            }
        }
        // A missing file, a read or parse failure, or an empty file (Gson returns null) all end
        // with defaults.
        if (settings == null) {
            settings = new Settings();
        }
        settings.file = file;
        // An explicit null in the JSON overrides the field initializer.
        if (settings.triggers == null) {
            settings.triggers = new LinkedHashMap<>();
        }
        // Emote arrays of the wrong size are resized. A 6-entry array keeps its first 4, and a
        // 2-entry array gets two empty slots.
        if (settings.emotes == null || settings.emotes.length != EMOTE_SLOTS) {
            String[] emotes = new String[EMOTE_SLOTS];
            if (settings.emotes != null) {
                System.arraycopy(settings.emotes, 0, emotes, 0, Math.min(EMOTE_SLOTS, settings.emotes.length));
            }
            settings.emotes = emotes;
        }
        // For example, 25 becomes 20 and -3 becomes 0.
        settings.fadeTicks = Math.max(0, Math.min(20, settings.fadeTicks));
        // A first start writes the defaults, so the file is there to edit.
        if (!Files.exists(file)) {
            settings.save();
        }
        return settings;
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LanraVio.LOGGER.error("Could not save {}", file, e);
        }
    }

    public String trigger(Trigger trigger) {
        return triggers.get(trigger.id);
    }

    /**
     * A null id unbinds the trigger instead of storing null.
     */
    public void setTrigger(Trigger trigger, String animationId) {
        if (animationId == null) {
            triggers.remove(trigger.id);
        } else {
            triggers.put(trigger.id, animationId);
        }
    }

    /**
     * Replace an animation id with another one (or nothing) everywhere it is referenced.
     */
    public void replaceAnimation(String oldId, String newId) {
        // Removing first matters when newId is null: replaceAll would otherwise store null values,
        // and the map keeps absent triggers unbound rather than null.
        triggers.entrySet().removeIf(entry -> entry.getValue().equals(oldId) && newId == null);
        triggers.replaceAll((trigger, id) -> id.equals(oldId) ? newId : id);
        for (int i = 0; i < emotes.length; i++) {
            if (oldId.equals(emotes[i])) {
                emotes[i] = newId;
            }
        }
    }
}
