/*
 * Runs a whole game with one other player and checks both directions of the relay. The settings
 * file binds the default trigger and the first emote slot before launch. The local profile and
 * emotes then arrive, in order, as payloads on the other player's connection. His profile and
 * emote, sent to the server, show up in the local animator until showing others is switched off.
 * Leaving sends one last, empty profile.
 */
package dev.lanravio;

import static dev.lanravio.client.AnimatorTest.pose;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.MyaClient;
import dev.lanravio.net.Payloads;
import dev.lanravio.net.ServerRelay;

import host.Network;
import host.Start;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Profiles and emotes go through the server to the other player, and his come back. */
class SyncTest {
    @Test
    void syncsWithTheOtherPlayer(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        // Written before start so the mod reads it at launch: "default" binds proud_idle and the
        // first emote slot holds wave.
        Files.writeString(config.resolve("settings.json"), "{\"triggers\": {\"default\": \"proud_idle\"}, \"emotes\": [\"wave\"]}");
        Minecraft minecraft = TestGame.start("neoforge", dir);
        Player him = minecraft.level.players().get(1);
        // Payloads that reached the other player's connection; the fixed indexes below rely on the
        // order they were sent in.
        var received = Start.other.connection.received;

        TestGame.ticks(20);
        Payloads.PlayerProfile mine = (Payloads.PlayerProfile) received.get(0);
        assertEquals(Start.local.getUUID(), mine.player());
        // Only DEFAULT is bound, yet resolving IDLE yields Proud Idle, so an unbound trigger falls
        // back to DEFAULT.
        assertEquals("Proud Idle", AnimationCodec.decodeProfile(mine.data()).resolve(Trigger.IDLE).name);

        KeysTest.key("emote_1");
        Payloads.PlayerEmote emote = (Payloads.PlayerEmote) received.get(1);
        assertEquals("Wave", AnimationCodec.decodeAnimation(emote.data()).name);
        Thread.sleep(100);
        KeysTest.key("emote_1");
        // The second press of the same slot sends an emote payload whose data is zero bytes long.
        assertEquals(0, ((Payloads.PlayerEmote) received.get(2)).data().length);

        // His client sends his profile and an emote.
        Profile his = new Profile();
        his.animations.put(Trigger.DEFAULT, MyaClient.library().get("zombie_walk"));
        Network.toServer(Start.other, new Payloads.SetProfile(AnimationCodec.encodeProfile(his)));
        // The relay records his profile as soon as toServer returns; the local animator only picks
        // it up after the next tick.
        assertTrue(ServerRelay.hasProfile(Start.other.getUUID()));
        TestGame.ticks(1);
        // Sampled four ticks ahead, so the 4-tick fade in pose has ended and the target holds the
        // bound animation.
        assertEquals("Zombie Walk", pose(him, 4).to.name);
        Network.toServer(Start.other, new Payloads.PlayEmote(AnimationCodec.encodeAnimation(MyaClient.library().get("dab"))));
        TestGame.ticks(1);
        assertEquals("Dab", pose(him, 4).to.name);

        // The user hides the others' animations.
        TestGame.press(TestGame.KEY_I, 0);
        TestGame.click("Triggers");
        // The toggle is found by its current label, so it must still read ON here.
        TestGame.click("Show Others' Animations: ON");
        TestGame.ticks(5);
        // After five ticks, even the pose at the current tick is vanilla.
        assertNull(pose(him, 0));

        Start.leave();
        // The last payload is the local player's own profile with zero-length data.
        Payloads.PlayerProfile left = (Payloads.PlayerProfile) received.get(received.size() - 1);
        assertEquals(Start.local.getUUID(), left.player());
        assertEquals(0, left.data().length);
        // The server has dropped his profile as well.
        assertFalse(ServerRelay.hasProfile(Start.other.getUUID()));
    }
}
