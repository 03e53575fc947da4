// Stand-in for the game's EntityRenderer (the game supplies the real class): an entity's state is
// taken for the frame, then rendered.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S> {
    public abstract S createRenderState(T entity, float partialTick);

    public abstract void render(S state);
}
