package dev.lanravio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mixin at the end of setupAnim poses each rendered player's model. */
class PoseTest {
    private static final float DEG = (float) Math.PI / 180;

    @Test
    void posesTheModel(@TempDir Path dir) throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/make_your_animations"));
        Files.writeString(config.resolve("settings.json"),
                "{\"fadeTicks\": 4, \"triggers\": {\"default\": \"proud_idle\", \"walk\": \"naruto_run\"}}");
        Minecraft minecraft = TestGame.start("fabric", dir);
        HumanoidModel<?> model = (HumanoidModel<?>) ((LivingEntityRenderer<?, ?, ?>) minecraft
                .getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();

        // ADD: Proud Idle's arm roll on top of vanilla's.
        TestGame.ticks(10);
        minecraft.getEntityRenderDispatcher().render(minecraft.player, 0);
        assertEquals(20, model.rightArm.zRot / DEG, 1.5);

        // Walking fades to Naruto Run over 4 ticks: halfway, half its body lean.
        minecraft.player.walkAnimation.setSpeed(0.5F);
        TestGame.ticks(3);
        minecraft.getEntityRenderDispatcher().render(minecraft.player, 0);
        assertEquals(15, model.body.xRot / DEG, 1);

        // SET replaces vanilla's arm rotation; offsets are subtracted from vanilla's.
        TestGame.ticks(2);
        minecraft.getEntityRenderDispatcher().render(minecraft.player, 0);
        assertEquals(78, model.rightArm.xRot / DEG, 2.5);
        assertEquals(6, model.rightLeg.z, 1e-4);

        // The other player has no animations: vanilla.
        minecraft.render(0);
        assertEquals(0, model.body.xRot, 1e-6);

        // The library's preview overrides the local player's pose: Wave, the fourth row.
        TestGame.press(TestGame.KEY_I, 0);
        TestGame.click(50, 24 + 3 * 24 + 12);
        TestGame.shown();
        assertEquals(-165, model.rightArm.xRot / DEG, 1);
    }
}
