/*
 * Shows the animation library as a list on the left and a live player preview on the right, with
 * two centered rows of buttons below. The key of the chosen animation, selectedId, is the state
 * everything shares: refreshList reconciles it with the list rows, updateButtons derives button
 * states and the Play/Stop label from it, and drawBehind feeds the matching animation to
 * EditorPreview on every draw. Duplicate and toggle refresh the list or buttons themselves, while
 * create, edit and delete open another screen that comes back here, which runs init again and
 * rebuilds the list. EditorPreview is cleared both on close and on removal.
 */
package dev.lanravio.client.gui;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.Trigger;
import dev.lanravio.client.Animator;
import dev.lanravio.client.EditorPreview;
import dev.lanravio.client.Library;
import dev.lanravio.client.MyaClient;
import dev.lanravio.client.Settings;
import dev.lanravio.compat.Compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * The animation library: a scrollable list plus a live model preview, with buttons to create, edit, duplicate,
 * delete and play animations, and entry points for the trigger bindings.
 */
public class LibraryScreen extends BaseScreen {

    private final Screen parent;
    /**
     * Rows are 24 pixels tall so each has room for a title line and the detail line that describe
     * produces.
     */
    private final SimpleList list = new SimpleList(24);
    private final PlayerPreview preview = new PlayerPreview();
    /** Start time of the preview clock; the preview plays in real time from here. */
    private final long openedAt = System.nanoTime();
    /**
     * May be null when nothing is selected; refreshList sets it back to null when no list row has
     * this key.
     */
    private String selectedId;
    /**
     * Set only by a press that lands in the preview, so a drag that starts over the list or a
     * button never rotates the model.
     */
    private boolean draggingPreview;

    private Button edit;
    private Button duplicate;
    private Button delete;
    private Button play;
    private Button enabled;

    public LibraryScreen(Screen parent) {
        this(parent, null);
    }

    /**
     * The library is reloaded here so that the rows built in init reflect its state when the
     * screen opens; select is only a preferred key, and it is dropped if no row matches it.
     */
    public LibraryScreen(Screen parent, String select) {
        super(Component.translatable("make_your_animations.library.title"));
        this.parent = parent;
        this.selectedId = select;
        library().reload();
    }

    /**
     * Only stores the key; the list highlights it the next time refreshList runs, as it does in
     * init.
     */
    void select(final String id) {
        this.selectedId = id;
    }

    private static Library library() {
        return MyaClient.library();
    }

    @Override
    protected void init() {
        // The list spans x 8 to listWidth and the preview takes the rest up to 8 pixels from the
        // right edge; with a width of 480 the list runs from 8 to 210 and the preview from 218 to
        // 472. The preview stops 82 pixels above the bottom to leave two label lines under it.
        int listWidth = Math.min(this.width / 2, 210);
        this.list.setBounds(8, 24, listWidth, this.height - 56);
        this.preview.setBounds(listWidth + 8, 24, this.width - 8, this.height - 82);

        this.refreshList();

        // Button rows are centered and sized to fit the available width.
        final int gap = 4;
        // Buttons share a row at most 420 pixels wide, centered with rowLeft.
        int row = Math.min(this.width - 16, 420);
        int rowLeft = (this.width - row) / 2;

        int y = this.height - 48;
        // Five buttons with four 4-pixel gaps; the last one takes whatever width rounding left
        // over, so the row always ends at rowLeft + row. For a row of 418 the first four are 80
        // wide and Play is 418 - 84*4 = 82.
        int width = (row - gap * 4) / 5;
        this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.new"), b -> this.createNew())
                .bounds(rowLeft, y, width, 20).build());
        this.edit = this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.edit"), b -> this.editSelected())
                .bounds(rowLeft + width + gap, y, width, 20).build());
        this.duplicate = this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.duplicate"), b -> this.duplicateSelected())
                .bounds(rowLeft + (width + gap) * 2, y, width, 20).build());
        this.delete = this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.delete"), b -> this.deleteSelected())
                .bounds(rowLeft + (width + gap) * 3, y, width, 20).build());
        this.play = this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.play"), b -> this.playSelected())
                .bounds(rowLeft + (width + gap) * 4, y, row - (width + gap) * 4, 20).build());

        // Second row: four buttons with three gaps, and Done absorbs the remainder in the same
        // way.
        y = this.height - 26;
        width = (row - gap * 3) / 4;
        this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.triggers"),
                        b -> this.open(new TriggersScreen(this)))
                .bounds(rowLeft, y, width, 20).build());
        this.addRenderableWidget(Button
                .builder(Component.translatable("make_your_animations.library.folder"),
                        b -> Compat.openFolder(library().dir()))
                .bounds(rowLeft + width + gap, y, width, 20).build());
        this.enabled = this.addRenderableWidget(Button
                .builder(this.enabledLabel(), b -> this.toggleEnabled())
                .bounds(rowLeft + (width + gap) * 2, y, width, 20).build());
        this.addRenderableWidget(Button
                .builder(CommonComponents.GUI_DONE, b -> this.onClose())
                .bounds(rowLeft + (width + gap) * 3, y, row - (width + gap) * 3, 20).build());

        // Must run after the buttons exist, because updateButtons writes to edit, duplicate,
        // delete, play and enabled.
        this.updateButtons();
    }

    /**
     * Rebuilds every row from the library's ids, so rows match the library's current contents and
     * order.
     */
    private void refreshList() {
        this.list.rows.clear();
        for (String id : library().ids()) {
            Animation animation = library().get(id);
            this.list.rows.add(new SimpleList.Row(id, animation.name, describe(animation)));
        }
        // With nothing selected, the first row becomes the selection; this is how the list lands
        // on a row after a delete or when the screen opens without a preselected key.
        if (this.selectedId == null && !this.list.rows.isEmpty()) {
            this.selectedId = this.list.rows.get(0).key();
        }
        // A null selection is passed on as an empty key.
        this.list.select(this.selectedId == null ? "" : this.selectedId);
        // If the key matched no row, the selection is cleared so that selected() and the buttons
        // agree with the list.
        if (this.list.selectedRow() == null) {
            this.selectedId = null;
        }
    }

    /**
     * Builds the row's second line from the length, the keyframe count and a loop or once label,
     * resolved to a plain string for SimpleList.
     */
    private static String describe(final Animation animation) {
        return Component.translatable(
                "make_your_animations.library.details",
                animation.length,
                animation.keyframes.size(),
                Component.translatable(animation.loop
                        ? "make_your_animations.library.loop"
                        : "make_your_animations.library.once"))
                .getString();
    }

    private Animation selected() {
        return library().get(this.selectedId);
    }

    private void updateButtons() {
        boolean has = this.selected() != null;
        this.edit.active = has;
        this.duplicate.active = has;
        this.delete.active = has;
        Animation current = Animator.localEmote();
        // Play turns into Stop when the local emote has the same name as the selected animation;
        // names are compared, not library keys.
        boolean isPlaying = has && current != null && current.name.equals(this.selected().name);
        this.play.active = has;
        this.play.setMessage(Component.translatable(isPlaying
                ? "make_your_animations.library.stop"
                : "make_your_animations.library.play"));
        this.enabled.setMessage(this.enabledLabel());
    }

    private Component enabledLabel() {
        return Component.translatable(
                "make_your_animations.library.enabled",
                MyaClient.settings().enabled ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }

    /**
     * The blank animation gets a name the library reports as unused, and the editor receives null
     * as its key, unlike editSelected, which passes the existing key.
     */
    private void createNew() {
        Animation blank = Animation.blank(library().unusedName(
                Component.translatable("make_your_animations.library.new_name").getString()));
        this.open(new EditorScreen(this, null, blank));
    }

    private void editSelected() {
        if (this.selected() == null) {
            return;
        }
        // The editor receives the result of copy(), not the instance held by the library.
        this.open(new EditorScreen(this, this.selectedId, this.selected().copy()));
    }

    private void duplicateSelected() {
        if (this.selected() == null) {
            return;
        }
        // duplicate returns the key of the new entry, which becomes the selection; refreshList
        // then adds its row and scrolls it into view.
        this.selectedId = library().duplicate(this.selectedId);
        this.refreshList();
        this.updateButtons();
    }

    private void deleteSelected() {
        Animation animation = this.selected();
        if (animation == null) {
            return;
        }
        // The key is captured now, so the confirm callback deletes the animation that was selected
        // when the dialog opened.
        String id = this.selectedId;
        this.open(new ConfirmScreen(yes -> {
            if (yes) {
                library().delete(id);
                // Unbind the deleted animation from the settings.
                MyaClient.settings().replaceAnimation(id, null);
                MyaClient.settings().save();
                MyaClient.markProfileChanged();
                // Cleared so that refreshList picks the first remaining row when this screen is
                // reopened below.
                this.selectedId = null;
            }
            // Both answers return to this screen, and its init rebuilds the list without the
            // deleted entry.
            this.open(this);
        }, Component.translatable("make_your_animations.library.delete.title", animation.name),
                Component.translatable("make_your_animations.library.delete.message")));
    }

    private void playSelected() {
        Animation animation = this.selected();
        if (animation == null) {
            return;
        }
        Animation current = Animator.localEmote();
        // Clicking Play on the emote that is already playing stops it and keeps the screen open;
        // any other animation starts playing and the screen closes.
        if (current != null && current.name.equals(animation.name)) {
            MyaClient.stopEmote();
            this.updateButtons();
        } else {
            MyaClient.playEmote(animation);
            this.onClose();
        }
    }

    private void toggleEnabled() {
        Settings settings = MyaClient.settings();
        // The flag is flipped, saved, and the profile is marked changed before the label
        // refreshes.
        settings.enabled = !settings.enabled;
        settings.save();
        MyaClient.markProfileChanged();
        this.updateButtons();
    }

    @Override
    public void tick() {
        // The emote starts and stops on the animator's tick, after the click, and may end by
        // itself; the Play/Stop label follows it here.
        this.updateButtons();
    }

    @Override
    public void onClose() {
        // The preview is cleared before returning to the parent so the selected animation stops
        // being shown.
        EditorPreview.clear();
        this.open(this.parent);
    }

    @Override
    public void removed() {
        // Drop any still-pending editor preview even if the screen is closed some other way.
        EditorPreview.clear();
    }

    @Override
    protected boolean mouseDown(double x, double y, int button) {
        // The list gets the press first; any press inside it is consumed, including one on empty
        // space below the last row, which returns 1 without changing the selection.
        int click = this.list.click(x, y);
        this.draggingPreview = false;
        if (click > 0) {
            SimpleList.Row row = this.list.selectedRow();
            // If no row is selected the previous key is kept; a double-click (2) also opens the
            // editor for that row.
            this.selectedId = (row == null ? this.selectedId : row.key());
            this.updateButtons();
            if (click == 2) {
                this.editSelected();
            }
            return true;
        }
        // Outside the list, the press only counts when it starts a drag over the preview.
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
        // Scrolling over the list scrolls it, and over the preview it zooms the model instead.
        if (this.list.scroll(x, y, amount)) {
            return true;
        }
        if (this.preview.contains(x, y)) {
            this.preview.zoom(amount);
            return true;
        }
        return false;
    }

    @Override
    protected void drawBehind(final GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        centered(graphics, this.title, this.width / 2, 8, WHITE);
        this.list.draw(graphics, this.font, mouseX, mouseY);

        if (this.list.rows.isEmpty()) {
            centered(graphics, Component.translatable("make_your_animations.library.empty"),
                    (this.list.x0 + this.list.x1) / 2, this.list.y0 + 10, GRAY);
        }

        // Play the selected animation in the preview, or clear it when nothing is selected.
        Animation animation = this.selected();
        if (animation != null) {
            // Seconds since the screen opened, times 20 game ticks per second; after 2.5 seconds
            // this passes 50 to localTime.
            float seconds = (System.nanoTime() - this.openedAt) / 1_000_000_000.0F;
            EditorPreview.show(animation, animation.localTime(seconds * 20.0F));
        } else {
            EditorPreview.clear();
        }
        this.preview.draw(graphics);

        // Labels sit 4 pixels under the preview: the name first, then the bindings that use it 11
        // pixels lower.
        int labelY = this.preview.y1 + 4;
        int labelX = this.preview.x0;
        int labelWidth = this.preview.x1 - this.preview.x0;
        if (animation != null) {
            textFit(graphics, animation.name, labelX, labelY, labelWidth, WHITE);
            List<String> uses = uses(this.selectedId);
            if (!uses.isEmpty()) {
                textFit(graphics, Component
                        .translatable("make_your_animations.library.used", String.join(", ", uses))
                        .getString(), labelX, labelY + 11, labelWidth, GRAY);
            }
        }

        // Warns below the list, in yellow, with the number of entries the library reports as
        // broken.
        if (!library().broken().isEmpty()) {
            textFit(graphics, Component
                    .translatable("make_your_animations.library.broken", library().broken().size())
                    .getString(), this.list.x0, this.list.y1 + 2, this.list.x1 - this.list.x0, YELLOW);
        }
    }

    /** Lists which binding slots currently hang on an animation. */
    private static List<String> uses(final String id) {
        // Collects a translated label for each trigger slot and each numbered emote slot whose
        // bound key equals id; emote slots are shown counting from 1. id must not be null because
        // equals is called on it.
        List<String> uses = new ArrayList<>();
        Settings settings = MyaClient.settings();
        for (Trigger trigger : Trigger.ALL) {
            if (id.equals(settings.trigger(trigger))) {
                uses.add(Component.translatable("make_your_animations.trigger." + trigger.id).getString());
            }
        }
        for (int i = 0; i < settings.emotes.length; i++) {
            if (id.equals(settings.emotes[i])) {
                uses.add(Component.translatable("make_your_animations.triggers.emote", i + 1).getString());
            }
        }
        return uses;
    }
}
