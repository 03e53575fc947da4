package dev.lanravio.neoforge;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.gui.modlist.ModListScreen;

/**
 * Debug aid: opens the built-in mod list (ModListScreen), filters it to the MYA entry,
 * saves a screenshot and then stops the client.
 */
public final class ModListCheck {

    private static boolean opened;
    private static int ticks;

    private ModListCheck() {}

    public static void tick(Minecraft client) {
        Screen current = client.gui.screen();
        // The mod list opens only once, and only from the title or accessibility onboarding
        // screen.
        if (!opened) {
            if (current instanceof TitleScreen || current instanceof AccessibilityOnboardingScreen) {
                opened = true;
                client.gui.setScreen(ModListScreen.create(current));
            }
            return;
        }

        // Ticks are counted from the opening: at 20 the list is filtered, at 60 the screenshot is
        // taken, at 80 the client stops.
        ticks++;
        if (ticks == 20) {
            // Filter the list to our entry via the real search box.
            try {
                // "search" is a private field, so it is read by reflection. A missing field
                // becomes a RuntimeException.
                Field search = ModListScreen.class.getDeclaredField("search");
                search.setAccessible(true);
                EditBox box = (EditBox) search.get(client.gui.screen());
                box.setValue("Make Your");
            } catch (ReflectiveOperationException error) {
                throw new RuntimeException(error);
            }
        } else if (ticks == 60) {
            Screenshot.grab(client.gameDirectory, "mya_modlist.png", client.gameRenderer.mainRenderTarget(), 1,
                    message -> {});
        } else if (ticks == 80) {
            client.stop();
        }
    }
}
