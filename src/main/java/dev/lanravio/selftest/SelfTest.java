/*
 * Runs an unattended in-game script that creates a flat creative world, moves the player through
 * idle, walk, sprint, jump, sneak and emote states, and checks the resulting model rotations and
 * the codec round trips. The client calls tick on every tick. Once the title screen shows, tick
 * requests world creation; once a player and level exist, it fills the shared step queue from
 * queueScript. Helpers such as run, wait, check and hold only append steps, so the whole script is
 * queued up front and then executed in order. Pass and fail counts build up in static fields and
 * are reported at the end.
 */
package dev.lanravio.selftest;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.anim.AnimationJson;
import dev.lanravio.anim.BodyPart;
import dev.lanravio.anim.Channel;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.Animator;
import dev.lanravio.client.MyaClient;
import dev.lanravio.client.Settings;
import dev.lanravio.client.gui.EditorScreen;
import dev.lanravio.client.gui.LibraryScreen;
import dev.lanravio.compat.Compat;
import dev.lanravio.net.ServerRelay;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Automated in-game self test.
 *
 * <p>Creates a flat creative test world, walks through every behaviour,
 * verifies the results on the real model, takes a screenshot of each pose,
 * and finishes with a chat summary (and exits the game when the
 * {@code mya.selftest.quit} system property is set).
 *
 * <p>Enabled by the {@code mya.selftest} system property.
 */
public final class SelfTest {

    /**
     * Boolean.getBoolean is true only when the property holds "true", ignoring case, so the test
     * is off by default.
     */
    public static final boolean ENABLED = Boolean.getBoolean("mya.selftest");

    private static final Logger LOG = LoggerFactory.getLogger("MYA SelfTest");
    /**
     * Radians per degree; dividing a model rotation by it gives degrees, e.g. 0.384 / 0.01745 ≈
     * 22.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    /**
     * Pending script steps in order; the head step is ticked until it reports completion and is
     * then removed.
     */
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    /**
     * Set once world creation has been requested, so seeing the title screen again does not start
     * a second world.
     */
    private static boolean started;
    /**
     * Makes sure the script is queued only once, on the first tick that has both a player and a
     * level.
     */
    private static boolean scriptQueued;
    /**
     * Running totals raised by check and fail and read by the final summary step.
     */
    private static int passed;
    private static int failed;

    private SelfTest() {}

    public static void init() {
        LOG.info("[SELFTEST] Self test enabled");
    }

    /** Called every client tick; drives the test script. */
    public static void tick(Minecraft client) {
        if (!started) {
            Object screen = Compat.screen(client);
            // The script starts only from the title screen or the first-launch accessibility
            // screen, once the client has finished loading.
            if (screen instanceof TitleScreen || screen instanceof AccessibilityOnboardingScreen) {
                started = true;
                // Keeps the game running while the window lacks focus, which an unattended run
                // needs.
                client.options.pauseOnLostFocus = false;
                createWorld(client);
            }
            return;
        }
        // Every step assumes a player, and there is none while the world loads.
        if (client.player == null || client.level == null) return;

        if (!scriptQueued) {
            scriptQueued = true;
            queueScript();
        }
        // Steps that finish at once, such as run or check, return true and are removed, so this
        // loop drains consecutive instant steps in one tick and stops at the first step that needs
        // another tick.
        try {
            while (!STEPS.isEmpty() && STEPS.peekFirst().tick(client)) STEPS.removeFirst();
        } catch (Throwable t) {
            LOG.error("Step threw", t);
            // The throwing step is dropped and counted as a failure, so the script goes on instead
            // of rethrowing every tick.
            STEPS.removeFirst();
            fail("a step threw " + t);
        }
    }

    /*
     * World creation: a peaceful, flat creative world with a fixed seed.
     */
    private static void createWorld(Minecraft client) {
        // The timestamp gives each run a fresh world name, so no earlier test world is reused.
        String name = "mya-selftest-" + System.currentTimeMillis();
        LevelSettings info = new LevelSettings(name, GameType.CREATIVE,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                true, WorldDataConfiguration.DEFAULT);
        // Seed 1234 keeps the terrain the same between runs, and the flat preset supplies the
        // dimensions.
        client.createWorldOpenFlows().createFreshLevel(name, info,
                new WorldOptions(1234L, false, false),
                registries -> registries.lookupOrThrow(Registries.WORLD_PRESET)
                        .getOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                new TitleScreen());
    }

    /*
     * The script.
     */
    private static void queueScript() {
        wait(60);

        // Fixed time, weather, position at a block centre and facing (yaw 180, pitch 0) keep the
        // screenshots comparable between runs.
        for (String cmd : List.of("time set noon", "weather clear", "tp @s 0.5 -60 0.5 180 0")) {
            command(cmd);
        }
        run(client -> {
            // Front third-person view puts the player's face and arms on screen for the
            // screenshots.
            client.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            Settings settings = MyaClient.settings();
            settings.enabled = true;
            settings.showOthers = true;
            settings.fadeTicks = 4;
            // Clearing the trigger assignments gives the vanilla baseline that section 1 expects.
            settings.triggers.clear();
            MyaClient.markProfileChanged();
        });

        say("§6§lMake Your Animations self test§r — watch the player in front view.");
        wait(40);

        /* The example animations shipped with the mod. */
        check("example animations installed", () -> MyaClient.library().ids()
                .containsAll(List.of("wave", "naruto_run", "zombie_walk", "dab", "proud_idle")));

        /* Animations written to JSON parse back into equivalent animations. */
        check("animation files survive a save/load round trip", () -> {
            // Each library animation is written to JSON, parsed back and compared with samePose;
            // one mismatch fails the whole check.
            for (String id : MyaClient.library().ids()) {
                Animation original = MyaClient.library().get(id);
                Animation reloaded = AnimationJson.read(AnimationJson.write(original));
                if (!samePose(original, reloaded)) return false;
            }
            return true;
        });
        /* The wire format does too, and malformed data decodes to an empty profile. */
        check("network encoding survives a round trip", () -> {
            // WALK and DEFAULT share one animation, and the check requires both to decode to the
            // very same object.
            Profile in = new Profile();
            in.animations.put(Trigger.WALK, MyaClient.library().get("zombie_walk"));
            in.animations.put(Trigger.SPRINT, MyaClient.library().get("naruto_run"));
            in.animations.put(Trigger.DEFAULT, MyaClient.library().get("zombie_walk"));
            Profile out = AnimationCodec.decodeProfile(AnimationCodec.encodeProfile(in));
            // The profile must keep 3 entries, the sprint animation must sample the same, and a
            // short malformed byte array must decode to an empty profile.
            return out.animations.size() == 3
                    && samePose(in.animations.get(Trigger.SPRINT), out.animations.get(Trigger.SPRINT))
                    && out.animations.get(Trigger.WALK) == out.animations.get(Trigger.DEFAULT)
                    && AnimationCodec.decodeProfile(new byte[]{1, 99, 7}).isEmpty();
        });

        /* 1. Nothing assigned: the player looks vanilla. */
        say("§e1.§r Nothing assigned: the player looks completely vanilla.");
        wait(30);
        check("standing still is detected", () -> Animator.triggerOf(player()) == Trigger.IDLE);
        // With nothing assigned, the right arm must stay near rest: under 0.15 rad of roll and 0.2
        // rad of pitch.
        check("vanilla arm without animations", () ->
                Math.abs(model().rightArm.zRot) < 0.15f && Math.abs(model().rightArm.xRot) < 0.2f);

        /* 2. Idle animation. */
        say("§e2.§r Default → §bProud Idle§r (arms out, chin up, looking around).");
        assign(Trigger.DEFAULT, "proud_idle");
        wait(40);
        shot("mya_proud_idle");
        // Arm roll must be 22 degrees on the right and -22 on the left, each within 6.
        check("default animation poses the arms", () ->
                near(model().rightArm.zRot, 22, 6) && near(model().leftArm.zRot, -22, 6));

        /* 3. Walking. */
        say("§e3.§r Walking → §bZombie Walk§r.");
        assign(Trigger.WALK, "zombie_walk");
        // The checks are queued inside hold, so they run after two thirds of the key hold, while
        // the player is still moving.
        Runnable assertZombie = () -> {
            check("walking is detected", () -> Animator.triggerOf(player()) == Trigger.WALK);
            check("zombie arms point forward (set mode)", () ->
                    between(model().rightArm.xRot, -95, -80));
            shot("mya_zombie_walk");
        };
        // A 60-tick hold of forward: the key is pressed, 40 ticks pass, the checks and screenshot
        // run, 20 more ticks pass, then the key is released.
        hold(client -> client.options.keyUp, 60, assertZombie);
        wait(30);
        check("back to standing after walking", () -> Animator.triggerOf(player()) == Trigger.IDLE);

        /* 4. Sprinting. */
        say("§e4.§r Sprinting → §bNaruto Run§r.");
        assign(Trigger.SPRINT, "naruto_run");
        // Sprint stays down for the whole forward hold, so the player sprints rather than walks.
        run(c -> c.options.keySprint.setDown(true));
        Runnable assertNaruto = () -> {
            check("sprinting is detected", () -> Animator.triggerOf(player()) == Trigger.SPRINT);
            // Body pitch must be 30 ± 6 degrees and right-arm pitch between 70 and 85 degrees.
            check("body leans forward and arms trail back", () ->
                    near(model().body.xRot, 30, 6) && between(model().rightArm.xRot, 70, 85));
            shot("mya_naruto_run");
        };
        hold(client -> client.options.keyUp, 60, assertNaruto);
        run(c -> c.options.keySprint.setDown(false));
        wait(30);

        /* 5. Airborne and sneaking fall back to the default animation too. */
        say("§e5.§r Jumping, then sneaking (both fall back to Default).");
        // A 3-tick jump press splits into 2 ticks and 1 tick, with nothing run in between.
        hold(client -> client.options.keyJump, 3, () -> {});
        // Waits up to 30 ticks for AIRBORNE. A timeout ends it silently, so the check on the next
        // line is what reports the failure.
        waitUntil(30, () -> Animator.triggerOf(player()) == Trigger.AIRBORNE);
        check("jumping is detected", () -> Animator.triggerOf(player()) == Trigger.AIRBORNE);
        wait(30);
        // A 40-tick sneak: the checks run after 26 ticks (40 * 2 / 3, rounded down), and the key
        // is released 14 ticks later.
        hold(client -> client.options.keyShift, 40, () -> {
            check("sneaking is detected", () -> Animator.triggerOf(player()) == Trigger.SNEAK);
            check("sneaking falls back to the default animation", () ->
                    near(model().rightArm.zRot, 22, 8));
        });
        wait(20);

        /* 6. Emote. */
        say("§e6.§r Emote: §bWave§r. Walking ends it.");
        run(c -> MyaClient.playEmote(MyaClient.library().get("wave")));
        wait(30);
        shot("mya_wave");
        check("emote plays (arm raised)", () ->
                near(model().rightArm.xRot, -165, 10) && Animator.localEmote() != null);

        /* The integrated server should hold the local player's profile. */
        check("integrated server received the profile",
                () -> ServerRelay.hasProfile(player().getUUID()));
        // Fifteen ticks of walking (10 then 5) must cancel the looping emote, so localEmote must
        // be null after 10 more ticks.
        hold(client -> client.options.keyUp, 15, () -> {});
        wait(10);
        check("moving stops the emote", () -> Animator.localEmote() == null);

        /* 7. One-shot emote. */
        say("§e7.§r Emote: §bDab§r (plays once).");
        run(c -> MyaClient.playEmote(MyaClient.library().get("dab")));
        // Checked 14 ticks in, while the one-shot emote still poses; the 40-tick wait after it
        // lets the emote run out.
        wait(14);
        shot("mya_dab");
        check("one-shot emote poses", () -> near(model().rightArm.zRot, 125, 12));
        wait(40);
        check("one-shot emote ends by itself", () -> Animator.localEmote() == null);

        /* 8. The menu and the editor. */
        say("§e8.§r The menu (I) and the editor.");
        run(c -> Compat.setScreen(c, new LibraryScreen(null, "naruto_run")));
        wait(60);
        shot("mya_library");
        run(c -> {
            var libraryScreen = new LibraryScreen(null, "wave");
            // The editor gets a library screen as its parent and works on the animation that
            // copy() returns.
            Compat.setScreen(c, new EditorScreen(libraryScreen, "wave",
                    MyaClient.library().get("wave").copy()));
        });
        wait(60);
        shot("mya_editor");
        // Passing null closes the screen, so the later checks see the game view.
        run(c -> Compat.setScreen(c, null));

        /* Edit, save, reload. */
        check("editing, saving and reloading an animation", () -> {
            // Builds a 40-tick animation with head yaw 45 at tick 20, saves it under a new id,
            // reloads the library and reads it back.
            Animation animation = Animation.blank("Self Test Pose");
            animation.length = 40;
            animation.insertKeyframe(20).set(BodyPart.HEAD, Channel.YAW, 45);
            String id = MyaClient.library().save(null, animation);
            MyaClient.library().reload();
            Animation loaded = MyaClient.library().get(id);
            boolean ok = loaded != null && loaded.keyframes.size() == 2;
            if (ok) {
                float[][] pose = new float[BodyPart.COUNT][Channel.COUNT];
                loaded.sample(10, pose);
                // Tick 10 lies halfway to tick 20, so the expected 22.5 is half of 45; the check
                // needs a linear blend from zero up to the keyframe value.
                ok = Math.abs(pose[BodyPart.HEAD.ordinal()][Channel.YAW.ordinal()] - 22.5f) < 0.01f;
            }
            // The test animation is deleted whether or not the comparison passed.
            MyaClient.library().delete(id);
            return ok;
        });

        /* 9. Disabling the mod restores vanilla. */
        say("§e9.§r Toggle off: back to vanilla.");
        run(c -> {
            MyaClient.settings().enabled = false;
            MyaClient.markProfileChanged();
        });
        wait(20);
        check("disabled means vanilla", () -> Math.abs(model().rightArm.zRot) < 0.15f);
        run(c -> {
            // Re-enables the mod with no triggers and saves those settings, so the test's
            // assignments are not kept.
            MyaClient.settings().enabled = true;
            MyaClient.settings().triggers.clear();
            MyaClient.settings().save();
            MyaClient.markProfileChanged();
        });

        run(c -> {
            // Queued last, so the counts include every check above it.
            String summary = "Self test finished: " + passed + " passed, " + failed + " failed.";
            LOG.info("[SELFTEST] {}", summary);
            chat((failed == 0 ? "§a§l" : "§c§l") + summary);
        });
        if (Boolean.getBoolean("mya.selftest.quit")) {
            // Leaves 60 ticks for the summary to show before the client stops.
            wait(60);
            run(Minecraft::stop);
        }
    }

    /*
     * Helpers.
     */

    private static Player player() {
        return Minecraft.getInstance().player;
    }

    private static HumanoidModel<?> model() {
        Minecraft client = Minecraft.getInstance();
        // Reads rotations straight off the model of the local player's renderer. A renderer of
        // another type makes the casts throw, which check and describeModel catch.
        return (HumanoidModel<?>) ((LivingEntityRenderer<?, ?, ?>) client.getEntityRenderDispatcher()
                .getRenderer(client.player)).getModel();
    }

    private static boolean near(float modelRadians, float expected, float tolerance) {
        // Converts to degrees before comparing: near(0.40, 22, 6) sees about 22.9 degrees and
        // passes.
        return Math.abs(modelRadians / DEG - expected) <= tolerance;
    }

    private static boolean between(float modelRadians, float min, float max) {
        // Inclusive range in degrees: -1.5 rad is about -85.9 degrees, which lies inside -95 to
        // -80.
        float d = modelRadians / DEG;
        return d >= min && d <= max;
    }

    /** True when two animations share length, loop flag and part modes, and sample identically at a handful of frames. */
    private static boolean samePose(Animation a, Animation b) {
        // A null on either side counts as a mismatch, so a missing animation fails instead of
        // throwing.
        if (a == null || b == null || a.length != b.length || a.loop != b.loop) return false;
        float[][] pa = new float[BodyPart.COUNT][Channel.COUNT];
        float[][] pb = new float[BodyPart.COUNT][Channel.COUNT];
        // Samples at a stride of length / 7, at least 1, from tick 0 to the end. Length 40 gives
        // stride 5 and ticks 0, 5, ..., 40.
        for (int t = 0; t <= a.length; t += Math.max(1, a.length / 7)) {
            a.sample(t, pa);
            b.sample(t, pb);
            for (int p = 0; p < BodyPart.COUNT; p++) {
                for (int c = 0; c < Channel.COUNT; c++) {
                    if (Math.abs(pa[p][c] - pb[p][c]) > 0.01f) return false;
                }
            }
        }
        // Modes are compared on their own, because equal samples alone do not prove equal part
        // modes.
        for (BodyPart part : BodyPart.ALL) {
            if (a.mode(part) != b.mode(part)) return false;
        }
        return true;
    }

    private static void assign(Trigger trigger, String id) {
        run(c -> {
            MyaClient.settings().setTrigger(trigger, id);
            MyaClient.markProfileChanged();
        });
    }

    private static void hold(Function<Minecraft, KeyMapping> key, int ticks, Runnable during) {
        run(c -> key.apply(c).setDown(true));
        // Splits the hold at two thirds: 40 and 20 ticks for 60. The second wait is ticks minus
        // the first, so integer division never changes the total.
        wait(ticks * 2 / 3);
        // during runs while the script is being queued, so any steps it adds land between the two
        // waits.
        during.run();
        wait(ticks - ticks * 2 / 3);
        run(c -> key.apply(c).setDown(false));
    }

    private static void shot(String name) {
        run(c -> grab(c, name));
        wait(2);
    }

    static void grab(Minecraft client, String name) {
        // Saves name.png from the main render target at scale 1 and ignores the result message.
        Screenshot.grab(client.gameDirectory, name + ".png",
                client.gameRenderer.mainRenderTarget(), 1, message -> {});
    }

    /*
     * Step machinery.
     */

    private interface Step {
        /**
         * Returns true when the step is finished and may be removed; false keeps it at the head
         * for the next tick.
         */
        boolean tick(Minecraft client);
    }

    private static void run(Consumer<Minecraft> action) {
        // Finishes on its first tick, so consecutive run steps all execute within the same tick.
        STEPS.add(client -> { action.accept(client); return true; });
    }

    private static void wait(int ticks) {
        // The counter lives in a one-element array because a lambda can capture only effectively
        // final locals.
        int[] left = {ticks};
        // Counts from its first tick, which may be the tick in which the previous step finished.
        // wait(2) ends on the second tick, and wait(1) or wait(0) ends at once.
        STEPS.add(client -> --left[0] <= 0);
    }

    private static void waitUntil(int maxTicks, BooleanSupplier condition) {
        int[] left = {maxTicks};
        // The condition is tested before the countdown, so the step ends when it holds or after
        // maxTicks ticks, with no failure on timeout.
        STEPS.add(client -> condition.getAsBoolean() || --left[0] <= 0);
    }

    private static void say(String message) {
        run(client -> {
            chat(message);
            // The regex drops each § and the character after it, so the log gets the plain text.
            LOG.info("[SELFTEST] {}", message.replaceAll("§.", ""));
        });
    }

    private static void command(String text) {
        // Sent as the player, with a 3-tick wait so the server can apply it.
        run(client -> client.player.connection.sendCommand(text));
        wait(3);
    }

    private static void check(String name, BooleanSupplier assertion) {
        run(client -> {
            boolean ok;
            try {
                // Only a RuntimeException is caught here; other Throwables reach tick, which drops
                // the step and counts the failure there.
                ok = assertion.getAsBoolean();
            } catch (RuntimeException e) {
                LOG.error("check threw", e);
                ok = false;
            }
            if (ok) {
                passed++;
                LOG.info("[SELFTEST] PASS {}", name);
                chat("§a✔ " + name);
            } else {
                // describeModel appends the current trigger and the right-arm and body rotations
                // in degrees.
                fail(name + describeModel());
            }
        });
    }

    private static String describeModel() {
        try {
            HumanoidModel<?> m = model();
            return String.format(" (trigger %s; right arm %.0f/%.0f/%.0f; body pitch %.0f)",
                    Animator.triggerOf(player()),
                    m.rightArm.xRot / DEG, m.rightArm.yRot / DEG, m.rightArm.zRot / DEG,
                    m.body.xRot / DEG);
        } catch (RuntimeException e) {
            // If the model or player cannot be read, the failure is reported without the detail.
            return "";
        }
    }

    private static void fail(String message) {
        failed++;
        LOG.warn("[SELFTEST] FAIL {}", message);
        chat("§c✘ " + message);
    }

    static void chat(String message) {
        // With no player, as before the world loads, the chat message is dropped, but the log
        // lines still appear.
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[Self Test]§r " + message));
        }
    }
}
