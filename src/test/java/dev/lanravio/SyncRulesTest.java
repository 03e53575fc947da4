/*
 * Tests the server relay's rules and the client's send timing in one game for the whole class,
 * counting the payloads the other player receives. Each test first waits 250 ms so that earlier
 * sends no longer limit it, then clears that list. The relay test sends payloads straight to the
 * server and fires Fabric's join and disconnect events by hand. The client test binds oversized
 * animations and waits on the 20-tick delay.
 */
package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.anim.Keyframe;
import dev.lanravio.anim.Profile;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.MyaClient;
import dev.lanravio.net.Payloads;
import dev.lanravio.net.ServerRelay;

import host.Network;
import host.Start;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sync rules: the relay's rate limits, leaving and joining; the client's delay and trimming. */
class SyncRulesTest {
    @TempDir
    static Path dir;
    static List<CustomPacketPayload> received;

    @BeforeAll
    static void start() throws Exception {
        TestGame.start("fabric", dir);
        received = Start.other.connection.received;
    }

    @BeforeEach
    void pastTheRateLimits() throws InterruptedException {
        Thread.sleep(250);
        received.clear();
    }

    static byte[] profile(String id) {
        // A profile with only the DEFAULT trigger, bound to the library animation of that id.
        Profile profile = new Profile();
        profile.animations.put(Trigger.DEFAULT, MyaClient.library().get(id));
        return AnimationCodec.encodeProfile(profile);
    }

    static void leave(ServerPlayer player) {
        // Fires the disconnect event directly, so the relay forgets the player while the game
        // keeps running.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, Start.server);
    }

    @Test
    void relayRateLimitsLeaveAndJoin() throws Exception {
        byte[] wave = profile("wave");
        Network.toServer(Start.local, new Payloads.SetProfile(wave));
        Network.toServer(Start.local, new Payloads.SetProfile(profile("dab")));
        Network.toServer(Start.local, new Payloads.PlayEmote(new byte[0]));
        Network.toServer(Start.local, new Payloads.PlayEmote(new byte[0]));
        // Only the first profile and the first emote are relayed; the repeats within the limit are
        // dropped.
        assertEquals(2, received.size());
        Network.toServer(Start.other, new Payloads.SetProfile(wave));
        assertTrue(ServerRelay.hasProfile(Start.other.getUUID()));
        Thread.sleep(100);
        // 100 ms is enough for another emote to pass.
        Network.toServer(Start.local, new Payloads.PlayEmote(new byte[0]));
        assertEquals(3, received.size());

        // He joins again: sent the kept profile (the dropped one changed nothing); his limit starts anew.
        leave(Start.other);
        assertFalse(ServerRelay.hasProfile(Start.other.getUUID()));
        // Joining delivers one PlayerProfile, the fourth payload received.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(Start.other.connection, Start.other.connection::send, Start.server);
        assertEquals(4, received.size());
        assertArrayEquals(wave, ((Payloads.PlayerProfile) received.get(3)).data());
        Network.toServer(Start.other, new Payloads.SetProfile(wave));
        assertTrue(ServerRelay.hasProfile(Start.other.getUUID()));

        // An empty profile is relayed and forgotten: no notice when that player leaves.
        Thread.sleep(250);
        // The empty profile is relayed as the fifth payload, and leaving adds none.
        Network.toServer(Start.local, new Payloads.SetProfile(new byte[0]));
        assertFalse(ServerRelay.hasProfile(Start.local.getUUID()));
        leave(Start.local);
        assertEquals(5, received.size());
    }

    @Test
    void clientSendsAfterTheLastChangeTrimmedWithOneWarning() throws Exception {
        for (int i = 0; i < 4; i++) {
            Animation big = new Animation("Big " + i);
            // 64 keyframes with every value 1, for each of four triggers, make the profile large
            // enough to be trimmed.
            big.length = 64;
            for (int tick = 0; tick < 64; tick++) {
                Keyframe key = new Keyframe(tick);
                Arrays.stream(key.values).forEach(part -> Arrays.fill(part, 1));
                big.keyframes.add(key);
            }
            MyaClient.settings().setTrigger(Trigger.ALL[i], MyaClient.library().save(null, big));
        }
        // The second change, 10 ticks later, restarts the 20-tick wait: 19 ticks after it nothing
        // is sent, and the 20th tick sends.
        MyaClient.markProfileChanged();
        TestGame.ticks(10);
        MyaClient.markProfileChanged();
        TestGame.ticks(19);
        assertTrue(received.isEmpty());
        TestGame.ticks(1);
        byte[] sent = ((Payloads.PlayerProfile) received.get(0)).data();
        // Held within 30000 bytes by dropping the fourth trigger, leaving DEFAULT, IDLE and WALK.
        assertTrue(sent.length <= 30000);
        assertEquals(Set.of(Trigger.DEFAULT, Trigger.IDLE, Trigger.WALK), AnimationCodec.decodeProfile(sent).animations.keySet());
        assertTrue(KeysTest.actionBar().startsWith("Your animations are too large"));

        // Replaces the warning so the next check can tell whether it is shown again.
        Minecraft.getInstance().gui.setOverlayMessage(Component.literal("-"), false);
        Thread.sleep(250);
        MyaClient.markProfileChanged();
        TestGame.ticks(20);
        // The next send goes out but the message stays "-", so the warning is given only once.
        assertEquals(2, received.size());
        assertEquals("-", KeysTest.actionBar());
    }
}
