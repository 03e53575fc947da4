// Stand-in for the game's WorldOpenFlows (the game supplies the real class). There is no world
// generation here, so creating a world is inert: it only says which world it would create.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    public void createFreshLevel(String name, LevelSettings settings, WorldOptions options,
            Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen parent) {
        System.out.println("[stand-in] no world generation here; world " + name + " not created");
    }
}
