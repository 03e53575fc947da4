package dev.lanravio.client;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

/**
 * Client-side heart of the mod: keeps one animation track per visible player and samples the pose every frame.
 *
 * <p>Others' profiles and emotes are handed in through {@link #setRemoteProfile} and {@link #setRemoteEmote}.
 * Nothing is shown while {@code Settings.enabled} is off, and other players are only animated while
 * {@code Settings.showOthers} is on; both are re-evaluated by {@link #tick}, while the stored profiles are kept.
 *
 * <p>All state changes happen in {@link #tick(Minecraft, Settings)} (called once per client tick); rendering only
 * {@linkplain #pose reads} the results.
 *
 * <p>Fade model: when the animation changes, the previous animation (with its start age) is kept and the pose
 * blends linearly from it to the current one over the fade time.
 */
public final class Animator {

    /** One player's resolved state for the current frame. Reused instance — never store it. */
    public static final class Blend {
        public Animation from;
        public float fromTime;
        public Animation to;
        public float toTime;
        public float weight;
    }

    /**
     * Per-player state. Start ages are in this player's tickCount, so a track is only valid for
     * the entity id it was made for.
     */
    private static final class Track {
        int entityId;
        Trigger trigger = Trigger.IDLE;
        int airTicks;
        boolean walking;

        Animation current;
        float currentStart;
        Animation previous;
        float previousStart;
        /**
         * Far in the past, so a new track's first pose counts as fully faded in rather than
         * blending from nothing.
         */
        float fadeStart = -1000f;

        Animation emote;
        float emoteStart;
    }

    private static final Map<UUID, Track> TRACKS = new HashMap<>();
    private static final Map<UUID, Profile> REMOTE_PROFILES = new HashMap<>();
    private static final Map<UUID, Animation> PENDING_EMOTES = new HashMap<>();

    private static Profile localProfile = Profile.EMPTY;
    private static Animation pendingLocalEmote;
    private static boolean localEmoteChanged;

    private Animator() {}

    public static void setLocalProfile(Profile profile) {
        localProfile = profile;
    }

    public static void setRemoteProfile(UUID player, Profile profile) {
        if (profile.isEmpty()) REMOTE_PROFILES.remove(player);
        else REMOTE_PROFILES.put(player, profile);
    }

    public static void setRemoteEmote(UUID player, Animation emote) {
        PENDING_EMOTES.put(player, emote);
    }

    public static void playLocalEmote(Animation emote) {
        pendingLocalEmote = emote;
        localEmoteChanged = true;
    }

    /** The local player's currently playing emote, or {@code null}. */
    public static Animation localEmote() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        Track track = TRACKS.get(mc.player.getUUID());
        return track == null ? null : track.emote;
    }

    public static void clear() {
        TRACKS.clear();
        REMOTE_PROFILES.clear();
        PENDING_EMOTES.clear();
        pendingLocalEmote = null;
        localEmoteChanged = false;
    }

    /** Advance all tracks one tick. Returns {@code true} when the local player's emote ended this tick. */
    public static boolean tick(Minecraft mc, Settings settings) {
        if (mc.level == null) return false;
        boolean localEmoteStopped = false;
        Set<UUID> seen = new HashSet<>();
        for (AbstractClientPlayer player : mc.level.players()) {
            UUID uuid = player.getUUID();
            seen.add(uuid);
            boolean local = player == mc.player;

            Track track = TRACKS.get(uuid);
            // A different entity id means a new entity whose tickCount starts again, so the stored
            // start ages no longer line up and the track is rebuilt.
            if (track == null || track.entityId != player.getId()) {
                track = new Track();
                track.entityId = player.getId();
                TRACKS.put(uuid, track);
            }

            float now = player.tickCount;
            // The flag is cleared first so a pending local emote starts exactly once; a null
            // pending emote stops the current one.
            if (local && localEmoteChanged) {
                localEmoteChanged = false;
                startEmote(track, pendingLocalEmote, now);
            } else if (!local && PENDING_EMOTES.containsKey(uuid)) {
                // remove() consumes the pending entry, so a remote emote is started once; a null
                // entry stops the emote.
                startEmote(track, PENDING_EMOTES.remove(uuid), now);
            }

            track.trigger = detect(player, track);
            // An emote ends when the player enters a state with no trigger, starts moving, or the
            // animation reports it has finished.
            if (track.emote != null && (track.trigger == null || track.trigger.isMoving() || track.emote.isFinished(now - track.emoteStart))) {
                track.emote = null;
                // Only the local player's end is reported, so the caller can tell the server.
                localEmoteStopped |= local;
            }

            Profile profile = local ? localProfile : REMOTE_PROFILES.getOrDefault(uuid, Profile.EMPTY);
            boolean visible = settings.enabled && (local || settings.showOthers);
            // Priority: hidden gives null (vanilla pose), then a playing emote, then the profile's
            // animation for the trigger.
            Animation target = !visible ? null : track.emote != null ? track.emote : profile.resolve(track.trigger);
            if (target != track.current) {
                track.previous = track.current;
                track.previousStart = track.currentStart;
                track.current = target;
                // An emote keeps its own start age, so switching back to it does not restart it.
                track.currentStart = target == track.emote ? track.emoteStart : now;
                track.fadeStart = now;
            }
        }
        // Players no longer in the level lose their track. A pending emote for a player not yet in
        // the level is dropped here too, not kept for later.
        TRACKS.keySet().retainAll(seen);
        PENDING_EMOTES.keySet().retainAll(seen);
        return localEmoteStopped;
    }

    /**
     * Only records the emote: the change check in tick switches to it (fading from now) when the
     * player is visible, or back to the profile animation for null.
     */
    private static void startEmote(Track track, Animation emote, float now) {
        track.emote = emote;
        track.emoteStart = now;
    }

    /**
     * The trigger priority chain, top-down: sleeping, flying, spin attack and dying give no trigger; then riding,
     * swimming, sneaking, airborne, sprinting, walking, idle. Airborne is delayed 2 ticks so landings do not flicker.
     *
     * <p>The walking state has hysteresis: a player already walking stays walking down to a 0.05 limb-swing speed;
     * one who is not needs more than 0.15 to start.
     */
    private static Trigger detect(Player player, Track track) {
        // Water and riding count as grounded, so swimming or riding never builds up air time.
        if (player.onGround() || player.isInWater() || player.isPassenger()) track.airTicks = 0;
        else track.airTicks++;

        float speed = player.walkAnimation.speed();
        // Hysteresis example: at speed 0.1 a walking player keeps walking and an idle one stays
        // idle.
        track.walking = track.walking ? speed > 0.05f : speed > 0.15f;

        if (player.isSleeping()
                || player.isFallFlying()
                || player.isAutoSpinAttack()
                || player.getPose() == Pose.DYING) {
            return null;
        }
        if (player.isPassenger()) return Trigger.RIDE;
        // Being in water without touching the ground also counts as swimming, not only the
        // swimming pose.
        if (player.isVisuallySwimming() || (player.isInWater() && !player.onGround())) return Trigger.SWIM;
        if (player.isCrouching()) return Trigger.SNEAK;
        // True from the third consecutive tick off the ground.
        if (track.airTicks > 2) return Trigger.AIRBORNE;
        // Sprinting also needs the walking state, so a set sprint flag while standing still gives
        // IDLE.
        if (player.isSprinting() && track.walking) return Trigger.SPRINT;
        if (track.walking) return Trigger.WALK;
        return Trigger.IDLE;
    }

    /** The trigger last resolved for {@code player}, or {@code null} if untracked. */
    public static Trigger triggerOf(Player player) {
        Track track = TRACKS.get(player.getUUID());
        return track == null ? null : track.trigger;
    }

    /**
     * Sample the blended pose for {@code player} at {@code age} (ticks, interpolated). Returns {@code true}
     * when an animation should be applied.
     */
    public static boolean pose(Player player, float age, int fadeTicks, Blend out) {
        Minecraft mc = Minecraft.getInstance();
        // Remote players never take this branch, only the local player.
        if (player == mc.player && EditorPreview.isActive()) {
            // The editor preview overrides the local player's pose.
            out.from = null;
            out.to = EditorPreview.animation();
            out.toTime = EditorPreview.time();
            out.weight = 1f;
            return true;
        }
        Track track = TRACKS.get(player.getUUID());
        // A track left from an earlier entity with the same UUID is not used.
        if (track == null || track.entityId != player.getId()) return false;

        // Fade weight example: fadeTicks 5, fadeStart 100, age 102.5 gives t = 0.5. fadeTicks of 0
        // or less switches instantly.
        float t = fadeTicks <= 0 ? 1f : Math.max(0f, Math.min(1f, (age - track.fadeStart) / fadeTicks));
        if (t >= 1f) {
            if (track.current == null) return false; // vanilla pose, no fading
            out.from = null;
            out.weight = 1f;
        } else {
            out.from = track.previous;
            // When current is null, the fade runs toward the vanilla pose (to = null, weight t).
            out.fromTime = track.previous == null ? 0f : track.previous.localTime(age - track.previousStart);
            out.weight = t;
            // Nothing on either side: leave the vanilla pose as it is.
            if (track.previous == null && track.current == null) return false;
        }
        out.to = track.current;
        out.toTime = track.current == null ? 0f : track.current.localTime(age - track.currentStart);
        return true;
    }
}
