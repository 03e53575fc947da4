package dev.lanravio.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.lanravio.Platform;
import dev.lanravio.anim.Animation;
import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.gui.LibraryScreen;
import dev.lanravio.compat.Compat;
import dev.lanravio.net.Payloads;
import dev.lanravio.selftest.MpTest;
import dev.lanravio.selftest.SelfTest;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client wiring: settings, library, keys, and the sync glue between the animator and the network layer.
 *
 * <p>Whenever the local trigger→animation map changes (assignments, the enable toggle) a
 * {@link Payloads.SetProfile} is sent after a short delay. Others' profiles and emotes arrive as
 * {@link Payloads.PlayerProfile}/{@link Payloads.PlayerEmote}. On world join the first sync is also deferred.
 */
public final class MyaClient {

    /**
     * In client ticks. Every change restarts the countdown, so a burst of changes sends one
     * packet.
     */
    private static final int SYNC_DELAY = 20;

    private static Settings settings;
    private static Library library;

    private static KeyMapping openKey;
    private static KeyMapping toggleKey;
    private static final List<KeyMapping> EMOTE_KEYS = new ArrayList<>();

    /** Ticks until the deferred profile send; -1 = nothing pending. */
    private static int syncCountdown = -1;
    /** Whether the current local profile had to be trimmed to fit one packet (shown to the user once). */
    private static boolean warnedTooBig;

    /** Optional per-tick hook, only looked up when the {@code mya.modlist} system property is set. */
    private static final Method MOD_LIST_CHECK = findModListCheck();

    private static Method findModListCheck() {
        // True only when the system property is set to "true".
        if (!Boolean.getBoolean("mya.modlist")) return null;
        try {
            return Class.forName("dev.lanravio.neoforge.ModListCheck")
                    .getMethod("tick", Minecraft.class);
        } catch (ReflectiveOperationException e) {
            return null; // hook not available
        }
    }

    private MyaClient() {}

    public static void init() {
        Path dir = Platform.get().configDir().resolve("make_your_animations");
        settings = Settings.load(dir.resolve("settings.json"));
        library = new Library(dir.resolve("animations"));
        library.reload();
        rebuildProfile();
        if (SelfTest.ENABLED) SelfTest.init();
    }

    /** All client keys: open, toggle, and the four emote slots. */
    public static List<KeyMapping> createKeys() {
        List<KeyMapping> keys = new ArrayList<>();
        openKey = Compat.keyMapping("open", 12);
        toggleKey = Compat.keyMapping("toggle", InputConstants.UNKNOWN.getValue());
        keys.add(openKey);
        keys.add(toggleKey);
        for (int i = 1; i <= Settings.EMOTE_SLOTS; i++) {
            KeyMapping key = Compat.keyMapping("emote_" + i, InputConstants.UNKNOWN.getValue());
            EMOTE_KEYS.add(key);
            keys.add(key);
        }
        return keys;
    }

    public static Settings settings() {
        return settings;
    }

    public static Library library() {
        return library;
    }

    public static void tick(Minecraft mc) {
        if (SelfTest.ENABLED) {
            SelfTest.tick(mc);
        }
        if (MpTest.ENABLED) {
            MpTest.tick(mc);
        }
        if (MOD_LIST_CHECK != null) {
            // Reflection failures are rethrown and end the tick.
            try { MOD_LIST_CHECK.invoke(null, mc); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        }
        // Keys, the animator and the sync countdown only run while a player exists.
        if (mc.player == null) return;

        // The library only opens when no other screen is shown.
        while (openKey.consumeClick()) {
            if (Compat.screen(mc) == null) {
                Compat.setScreen(mc, new LibraryScreen(null));
            }
        }
        while (toggleKey.consumeClick()) {
            settings.enabled = !settings.enabled;
            settings.save();
            Compat.actionBar(mc.player, Component.translatable(settings.enabled
                    ? "make_your_animations.toggle.on" : "make_your_animations.toggle.off"));
            // Toggling resends the profile, so others see an empty profile while the mod is off.
            markProfileChanged();
        }
        for (int i = 0; i < EMOTE_KEYS.size(); i++) {
            while (EMOTE_KEYS.get(i).consumeClick()) {
                pressEmoteSlot(i);
            }
        }

        if (Animator.tick(mc, settings)) {
            sendEmote(null); // local emote ended: tell the others
        }

        // Starting at 20, the send happens on the 20th tick after the last change. -1 means idle,
        // and 0 never persists.
        if (syncCountdown > 0 && --syncCountdown == 0) {
            syncCountdown = -1;
            sendProfile();
        }
    }

    public static void onJoin() {
        // The too-big warning is shown again once per world join.
        warnedTooBig = false;
        syncCountdown = SYNC_DELAY;
    }

    public static void onDisconnect() {
        Animator.clear();
        EditorPreview.clear();
        // A pending send from the old connection is cancelled.
        syncCountdown = -1;
    }

    /** Call after any change to the local trigger→animation assignments. */
    public static void markProfileChanged() {
        rebuildProfile();
        syncCountdown = SYNC_DELAY;
    }

    /** Plays {@code animation} as an emote locally and (if allowed) shows it to others. */
    public static void playEmote(Animation animation) {
        // The emote plays and is sent as a copy, so later edits to the library's animation do not
        // change it.
        Animation copy = animation.copy();
        Animator.playLocalEmote(copy);
        sendEmote(copy);
    }

    public static void stopEmote() {
        Animator.playLocalEmote(null);
        sendEmote(null);
    }

    private static void pressEmoteSlot(int slot) {
        Minecraft mc = Minecraft.getInstance();
        Animation animation = library.get(settings.emotes[slot]);
        if (animation == null) {
            Compat.actionBar(mc.player, Component.translatable("make_your_animations.emote.unassigned", slot + 1)
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        Animation playing = Animator.localEmote();
        // Compared by name because the playing emote is a copy, never the library instance.
        if (playing != null && playing.name.equals(animation.name)) {
            stopEmote(); // pressing the playing emote's key again stops it
        } else {
            playEmote(animation);
        }
    }

    /** Resolve the local profile from the current assignments and hand it to the animator. */
    private static void rebuildProfile() {
        Animator.setLocalProfile(buildProfile());
    }

    private static Profile buildProfile() {
        Profile profile = new Profile();
        // Only triggers whose assigned id resolves to a loaded animation go into the profile.
        for (Trigger t : Trigger.ALL) {
            Animation animation = library.get(settings.trigger(t));
            if (animation != null) profile.animations.put(t, animation);
        }
        return profile;
    }

    private static void sendProfile() {
        Platform platform = Platform.get();
        if (!platform.canSendToServer(Payloads.SetProfile.TYPE)) return; // server without the mod: local only

        // When disabled an empty profile is sent, which receivers treat as removing the entry (see
        // Animator.setRemoteProfile).
        Profile profile = settings.enabled ? buildProfile() : Profile.EMPTY;
        byte[] data = AnimationCodec.encodeProfile(profile);
        // 30000-byte limit. Triggers are dropped from the end of Trigger.ALL and the profile is
        // re-encoded after each drop. The warning shows at most once per join.
        for (int i = Trigger.ALL.length - 1; data.length > AnimationCodec.MAX_BYTES && i >= 0; i--) {
            // Too large for one packet: drop assignments from the last trigger backwards until it fits.
            profile.animations.remove(Trigger.ALL[i]);
            data = AnimationCodec.encodeProfile(profile);
            if (!warnedTooBig && Minecraft.getInstance().player != null) {
                warnedTooBig = true;
                Compat.actionBar(Minecraft.getInstance().player,
                        Component.translatable("make_your_animations.sync.too_big").withStyle(ChatFormatting.YELLOW));
            }
        }
        platform.sendToServer(new Payloads.SetProfile(data));
    }

    private static void sendEmote(Animation animation) {
        Platform platform = Platform.get();
        if (!platform.canSendToServer(Payloads.PlayEmote.TYPE)) return;
        // An empty payload means "stop". An emote over 30000 bytes is not sent, so others do not
        // see it, but it still plays locally.
        byte[] data = animation == null ? new byte[0] : AnimationCodec.encodeAnimation(animation);
        if (data.length <= AnimationCodec.MAX_BYTES) platform.sendToServer(new Payloads.PlayEmote(data));
    }

    public static void onPlayerProfile(Payloads.PlayerProfile payload) {
        Animator.setRemoteProfile(payload.player(), AnimationCodec.decodeProfile(payload.data()));
    }

    public static void onPlayerEmote(Payloads.PlayerEmote payload) {
        Animator.setRemoteEmote(payload.player(), AnimationCodec.decodeAnimation(payload.data()));
    }
}
