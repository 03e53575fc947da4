/*
 * Follows one local player through idle, walking, sneaking, jumping and sleeping under a 4-tick
 * fade. It checks which trigger the animator picks and which animation the pose shows, including
 * emotes that override the trigger.
 */
package dev.lanravio;

import static dev.lanravio.client.AnimatorTest.pose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.lanravio.anim.Trigger;
import dev.lanravio.client.Animator;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The own player's animation follows what he does. */
class OwnAnimationTest {
    @Test
    void followsThePlayer(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        Files.writeString(config.resolve("settings.json"), "{\"fadeTicks\": 4, \"triggers\": {\"default\": \"proud_idle\","
                + " \"walk\": \"naruto_run\"}, \"emotes\": [\"wave\", \"dab\", null, null]}");
        LocalPlayer player = TestGame.start("fabric", dir).player;

        TestGame.ticks(5);
        assertEquals(Trigger.IDLE, Animator.triggerOf(player));
        assertEquals("Proud Idle", pose(player, 0).to.name);

        player.walkAnimation.setSpeed(0.5F);
        TestGame.ticks(1);
        assertEquals(Trigger.WALK, Animator.triggerOf(player));
        Animator.Blend blend = pose(player, 2);
        assertEquals("Proud Idle", blend.from.name);
        assertEquals("Naruto Run", blend.to.name);
        // The blend from Proud Idle to Naruto Run reads weight 0.5 under the 4-tick fade.
        assertEquals(0.5, blend.weight, 1e-6);

        // An emote plays over everything until the player moves.
        player.walkAnimation.setSpeed(0);
        KeysTest.key("emote_1");
        player.pose = Pose.CROUCHING;
        TestGame.ticks(5);
        // Crouching changes the trigger but not the emote shown.
        assertEquals(Trigger.SNEAK, Animator.triggerOf(player));
        assertEquals("Wave", pose(player, 0).to.name);
        player.pose = Pose.STANDING;
        player.onGround = false;
        TestGame.ticks(3);
        // Leaving the ground ends the emote, and with no airborne animation bound the pose shows
        // the default Proud Idle.
        assertEquals(Trigger.AIRBORNE, Animator.triggerOf(player));
        assertNull(Animator.localEmote());
        assertEquals("Proud Idle", pose(player, 4).to.name);

        player.onGround = true;
        KeysTest.key("emote_2");
        // Dab lasts 40 ticks; counting the tick inside key(), it still shows after 40 ticks and is
        // gone after the 41st.
        TestGame.ticks(39);
        assertEquals("Dab", pose(player, 0).to.name);
        TestGame.ticks(1);
        assertNull(Animator.localEmote());

        // Sleeping leaves the player with no pose at all.
        player.pose = Pose.SLEEPING;
        TestGame.ticks(5);
        assertNull(pose(player, 0));
    }
}
