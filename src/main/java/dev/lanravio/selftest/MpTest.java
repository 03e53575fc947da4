package dev.lanravio.selftest;

import dev.lanravio.anim.Trigger;
import dev.lanravio.client.Animator;
import dev.lanravio.client.MyaClient;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Multiplayer self-test. The role comes from the {@code mya.mptest}
 * system property: "alice" acts out a scripted scenario (default
 * animation, wave, stop, animations off), "bob" watches what Alice is
 * seen doing and takes screenshots, and any other value runs a
 * single-client smoke test. Every check is logged and shown in chat,
 * and the client quits when its script is done.
 *
 * <p>Everything is inert unless {@code mya.mptest} is set.
 */
public final class MpTest {

    /**
     * Read once, when the class loads, so the role cannot change during a run.
     */
    public static final String ROLE = System.getProperty("mya.mptest", "");
    public static final boolean ENABLED = !ROLE.isEmpty();

    private static final Logger LOG = LoggerFactory.getLogger("MYA MpTest");
    private static final Deque<Step> STEPS = new ArrayDeque<>();
    private static boolean queued;
    private static int offlineTicks;
    private static boolean done;
    private static int passed;
    private static int failed;

    private MpTest() {}

    /** Dispatches by role: alice acts, bob watches, anything else runs solo. */
    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            // Only bow out if the session really is gone, not while
            // merely waiting for the connection to come up. A session
            // that never comes up is reported as a failure after 3600
            // ticks, and the client quits.
            if (!done && (queued || ++offlineTicks > 3600)) {
                done = true;
                LOG.warn("[MPTEST] FAIL {} {}", ROLE, queued ? "was disconnected" : "never joined the server");
                // Adds one for this disconnect to the summary, without changing the counter.
                LOG.info("[MPTEST] Multiplayer test ({}) finished: {} passed, {} failed.", ROLE, passed, failed + 1);
                client.stop();
            }
            return;
        }
        // The script is queued once, on the first tick that has both a player and a level.
        if (!queued) {
            queued = true;
            // Keep the game ticking while the window is unfocused.
            client.options.pauseOnLostFocus = false;
            LOG.info("[MPTEST] {} joined", ROLE);
            switch (ROLE) {
                case "alice" -> alice();
                case "bob" -> bob();
                default -> solo();
            }
        }
        try {
            while (!STEPS.isEmpty() && STEPS.peekFirst().tick(client)) STEPS.removeFirst();
        } catch (Throwable t) {
            // A step that throws is logged with its stack trace, counted
            // as a failure and dropped, and the run carries on.
            LOG.error("[MPTEST] step threw", t);
            // The step that threw is still at the head, so this removes exactly that step.
            STEPS.removeFirst();
            failed++;
        }
    }

    // ---- Alice: the actor ----

    private static void alice() {
        // Wait for Bob to show up.
        waitUntil(6000, () -> other() != null);
        // waitUntil gives up silently when time runs out, so this check is what records the
        // failure.
        check("Alice sees Bob join", () -> other() != null);
        // Stand on a fixed spot, facing Bob's spot.
        command("tp @s 0.5 -60 4.5 180 0");
        defaultAnimation("proud_idle");
        // Compares display names, while the settings take ids such as "zombie_walk".
        waitUntil(600, () -> "Zombie Walk".equals(seen()));
        check("Alice sees Bob's default animation (Zombie Walk)", () -> "Zombie Walk".equals(seen()));
        wait(60);
        say("Waving");
        run(client -> MyaClient.playEmote(MyaClient.library().get("wave")));
        wait(160);
        say("Stopping the emote");
        run(client -> MyaClient.stopEmote());
        wait(160);
        say("Turning animations off");
        run(client -> {
            MyaClient.settings().enabled = false;
            MyaClient.markProfileChanged();
        });
        wait(200);
        finish();
    }

    // ---- Bob: the watcher ----

    private static void bob() {
        // The first thing is to find Alice.
        waitUntil(6000, () -> other() != null);
        check("Bob sees Alice join", () -> other() != null);
        // Stand on a fixed spot, facing Alice's spot.
        command("tp @s 0.5 -60 0.5 0 0");
        defaultAnimation("zombie_walk");
        waitUntil(600, () -> "Proud Idle".equals(seen()));
        check("Bob sees Alice's default animation (Proud Idle)", () -> "Proud Idle".equals(seen()));
        // Hold here until her emote comes.
        waitUntil(600, () -> "Wave".equals(seen()));
        check("Bob sees Alice's emote (Wave)", () -> "Wave".equals(seen()));
        wait(10);
        run(client -> SelfTest.grab(client, "mp_bob_sees_alice_wave"));
        // Once her emote ends she falls back to her default animation.
        waitUntil(600, () -> "Proud Idle".equals(seen()));
        check("Bob sees the emote end", () -> "Proud Idle".equals(seen()));
        // And off: she goes back to vanilla.
        waitUntil(600, () -> seen() == null);
        check("Bob sees Alice turn animations off", () -> seen() == null);
        wait(20);
        run(client -> SelfTest.grab(client, "mp_bob_sees_alice_vanilla"));
        wait(40);
        finish();
    }

    // ---- plain single-client smoke test ----

    /**
     * Joins, sets an own default animation and plays an emote, checking
     * that both show on the own player and that the connection holds.
     */
    private static void solo() {
        wait(40);
        check("joined the server",
                () -> Minecraft.getInstance().getConnection() != null);
        defaultAnimation("proud_idle");
        wait(40);
        // Looks at the own player rather than other(), since solo has no other player.
        check("own default animation plays", () -> "Proud Idle".equals(seen(Minecraft.getInstance().player)));
        run(client -> MyaClient.playEmote(MyaClient.library().get("wave")));
        wait(20);
        check("own emote plays", () -> "Wave".equals(seen(Minecraft.getInstance().player)));
        wait(100);
        check("still connected", () -> Minecraft.getInstance().getConnection() != null
                && Minecraft.getInstance().player != null);
        finish();
    }

    // ---- helpers ----

    /** The other player in the world, if he is here yet. */
    private static Player other() {
        Minecraft client = Minecraft.getInstance();
        // Returns the first player that is not this client. With more than two players, which one
        // is found is not fixed.
        for (var player : client.level.players())
            if (player != client.player) return player;
        return null;
    }

    /** The name of the animation currently driving the other player, or null for vanilla. */
    private static String seen() {
        return seen(other());
    }

    private static String seen(Player other) {
        if (other == null) return null;
        Animator.Blend blend = new Animator.Blend();
        // Pose sampled at the entity's current tick with partial tick 0. blend.to is the animation
        // being blended towards.
        if (Animator.pose(other, other.tickCount, 0, blend) && blend.to != null)
            return blend.to.name;
        return null;
    }

    private static void defaultAnimation(String id) {
        run(client -> {
            var settings = MyaClient.settings();
            settings.enabled = true;
            settings.showOthers = true;
            // Clears the other triggers so that only the default animation applies.
            settings.triggers.clear();
            settings.setTrigger(Trigger.DEFAULT, id);
            MyaClient.markProfileChanged();
        });
    }

    // ---- the script runner ----

    @FunctionalInterface
    private interface Step {
        boolean tick(Minecraft client);
    }

    private static void finish() {
        run(client -> {
            String summary = "Multiplayer test ("
                    + ROLE + ") finished: " + passed + " passed, " + failed + " failed.";
            LOG.info("[MPTEST] {}", summary);
            SelfTest.chat(summary);
            // Must be set before stopping, or the missing player in tick() would be reported as a
            // disconnect failure.
            done = true;
        });
        // A few ticks of margin for the chat line, then quit.
        wait(40);
        run(Minecraft::stop);
    }

    private static void run(Consumer<Minecraft> action) {
        STEPS.add(client -> { action.accept(client); return true; });
    }

    /** Holds for a number of ticks. */
    private static void wait(int ticks) {
        int[] left = {ticks};
        // Ends on its n-th tick; wait(0) or a negative count still takes one tick.
        STEPS.add(client -> --left[0] <= 0);
    }

    /** Holds until a condition turns true, for at most a number of ticks. */
    private static void waitUntil(int maxTicks, BooleanSupplier condition) {
        int[] left = {maxTicks};
        // The condition is checked before counting down, so a condition that is already true
        // passes in the same tick.
        STEPS.add(client -> condition.getAsBoolean() || --left[0] <= 0);
    }

    private static void command(String command) {
        // Needs client.player; steps only run once tick() has seen a player.
        run(client -> client.player.connection.sendCommand(command));
        // The server runs the command a few ticks later; a short, fixed
        // pause lets it settle.
        wait(5);
    }

    private static void say(String message) {
        run(client -> LOG.info("[MPTEST] {}", message));
    }

    /** Evaluates one assertion right now and reports it, PASS or FAIL. */
    private static void check(String name, BooleanSupplier condition) {
        run(client -> {
            if (condition.getAsBoolean()) {
                passed++;
                LOG.info("[MPTEST] PASS {}", name);
                SelfTest.chat("§a✔ " + name);
            } else {
                failed++;
                // Logs what seen() reports for the other player, whatever this check tested.
                LOG.warn("[MPTEST] FAIL {} (sees {})", name, seen());
                SelfTest.chat("§c✘ " + name);
            }
        });
    }
}
