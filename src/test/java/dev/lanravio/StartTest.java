package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanravio.client.gui.LibraryScreen;
import dev.lanravio.net.ServerRelay;

import host.Start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts on either loader, and its parts are joined up. One class a loader, each its own process. */
abstract class StartTest {
    abstract String loader();

    @Test
    void startsJoinsAndSyncs(@TempDir Path dir) throws Exception {
        Minecraft minecraft = TestGame.start(loader(), dir);

        Path config = dir.resolve("config/make_your_animations");
        assertTrue(Files.isRegularFile(config.resolve("settings.json")));
        try (var files = Files.list(config.resolve("animations"))) {
            assertEquals(5, files.count());
        }
        List<String> keys = minecraft.options.keyMappings.stream().map(KeyMapping::getName)
                .filter(name -> name.startsWith("key.make_your_animations.")).toList();
        assertEquals(List.of("open", "toggle", "emote_1", "emote_2", "emote_3", "emote_4"),
                keys.stream().map(name -> name.substring(25)).toList());

        // The profile goes out 20 ticks after joining, not before.
        TestGame.ticks(19);
        assertFalse(ServerRelay.hasProfile(Start.local.getUUID()));
        TestGame.ticks(1);
        assertTrue(ServerRelay.hasProfile(Start.local.getUUID()));

        // The end-of-tick event reaches the mod's keys.
        TestGame.press(TestGame.KEY_I, 0);
        assertInstanceOf(LibraryScreen.class, TestGame.screen());

        // Stopping the server forgets every profile.
        Start.leave();
        assertFalse(ServerRelay.hasProfile(Start.local.getUUID()));
    }
}

class FabricStartTest extends StartTest {
    @Override
    String loader() {
        return "fabric";
    }
}

class NeoForgeStartTest extends StartTest {
    @Override
    String loader() {
        return "neoforge";
    }
}
