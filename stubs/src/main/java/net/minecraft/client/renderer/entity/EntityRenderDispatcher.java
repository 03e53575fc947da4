// Stand-in for the game's EntityRenderDispatcher (the game supplies the real class). The only
// entities here are players, all drawn by one player renderer, as in the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final AvatarRenderer playerRenderer = new AvatarRenderer();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) playerRenderer;
    }

    public <T extends Entity> void render(T entity, float partialTick) {
        render(getRenderer(entity), entity, partialTick);
    }

    private static <T extends Entity, S> void render(EntityRenderer<? super T, S> renderer, T entity, float partialTick) {
        renderer.render(renderer.createRenderState(entity, partialTick));
    }
}
