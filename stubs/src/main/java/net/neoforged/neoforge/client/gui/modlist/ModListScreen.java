// Stand-in for NeoForge's mod list screen (the loader supplies the real one): its search box.
package net.neoforged.neoforge.client.gui.modlist;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    private EditBox search;

    private ModListScreen() {
        super(Component.literal("Mods"));
    }

    public static ModListScreen create(Screen parent) {
        return new ModListScreen();
    }

    @Override
    protected void init() {
        search = addRenderableWidget(new EditBox(font, 10, 10, 120, 16, Component.literal("Search")));
    }
}
