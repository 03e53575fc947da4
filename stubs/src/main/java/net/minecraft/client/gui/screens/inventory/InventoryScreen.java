// Stand-in for the game's InventoryScreen (the game supplies the real class): drawing an entity in
// a box draws no pixels, but poses it as a frame would.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void renderEntityInInventory(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            float scale, float yaw, float pitch, LivingEntity entity) {
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 1.0F);
    }
}
