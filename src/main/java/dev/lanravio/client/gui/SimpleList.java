/*
 * Holds fixed-height rows, a pixel scroll offset and a selected index, which the owning screens
 * read and change directly. A screen fills rows, calls setBounds and select, then routes clicks
 * and wheel events here. draw paints the visible rows clipped to the bounds by a scissor.
 * setBounds, scroll and ensureVisible all end with clampScroll, which keeps the offset between
 * zero and content height minus view height.
 */
package dev.lanravio.client.gui;

import dev.lanravio.compat.Compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A compact scrollable, clickable list used by the screens. Rows are fixed-height.
 */
final class SimpleList {

    /**
     * A null detail draws the title alone, vertically centered; otherwise the title and detail are
     * drawn as two lines.
     */
    record Row(String key, String title, String detail) {
    }

    /**
     * Owners fill and clear this list directly; selected and scroll are not adjusted when they do.
     */
    final List<Row> rows = new ArrayList<>();

    int x0, y0, x1, y1;

    /**
     * Index into rows, or -1 for none; selectedRow checks the range because rows may change under
     * it.
     */
    int selected = -1;

    private final int rowHeight;

    /**
     * Pixels of content scrolled past the top of the view.
     */
    private double scroll;

    private long lastClickTime;

    /**
     * Row and wall-clock time of the previous row click, used to detect a double-click.
     */
    private int lastClickRow = -1;

    SimpleList(final int rowHeight) {
        this.rowHeight = rowHeight;
    }

    void setBounds(final int x0, final int y0, final int x1, final int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.clampScroll();
    }

    boolean contains(final double x, final double y) {
        return BaseScreen.inside(x, y, this.x0, this.y0, this.x1, this.y1);
    }

    Row selectedRow() {
        return this.selected >= 0 && this.selected < this.rows.size() ? this.rows.get(this.selected) : null;
    }

    /**
     * Clears the selection first, so an unknown key leaves nothing selected; with duplicate keys
     * the last match wins. Each match is scrolled into view.
     */
    void select(final String key) {
        this.selected = -1;
        for (int i = 0; i < this.rows.size(); i++) {
            if (this.rows.get(i).key().equals(key)) {
                this.selected = i;
                this.ensureVisible(i);
            }
        }
    }

    void draw(final GuiGraphicsExtractor graphics, final Font font, int mouseX, int mouseY) {
        Compat.fill(graphics, this.x0, this.y0, this.x1, this.y1, BaseScreen.PANEL);
        Compat.outline(graphics, this.x0 - 1, this.y0 - 1, this.x1 - this.x0 + 2, this.y1 - this.y0 + 2, BaseScreen.PANEL_EDGE);

        Compat.enableScissor(graphics, this.x0, this.y0, this.x1, this.y1);
        int hovered = this.rowAt(mouseX, mouseY);
        for (int i = 0; i < this.rows.size(); i++) {
            // Row tops move up by the scroll offset; rows entirely outside the view are skipped,
            // and partly visible ones are clipped by the scissor.
            int top = this.y0 + i * this.rowHeight - (int) this.scroll;
            if (top + this.rowHeight < this.y0 || top > this.y1) {
                continue;
            }
            if (i == this.selected) {
                Compat.fill(graphics, this.x0 + 1, top + 1, this.x1 - 1, top + this.rowHeight - 1, 0x40FFFFFF);
                Compat.outline(graphics,
                        this.x0 + 1,
                        top + 1,
                        this.x1 - this.x0 - 2,
                        this.rowHeight - 2,
                        0xFFC0C0C0);
            } else if (i == hovered) {
                Compat.fill(graphics, this.x0 + 1, top + 1, this.x1 - 1, top + this.rowHeight - 1, 0x20FFFFFF);
            }
            Row row = this.rows.get(i);
            // Text stops 10 pixels short of the width, 4 more when the scroll bar takes the right
            // edge.
            int maxWidth = this.x1 - this.x0 - 10 - (this.hasScrollBar() ? 4 : 0);
            if (row.detail() == null) {
                // Centers an 8-pixel text line; a 16-pixel row puts it 4 pixels from the top.
                Compat.text(graphics,
                        font,
                        font.plainSubstrByWidth(row.title(), maxWidth),
                        this.x0 + 5,
                        top + (this.rowHeight - 8) / 2,
                        BaseScreen.WHITE,
                        true);
            } else {
                Compat.text(graphics,
                        font,
                        font.plainSubstrByWidth(row.title(), maxWidth),
                        this.x0 + 5,
                        top + 3,
                        BaseScreen.WHITE,
                        true);
                Compat.text(graphics,
                        font,
                        font.plainSubstrByWidth(row.detail(), maxWidth),
                        this.x0 + 5,
                        top + 13,
                        BaseScreen.GRAY,
                        false);
            }
        }
        if (this.hasScrollBar()) {
            int content = this.rows.size() * this.rowHeight;
            int view = this.y1 - this.y0;
            // The thumb is proportional to the visible share but at least 10 pixels. With view 200
            // and content 400 it is 100 tall, and at the full scroll of 200 it starts at y0 + 100.
            // content - view is positive here because hasScrollBar holds.
            int barHeight = Math.max(10, view * view / content);
            int barTop = this.y0 + (int) ((view - barHeight) * this.scroll / (content - view));
            Compat.fill(graphics, this.x1 - 4, this.y0, this.x1, this.y1, 0x60000000);
            Compat.fill(graphics, this.x1 - 4, barTop, this.x1, barTop + barHeight, 0xFF909090);
        }
        Compat.disableScissor(graphics);
    }

    int rowAt(double x, double y) {
        if (!BaseScreen.inside(x, y, this.x0, this.y0, this.x1, this.y1)) {
            return -1;
        }
        // With y 30 below y0, scroll 24 and rowHeight 24, (30 + 24) / 24 gives row 2.
        int index = (int) ((y - this.y0 + this.scroll) / this.rowHeight);
        return index >= 0 && index < this.rows.size() ? index : -1;
    }

    /**
     * @return 0 if outside, 1 for a single click, 2 for a double click
     */
    int click(double x, double y) {
        // A press inside the list but below the last row returns 1 without changing the selection
        // or the double-click state.
        if (!BaseScreen.inside(x, y, this.x0, this.y0, this.x1, this.y1)) {
            return 0;
        }
        int index = this.rowAt(x, y);
        if (index < 0) {
            return 1;
        }
        long now = System.currentTimeMillis();
        // A second click on the same row within 350 ms of the first counts as a double-click.
        boolean doubleClick = index == this.lastClickRow && now - this.lastClickTime < 350L;
        this.lastClickRow = index;
        this.lastClickTime = now;
        this.selected = index;
        return doubleClick ? 2 : 1;
    }

    boolean scroll(double x, double y, double amount) {
        if (!BaseScreen.inside(x, y, this.x0, this.y0, this.x1, this.y1)) {
            return false;
        }
        // A positive amount scrolls up by one row height per unit, then the offset is clamped.
        this.scroll -= amount * this.rowHeight;
        this.clampScroll();
        return true;
    }

    void ensureVisible(final int row) {
        int rowTop = row * this.rowHeight;
        // A row above the view is aligned to the top, and one below it to the bottom; a row
        // already visible leaves scroll unchanged.
        if (rowTop < this.scroll) {
            this.scroll = rowTop;
        } else if (rowTop + this.rowHeight > this.scroll + (this.y1 - this.y0)) {
            this.scroll = rowTop + this.rowHeight - (this.y1 - this.y0);
        }
        this.clampScroll();
    }

    private boolean hasScrollBar() {
        return this.rows.size() * this.rowHeight > this.y1 - this.y0;
    }

    private void clampScroll() {
        // The largest offset is content minus view, never below 0; ten 24-pixel rows in a
        // 200-pixel view give 240 - 200 = 40.
        this.scroll = Math.max(0,
                Math.min(this.scroll, Math.max(0, this.rows.size() * this.rowHeight - (this.y1 - this.y0))));
    }
}
