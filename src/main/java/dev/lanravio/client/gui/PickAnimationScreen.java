/*
 * Lets the user pick one library animation, or none, and hands its key to a callback. The list
 * starts with a "none" row keyed by NONE, followed by one row for each library animation, and
 * whichever row is selected drives the live preview in drawBehind. Confirming, with Done or a
 * double-click, passes the selected key to onPick, with NONE turned into null, and then returns to
 * the parent. Cancel returns without calling onPick.
 */
package dev.lanravio.client.gui;

import dev.lanravio.anim.Animation;
import dev.lanravio.client.EditorPreview;
import dev.lanravio.client.MyaClient;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Picks one animation (or "none") from the library.
 */
public class PickAnimationScreen extends BaseScreen {

    /** Key of the "no animation" row. */
    private static final String NONE = "";

    private final Screen parent;
    private final Consumer<String> onPick;
    /**
     * Rows are 16 pixels tall because these rows have no detail line.
     */
    private final SimpleList list = new SimpleList(16);
    private final PlayerPreview preview = new PlayerPreview();
    private final long openedAt = System.nanoTime();
    private final String initial;
    private boolean draggingPreview;

    public PickAnimationScreen(final Screen parent, final Component what, final String current, final Consumer<String> onPick) {
        super(Component.translatable("make_your_animations.pick.title", what));
        this.parent = parent;
        this.onPick = onPick;
        // A null current value maps to NONE, so the "none" row starts selected.
        this.initial = current == null ? NONE : current;
    }

    @Override
    protected void init() {
        int listWidth = Math.min(this.width / 2, 210);
        // The list and preview both stop 34 pixels above the bottom, leaving space for the buttons
        // at height - 26.
        this.list.setBounds(8, 24, listWidth, this.height - 34);
        this.preview.setBounds(listWidth + 8, 24, this.width - 8, this.height - 34);

        // A resize runs init again, so the row picked so far stays selected.
        SimpleList.Row picked = this.list.selectedRow();
        this.list.rows.clear();
        this.list.rows.add(new SimpleList.Row(NONE,
                Component.translatable("make_your_animations.triggers.none").getString(), null));
        for (String id : MyaClient.library().ids()) {
            this.list.rows.add(new SimpleList.Row(id, MyaClient.library().get(id).name, null));
        }
        // On the first init nothing is selected yet, so the initial key is used; if it names no
        // row, the list starts with no selection.
        this.list.select(picked == null ? this.initial : picked.key());

        // Two 98-pixel buttons with a 4-pixel gap, centered: Done spans width/2 - 100 to width/2 -
        // 2, and Cancel spans width/2 + 2 to width/2 + 100.
        int half = 98;
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> this.confirm())
                .bounds(this.width / 2 - half - 2, this.height - 26, half, 20).build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
                .bounds(this.width / 2 + 2, this.height - 26, half, 20).build());
    }

    private void confirm() {
        SimpleList.Row row = this.list.selectedRow();
        if (row != null) {
            // With no row selected, onPick is not called, but the screen still closes.
            this.onPick.accept(row.key().equals(NONE) ? null : row.key());
        }
        this.onClose();
    }

    @Override
    public void onClose() {
        EditorPreview.clear();
        this.open(this.parent);
    }

    @Override
    protected boolean mouseDown(double x, double y, int button) {
        this.draggingPreview = false;
        int click = this.list.click(x, y);
        // A double-click picks the row right away, and the screen closes through confirm.
        if (click == 2) {
            this.confirm();
        }
        if (click > 0) {
            return true;
        }
        this.draggingPreview = this.preview.contains(x, y);
        return this.draggingPreview;
    }

    @Override
    protected void mouseDrag(double x, double y, int button, double dx, double dy) {
        if (this.draggingPreview) {
            this.preview.drag(dx, dy);
        }
    }

    @Override
    protected boolean scroll(double x, double y, double amount) {
        // Only the list scrolls here; unlike the library screen, the preview has no zoom on this
        // screen.
        return this.list.scroll(x, y, amount);
    }

    @Override
    protected void drawBehind(final GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        centered(graphics, this.title, this.width / 2, 8, WHITE);
        this.list.draw(graphics, this.font, mouseX, mouseY);

        SimpleList.Row row = this.list.selectedRow();
        // When no row is selected, or the library returns no animation for the row's key, the
        // preview is cleared.
        Animation animation = row == null ? null : MyaClient.library().get(row.key());
        if (animation != null) {
            float seconds = (System.nanoTime() - this.openedAt) / 1_000_000_000.0F;
            EditorPreview.show(animation, animation.localTime(seconds * 20.0F));
        } else {
            EditorPreview.clear();
        }
        this.preview.draw(graphics);
    }
}
