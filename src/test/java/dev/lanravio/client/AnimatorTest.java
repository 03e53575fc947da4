/*
 * Checks the Animator's rules on one game shared by every test. Start binds default and walk, and
 * before each test the player is reset to standing still with no emote. The trigger comes from the
 * player's pose, ground, water and riding state and from walk speed. Blends fade between
 * animations, and emotes override triggers until the player moves or the emote ends. Nothing is
 * shown while the mod is disabled, and others are shown only while showing others is on.
 */
package dev.lanravio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanravio.TestGame;
import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.net.Payloads;

import host.Network;
import host.Start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Animator's rules, on one game: triggers, fallback, fades, emotes, and what is hidden. */
public class AnimatorTest {
    @TempDir
    static Path dir;
    static LocalPlayer p;

    /** The pose some ticks ahead, with a 4-tick fade; null for vanilla. */
    public static Animator.Blend pose(Player player, float ahead) {
        Animator.Blend blend = new Animator.Blend();
        // Animator.pose fills the blend and reports whether anything replaces the vanilla pose.
        return Animator.pose(player, player.tickCount + ahead, 4, blend) ? blend : null;
    }

    /**
     * Advances the game, then reads the local player's trigger.
     */
    static Trigger after(int ticks) {
        TestGame.ticks(ticks);
        return Animator.triggerOf(p);
    }

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        Files.writeString(config.resolve("settings.json"),
                "{\"triggers\": {\"default\": \"proud_idle\", \"walk\": \"naruto_run\"}}");
        // One game serves the whole class, so dir and p are static.
        p = TestGame.start("fabric", dir).player;
    }

    @BeforeEach
    void standStill() {
        p.onGround = true;
        p.inWater = p.passenger = p.sprinting = false;
        p.pose = Pose.STANDING;
        p.walkAnimation.setSpeed(0);
        MyaClient.settings().enabled = MyaClient.settings().showOthers = true;
        // Clears any emote left by an earlier test, and five ticks outlast the 4-tick fade.
        Animator.playLocalEmote(null);
        TestGame.ticks(5);
    }

    @Test
    void triggerPriorityAndAirborneDelay() {
        p.onGround = false;
        // The first two ticks off the ground still count as IDLE; AIRBORNE starts on the third.
        assertEquals(Trigger.IDLE, after(2));
        assertEquals(Trigger.AIRBORNE, after(1));
        p.pose = Pose.CROUCHING;
        // Sneaking wins over airborne, and swimming over sneaking.
        assertEquals(Trigger.SNEAK, after(1));
        p.inWater = true;
        assertEquals(Trigger.SWIM, after(1));
        p.inWater = false;
        p.passenger = true;
        assertEquals(Trigger.RIDE, after(1));
        for (Pose pose : List.of(Pose.SLEEPING, Pose.FALL_FLYING, Pose.SPIN_ATTACK, Pose.DYING)) {
            p.pose = pose;
            // These poses have no trigger at all.
            assertNull(after(1));
        }
        // Riding counts as ground: the delay starts again.
        p.pose = Pose.STANDING;
        p.passenger = false;
        assertEquals(Trigger.IDLE, after(2));
        assertEquals(Trigger.AIRBORNE, after(1));
    }

    @Test
    void walkHysteresis() {
        p.sprinting = true;
        p.walkAnimation.setSpeed(0.1F);
        // Sprinting at speed 0.1 from standing is still IDLE, and 0.2 starts SPRINT.
        assertEquals(Trigger.IDLE, after(1));
        p.walkAnimation.setSpeed(0.2F);
        assertEquals(Trigger.SPRINT, after(1));
        p.sprinting = false;
        p.walkAnimation.setSpeed(0.1F);
        // Once moving, 0.1 keeps WALK; only 0.05 drops back to IDLE.
        assertEquals(Trigger.WALK, after(1));
        p.walkAnimation.setSpeed(0.05F);
        assertEquals(Trigger.IDLE, after(1));
    }

    @Test
    void defaultFallbackAndFades() {
        Animator.Blend blend = pose(p, 0);
        // IDLE is unbound, so the default animation plays.
        assertEquals("Proud Idle", blend.to.name);
        assertNull(blend.from);
        p.walkAnimation.setSpeed(0.5F);
        TestGame.ticks(1);
        blend = pose(p, 1);
        assertEquals("Proud Idle", blend.from.name);
        assertEquals("Naruto Run", blend.to.name);
        // One tick into a 4-tick fade, the weight is 1 / 4.
        assertEquals(0.25, blend.weight, 1e-6);
        assertNull(pose(p, 4).from);
        // A fade of 0 gives full weight at once.
        assertTrue(Animator.pose(p, p.tickCount, 0, blend));
        assertEquals(1, blend.weight);
        // No trigger: fade out to vanilla.
        p.pose = Pose.SLEEPING;
        TestGame.ticks(1);
        blend = pose(p, 2);
        assertEquals("Naruto Run", blend.from.name);
        assertNull(blend.to);
        // Fading out, to is null, and two ticks in, the weight is 0.5.
        assertEquals(0.5, blend.weight, 1e-6);
        assertNull(pose(p, 4));
    }

    @Test
    void emotesEndOnMovingOrAtTheirEnd() {
        MyaClient.playEmote(MyaClient.library().get("wave"));
        TestGame.ticks(1);
        Animator.Blend blend = pose(p, 0);
        // The emote fades in from the trigger's animation.
        assertEquals("Wave", blend.to.name);
        assertEquals("Proud Idle", blend.from.name);
        p.pose = Pose.CROUCHING;
        TestGame.ticks(100);
        // Crouching does not end the Wave emote, even after 100 ticks.
        assertEquals("Wave", pose(p, 0).to.name);
        p.pose = Pose.STANDING;
        p.walkAnimation.setSpeed(0.5F);
        TestGame.ticks(1);
        // Walking ends the emote, and the walk animation takes over.
        assertNull(Animator.localEmote());
        assertEquals("Naruto Run", pose(p, 4).to.name);

        p.walkAnimation.setSpeed(0);
        MyaClient.playEmote(MyaClient.library().get("dab"));
        TestGame.ticks(40);
        assertEquals("Dab", Animator.localEmote().name);
        TestGame.ticks(1);
        // Dab is still the emote after 40 ticks and gone one tick later, at its own end.
        assertNull(Animator.localEmote());
        assertEquals("Proud Idle", pose(p, 4).to.name);
    }

    @Test
    void nothingWhileDisabledOthersOnlyWhileShown() {
        MyaClient.settings().enabled = false;
        TestGame.ticks(5);
        assertNull(pose(p, 0));
        MyaClient.playEmote(MyaClient.library().get("wave"));
        TestGame.ticks(1);
        assertNull(pose(p, 0));
        MyaClient.settings().enabled = true;
        TestGame.ticks(1);
        // The emote started while disabled is kept and shows once the mod is enabled again.
        assertEquals("Wave", pose(p, 4).to.name);

        Player other = Minecraft.getInstance().level.players().get(1);
        Profile his = new Profile();
        his.animations.put(Trigger.DEFAULT, MyaClient.library().get("zombie_walk"));
        Network.toServer(Start.other, new Payloads.SetProfile(AnimationCodec.encodeProfile(his)));
        TestGame.ticks(1);
        assertEquals("Zombie Walk", pose(other, 4).to.name);
        MyaClient.settings().showOthers = false;
        TestGame.ticks(5);
        assertNull(pose(other, 0));
        Network.toServer(Start.other, new Payloads.PlayEmote(AnimationCodec.encodeAnimation(MyaClient.library().get("dab"))));
        TestGame.ticks(1);
        // An emote arriving while others are hidden is not shown.
        assertNull(pose(other, 0));
        MyaClient.settings().showOthers = true;
        TestGame.ticks(1);
        // That emote was kept and appears once others are shown again.
        assertEquals("Dab", pose(other, 4).to.name);
    }
}
