/*
 * Builds a two-column settings screen: the left column has one picker button per movement/state
 * trigger, and the right column has one per emote slot, followed by a fade-time slider, an on/off
 * toggle for showing others, and a Done button. Each picker button opens PickAnimationScreen, and
 * pick() routes the chosen id back into Settings, saves it and marks the profile as changed. init
 * computes the column geometry, and drawBehind and labelWidth read it, so drawing relies on init
 * having run. Both methods lay rows out from y 36 in 20px steps, so their loops must stay in step
 * or labels will drift off their buttons.
 */
package dev.lanravio.client.gui;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.MyaClient;
import dev.lanravio.client.Settings;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Configure which animation each movement/state trigger plays, plus the 1-4 emote slots. */
public class TriggersScreen extends BaseScreen {

    private final LibraryScreen parent;
    private int columnWidth;
    private int leftX;
    private int rightX;

    public TriggersScreen(LibraryScreen parent) {
        super(Component.translatable("make_your_animations.triggers.title"));
        this.parent = parent;
    }

    private static Settings settings() {
        return MyaClient.settings();
    }

    @Override
    protected void init() {
        // Columns are capped at 200px and otherwise split the width left after 30px of margin. For
        // example, width 430 gives min(200, 200) = 200, leftX 10 and rightX 220, leaving a 10px
        // gap centred on the screen.
        columnWidth = Math.min(200, (this.width - 30) / 2);
        leftX = this.width / 2 - columnWidth - 5;
        rightX = this.width / 2 + 5;
        // labelWidth is min(90, columnWidth / 2), so a 200px column gives a 90px label and a 110px
        // button.
        int buttonWidth = columnWidth - labelWidth();

        int y = 36;
        for (Trigger trigger : Trigger.ALL) {
            // The current id is captured when init runs, so both the button label and the picker's
            // starting selection reflect the settings as they were at that moment.
            final String current = settings().trigger(trigger);
            addRenderableWidget(Button.builder(animationLabel(current),
                            b -> pick(triggerName(trigger), current, id -> settings().setTrigger(trigger, id)))
                    .bounds(leftX + labelWidth(), y, buttonWidth, 18).build());
            y += 20;
        }

        y = 36;
        for (int i = 0; i < Settings.EMOTE_SLOTS; i++) {
            final int slot = i;
            // The lambda writes straight into the emotes array element for this slot, so slot must
            // be captured as an effectively final copy of i.
            final String current = settings().emotes[i];
            addRenderableWidget(Button.builder(animationLabel(current),
                            b -> pick(Component.translatable("make_your_animations.triggers.emote", slot + 1),
                                    current, id -> settings().emotes[slot] = id))
                    .bounds(rightX + labelWidth(), y, buttonWidth, 18).build());
            y += 20;
        }
        // Leaves a 14px gap below the last emote row before the slider.
        y += 14;
        // The slider runs from 0 to 20 in steps of 1. Its value is rounded to a whole tick,
        // written and saved on every change rather than on close.
        addRenderableWidget(new ValueSlider(rightX, y, columnWidth, 18, 0, 20, 1, settings().fadeTicks,
                v -> Component.translatable("make_your_animations.triggers.fade", Math.round(v.floatValue())),
                v -> {
                    settings().fadeTicks = Math.round(v.floatValue());
                    settings().save();
                }));
        y += 22;
        // The label is built from settings, so after flipping and saving, the button resets its
        // own message to show the new state.
        addRenderableWidget(Button.builder(showOthersLabel(), b -> {
                    settings().showOthers = !settings().showOthers;
                    settings().save();
                    b.setMessage(showOthersLabel());
                }).bounds(rightX, y, columnWidth, 18).build());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(this.width / 2 - 100, this.height - 26, 200, 20).build());
    }

    /**
     * Label space is half the column, capped at 90px; the button takes the rest of the row.
     */
    private int labelWidth() {
        return Math.min(90, columnWidth / 2);
    }

    private static Component triggerName(Trigger trigger) {
        return Component.translatable("make_your_animations.trigger." + trigger.id);
    }

    private static Component showOthersLabel() {
        return Component.translatable("make_your_animations.triggers.show_others",
                settings().showOthers ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    /**
     * Shows the "none" text whenever the library returns no animation for the id; otherwise it
     * shows the animation's display name.
     */
    private static Component animationLabel(String id) {
        Animation animation = MyaClient.library().get(id);
        return animation == null
                ? Component.translatable("make_your_animations.triggers.none")
                : Component.literal(animation.name);
    }

    /**
     * Wraps the caller's setter so that every choice is applied first, then persisted, then
     * flagged for resending the profile, in that order.
     */
    private void pick(Component what, String current, Consumer<String> apply) {
        open(new PickAnimationScreen(this, what, current, id -> {
            apply.accept(id);
            settings().save();
            MyaClient.markProfileChanged();
        }));
    }

    /**
     * Closing returns to the library screen that opened this one instead of leaving the GUI.
     */
    @Override
    public void onClose() {
        open(parent);
    }

    @Override
    protected void drawBehind(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        centered(graphics, title, this.width / 2, 8, WHITE);
        textFit(graphics, Component.translatable("make_your_animations.triggers.states").getString(),
                leftX, 24, columnWidth, GRAY);
        textFit(graphics, Component.translatable("make_your_animations.triggers.emotes").getString(),
                rightX, 24, columnWidth, GRAY);

        // Labels sit 5px below each row's top, which centres the text on the 18px buttons. They
        // are trimmed to 4px less than labelWidth so they stay clear of the buttons.
        int y = 36;
        for (Trigger trigger : Trigger.ALL) {
            textFit(graphics, triggerName(trigger).getString(), leftX, y + 5, labelWidth() - 4, WHITE);
            y += 20;
        }
        y = 36;
        for (int i = 0; i < Settings.EMOTE_SLOTS; i++) {
            textFit(graphics, Component.translatable("make_your_animations.triggers.emote", i + 1).getString(),
                    rightX, y + 5, labelWidth() - 4, WHITE);
            y += 20;
        }

        // hint about the default trigger, below the left column
        textFit(graphics, "(" + Component.translatable("make_your_animations.trigger.default.hint").getString() + ")",
                leftX, 36 + Trigger.ALL.length * 20 + 2, columnWidth, DARK_GRAY);
    }
}
