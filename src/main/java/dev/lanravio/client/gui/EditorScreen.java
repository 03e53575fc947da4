/*
 * Edits one keyframed animation in a full-screen editor: a top bar for name, length, loop and
 * save, a left column for the body part, its mode and pose tools, a right column of per-channel
 * sliders, a player preview and a bottom timeline. Edits to keyframes, length, loop or modes call
 * pushUndo first, then change the shared Animation, then call syncWidgets so the sliders and
 * labels show the pose sampled at the current time. Time is a float tick position that drawBehind
 * advances while playing; edits and seeks pause first and snap it to a whole tick. Saving writes
 * through the client library, remaps settings if the id changed and asks the parent screen to
 * select the result.
 */
package dev.lanravio.client.gui;

import dev.lanravio.anim.Animation;
import dev.lanravio.anim.BodyPart;
import dev.lanravio.anim.Channel;
import dev.lanravio.anim.Keyframe;
import dev.lanravio.anim.PartMode;
import dev.lanravio.client.EditorPreview;
import dev.lanravio.client.MyaClient;
import dev.lanravio.client.Settings;
import dev.lanravio.compat.Compat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class EditorScreen extends BaseScreen {
    /**
     * Undo keeps at most this many snapshots; the oldest are dropped from the tail.
     */
    private static final int UNDO_LIMIT = 100;
    /**
     * Height of the timeline strip in pixels, also used to size its hit boxes.
     */
    private static final int TIMELINE_HEIGHT = 14;
    /**
     * Static, so a pose copied in one editor can be pasted into another while the client runs;
     * null until the first copy and holds every part's channels.
     */
    private static float[][] clipboard;

    private final LibraryScreen parent;
    private String id; // null while unsaved
    private final Animation animation;
    /**
     * Set by edits and cleared only by save; a new unsaved animation starts dirty so closing asks
     * for confirmation.
     */
    private boolean dirty;

    private BodyPart part = BodyPart.RIGHT_ARM;
    /**
     * Fractional only while playing; paused edits and seeks keep it on a whole tick.
     */
    private float time;
    private boolean playing;
    /**
     * Reference point for measuring elapsed real time between frames during playback.
     */
    private long lastFrameNanos;
    /**
     * Wall-clock millis until which the save button reads as saved.
     */
    private long savedUntil;

    private final PlayerPreview preview = new PlayerPreview();
    private final Deque<Animation> undo = new ArrayDeque<>();
    private final Deque<Animation> redo = new ArrayDeque<>();
    /**
     * Together with lastEditMillis, lets repeated edits to the same target share one undo
     * snapshot.
     */
    private String lastEditKey;
    private long lastEditMillis;

    // Widgets.
    private EditBox nameBox;
    private EditBox lengthBox;
    private Button loopButton;
    private Button saveButton;
    private final Button[] partButtons = new Button[BodyPart.COUNT];
    private Button modeButton;
    private final ValueSlider[] sliders = new ValueSlider[Channel.COUNT];
    private Button playButton;
    private Button removeKeyButton;
    private Button easingButton;

    // Timeline geometry, updated by init().
    private int timelineX0;
    private int timelineX1;
    private int timelineY0;

    /**
     * Drag state set on mouse press and cleared together on release.
     */
    private Keyframe draggingKey;
    private boolean scrubbing;
    private boolean draggingPreview;

    public EditorScreen(LibraryScreen parent, String id, Animation animation) {
        super(Component.literal(animation.name));
        this.parent = parent;
        this.id = id;
        this.animation = animation;
        this.dirty = id == null;
    }

    @Override
    protected void init() {
        int pad = 4;
        int right = width - pad;

        addRenderableWidget(Button.builder(Component.translatable("make_your_animations.editor.back"),
                        b -> onClose())
                .bounds(pad, 4, 40, 18).build());

        int nameX = 48;
        // Width scales with the screen but is clamped to 60..140; for example, width 400 gives
        // 100.
        nameBox = new EditBox(font, nameX, 5, Math.max(60, Math.min(140, width - 300)), 16,
                Component.translatable("make_your_animations.editor.name"));
        nameBox.setMaxLength(Animation.MAX_NAME_LENGTH);
        nameBox.setValue(animation.name);
        nameBox.setResponder(value -> {
            // The equality check keeps setValue calls that write the current name from marking the
            // animation dirty; name edits take no undo snapshot.
            if (!value.equals(animation.name)) {
                animation.name = value;
                dirty = true;
            }
        });
        addRenderableWidget(nameBox);

        int x = nameBox.getX() + nameBox.getWidth() + 6;
        // Leaves room for the length label that drawBehind paints left of the box.
        x += font.width(Component.translatable("make_your_animations.editor.length")) + 4;
        lengthBox = new EditBox(font, x, 5, 34, 16,
                Component.translatable("make_your_animations.editor.length"));
        // The text is not applied per keystroke; commitLength parses it on save or once the box
        // loses focus.
        lengthBox.setMaxLength(4);
        lengthBox.setValue(Integer.toString(animation.length));
        addRenderableWidget(lengthBox);
        // Moves past the 34 px box plus gap and the "ticks" label drawn to its right.
        x += 38 + font.width("ticks") + 4;

        loopButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
            pushUndo(null);
            animation.loop = !animation.loop;
            syncWidgets();
        }).bounds(x, 4, 56, 18).build());

        saveButton = addRenderableWidget(Button.builder(Component.empty(), b -> save())
                .bounds(right - 50, 4, 50, 18).build());

        // Left column: body parts, mode, pose tools.
        int y = 28;
        // Buttons are stored by ordinal so drawFront can outline and mark them per part.
        for (BodyPart p : BodyPart.ALL) {
            partButtons[p.ordinal()] = addRenderableWidget(
                    Button.builder(partName(p), b -> { part = p; syncWidgets(); })
                            .bounds(pad, y, 80, 16).build());
            y += 17;
        }
        modeButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
                    pushUndo(null);
                    // The new mode is stored by part ordinal and applies to the currently selected
                    // part.
                    animation.modes[part.ordinal()] = animation.mode(part).next();
                    syncWidgets();
                }).bounds(pad, y + 2, 80, 16).build());
        y += 21;
        addRenderableWidget(tool("copy", pad, y, b -> copyPose()));
        addRenderableWidget(tool("paste", pad + 40, y, b -> pastePose()));
        y += 17;
        // Mirror and reset go through editPose so they get an undo snapshot and, if needed, a new
        // keyframe at the current tick.
        addRenderableWidget(tool("mirror", pad, y, b -> editPose("mirror", Keyframe::mirror)));
        addRenderableWidget(tool("reset_part", pad + 40, y,
                b -> editPose("reset", key -> {
                    // Reads the selected part when pressed, zeroing only that part's channels.
                    for (Channel c : Channel.ALL) key.set(part, c, 0.0f);
                })));

        // Right column: sliders.
        int sliderW = 120;
        int sliderX = right - sliderW;
        y = 28;
        for (Channel channel : Channel.ALL) {
            // Sliders are indexed by channel ordinal; moving one calls setValue, and syncWidgets
            // writes sampled values back into them.
            sliders[channel.ordinal()] = addRenderableWidget(new ValueSlider(sliderX, y, sliderW, 16,
                    channel.min, channel.max, channel.step, 0.0f,
                    v -> Component.translatable("make_your_animations.channel." + channel.id)
                            .append(": " + format(channel, v.floatValue())),
                    v -> setValue(channel, v)));
            // Leaves an extra 4 px gap below the ROLL slider.
            y += channel == Channel.ROLL ? 18 + 4 : 18;
        }

        // Timeline row.
        int rowY = height - 42;
        playButton = addRenderableWidget(Button.builder(Component.empty(), b -> togglePlay())
                .tooltip(Tooltip.create(Component.translatable("make_your_animations.editor.play.tooltip")))
                .bounds(pad, rowY, 22, 16).build());
        addRenderableWidget(Button.builder(Component.literal("<"), b -> jumpKey(-1))
                .tooltip(Tooltip.create(Component.translatable("make_your_animations.editor.prev_key.tooltip")))
                .bounds(pad + 24, rowY, 16, 16).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> jumpKey(1))
                .tooltip(Tooltip.create(Component.translatable("make_your_animations.editor.next_key.tooltip")))
                .bounds(pad + 42, rowY, 16, 16).build());
        addRenderableWidget(Button.builder(Component.translatable("make_your_animations.editor.add_key"),
                        b -> addKey())
                .tooltip(Tooltip.create(Component.translatable("make_your_animations.editor.add_key.tooltip")))
                .bounds(pad + 62, rowY, 40, 16).build());
        removeKeyButton = addRenderableWidget(Button.builder(
                        Component.translatable("make_your_animations.editor.remove_key"), b -> removeKey())
                .bounds(pad + 104, rowY, 40, 16).build());
        easingButton = addRenderableWidget(Button.builder(Component.empty(), b -> cycleEasing())
                .tooltip(Tooltip.create(Component.translatable("make_your_animations.editor.easing.tooltip")))
                .bounds(pad + 148, rowY, 70, 16).build());

        // This geometry drives tickAt, xAt and the timeline hit tests.
        timelineX0 = pad + 4;
        timelineX1 = width - pad - 4;
        timelineY0 = height - 22;

        // Preview between the columns and above the bottom help line.
        preview.setBounds(pad + 86, 26, sliderX - 6, height - 58);
        // Must run last because syncWidgets touches every widget built above.
        syncWidgets();
    }

    /**
     * Derives both the label and the tooltip translation keys from one key and makes a 40x16
     * button.
     */
    private Button tool(String key, int tx, int ty, Button.OnPress onPress) {
        return Button.builder(Component.translatable("make_your_animations.editor." + key), onPress)
                .tooltip(Tooltip.create(Component.translatable("make_your_animations.editor." + key + ".tooltip")))
                .bounds(tx, ty, 40, 16).build();
    }

    private static Component partName(BodyPart part) {
        return Component.translatable("make_your_animations.part." + part.id);
    }

    /**
     * Rotation channels round to whole degrees with a degree sign; others use two decimals with
     * one trailing zero dropped, so 0.50 shows as 0.5 and 0.25 stays 0.25.
     */
    private static String format(Channel channel, float value) {
        if (channel.isRotation()) return Math.round(value) + "\u00b0";
        String text = String.format(Locale.ROOT, "%.2f", value);
        if (text.endsWith("0")) text = text.substring(0, text.length() - 1);
        return text;
    }

    /* ---------------- state ---------------- */

    private int currentTick() {
        // Rounds and clamps to 0..length; for example, time 12.6 with length 10 gives 10.
        return Math.max(0, Math.min(animation.length, Math.round(time)));
    }

    /**
     * The keyframe keyframeAt returns for the current tick; null means none sits there.
     */
    private Keyframe keyHere() {
        return animation.keyframeAt(currentTick());
    }

    /** Sync sliders, buttons and labels to the current model + state. */
    private void syncWidgets() {
        // A fresh buffer is filled for every part so the slider values come from the interpolated
        // pose, not only from keyframes.
        float[][] pose = new float[BodyPart.COUNT][Channel.COUNT];
        // While playing, sampling uses the fractional looped time so the sliders follow playback;
        // paused, it uses the whole tick.
        animation.sample(playing ? animation.localTime(time) : currentTick(), pose);
        for (Channel channel : Channel.ALL) {
            sliders[channel.ordinal()].set(pose[part.ordinal()][channel.ordinal()]);
        }

        boolean set = animation.mode(part) == PartMode.SET;
        modeButton.setMessage(Component.translatable(set
                ? "make_your_animations.mode.set" : "make_your_animations.mode.add"));
        modeButton.setTooltip(Tooltip.create(Component.translatable(set
                ? "make_your_animations.mode.set.tooltip" : "make_your_animations.mode.add.tooltip")));

        loopButton.setMessage(Component.translatable("make_your_animations.editor.loop")
                .append(": ").append(animation.loop ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF));

        playButton.setMessage(Component.literal(playing ? "||" : "\u25b6"));

        Keyframe key = keyHere();
        // Removal stays disabled on the last keyframe, keeping the list non-empty; the easing
        // label fallback below reads the first keyframe.
        removeKeyButton.active = key != null && animation.keyframes.size() > 1;
        easingButton.active = key != null;
        easingButton.setMessage(Component.translatable("make_your_animations.easing."
                + (key != null ? key.easing.id : animation.keyframes.get(0).easing.id)));

        updateSaveLabel();
    }

    private void updateSaveLabel() {
        // Driven only by the clock; tick() calls this every tick so the label reverts when the
        // window ends.
        boolean saved = System.currentTimeMillis() < savedUntil;
        Component label = Component.translatable(saved ? "make_your_animations.editor.saved"
                : "make_your_animations.editor.save");
        saveButton.setMessage(dirty ? Component.literal("*").append(label) : label);
    }

    /* ---------------- undo ---------------- */

    /** Call BEFORE mutating the animation. {@code key} coalesces rapid edits (slider drags). */
    private void pushUndo(String key) {
        long now = System.currentTimeMillis();
        // A snapshot is taken for a null key, a different key, or a gap of more than 1000 ms since
        // the previous edit; because lastEditMillis refreshes on every call, a continuous slider
        // drag stays one undo step however long it lasts.
        if (key == null || !key.equals(lastEditKey) || now - lastEditMillis > 1000) {
            undo.push(animation.copy());
            while (undo.size() > UNDO_LIMIT) undo.removeLast();
        }
        lastEditKey = key;
        lastEditMillis = now;
        // Any new edit invalidates the redo history.
        redo.clear();
        dirty = true;
    }

    /**
     * Pushes the current state onto the other stack, then copies the popped snapshot's length,
     * loop, modes and keyframes into the existing Animation in place; the name is not restored.
     */
    private void restore(Deque<Animation> from, Deque<Animation> to) {
        if (from.isEmpty()) return;
        to.push(animation.copy());
        Animation state = from.pop();
        animation.length = state.length;
        animation.loop = state.loop;
        System.arraycopy(state.modes, 0, animation.modes, 0, state.modes.length);
        animation.keyframes.clear();
        // The popped snapshot's keyframe objects are adopted directly; the snapshot leaves the
        // stack, so nothing else on either stack holds it.
        animation.keyframes.addAll(state.keyframes);
        // Refreshes the length text so tick() does not see a mismatch and commit the old value.
        lengthBox.setValue(Integer.toString(animation.length));
        // Forces the next slider edit to take its own snapshot instead of merging into the
        // restored state.
        lastEditKey = null;
        dirty = true;
        syncWidgets();
    }

    /* ---------------- editing ---------------- */

    /** The key the current edit applies to, inserting one here if needed and room is left. */
    private Keyframe keyForEdit() {
        Keyframe key = keyHere();
        // At MAX_KEYFRAMES with no key here this returns null, and callers skip the edit even
        // though pushUndo already ran.
        if (key == null && animation.keyframes.size() < Animation.MAX_KEYFRAMES) {
            key = animation.insertKeyframe(currentTick());
        }
        return key;
    }

    private void setValue(Channel channel, float value) {
        pause();
        // The coalescing key is part.channel@tick, so a drag on one slider at one tick merges,
        // while changing part, channel or tick starts a new undo step.
        pushUndo(part.id + "." + channel.id + "@" + currentTick());
        Keyframe key = keyForEdit();
        if (key != null) key.set(part, channel, value);
        syncWidgets();
    }

    private void editPose(String what, Consumer<Keyframe> edit) {
        pause();
        pushUndo(null);
        Keyframe key = keyForEdit();
        if (key != null) edit.accept(key);
        syncWidgets();
    }

    private void copyPose() {
        // Samples the full interpolated pose for every part at the current tick, so poses between
        // keyframes can be copied too.
        clipboard = new float[BodyPart.COUNT][Channel.COUNT];
        animation.sample(currentTick(), clipboard);
    }

    private void pastePose() {
        if (clipboard == null) return;
        editPose("paste", key -> {
            for (int p = 0; p < BodyPart.COUNT; p++) {
                // Overwrites every part's channels, not only the selected part, copying rows so
                // the key does not share arrays with the clipboard.
                System.arraycopy(clipboard[p], 0, key.values[p], 0, Channel.COUNT);
            }
        });
    }

    private void addKey() {
        // Both guards run before pushUndo, so a no-op adds no undo entry.
        if (keyHere() != null || animation.keyframes.size() >= Animation.MAX_KEYFRAMES) return;
        pause();
        pushUndo(null);
        animation.insertKeyframe(currentTick());
        syncWidgets();
    }

    private void removeKey() {
        Keyframe key = keyHere();
        // Keeps at least one keyframe in the animation.
        if (key == null || animation.keyframes.size() <= 1) return;
        pushUndo(null);
        animation.keyframes.remove(key);
        syncWidgets();
    }

    private void cycleEasing() {
        Keyframe key = keyHere();
        if (key == null) return;
        pushUndo(null);
        key.easing = key.easing.next();
        syncWidgets();
    }

    private void commitLength() {
        int length;
        try {
            // Clamps to 1..MAX_LENGTH, so "0" becomes 1; text that does not parse falls back to
            // the current length.
            length = Math.max(1, Math.min(Animation.MAX_LENGTH, Integer.parseInt(lengthBox.getValue().trim())));
        } catch (NumberFormatException e) {
            length = animation.length;
        }
        if (length != animation.length) {
            pushUndo(null);
            animation.length = length;
            // Called after the length changes so the model can reconcile its keyframes with the
            // new length.
            animation.normalize();
            // Keeps the playhead inside the shortened animation.
            time = Math.min(time, length);
        }
        // Rewrites the box only if it differs, so text such as "007" is shown as 7.
        if (!lengthBox.getValue().equals(Integer.toString(length))) lengthBox.setValue(Integer.toString(length));
        syncWidgets();
    }

    /* ---------------- actions ---------------- */

    private void save() {
        // Applies any pending length text first so it is not lost when saving from a focused box.
        commitLength();
        if (animation.name.isBlank()) {
            animation.name = "Animation";
            nameBox.setValue(animation.name);
        }
        String oldId = id;
        // The library returns the id to use from now on, which is new for a first save and may
        // differ from the old one.
        id = MyaClient.library().save(oldId, animation);

        // Keep settings references valid when the id changes.
        Settings settings = MyaClient.settings();
        // Settings are rewritten only when an existing id changed, so references to the old id
        // keep working.
        if (oldId != null && !oldId.equals(id)) {
            settings.replaceAnimation(oldId, id);
            settings.save();
        }
        MyaClient.markProfileChanged();
        parent.select(id);

        dirty = false;
        // Shows the saved label for 1500 ms.
        savedUntil = System.currentTimeMillis() + 1500;
        updateSaveLabel();
    }

    private void togglePlay() {
        playing = !playing;
        if (playing) {
            // A non-looping animation paused at its end restarts from tick 0.
            if (!animation.loop && currentTick() >= animation.length) time = 0;
            // Resets the frame clock so the first frame does not add the time spent paused.
            lastFrameNanos = System.nanoTime();
        } else {
            // Snaps to a whole tick on stop so edits target an exact keyframe position.
            time = currentTick();
        }
        syncWidgets();
    }

    private void pause() {
        if (!playing) return;
        playing = false;
        // Maps the running time into the animation first so a looped time past the length is not
        // clamped to the end by currentTick.
        time = animation.localTime(time);
        time = currentTick();
    }

    private void seek(float tick) {
        pause();
        // Rounds and clamps the target, so 3.6 goes to tick 4.
        time = Math.max(0, Math.min(animation.length, Math.round(tick)));
        syncWidgets();
    }

    private void jumpKey(int direction) {
        int tick = currentTick();
        Keyframe target = null;
        // Relies on list order: backwards keeps the last key before the tick, forwards keeps the
        // first key after it.
        for (Keyframe key : animation.keyframes) {
            if (direction < 0 && key.tick < tick) target = key;
            else if (direction > 0 && key.tick > tick && target == null) target = key;
        }
        // With nothing in that direction, it wraps: backwards to the last keyframe in the list,
        // forwards to the first.
        if (target == null && !animation.keyframes.isEmpty()) {
            target = direction < 0 ? animation.keyframes.get(animation.keyframes.size() - 1)
                    : animation.keyframes.get(0);
        }
        if (target != null) seek(target.tick);
    }

    @Override
    public void tick() {
        // Commit the length field once it is no longer focused.
        if (!lengthBox.isFocused() && !lengthBox.getValue().equals(Integer.toString(animation.length))) {
            // Typed lengths apply once focus leaves the box, not on each keystroke.
            commitLength();
        }
        updateSaveLabel();
    }

    @Override
    public void onClose() {
        if (!dirty) {
            leave();
            return;
        }
        // Cancel reopens this same instance, keeping its unsaved state; init then rebuilds the
        // widgets.
        open(new ConfirmScreen(discard -> {
            if (discard) leave();
            else open(this);
        }, Component.translatable("make_your_animations.editor.discard.title"),
                Component.translatable("make_your_animations.editor.discard.message", animation.name),
                Component.translatable("make_your_animations.editor.discard"),
                CommonComponents.GUI_CANCEL));
    }

    private void leave() {
        EditorPreview.clear();
        open(parent);
    }

    @Override
    public void removed() {
        // Clears the live preview whenever the screen goes away, including while the confirm
        // dialog is open; drawBehind shows it again each frame after returning.
        EditorPreview.clear();
    }

    /* ---------------- input ---------------- */

    @Override
    protected boolean mouseDown(double mx, double my, int button) {
        // A right click resets through setValue, so it gets an undo step and keyframe insertion
        // like a normal slider edit.
        if (button == 1) {
            // Right-click a slider to reset it to zero.
            for (Channel channel : Channel.ALL) {
                ValueSlider slider = sliders[channel.ordinal()];
                if (slider.isMouseOver(mx, my)) {
                    slider.set(0.0f);
                    setValue(channel, 0.0f);
                    return true;
                }
            }
            return false;
        }
        if (button != 0) return false;

        // The hit box extends a few pixels past the strip so diamonds at either end can still be
        // grabbed.
        if (inside(mx, my, timelineX0 - 3, timelineY0 - 2, timelineX1 + 3, timelineY0 + TIMELINE_HEIGHT + 2)) {
            Keyframe key = keyNear(mx);
            if (key != null) {
                // One snapshot is taken at press, so the whole key drag undoes as a single step.
                pushUndo(null);
                draggingKey = key;
                seek(key.tick);
            } else {
                scrubbing = true;
                seek(tickAt(mx));
            }
            return true;
        }
        if (preview.contains(mx, my)) {
            draggingPreview = true;
            return true;
        }
        return false;
    }

    @Override
    protected void mouseDrag(double mx, double my, int button, double dx, double dy) {
        if (draggingKey != null) {
            // The playhead follows the key only when moveKeyframe accepts the move.
            if (animation.moveKeyframe(draggingKey, Math.round(tickAt(mx)))) time = draggingKey.tick;
            syncWidgets();
        } else if (scrubbing) {
            seek(tickAt(mx));
        } else if (draggingPreview) {
            preview.drag(dx, dy);
        }
    }

    @Override
    protected void mouseUp(double mx, double my, int button) {
        draggingKey = null;
        scrubbing = false;
        draggingPreview = false;
    }

    @Override
    protected boolean scroll(double mx, double my, double amount) {
        if (preview.contains(mx, my)) {
            preview.zoom(amount);
            return true;
        }
        if (inside(mx, my, timelineX0, timelineY0 - 4, timelineX1, timelineY0 + TIMELINE_HEIGHT + 4)) {
            // Uses only the sign, so each scroll event steps one tick; a positive amount moves
            // backwards.
            seek(currentTick() - (float) Math.signum(amount));
            return true;
        }
        return false;
    }

    @Override
    protected boolean key(int key, int modifiers) {
        boolean ctrl = Compat.hasControlDown();
        // Control combinations are checked first; codes matching none fall through to the
        // plain-key switch, and unmatched keys return false.
        if (ctrl && key == 29) {
            // With shift held this code redoes instead of undoing.
            if (Compat.hasShiftDown()) restore(redo, undo);
            else restore(undo, redo);
            return true;
        }
        if (ctrl && key == 28) {
            restore(redo, undo);
            return true;
        }
        if (ctrl && key == 6) {
            copyPose();
            return true;
        }
        if (ctrl && key == 25) {
            pastePose();
            return true;
        }
        if (ctrl && key == 22) {
            save();
            return true;
        }
        switch (key) {
            case 14 -> addKey();
            case 42, 76 -> removeKey();
            case 44 -> togglePlay();
            case 79 -> {
                // Shift turns the one-tick step into a jump to the next or previous keyframe.
                if (Compat.hasShiftDown()) jumpKey(1);
                else seek(currentTick() + 1);
            }
            case 80 -> {
                if (Compat.hasShiftDown()) jumpKey(-1);
                else seek(currentTick() - 1);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /* ---------------- timeline ---------------- */

    private float tickAt(double x) {
        // Maps x linearly onto 0..length and clamps; with timeline X0 = 8, X1 = 408, x = 208 and
        // length 40 this gives 0.5 × 40 = 20.
        float t = (float) ((x - timelineX0) / (timelineX1 - timelineX0));
        return Math.max(0, Math.min(1, t)) * animation.length;
    }

    private int xAt(float tick) {
        // Inverse of tickAt, rounded to a whole pixel.
        return timelineX0 + Math.round(tick / animation.length * (timelineX1 - timelineX0));
    }

    private Keyframe keyNear(double mx) {
        Keyframe best = null;
        double bestDistance = 4;
        // Returns the keyframe whose marker is closest within 4 px; because of <=, an exact tie
        // goes to the later one in the list.
        for (Keyframe key : animation.keyframes) {
            double distance = Math.abs(xAt(key.tick) - mx);
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = key;
            }
        }
        return best;
    }

    /* ---------------- drawing ---------------- */

    @Override
    protected void drawBehind(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (playing) {
            long now = System.nanoTime();
            // Advances by real elapsed seconds × 20 ticks, independent of frame rate; 50 ms adds
            // one tick.
            time += (now - lastFrameNanos) / 1_000_000_000.0f * 20.0f;
            lastFrameNanos = now;
            // Looping wraps time; otherwise playback stops on the last tick.
            if (animation.loop) time = animation.localTime(time);
            else if (time >= animation.length) {
                time = animation.length;
                playing = false;
            }
            // Keeps the sliders following the playing pose.
            syncWidgets();
        }
        // The preview is pushed every frame, so it reflects edits without any other notification.
        EditorPreview.show(animation, playing ? time : currentTick());
        panel(graphics, preview.x0, preview.y0, preview.x1, preview.y1);
        preview.draw(graphics);

        // Top-bar labels.
        text(graphics, Component.translatable("make_your_animations.editor.length"),
                lengthBox.getX() - font.width(Component.translatable("make_your_animations.editor.length")) - 4,
                9, GRAY);
        text(graphics, Component.literal("ticks"), lengthBox.getX() + lengthBox.getWidth() + 3, 9, GRAY);

        int textY = preview.y1 - 10;
        // Shown when no keyframe sits on the paused tick, where the next edit would insert one.
        if (keyHere() == null && !playing) {
            centered(graphics, Component.translatable("make_your_animations.editor.no_key"),
                    (preview.x0 + preview.x1) / 2, preview.y0 + 4, YELLOW);
        }
        textFit(graphics, Component.translatable("make_your_animations.editor.help").getString(),
                preview.x0 + 3, textY, preview.x1 - preview.x0 - 6, DARK_GRAY);

        // Time readout over the timeline's right edge.
        Component time = Component.translatable("make_your_animations.editor.tick",
                playing ? Math.round(animation.localTime(this.time)) : currentTick(), animation.length);
        // The local variable shadows the time field, so the readout above reads this.time
        // explicitly.
        text(graphics, time, width - 8 - font.width(time), height - 38, WHITE);

        drawTimeline(graphics, mouseX, mouseY);
    }

    @Override
    protected void drawFront(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Selection outline and keyed marker for part buttons.
        for (BodyPart p : BodyPart.ALL) {
            Button button = partButtons[p.ordinal()];
            if (p == part) {
                Compat.outline(graphics, button.getX() - 1, button.getY() - 1,
                        button.getWidth() + 2, button.getHeight() + 2, WHITE);
            }
            if (isAnimated(p)) {
                Compat.fill(graphics, button.getX() + button.getWidth() - 6, button.getY() + 6,
                        button.getX() + button.getWidth() - 3, button.getY() + 9, YELLOW);
            }
        }
    }

    private boolean isAnimated(BodyPart part) {
        for (Keyframe key : animation.keyframes) {
            // A part counts as animated if any keyframe holds non-zero values for it, or if its
            // mode is SET.
            if (!key.isPartZero(part)) return true;
        }
        return animation.mode(part) == PartMode.SET;
    }

    private void drawTimeline(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int y0 = timelineY0;
        int y1 = y0 + TIMELINE_HEIGHT;
        panel(graphics, timelineX0, y0, timelineX1, y1);

        int length = animation.length;
        // Pixel spacing per tick drives the choice of mark density below.
        float pixelsPerTick = (float) (timelineX1 - timelineX0) / length;
        // Pick a tick-mark step of at least ~4 pixels.
        int step = 1;
        // Picks the smallest step giving at least 4 px between marks, or 200 if none does; 400 px
        // over 200 ticks is 2 px per tick, so the step is 2.
        for (int s : new int[] {1, 2, 5, 10, 20, 50, 100, 200}) {
            step = s;
            if (s * pixelsPerTick >= 4) break;
        }
        for (int t = 0; t <= length; t += step) {
            int x = xAt(t);
            // Multiples of 20 ticks, one second at the playback rate, get full-height marks.
            boolean second = t % 20 == 0;
            Compat.fill(graphics, x, second ? y0 : y1 - 4, x + 1, y1,
                    second ? 0xFF808080 : 0xFF404040);
        }

        Keyframe here = keyHere();
        boolean timelineHovered = inside(mouseX, mouseY, timelineX0 - 3, y0, timelineX1 + 3, y1);
        Keyframe hovered = timelineHovered ? keyNear(mouseX) : null;
        for (Keyframe key : animation.keyframes) {
            // The key on the current tick is highlighted and the hovered one lightened.
            int color = key == here ? YELLOW : (key == hovered ? 0xFFFFFFC0 : 0xFFE0E0E0);
            diamond(graphics, xAt(key.tick), y0 + TIMELINE_HEIGHT / 2, color);
        }

        // Playhead.
        int playhead = xAt(playing ? animation.localTime(time) : currentTick());
        Compat.fill(graphics, playhead, y0 - 3, playhead + 1, y1 + 2, 0xFFFF5050);
        Compat.fill(graphics, playhead - 2, y0 - 4, playhead + 3, y0 - 3, 0xFFFF5050);
    }

    private static void diamond(GuiGraphicsExtractor graphics, int cx, int cy, int color) {
        // Three black fills form a 7 px diamond outline, then three colored fills draw a 5 px
        // diamond centered on cx, cy.
        Compat.fill(graphics, cx - 1, cy - 3, cx + 2, cy + 4, 0xFF000000);
        Compat.fill(graphics, cx - 3, cy - 1, cx + 4, cy + 2, 0xFF000000);
        Compat.fill(graphics, cx - 2, cy - 2, cx + 3, cy + 3, 0xFF000000);
        Compat.fill(graphics, cx, cy - 2, cx + 1, cy + 3, color);
        Compat.fill(graphics, cx - 1, cy - 1, cx + 2, cy + 2, color);
        Compat.fill(graphics, cx - 2, cy, cx + 3, cy + 1, color);
    }
}
