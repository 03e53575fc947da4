/*
 * Presses the mod's emote and toggle keys in a started game. It then checks the local emote, the
 * action-bar text, the enabled flag written to settings and the empty profile relayed to the other
 * player afterwards.
 */
package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanravio.anim.AnimationCodec;
import dev.lanravio.client.Animator;
import dev.lanravio.client.AnimatorTest;
import dev.lanravio.net.Payloads;

import host.Start;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The toggle and the emote keys. */
class KeysTest {
    /** The user presses the mod's key of that name, then a tick. */
    static void key(String name) {
        // orElseThrow fails the test if the mod registered no key of that name.
        KeyMapping key = Minecraft.getInstance().options.keyMappings.stream()
                .filter(k -> k.getName().equals("key.make_your_animations." + name)).findFirst().orElseThrow();
        key.setDown(true);
        key.setDown(false);
        // The tick runs the mod's handling of the press made just before it.
        Start.tick();
    }

    static String actionBar() {
        return Minecraft.getInstance().gui.overlayMessage().getString();
    }

    @Test
    void togglesAndPlaysEmotes(@TempDir Path dir) throws Exception {
        Path settings = Files.createDirectories(dir.resolve("config/make_your_animations")).resolve("settings.json");
        Files.writeString(settings, "{\"triggers\": {\"default\": \"proud_idle\"}, \"emotes\": [\"wave\", \"dab\", null, null]}");
        Minecraft minecraft = TestGame.start("fabric", dir);
        var received = Start.other.connection.received;
        TestGame.ticks(20);

        key("emote_1");
        assertEquals("Wave", Animator.localEmote().name);
        key("emote_2");
        assertEquals("Dab", Animator.localEmote().name);
        // A second press of the playing emote's key stops it.
        key("emote_2");
        assertNull(Animator.localEmote());
        // Slot 3 is null in settings, so pressing its key yields only a message.
        key("emote_3");
        assertEquals("Emote slot 3 has no animation", actionBar());
        assertNull(Animator.localEmote());

        key("toggle");
        assertEquals("Animations disabled", actionBar());
        assertTrue(Files.readString(settings).contains("\"enabled\": false"));
        TestGame.ticks(4);
        assertNull(AnimatorTest.pose(minecraft.player, 0));
        // The profile is resent, empty, 20 ticks after the toggle (the relay takes one per 250 ms).
        Thread.sleep(250);
        // The toggle's own tick plus 4 and 14 make 19 with nothing sent; the next tick is the 20th
        // and sends the empty profile.
        int before = received.size();
        TestGame.ticks(14);
        assertEquals(before, received.size());
        TestGame.ticks(1);
        Payloads.PlayerProfile sent = (Payloads.PlayerProfile) received.get(before);
        assertTrue(AnimationCodec.decodeProfile(sent.data()).isEmpty());

        key("toggle");
        assertEquals("Animations enabled", actionBar());
        // Re-enabling brings back the default trigger's animation.
        assertEquals("Proud Idle", AnimatorTest.pose(minecraft.player, 4).to.name);
    }
}
