// Stand-in for the game's player render state (the game supplies the real class).
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    /** The rendered player's entity id. */
    public int id;
}
