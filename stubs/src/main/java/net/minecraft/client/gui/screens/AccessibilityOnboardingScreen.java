// Stand-in for the game's first-start accessibility screen (the game supplies the real class).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen() {
        super(Component.literal("Accessibility"));
    }
}
