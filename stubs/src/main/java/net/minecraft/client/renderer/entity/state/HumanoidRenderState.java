// Stand-in for the game's HumanoidRenderState (the game supplies the real class).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState {
    /** The entity's age in ticks, with the frame's partial tick. */
    public float ageInTicks;
}
