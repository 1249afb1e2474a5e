/*
 * Builds the in-game editor for the mod's configuration: a tabbed, scrollable list of options, one
 * tab per group, each option shown as a toggle, key-capture button, slider or text box. Each
 * ConfigEntry keeps a string working copy of one config field and reads and writes that field
 * through lambdas made in buildEntries, so widgets only ever edit entry strings, never the config.
 * rebuildWidgets creates the widgets for the selected group and sets contentTop and contentBottom.
 * layoutEntryWidgets, the render methods and the scrollbar math all read those two fields, so
 * rebuildWidgets must run first. Saving validates every entry in every group, then applies them
 * all, sanitizes, saves, and reloads the entries from the result.
 */
package com.cyvinix.firstclassflying.client.config;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class FirstClassFlyingConfigScreen extends Screen {
    /**
     * Layout constants in GUI pixels. FIELD_WIDTH is the widget width in two-column mode.
     * FOOTER_HEIGHT is the band kept free at the bottom for the status line and buttons. The two
     * row heights belong to the two layouts. SCROLL_STEP is the pixel distance per wheel notch.
     * SCROLLBAR_HIT_WIDTH sets both the scrollbar's x and how far the row area stops short of the
     * right edge.
     */
    private static final int FIELD_WIDTH = 178;
    private static final int SIDE_MARGIN = 18;
    private static final int FOOTER_HEIGHT = 48;
    private static final int ROW_HEIGHT_COMPACT = 50;
    private static final int ROW_HEIGHT_NARROW = 72;
    private static final int SCROLL_STEP = 28;
    private static final int SCROLLBAR_HIT_WIDTH = 12;

    /**
     * ARGB colours with full alpha, used for text and for the status line.
     */
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_DESCRIPTION = 0xFFD0D0D0;
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int TEXT_WARNING = 0xFFFFE7A6;
    private static final int TEXT_SUCCESS = 0xFF66FF66;
    private static final int TEXT_ERROR = 0xFFFF6666;

    private final Screen parent;
    private final FirstClassFlyingConfig config;
    /**
     * Filled once in the constructor and never changed later. groupIndex indexes into it to pick
     * the visible tab.
     */
    private final List<EntryGroup> groups = new ArrayList<>();

    /**
     * Index of the selected tab. A tab click sets it, resets scrollOffset to 0 and rebuilds the
     * widgets.
     */
    private int groupIndex;
    /**
     * Pixels scrolled down from the top of the current group's rows. Every change is clamped to
     * 0..maxScrollOffset().
     */
    private int scrollOffset;
    /**
     * Top and bottom of the scrolling viewport in screen y. Set only in rebuildWidgets, which
     * places the top below the last row of tabs.
     */
    private int contentTop;
    private int contentBottom;
    /**
     * True from a left click on the scrollbar until the left button is released.
     * scrollbarDragOffset is the distance from the thumb's top to the grab point, which keeps the
     * thumb from jumping under the cursor while dragging.
     */
    private boolean draggingScrollbar;
    private int scrollbarDragOffset;
    /**
     * Non-null while a key button waits for a key press. While it is set, keyPressed sends the
     * next key here instead of to the normal screen handling.
     */
    private ConfigEntry capturingKeyEntry;
    /**
     * Footer status text and its colour. Edits, saves, errors and resets replace it.
     */
    private Component status = Component.translatable("config.first_class_flying.unsaved_edits_hint");
    private int statusColor = TEXT_MUTED;

    /**
     * Sets config before buildEntries runs, because each ConfigEntry constructor calls refresh,
     * which reads the live config fields through the getter lambdas.
     */
    public FirstClassFlyingConfigScreen(Screen parent) {
        super(Component.translatable("screen.first_class_flying.config"));
        this.parent = parent;
        this.config = FirstClassFlyingMod.config();
        buildEntries();
    }

    /**
     * Called by the screen on open and on resize. Widgets are created fresh each time because
     * their positions and widths depend on the current width and height.
     */
    @Override
    protected void init() {
        rebuildWidgets();
    }

    /**
     * Goes back to the screen this one was opened from, so the editor can be reached from any
     * parent screen.
     */
    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * The wheel scrolls the list only while the pointer is inside the viewport's vertical span.
     * Elsewhere the event goes to the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (mouseY < contentTop || mouseY > contentBottom) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // A positive verticalAmount (wheel up) lowers the offset. For example, one notch of 1.0
        // moves 28 px toward the top, and the clamp then stops at 0.
        int nextOffset = scrollOffset - (int) Math.round(verticalAmount * SCROLL_STEP);
        scrollOffset = clamp(nextOffset, 0, maxScrollOffset());
        // Widgets are moved here, not on the next frame, so clicks right after a scroll land on
        // the new positions.
        layoutEntryWidgets();
        return true;
    }

    /**
     * A left click on the scrollbar starts a drag, and only when the content overflows. Any other
     * click goes to the widgets through super.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && maxScrollOffset() > 0 && isOverScrollbar(event.x(), event.y())) {
            // A press on the thumb keeps the grab point. A press elsewhere on the track centres
            // the thumb on the pointer (half the thumb height as offset) and jumps there right
            // away.
            if (isOverScrollbarThumb(event.x(), event.y())) {
                scrollbarDragOffset = (int) Math.round(event.y()) - scrollbarThumbY();
            } else {
                scrollbarDragOffset = scrollbarThumbHeight() / 2;
                scrollToScrollbarMouseY(event.y());
            }
            draggingScrollbar = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * While dragging, each move maps the pointer's y straight to a scroll offset, so the drag
     * deltas are not summed.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingScrollbar && event.button() == 0) {
            scrollToScrollbarMouseY(event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingScrollbar && event.button() == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * While a key is being captured, every key press, Escape included, is consumed here. Escape
     * therefore cancels the capture and does not close the screen.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (capturingKeyEntry != null) {
            return captureVanillaGlideKey(capturingKeyEntry, event.key(), event.scancode());
        }
        return super.keyPressed(event);
    }

    /**
     * Draws in layers: full-screen dimming, darker header and footer bands, clipped row stripes,
     * then the widgets via super, then clipped labels on top. The order keeps stripes under the
     * widgets and lets label text sit over the stripes.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(0, 0, width, height, 0xE0101010);
        context.fill(0, 0, width, contentTop - 8, 0xF0181818);
        context.fill(0, contentBottom + 8, width, height, 0xF0181818);
        // The clip runs from 6 px left of the margin to width - 24, so rows never paint over the
        // scrollbar at width - 12. Row backgrounds and labels use the same span.
        context.enableScissor(SIDE_MARGIN - 6, contentTop, width - SIDE_MARGIN - SCROLLBAR_HIT_WIDTH / 2, contentBottom);
        renderRowBackgrounds(context);
        context.disableScissor();

        super.extractRenderState(context, mouseX, mouseY, delta);

        context.enableScissor(SIDE_MARGIN - 6, contentTop, width - SIDE_MARGIN - SCROLLBAR_HIT_WIDTH / 2, contentBottom);
        renderRowLabels(context);
        context.disableScissor();
        context.text(font, title, SIDE_MARGIN, 12, TEXT_WHITE, true);
        context.text(font, currentGroup().title(), SIDE_MARGIN, contentTop - 18, TEXT_WARNING, true);
        context.text(font, status, SIDE_MARGIN, height - FOOTER_HEIGHT + 6, statusColor, true);
        renderScrollbar(context);
        renderTooltip(context, mouseX, mouseY);
    }

    /**
     * Recreates every widget for the current size and group: wrapped tab buttons, one editor
     * widget per entry, and the four footer buttons. It then clamps the scroll offset and
     * positions the entries.
     */
    @Override
    protected void rebuildWidgets() {
        clearWidgets();
        // A rebuild can happen mid-drag, for example on resize. Resetting the flag stops a stale
        // drag from going on after the widgets are replaced.
        draggingScrollbar = false;

        int tabX = SIDE_MARGIN;
        int tabY = 32;
        int tabGap = 4;
        int tabHeight = 20;
        // Tab width shares the row evenly among the groups, bounded to 86..142 px. For width 854
        // and 7 groups: (854 - 36) / 7 - 4 = 112. Math.max(1, ...) keeps the division safe with no
        // groups.
        int tabWidth = Math.max(86, Math.min(142, (width - SIDE_MARGIN * 2) / Math.max(1, groups.size()) - tabGap));
        for (int i = 0; i < groups.size(); i++) {
            // Copied into an effectively final local so each tab's lambda selects its own group.
            int targetGroup = i;
            // Wraps to a new row when the next tab would cross the right margin. At width 854 with
            // 112 px tabs the seventh starts at x 714 and ends at 826, which is within 836, so all
            // seven fit on one row.
            if (tabX + tabWidth > width - SIDE_MARGIN) {
                tabX = SIDE_MARGIN;
                tabY += tabHeight + 4;
            }

            Button tab = Button.builder(groups.get(i).title(), clicked -> {
                        groupIndex = targetGroup;
                        scrollOffset = 0;
                        rebuildWidgets();
                    })
                    .bounds(tabX, tabY, tabWidth, tabHeight)
                    .build();
            // The selected tab is shown disabled, which marks it as current and makes clicking it
            // a no-op.
            tab.active = i != groupIndex;
            addRenderableWidget(tab);
            tabX += tabWidth + tabGap;
        }

        // The viewport starts 28 px below the last tab row, leaving room for the group heading
        // drawn 18 px above it. With one tab row at y 32 that gives contentTop = 80. contentBottom
        // is kept at least 40 px below, even on very short windows.
        contentTop = tabY + tabHeight + 28;
        contentBottom = Math.max(contentTop + 40, height - FOOTER_HEIGHT);

        EntryGroup group = currentGroup();
        boolean twoColumn = useTwoColumnLayout();
        // Widgets are made at position 0,0. layoutEntryWidgets, called at the end of this method,
        // sets their real position, width and visibility.
        int widgetWidth = twoColumn ? FIELD_WIDTH : Math.max(120, width - SIDE_MARGIN * 2);
        for (ConfigEntry entry : group.entries) {
            // The widget kind is chosen in a fixed order: toggle for boolean entries, key capture
            // for key entries, slider for entries with SliderSettings, and a text box for the rest
            // (strings, plus numbers with no slider range).
            if (entry.booleanEntry) {
                Button button = Button.builder(toggleText(entry.value), widget -> {
                            // The toggle flips the stored string. Boolean.parseBoolean reads
                            // anything other than "true" (ignoring case) as false, so an odd
                            // stored value flips to "true".
                            entry.value = Boolean.toString(!Boolean.parseBoolean(entry.value));
                            widget.setMessage(toggleText(entry.value));
                            status = Component.translatable("config.first_class_flying.unsaved_changes");
                            statusColor = TEXT_WARNING;
                        })
                        .bounds(0, 0, widgetWidth, 20)
                        .build();
                entry.widget = button;
                addRenderableWidget(button);
            } else if (entry.keyEntry) {
                // Clicking only arms the capture. The key itself comes in through keyPressed and
                // captureVanillaGlideKey.
                Button button = Button.builder(keyButtonText(entry), widget -> {
                            capturingKeyEntry = entry;
                            widget.setMessage(Component.translatable("config.first_class_flying.press_key"));
                            status = Component.translatable("config.first_class_flying.press_vanilla_glide_key");
                            statusColor = TEXT_WARNING;
                        })
                        .bounds(0, 0, widgetWidth, 20)
                        .build();
                entry.widget = button;
                addRenderableWidget(button);
            } else if (entry.sliderSettings != null) {
                ConfigSliderWidget slider = new ConfigSliderWidget(0, 0, widgetWidth, 20, entry);
                entry.widget = slider;
                addRenderableWidget(slider);
            } else {
                // The text box writes every keystroke straight into entry.value with no checks.
                // Numbers are checked only at save time by the entry's validator.
                EditBox field = new EditBox(font, 0, 0, widgetWidth, 20, entry.labelText());
                field.setMaxLength(128);
                field.setValue(entry.value);
                field.setHint(Component.literal(entry.key));
                field.setResponder(value -> {
                    entry.value = value;
                    status = Component.translatable("config.first_class_flying.unsaved_changes");
                    statusColor = TEXT_WARNING;
                });
                entry.widget = field;
                addRenderableWidget(field);
            }
        }

        // Footer buttons sit at fixed offsets from the right edge and share one row 26 px above
        // the bottom. Save applies and stays open. Done closes only when saveConfig reports
        // success, so a bad value keeps the screen open with its error shown.
        addRenderableWidget(Button.builder(Component.translatable("config.first_class_flying.button.save"), clicked -> saveConfig(false))
                .bounds(width - 334, height - 26, 74, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("config.first_class_flying.button.done"), clicked -> {
                    if (saveConfig(true)) {
                        onClose();
                    }
                })
                .bounds(width - 254, height - 26, 74, 20)
                .build());
        // Cancel reloads every entry from the config, which edits never touched before a save, so
        // unsaved edits in all groups are dropped.
        addRenderableWidget(Button.builder(Component.translatable("config.first_class_flying.button.cancel"), clicked -> {
                    refreshValuesFromConfig();
                    onClose();
                })
                .bounds(width - 174, height - 26, 74, 20)
                .build());
        // Resets only the selected group's working values. The config changes only after a later
        // Save or Done.
        addRenderableWidget(Button.builder(Component.translatable("config.first_class_flying.button.reset_group"), clicked -> {
                    resetCurrentGroupToDefaults();
                    layoutEntryWidgets();
                    status = Component.translatable("config.first_class_flying.group_reset");
                    statusColor = TEXT_WARNING;
                })
                .bounds(width - 94, height - 26, 82, 20)
                .build());

        // A resize or a group with fewer rows can shrink the scroll range, so the old offset is
        // clamped before the widgets are placed.
        scrollOffset = clamp(scrollOffset, 0, maxScrollOffset());
        layoutEntryWidgets();
    }

    /**
     * Places each entry's widget by row index and scroll offset. Two-column mode puts it 14 px
     * into the row at the right. Narrow mode puts it full-width 42 px down, below the label and
     * description.
     */
    private void layoutEntryWidgets() {
        boolean twoColumn = useTwoColumnLayout();
        int rowHeight = rowHeight();
        int fieldWidth = twoColumn ? FIELD_WIDTH : Math.max(120, width - SIDE_MARGIN * 2);
        // In two-column mode the field's right edge sits 14 px left of the margin, clear of the
        // scrollbar. At width 854 fieldX is 854 - 178 - 18 - 14 = 644.
        int fieldX = twoColumn ? width - fieldWidth - SIDE_MARGIN - 14 : SIDE_MARGIN;
        List<ConfigEntry> entries = currentGroup().entries;
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry entry = entries.get(i);
            int rowTop = contentTop + i * rowHeight - scrollOffset;
            int widgetY = twoColumn ? rowTop + 14 : rowTop + 42;
            // A widget counts as visible only when its whole 20 px height lies inside the
            // viewport. Hidden widgets are also made inactive, so clicks on the header or footer
            // cannot reach a widget scrolled out of view.
            boolean visible = widgetY >= contentTop && widgetY + 20 <= contentBottom;

            AbstractWidget widget = entry.widget;
            if (widget != null) {
                widget.setX(fieldX);
                widget.setY(widgetY);
                widget.setWidth(fieldWidth);
                widget.visible = visible;
                widget.active = visible;
            }
        }
    }

    /**
     * Alternating translucent stripes, one per row, stopping 4 px short of the next row to leave a
     * visible gap. Rows wholly above or below the viewport are skipped, and the scissor clips
     * partly visible ones.
     */
    private void renderRowBackgrounds(GuiGraphicsExtractor context) {
        int rowHeight = rowHeight();
        List<ConfigEntry> entries = currentGroup().entries;
        for (int i = 0; i < entries.size(); i++) {
            int rowTop = contentTop + i * rowHeight - scrollOffset;
            int rowBottom = rowTop + rowHeight - 4;
            if (rowBottom < contentTop || rowTop > contentBottom) {
                continue;
            }
            int color = i % 2 == 0 ? 0x301E1E1E : 0x22282828;
            context.fill(SIDE_MARGIN - 6, rowTop, width - SIDE_MARGIN - SCROLLBAR_HIT_WIDTH / 2, rowBottom, color);
        }
    }

    /**
     * Draws each visible row's label (cut to width) and its word-wrapped description at fixed
     * offsets from the row top. In narrow mode these fill the 42 px above the widget.
     */
    private void renderRowLabels(GuiGraphicsExtractor context) {
        boolean twoColumn = useTwoColumnLayout();
        int rowHeight = rowHeight();
        // In two-column mode the text column is what is left beside the field, but never less than
        // 140 px. At width 854 that is 854 - 36 - 178 - 18 - 28 = 594.
        int labelWidth = twoColumn
                ? Math.max(140, width - SIDE_MARGIN * 2 - FIELD_WIDTH - SIDE_MARGIN - 28)
                : width - SIDE_MARGIN * 2;
        List<ConfigEntry> entries = currentGroup().entries;
        for (int i = 0; i < entries.size(); i++) {
            ConfigEntry entry = entries.get(i);
            int rowTop = contentTop + i * rowHeight - scrollOffset;
            int rowBottom = rowTop + rowHeight - 4;
            if (rowBottom < contentTop || rowTop > contentBottom) {
                continue;
            }
            context.text(font, fitToWidth(entry.labelText(), labelWidth), SIDE_MARGIN, rowTop + 8, TEXT_WHITE, true);
            context.textWithWordWrap(font, entry.descriptionText(), SIDE_MARGIN, rowTop + 22, labelWidth, TEXT_DESCRIPTION, true);
        }
    }

    /**
     * Draws a 4 px track and thumb only when the content overflows. The thumb turns brighter while
     * being dragged.
     */
    private void renderScrollbar(GuiGraphicsExtractor context) {
        int maxScroll = maxScrollOffset();
        if (maxScroll <= 0) {
            return;
        }

        int trackX = scrollbarTrackX();
        int trackTop = scrollbarTrackTop();
        int trackBottom = scrollbarTrackBottom();
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY();

        context.fill(trackX, trackTop, trackX + 4, trackBottom, 0x80333333);
        context.fill(trackX, thumbY, trackX + 4, thumbY + thumbHeight, draggingScrollbar ? 0xFFFFFFFF : 0xFFC8C8C8);
    }

    /**
     * The hit zone spans 6 px on each side of the 4 px track, making it 16 px wide, so the thin
     * bar is easy to grab.
     */
    private boolean isOverScrollbar(double mouseX, double mouseY) {
        int trackX = scrollbarTrackX();
        return mouseX >= trackX - 6 && mouseX <= trackX + 4 + 6
                && mouseY >= scrollbarTrackTop() && mouseY <= scrollbarTrackBottom();
    }

    private boolean isOverScrollbarThumb(double mouseX, double mouseY) {
        int thumbY = scrollbarThumbY();
        return isOverScrollbar(mouseX, mouseY) && mouseY >= thumbY && mouseY <= thumbY + scrollbarThumbHeight();
    }

    /**
     * Turns a pointer y into a scroll offset. The thumb's top (pointer minus grab offset) is
     * clamped to the track, then scaled along thumbTravel to 0..maxScroll. Example with track
     * 80..432, thumb 112, max 756, grab offset 56, pointer at 260: thumbTop 204, so (204 - 80) *
     * 756 / 240 rounds to 391.
     */
    private void scrollToScrollbarMouseY(double mouseY) {
        int maxScroll = maxScrollOffset();
        if (maxScroll <= 0) {
            scrollOffset = 0;
            layoutEntryWidgets();
            return;
        }

        int trackTop = scrollbarTrackTop();
        int thumbHeight = scrollbarThumbHeight();
        // Math.max(1, ...) avoids dividing by zero when the thumb fills the whole track.
        int thumbTravel = Math.max(1, scrollbarTrackBottom() - trackTop - thumbHeight);
        int thumbY = clamp((int) Math.round(mouseY) - scrollbarDragOffset, trackTop, trackTop + thumbTravel);
        scrollOffset = clamp((int) Math.round((thumbY - trackTop) * (double) maxScroll / thumbTravel), 0, maxScroll);
        layoutEntryWidgets();
    }

    private int scrollbarTrackX() {
        return width - SCROLLBAR_HIT_WIDTH;
    }

    private int scrollbarTrackTop() {
        return contentTop;
    }

    private int scrollbarTrackBottom() {
        return contentBottom;
    }

    /**
     * Thumb height is track²/content, never below 18 px. With a 352 px track and 22 rows of 50 px
     * (1100 px): 352 * 352 / 1100 = 112 by integer division. Math.max(trackHeight, contentHeight)
     * keeps the thumb no taller than the track when the content is short.
     */
    private int scrollbarThumbHeight() {
        int trackHeight = Math.max(1, scrollbarTrackBottom() - scrollbarTrackTop());
        int contentHeight = currentGroup().entries.size() * rowHeight();
        return Math.max(18, trackHeight * trackHeight / Math.max(trackHeight, contentHeight));
    }

    /**
     * Thumb top moves linearly with the offset across trackHeight - thumbHeight. With the numbers
     * above and offset 378 of 756, that is 80 + 240 * 378 / 756 = 200.
     */
    private int scrollbarThumbY() {
        int maxScroll = maxScrollOffset();
        if (maxScroll <= 0) {
            return scrollbarTrackTop();
        }
        int trackHeight = Math.max(1, scrollbarTrackBottom() - scrollbarTrackTop());
        int thumbHeight = scrollbarThumbHeight();
        return scrollbarTrackTop() + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
    }

    /**
     * Shows the label, description and config key of the row under the pointer. The tooltip is
     * queued for the next frame, not drawn at once.
     */
    private void renderTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        ConfigEntry hovered = hoveredEntry(mouseX, mouseY);
        if (hovered == null) {
            return;
        }

        context.setComponentTooltipForNextFrame(font, List.of(
                hovered.labelText(),
                hovered.descriptionText(),
                Component.translatable("config.first_class_flying.config_key", hovered.key)
        ), mouseX, mouseY);
    }

    /**
     * Finds the row by dividing the pointer's scrolled position by the row height. Example:
     * pointer y 200, contentTop 80, offset 30, rows of 50 px gives (200 - 80 + 30) / 50 = 3. The 4
     * px gap under a row still counts as that row. Positions past the last row return null.
     */
    private ConfigEntry hoveredEntry(int mouseX, int mouseY) {
        if (mouseX < SIDE_MARGIN - 6 || mouseX > width - SIDE_MARGIN - SCROLLBAR_HIT_WIDTH / 2
                || mouseY < contentTop || mouseY > contentBottom) {
            return null;
        }

        int rowHeight = rowHeight();
        int index = (mouseY - contentTop + scrollOffset) / rowHeight;
        List<ConfigEntry> entries = currentGroup().entries;
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        return entries.get(index);
    }

    /**
     * Runs in two passes over every group, not just the selected one, so one invalid field
     * anywhere stops the save before any config field is written. After applying, the config is
     * sanitized and the entries are reloaded from it, so the fields show any values sanitize
     * changed. Returns whether the save went through.
     */
    private boolean saveConfig(boolean closing) {
        try {
            for (EntryGroup group : groups) {
                for (ConfigEntry entry : group.entries) {
                    entry.validate();
                }
            }
            for (EntryGroup group : groups) {
                for (ConfigEntry entry : group.entries) {
                    entry.apply();
                }
            }
            config.sanitize();
            refreshValuesFromConfig();
            config.save();
            status = closing
                    ? Component.translatable("config.first_class_flying.status.saved")
                    : Component.translatable("config.first_class_flying.status.saved_applies");
            statusColor = TEXT_SUCCESS;
            // Rebuilding recreates the widgets from the refreshed entry values, so sliders,
            // toggles and text boxes show what was actually saved.
            rebuildWidgets();
            return true;
        } catch (ConfigValidationException exception) {
            status = exception.messageText();
            statusColor = TEXT_ERROR;
            return false;
        } catch (IllegalArgumentException exception) {
            status = Component.literal(exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage());
            statusColor = TEXT_ERROR;
            return false;
        }
    }

    private EntryGroup currentGroup() {
        return groups.get(groupIndex);
    }

    /**
     * Two-column rows are 50 px high. Narrow rows are 72 px to make room for the widget under the
     * text.
     */
    private int rowHeight() {
        return useTwoColumnLayout() ? ROW_HEIGHT_COMPACT : ROW_HEIGHT_NARROW;
    }

    /**
     * The layout switches to two columns at 560 px wide, the width at which the 178 px field fits
     * beside a usable label column.
     */
    private boolean useTwoColumnLayout() {
        return width >= 560;
    }

    /**
     * Total row height minus viewport height, plus 8 px so the last row's bottom gap can scroll
     * fully into view. Example: 22 rows × 50 = 1100 in a 352 px viewport gives 756. Content that
     * fits gives 0, which hides the scrollbar.
     */
    private int maxScrollOffset() {
        int contentHeight = currentGroup().entries.size() * rowHeight();
        int viewportHeight = Math.max(1, contentBottom - contentTop);
        return Math.max(0, contentHeight - viewportHeight + 8);
    }

    /**
     * Copies each default string into the working value and updates the live widget to match,
     * since rebuildWidgets is not called here.
     */
    private void resetCurrentGroupToDefaults() {
        for (ConfigEntry entry : currentGroup().entries) {
            entry.value = entry.defaultValue;
            if (entry.widget instanceof EditBox field) {
                field.setValue(entry.value);
            } else if (entry.widget instanceof ConfigSliderWidget slider) {
                slider.refreshFromEntry();
            } else if (entry.widget instanceof Button button) {
                // The Button branch covers both toggle and key-capture entries, so keyEntry picks
                // the label format.
                button.setMessage(entry.keyEntry ? keyButtonText(entry) : toggleText(entry.value));
            }
        }
    }

    /**
     * Clears the capture before handling the key, so any one key press ends capture mode. The
     * value becomes the key code as a decimal string. The config changes only on save.
     */
    private boolean captureVanillaGlideKey(ConfigEntry entry, int keyCode, int scanCode) {
        capturingKeyEntry = null;
        // 256 is the GLFW escape key, which cancels the capture
        if (keyCode == 256) {
            if (entry.widget instanceof Button button) {
                button.setMessage(keyButtonText(entry));
            }
            status = Component.translatable("config.first_class_flying.vanilla_glide_key_cancelled");
            statusColor = TEXT_MUTED;
            return true;
        }

        entry.value = Integer.toString(keyCode);
        if (entry.widget instanceof Button button) {
            button.setMessage(keyButtonText(entry));
        }
        status = Component.translatable("config.first_class_flying.unsaved_changes");
        statusColor = TEXT_WARNING;
        return true;
    }

    /**
     * Builds every tab and its entries once. defaults is a fresh config instance whose field
     * values fill each entry's default strings. The getters and setters read and write the live
     * config on each call, so refresh and apply always see current values. Each entry pairs a
     * translation name, used for the label keys, with a config key, used for slider lookup, the
     * text box hint and the tooltip.
     */
    private void buildEntries() {
        groups.clear();
        FirstClassFlyingConfig defaults = new FirstClassFlyingConfig();

        groups.add(new EntryGroup("movement", List.of(
                intEntry("flight_time", "flightTimeTicks", () -> config.flightTimeTicks, () -> defaults.flightTimeTicks, value -> config.flightTimeTicks = value),
                doubleEntry("target_vertical_reach", "targetVerticalReachBlocks", () -> config.targetVerticalReachBlocks, () -> defaults.targetVerticalReachBlocks, value -> config.targetVerticalReachBlocks = value),
                doubleEntry("ground_takeoff_velocity", "groundTakeoffVelocity", () -> config.groundTakeoffVelocity, () -> defaults.groundTakeoffVelocity, value -> config.groundTakeoffVelocity = value),
                intEntry("takeoff_ramp_ticks", "takeoffRampTicks", () -> config.takeoffRampTicks, () -> defaults.takeoffRampTicks, value -> config.takeoffRampTicks = value),
                doubleEntry("initial_lift_multiplier", "initialLiftMultiplier", () -> config.initialLiftMultiplier, () -> defaults.initialLiftMultiplier, value -> config.initialLiftMultiplier = value),
                doubleEntry("max_lift_multiplier", "maxLiftMultiplier", () -> config.maxLiftMultiplier, () -> defaults.maxLiftMultiplier, value -> config.maxLiftMultiplier = value),
                doubleEntry("target_upward_velocity", "poweredTargetUpwardVelocity", () -> config.poweredTargetUpwardVelocity, () -> defaults.poweredTargetUpwardVelocity, value -> config.poweredTargetUpwardVelocity = value),
                doubleEntry("vertical_acceleration", "poweredVerticalAcceleration", () -> config.poweredVerticalAcceleration, () -> defaults.poweredVerticalAcceleration, value -> config.poweredVerticalAcceleration = value),
                doubleEntry("minimum_upward_velocity", "minimumPoweredUpwardVelocity", () -> config.minimumPoweredUpwardVelocity, () -> defaults.minimumPoweredUpwardVelocity, value -> config.minimumPoweredUpwardVelocity = value),
                doubleEntry("max_upward_velocity", "poweredMaxUpwardVelocity", () -> config.poweredMaxUpwardVelocity, () -> defaults.poweredMaxUpwardVelocity, value -> config.poweredMaxUpwardVelocity = value),
                doubleEntry("horizontal_acceleration", "poweredHorizontalAcceleration", () -> config.poweredHorizontalAcceleration, () -> defaults.poweredHorizontalAcceleration, value -> config.poweredHorizontalAcceleration = value),
                doubleEntry("horizontal_boost_strength", "poweredHorizontalBoostStrength", () -> config.poweredHorizontalBoostStrength, () -> defaults.poweredHorizontalBoostStrength, value -> config.poweredHorizontalBoostStrength = value),
                doubleEntry("max_horizontal_speed", "poweredMaxHorizontalSpeed", () -> config.poweredMaxHorizontalSpeed, () -> defaults.poweredMaxHorizontalSpeed, value -> config.poweredMaxHorizontalSpeed = value),
                doubleEntry("empty_stamina_glide_fall_speed", "glideFallSpeedAtEmptyStamina", () -> config.glideFallSpeedAtEmptyStamina, () -> defaults.glideFallSpeedAtEmptyStamina, value -> config.glideFallSpeedAtEmptyStamina = value),
                booleanEntry("instant_ground_recharge", "instantRechargeOnGround", () -> config.instantRechargeOnGround, () -> defaults.instantRechargeOnGround, value -> config.instantRechargeOnGround = value),
                booleanEntry("ground_wing_burst_enabled", "groundWingBurstEnabled", () -> config.groundWingBurstEnabled, () -> defaults.groundWingBurstEnabled, value -> config.groundWingBurstEnabled = value),
                booleanEntry("ground_wing_burst_requires_shift", "groundWingBurstRequiresShift", () -> config.groundWingBurstRequiresShift, () -> defaults.groundWingBurstRequiresShift, value -> config.groundWingBurstRequiresShift = value),
                booleanEntry("ground_wing_burst_fresh_press", "groundWingBurstRequireFreshJumpPress", () -> config.groundWingBurstRequireFreshJumpPress, () -> defaults.groundWingBurstRequireFreshJumpPress, value -> config.groundWingBurstRequireFreshJumpPress = value),
                doubleEntry("ground_wing_burst_horizontal_speed", "groundWingBurstHorizontalSpeed", () -> config.groundWingBurstHorizontalSpeed, () -> defaults.groundWingBurstHorizontalSpeed, value -> config.groundWingBurstHorizontalSpeed = value),
                doubleEntry("ground_wing_burst_upward_velocity", "groundWingBurstUpwardVelocity", () -> config.groundWingBurstUpwardVelocity, () -> defaults.groundWingBurstUpwardVelocity, value -> config.groundWingBurstUpwardVelocity = value),
                intEntry("ground_wing_burst_cooldown_ticks", "groundWingBurstCooldownTicks", () -> config.groundWingBurstCooldownTicks, () -> defaults.groundWingBurstCooldownTicks, value -> config.groundWingBurstCooldownTicks = value),
                doubleEntry("ground_wing_burst_stamina_cost", "groundWingBurstStaminaCost", () -> config.groundWingBurstStaminaCost, () -> defaults.groundWingBurstStaminaCost, value -> config.groundWingBurstStaminaCost = value)
        )));
        groups.add(new EntryGroup("builder_flight", List.of(
                booleanEntry("builder_flight_enabled", "builderFlightEnabled", () -> config.builderFlightEnabled, () -> defaults.builderFlightEnabled, value -> config.builderFlightEnabled = value),
                booleanEntry("builder_flight_requires_elytra", "builderFlightRequiresElytra", () -> config.builderFlightRequiresElytra, () -> defaults.builderFlightRequiresElytra, value -> config.builderFlightRequiresElytra = value),
                doubleEntry("builder_flight_stamina_cost", "builderFlightStaminaCost", () -> config.builderFlightStaminaCost, () -> defaults.builderFlightStaminaCost, value -> config.builderFlightStaminaCost = value),
                doubleEntry("builder_flight_horizontal_acceleration", "builderFlightHorizontalAcceleration", () -> config.builderFlightHorizontalAcceleration, () -> defaults.builderFlightHorizontalAcceleration, value -> config.builderFlightHorizontalAcceleration = value),
                doubleEntry("builder_flight_max_horizontal_speed", "builderFlightMaxHorizontalSpeed", () -> config.builderFlightMaxHorizontalSpeed, () -> defaults.builderFlightMaxHorizontalSpeed, value -> config.builderFlightMaxHorizontalSpeed = value),
                doubleEntry("builder_flight_vertical_speed", "builderFlightVerticalSpeed", () -> config.builderFlightVerticalSpeed, () -> defaults.builderFlightVerticalSpeed, value -> config.builderFlightVerticalSpeed = value),
                doubleEntry("builder_flight_damping", "builderFlightDamping", () -> config.builderFlightDamping, () -> defaults.builderFlightDamping, value -> config.builderFlightDamping = value),
                booleanEntry("builder_flight_wing_visual_enabled", "builderFlightWingVisualEnabled", () -> config.builderFlightWingVisualEnabled, () -> defaults.builderFlightWingVisualEnabled, value -> config.builderFlightWingVisualEnabled = value),
                booleanEntry("builder_flight_sound_enabled", "builderFlightSoundEnabled", () -> config.builderFlightSoundEnabled, () -> defaults.builderFlightSoundEnabled, value -> config.builderFlightSoundEnabled = value),
                doubleEntry("builder_flight_sound_volume", "builderFlightSoundVolume", () -> config.builderFlightSoundVolume, () -> defaults.builderFlightSoundVolume, value -> config.builderFlightSoundVolume = value),
                intEntry("builder_flight_sound_min_interval_ticks", "builderFlightSoundMinIntervalTicks", () -> config.builderFlightSoundMinIntervalTicks, () -> defaults.builderFlightSoundMinIntervalTicks, value -> config.builderFlightSoundMinIntervalTicks = value),
                intEntry("builder_flight_sound_max_interval_ticks", "builderFlightSoundMaxIntervalTicks", () -> config.builderFlightSoundMaxIntervalTicks, () -> defaults.builderFlightSoundMaxIntervalTicks, value -> config.builderFlightSoundMaxIntervalTicks = value),
                intEntry("builder_flight_active_sound_min_interval_ticks", "builderFlightActiveSoundMinIntervalTicks", () -> config.builderFlightActiveSoundMinIntervalTicks, () -> defaults.builderFlightActiveSoundMinIntervalTicks, value -> config.builderFlightActiveSoundMinIntervalTicks = value),
                intEntry("builder_flight_active_sound_max_interval_ticks", "builderFlightActiveSoundMaxIntervalTicks", () -> config.builderFlightActiveSoundMaxIntervalTicks, () -> defaults.builderFlightActiveSoundMaxIntervalTicks, value -> config.builderFlightActiveSoundMaxIntervalTicks = value)
        )));
        groups.add(new EntryGroup("infinite_flying", List.of(
                booleanEntry("infinite_flying", "infiniteFlying", () -> config.infiniteFlying, () -> defaults.infiniteFlying, value -> config.infiniteFlying = value),
                booleanEntry("infinite_builder_flight", "infiniteBuilderFlight", () -> config.infiniteBuilderFlight, () -> defaults.infiniteBuilderFlight, value -> config.infiniteBuilderFlight = value),
                booleanEntry("infinite_powered_flight", "infinitePoweredFlight", () -> config.infinitePoweredFlight, () -> defaults.infinitePoweredFlight, value -> config.infinitePoweredFlight = value)
        )));
        groups.add(new EntryGroup("wing_animation", List.of(
                booleanEntry("wing_animation_enabled", "wingAnimationEnabled", () -> config.wingAnimationEnabled, () -> defaults.wingAnimationEnabled, value -> config.wingAnimationEnabled = value),
                booleanEntry("powered_flight_creative_pose", "poweredFlightUsesCreativeFlyingPose", () -> config.poweredFlightUsesCreativeFlyingPose, () -> defaults.poweredFlightUsesCreativeFlyingPose, value -> config.poweredFlightUsesCreativeFlyingPose = value),
                intEntry("wing_open_transition_ticks", "wingOpenTransitionTicks", () -> config.wingOpenTransitionTicks, () -> defaults.wingOpenTransitionTicks, value -> config.wingOpenTransitionTicks = value),
                intEntry("wing_close_transition_ticks", "wingCloseTransitionTicks", () -> config.wingCloseTransitionTicks, () -> defaults.wingCloseTransitionTicks, value -> config.wingCloseTransitionTicks = value),
                intEntry("wing_close_grace_ticks", "wingCloseGraceTicksAfterPowered", () -> config.wingCloseGraceTicksAfterPowered, () -> defaults.wingCloseGraceTicksAfterPowered, value -> config.wingCloseGraceTicksAfterPowered = value),
                doubleEntry("powered_wing_flutter_min_open_amount", "poweredWingFlutterMinOpenAmount", () -> config.poweredWingFlutterMinOpenAmount, () -> defaults.poweredWingFlutterMinOpenAmount, value -> config.poweredWingFlutterMinOpenAmount = value),
                doubleEntry("powered_wing_flutter_max_open_amount", "poweredWingFlutterMaxOpenAmount", () -> config.poweredWingFlutterMaxOpenAmount, () -> defaults.poweredWingFlutterMaxOpenAmount, value -> config.poweredWingFlutterMaxOpenAmount = value),
                intEntry("powered_wing_flap_cycle_ticks", "poweredWingFlapCycleTicks", () -> config.poweredWingFlapCycleTicks, () -> defaults.poweredWingFlapCycleTicks, value -> config.poweredWingFlapCycleTicks = value),
                doubleEntry("safety_glide_wing_open_amount", "safetyGlideWingOpenAmount", () -> config.safetyGlideWingOpenAmount, () -> defaults.safetyGlideWingOpenAmount, value -> config.safetyGlideWingOpenAmount = value),
                booleanEntry("exhausted_wing_visual_enabled", "exhaustedWingVisualEnabled", () -> config.exhaustedWingVisualEnabled, () -> defaults.exhaustedWingVisualEnabled, value -> config.exhaustedWingVisualEnabled = value),
                doubleEntry("exhausted_wing_droop_amount", "exhaustedWingDroopAmount", () -> config.exhaustedWingDroopAmount, () -> defaults.exhaustedWingDroopAmount, value -> config.exhaustedWingDroopAmount = value)
        )));
        groups.add(new EntryGroup("sounds", List.of(
                booleanEntry("flight_sounds_enabled", "flightSoundsEnabled", () -> config.flightSoundsEnabled, () -> defaults.flightSoundsEnabled, value -> config.flightSoundsEnabled = value),
                booleanEntry("powered_flap_sound", "poweredWingFlapSoundEnabled", () -> config.poweredWingFlapSoundEnabled, () -> defaults.poweredWingFlapSoundEnabled, value -> config.poweredWingFlapSoundEnabled = value),
                stringEntry("powered_flap_sound_id", "poweredWingFlapSoundId", () -> config.poweredWingFlapSoundId, () -> defaults.poweredWingFlapSoundId, value -> config.poweredWingFlapSoundId = value),
                doubleEntry("powered_wing_flap_sound_volume", "poweredWingFlapSoundVolume", () -> config.poweredWingFlapSoundVolume, () -> defaults.poweredWingFlapSoundVolume, value -> config.poweredWingFlapSoundVolume = value),
                doubleEntry("powered_flap_pitch", "poweredWingFlapSoundPitch", () -> config.poweredWingFlapSoundPitch, () -> defaults.poweredWingFlapSoundPitch, value -> config.poweredWingFlapSoundPitch = value),
                intEntry("powered_flap_cooldown_ticks", "poweredWingFlapSoundCooldownTicks", () -> config.poweredWingFlapSoundCooldownTicks, () -> defaults.poweredWingFlapSoundCooldownTicks, value -> config.poweredWingFlapSoundCooldownTicks = value),
                intEntry("powered_flap_start_delay_ticks", "poweredWingFlapSoundStartDelayTicks", () -> config.poweredWingFlapSoundStartDelayTicks, () -> defaults.poweredWingFlapSoundStartDelayTicks, value -> config.poweredWingFlapSoundStartDelayTicks = value),
                booleanEntry("air_glide_sound", "airGlideSoundEnabled", () -> config.airGlideSoundEnabled, () -> defaults.airGlideSoundEnabled, value -> config.airGlideSoundEnabled = value),
                stringEntry("air_glide_sound_id", "airGlideSoundId", () -> config.airGlideSoundId, () -> defaults.airGlideSoundId, value -> config.airGlideSoundId = value),
                doubleEntry("air_glide_sound_volume", "airGlideSoundVolume", () -> config.airGlideSoundVolume, () -> defaults.airGlideSoundVolume, value -> config.airGlideSoundVolume = value),
                doubleEntry("air_glide_pitch", "airGlideSoundPitch", () -> config.airGlideSoundPitch, () -> defaults.airGlideSoundPitch, value -> config.airGlideSoundPitch = value),
                intEntry("air_glide_fade_in_ticks", "airGlideSoundFadeInTicks", () -> config.airGlideSoundFadeInTicks, () -> defaults.airGlideSoundFadeInTicks, value -> config.airGlideSoundFadeInTicks = value),
                intEntry("air_glide_fade_out_ticks", "airGlideSoundFadeOutTicks", () -> config.airGlideSoundFadeOutTicks, () -> defaults.airGlideSoundFadeOutTicks, value -> config.airGlideSoundFadeOutTicks = value),
                booleanEntry("air_glide_during_powered_flight", "airGlideSoundDuringPoweredFlight", () -> config.airGlideSoundDuringPoweredFlight, () -> defaults.airGlideSoundDuringPoweredFlight, value -> config.airGlideSoundDuringPoweredFlight = value),
                intEntry("air_glide_grace_ticks", "airGlideSoundGraceTicksAfterPowered", () -> config.airGlideSoundGraceTicksAfterPowered, () -> defaults.airGlideSoundGraceTicksAfterPowered, value -> config.airGlideSoundGraceTicksAfterPowered = value),
                booleanEntry("landing_fold_sound_enabled", "landingFoldSoundEnabled", () -> config.landingFoldSoundEnabled, () -> defaults.landingFoldSoundEnabled, value -> config.landingFoldSoundEnabled = value),
                stringEntry("landing_fold_sound_id", "landingFoldSoundId", () -> config.landingFoldSoundId, () -> defaults.landingFoldSoundId, value -> config.landingFoldSoundId = value),
                doubleEntry("landing_fold_sound_volume", "landingFoldSoundVolume", () -> config.landingFoldSoundVolume, () -> defaults.landingFoldSoundVolume, value -> config.landingFoldSoundVolume = value),
                doubleEntry("landing_fold_sound_pitch", "landingFoldSoundPitch", () -> config.landingFoldSoundPitch, () -> defaults.landingFoldSoundPitch, value -> config.landingFoldSoundPitch = value)
        )));
        groups.add(new EntryGroup("compatibility_vanilla", List.of(
                booleanEntry("allow_fireworks", "fireworksAllowed", () -> config.fireworksAllowed, () -> defaults.fireworksAllowed, value -> config.fireworksAllowed = value),
                booleanEntry("allow_elytra_durability_damage", "elytraDurabilityDamageAllowed", () -> config.elytraDurabilityDamageAllowed, () -> defaults.elytraDurabilityDamageAllowed, value -> config.elytraDurabilityDamageAllowed = value),
                booleanEntry("allow_elytra_fall_damage", "elytraFallDamageAllowed", () -> config.elytraFallDamageAllowed, () -> defaults.elytraFallDamageAllowed, value -> config.elytraFallDamageAllowed = value),
                booleanEntry("allow_jumping", "allowJumping", () -> config.allowJumping, () -> defaults.allowJumping, value -> config.allowJumping = value),
                keyEntry("vanilla_glide_key", "vanillaGlideKeyCode", () -> config.vanillaGlideKeyCode, () -> defaults.vanillaGlideKeyCode, value -> config.vanillaGlideKeyCode = value),
                booleanEntry("elytra_chestplate_swap", "elytraChestplateSwap", () -> config.elytraChestplateSwap, () -> defaults.elytraChestplateSwap, value -> config.elytraChestplateSwap = value),
                booleanEntry("swap_when_falling_normally", "swapWhenFallingNormally", () -> config.swapWhenFallingNormally, () -> defaults.swapWhenFallingNormally, value -> config.swapWhenFallingNormally = value),
                doubleEntry("swap_when_falling_normally_min_fall_distance", "swapWhenFallingNormallyMinFallDistance", () -> config.swapWhenFallingNormallyMinFallDistance, () -> defaults.swapWhenFallingNormallyMinFallDistance, value -> config.swapWhenFallingNormallyMinFallDistance = value),
                booleanEntry("silent_auto_swap_sounds", "silentElytraChestplateAutoSwapSounds", () -> config.silentElytraChestplateAutoSwapSounds, () -> defaults.silentElytraChestplateAutoSwapSounds, value -> config.silentElytraChestplateAutoSwapSounds = value),
                booleanEntry("powered_flight_uses_elytra_durability", "poweredFlightUsesElytraDurability", () -> config.poweredFlightUsesElytraDurability, () -> defaults.poweredFlightUsesElytraDurability, value -> config.poweredFlightUsesElytraDurability = value),
                intEntry("powered_flight_durability_interval", "poweredFlightDurabilityIntervalTicks", () -> config.poweredFlightDurabilityIntervalTicks, () -> defaults.poweredFlightDurabilityIntervalTicks, value -> config.poweredFlightDurabilityIntervalTicks = value),
                booleanEntry("forgiving_elytra_chestplate_swap", "forgivingElytraChestplateSwap", () -> config.forgivingElytraChestplateSwap, () -> defaults.forgivingElytraChestplateSwap, value -> config.forgivingElytraChestplateSwap = value),
                intEntry("forgiving_swap_ticks", "forgivingElytraChestplateSwapTicks", () -> config.forgivingElytraChestplateSwapTicks, () -> defaults.forgivingElytraChestplateSwapTicks, value -> config.forgivingElytraChestplateSwapTicks = value),
                booleanEntry("forgiving_flight", "forgivingFlight", () -> config.forgivingFlight, () -> defaults.forgivingFlight, value -> config.forgivingFlight = value),
                booleanEntry("vanilla_glide_key_enabled", "shiftEnablesVanillaGlide", () -> config.shiftEnablesVanillaGlide, () -> defaults.shiftEnablesVanillaGlide, value -> config.shiftEnablesVanillaGlide = value),
                booleanEntry("vanilla_glide_wins_over_powered_flight", "shiftGlidePriorityOverPoweredFlight", () -> config.shiftGlidePriorityOverPoweredFlight, () -> defaults.shiftGlidePriorityOverPoweredFlight, value -> config.shiftGlidePriorityOverPoweredFlight = value),
                booleanEntry("vanilla_glide_requires_airborne", "shiftGlideRequiresAirborne", () -> config.shiftGlideRequiresAirborne, () -> defaults.shiftGlideRequiresAirborne, value -> config.shiftGlideRequiresAirborne = value),
                booleanEntry("vanilla_glide_handoff_impulse", "shiftGlideHandoffImpulseEnabled", () -> config.shiftGlideHandoffImpulseEnabled, () -> defaults.shiftGlideHandoffImpulseEnabled, value -> config.shiftGlideHandoffImpulseEnabled = value),
                doubleEntry("vanilla_glide_min_horizontal_speed", "shiftGlideMinHorizontalSpeed", () -> config.shiftGlideMinHorizontalSpeed, () -> defaults.shiftGlideMinHorizontalSpeed, value -> config.shiftGlideMinHorizontalSpeed = value),
                doubleEntry("shift_glide_handoff_forward_speed", "shiftGlideHandoffForwardSpeed", () -> config.shiftGlideHandoffForwardSpeed, () -> defaults.shiftGlideHandoffForwardSpeed, value -> config.shiftGlideHandoffForwardSpeed = value),
                doubleEntry("shift_glide_handoff_max_speed", "shiftGlideHandoffMaxSpeed", () -> config.shiftGlideHandoffMaxSpeed, () -> defaults.shiftGlideHandoffMaxSpeed, value -> config.shiftGlideHandoffMaxSpeed = value),
                doubleEntry("shift_glide_handoff_y_cap", "shiftGlideHandoffDownwardVelocity", () -> config.shiftGlideHandoffDownwardVelocity, () -> defaults.shiftGlideHandoffDownwardVelocity, value -> config.shiftGlideHandoffDownwardVelocity = value),
                booleanEntry("disable_fcf_flight_in_water", "disablePoweredFlightInWater", () -> config.disablePoweredFlightInWater, () -> defaults.disablePoweredFlightInWater, value -> config.disablePoweredFlightInWater = value),
                booleanEntry("disable_fcf_flight_in_lava", "disablePoweredFlightInLava", () -> config.disablePoweredFlightInLava, () -> defaults.disablePoweredFlightInLava, value -> config.disablePoweredFlightInLava = value),
                booleanEntry("disable_fcf_flight_in_webs", "disablePoweredFlightInWebs", () -> config.disablePoweredFlightInWebs, () -> defaults.disablePoweredFlightInWebs, value -> config.disablePoweredFlightInWebs = value),
                booleanEntry("do_a_barrel_roll_compat", "doABarrelRollCompatEnabled", () -> config.doABarrelRollCompatEnabled, () -> defaults.doABarrelRollCompatEnabled, value -> config.doABarrelRollCompatEnabled = value),
                booleanEntry("dabr_exit_smoothing", "doABarrelRollExitSmoothingEnabled", () -> config.doABarrelRollExitSmoothingEnabled, () -> defaults.doABarrelRollExitSmoothingEnabled, value -> config.doABarrelRollExitSmoothingEnabled = value),
                intEntry("dabr_exit_smoothing_ticks", "doABarrelRollExitSmoothingTicks", () -> config.doABarrelRollExitSmoothingTicks, () -> defaults.doABarrelRollExitSmoothingTicks, value -> config.doABarrelRollExitSmoothingTicks = value)
        )));
        groups.add(new EntryGroup("compatibility_animation", List.of(
                booleanEntry("fresh_animations_compat", "freshAnimationsCompatEnabled", () -> config.freshAnimationsCompatEnabled, () -> defaults.freshAnimationsCompatEnabled, value -> config.freshAnimationsCompatEnabled = value),
                booleanEntry("fresh_animations_flying", "freshAnimationsPoweredFlightUsesFlyingAnimation", () -> config.freshAnimationsPoweredFlightUsesFlyingAnimation, () -> defaults.freshAnimationsPoweredFlightUsesFlyingAnimation, value -> config.freshAnimationsPoweredFlightUsesFlyingAnimation = value)
        )));
        groups.add(new EntryGroup("debug", List.of(
                booleanEntry("debug_logging", "debugLogging", () -> config.debugLogging, () -> defaults.debugLogging, value -> config.debugLogging = value)
        )));
    }

    /**
     * Reloads the value and default strings of every entry in every group from the config. Widgets
     * are not touched, so callers either rebuild or close afterwards.
     */
    private void refreshValuesFromConfig() {
        for (EntryGroup group : groups) {
            for (ConfigEntry entry : group.entries) {
                entry.refresh();
            }
        }
    }

    /**
     * Integer entries are validated with parseInteger before apply re-parses the trimmed text.
     * Because saveConfig validates everything first, the setter's Integer.parseInt should not fail
     * on text that passed.
     */
    private static ConfigEntry intEntry(String translationName, String key, IntSupplier getter, IntSupplier defaultGetter, IntConsumer setter) {
        return new ConfigEntry(translationName, key, false, false, sliderSettings(key),
                () -> Integer.toString(getter.getAsInt()),
                () -> Integer.toString(defaultGetter.getAsInt()),
                value -> parseInteger(key, value),
                value -> setter.accept(Integer.parseInt(value.trim())));
    }

    /**
     * Key entries store the key code as an integer, like intEntry, but get no slider and the
     * keyEntry flag instead, so rebuildWidgets gives them a capture button.
     */
    private static ConfigEntry keyEntry(String translationName, String key, IntSupplier getter, IntSupplier defaultGetter, IntConsumer setter) {
        return new ConfigEntry(translationName, key, false, true, null,
                () -> Integer.toString(getter.getAsInt()),
                () -> Integer.toString(defaultGetter.getAsInt()),
                value -> parseInteger(key, value),
                value -> setter.accept(Integer.parseInt(value.trim())));
    }

    /**
     * Values are stored in formatDouble's short form, so 0.05 shows as "0.05" and not as
     * Double.toString output.
     */
    private static ConfigEntry doubleEntry(String translationName, String key, DoubleSupplier getter, DoubleSupplier defaultGetter, DoubleConsumer setter) {
        return new ConfigEntry(translationName, key, false, false, sliderSettings(key),
                () -> formatDouble(getter.getAsDouble()),
                () -> formatDouble(defaultGetter.getAsDouble()),
                value -> parseDouble(key, value),
                value -> setter.accept(Double.parseDouble(value.trim())));
    }

    /**
     * The validator is a no-op because the setter's Boolean.parseBoolean accepts any string.
     */
    private static ConfigEntry booleanEntry(String translationName, String key, BooleanSupplier getter, BooleanSupplier defaultGetter, BooleanValueSetter setter) {
        return new ConfigEntry(translationName, key, true, false, null,
                () -> Boolean.toString(getter.getAsBoolean()),
                () -> Boolean.toString(defaultGetter.getAsBoolean()),
                value -> {
                },
                value -> setter.accept(Boolean.parseBoolean(value)));
    }

    /**
     * Strings pass through unchanged, with no validation. Any text from the box is written on
     * save.
     */
    private static ConfigEntry stringEntry(String translationName, String key, StringSupplier getter, StringSupplier defaultGetter, StringValueSetter setter) {
        return new ConfigEntry(translationName, key, false, false, null, getter::get, defaultGetter::get, value -> {
        }, setter::accept);
    }

    /**
     * Maps a config key to its slider range and step. A key with no case returns null, and
     * rebuildWidgets then gives that numeric entry a plain text box. Integer ranges use
     * SliderSettings.integer, so slider output is a whole number.
     */
    private static SliderSettings sliderSettings(String key) {
        return switch (key) {
            case "flightTimeTicks" -> SliderSettings.integer(20, 6_000, 1);
            case "targetVerticalReachBlocks" -> SliderSettings.decimal(1.0, 256.0, 1.0);
            case "groundTakeoffVelocity" -> SliderSettings.decimal(0.05, 2.0, 0.05);
            case "takeoffRampTicks" -> SliderSettings.integer(0, 200, 1);
            case "initialLiftMultiplier", "maxLiftMultiplier" -> SliderSettings.decimal(0.05, 3.0, 0.05);
            case "poweredTargetUpwardVelocity", "poweredMaxUpwardVelocity" -> SliderSettings.decimal(0.05, 2.0, 0.01);
            case "minimumPoweredUpwardVelocity" -> SliderSettings.decimal(0.0, 2.0, 0.01);
            case "poweredVerticalAcceleration" -> SliderSettings.decimal(0.0, 0.6, 0.01);
            case "poweredHorizontalAcceleration" -> SliderSettings.decimal(0.0, 0.5, 0.005);
            case "poweredHorizontalBoostStrength" -> SliderSettings.decimal(0.0, 0.3, 0.005);
            case "poweredMaxHorizontalSpeed" -> SliderSettings.decimal(0.1, 3.0, 0.025);
            case "glideFallSpeedAtEmptyStamina" -> SliderSettings.decimal(-1.5, -0.02, 0.01);
            case "groundWingBurstHorizontalSpeed", "shiftGlideMinHorizontalSpeed", "shiftGlideHandoffForwardSpeed" -> SliderSettings.decimal(0.0, 5.0, 0.05);
            case "shiftGlideHandoffMaxSpeed" -> SliderSettings.decimal(0.1, 5.0, 0.05);
            case "groundWingBurstUpwardVelocity", "builderFlightMaxHorizontalSpeed" -> SliderSettings.decimal(0.0, 2.0, 0.05);
            case "groundWingBurstCooldownTicks", "wingCloseGraceTicksAfterPowered", "poweredWingFlapSoundStartDelayTicks",
                    "forgivingElytraChestplateSwapTicks", "doABarrelRollExitSmoothingTicks" -> SliderSettings.integer(0, 200, 1);
            case "groundWingBurstStaminaCost", "builderFlightStaminaCost" -> SliderSettings.decimal(0.0, 6_000.0, 0.25);
            case "builderFlightHorizontalAcceleration" -> SliderSettings.decimal(0.0, 0.5, 0.01);
            case "builderFlightVerticalSpeed" -> SliderSettings.decimal(0.0, 1.0, 0.01);
            case "builderFlightDamping" -> SliderSettings.decimal(0.0, 0.98, 0.01);
            case "builderFlightSoundVolume", "poweredWingFlapSoundVolume", "safetyGlideSoundVolume",
                    "airGlideSoundVolume", "landingFoldSoundVolume" -> SliderSettings.decimal(0.0, 4.0, 0.05);
            case "builderFlightSoundMinIntervalTicks", "builderFlightSoundMaxIntervalTicks",
                    "builderFlightActiveSoundMinIntervalTicks", "builderFlightActiveSoundMaxIntervalTicks" -> SliderSettings.integer(1, 1_200, 1);
            case "wingOpenTransitionTicks", "wingCloseTransitionTicks", "poweredWingFlapCycleTicks",
                    "safetyGlideSoundFadeInTicks", "safetyGlideSoundFadeOutTicks", "airGlideSoundFadeInTicks",
                    "airGlideSoundFadeOutTicks" -> SliderSettings.integer(1, 200, 1);
            case "poweredWingFlutterMinOpenAmount", "poweredWingFlutterMaxOpenAmount", "safetyGlideWingOpenAmount" -> SliderSettings.decimal(0.0, 1.0, 0.01);
            case "exhaustedWingDroopAmount" -> SliderSettings.decimal(0.0, 0.6, 0.01);
            case "poweredWingFlapSoundPitch", "safetyGlideSoundPitch", "airGlideSoundPitch",
                    "landingFoldSoundPitch" -> SliderSettings.decimal(0.01, 4.0, 0.01);
            case "poweredWingFlapSoundCooldownTicks" -> SliderSettings.integer(-1, 200, 1);
            case "airGlideSoundGraceTicksAfterPowered" -> SliderSettings.integer(0, 600, 1);
            case "swapWhenFallingNormallyMinFallDistance" -> SliderSettings.decimal(0.0, 256.0, 0.5);
            case "poweredFlightDurabilityIntervalTicks" -> SliderSettings.integer(1, 12_000, 1);
            case "shiftGlideHandoffDownwardVelocity" -> SliderSettings.decimal(-2.0, 1.0, 0.05);
            default -> null;
        };
    }

    /**
     * Only checks that the trimmed text parses, and throws the translatable error with the key and
     * raw text as arguments for the message. The parsed number is thrown away.
     */
    private static void parseInteger(String key, String value) {
        try {
            Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            throw new ConfigValidationException("config.first_class_flying.error.invalid_integer", key, value);
        }
    }

    private static void parseDouble(String key, String value) {
        try {
            Double.parseDouble(value.trim());
        } catch (NumberFormatException exception) {
            throw new ConfigValidationException("config.first_class_flying.error.invalid_number", key, value);
        }
    }

    /**
     * Anything that Boolean.parseBoolean does not read as true shows as off.
     */
    private static Component toggleText(String value) {
        return Boolean.parseBoolean(value)
                ? Component.translatable("config.first_class_flying.value.on")
                : Component.translatable("config.first_class_flying.value.off");
    }

    /**
     * A parseable negative code shows as unbound. Other codes are named through the keyboard
     * key-symbol table. Text that is not a number is shown as typed.
     */
    private static Component keyButtonText(ConfigEntry entry) {
        try {
            int keyCode = Integer.parseInt(entry.value.trim());
            if (keyCode < 0) {
                return Component.translatable("config.first_class_flying.value.unbound");
            }
            return InputConstants.Type.KEYSYM.getOrCreate(keyCode).getDisplayName();
        } catch (NumberFormatException exception) {
            return Component.literal(entry.value);
        }
    }

    /**
     * Prints six decimals in the ROOT locale, so the separator is always '.'. It then strips
     * trailing zeros and turns a bare trailing dot into ".0". For example 2.0 becomes "2.000000",
     * then "2.", then "2.0". 0.05 becomes "0.05".
     */
    private static String formatDouble(double value) {
        return String.format(Locale.ROOT, "%.6f", value).replaceAll("0+$", "").replaceAll("\\.$", ".0");
    }

    /**
     * Cuts the plain text to fit the pixel width, with a floor of 20 px so a very narrow layout
     * still shows a few characters.
     */
    private String fitToWidth(Component value, int width) {
        return font.plainSubstrByWidth(value.getString(), Math.max(20, width));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A slider at its default shows the translated "default" text, not the number.
     */
    private static Component sliderMessage(ConfigEntry entry) {
        return entry.sliderSettings.isDefaultValue(entry.value, entry.defaultValue)
                ? Component.translatable("config.first_class_flying.value.default")
                : Component.literal(entry.value);
    }

    /**
     * Slider range and step for one numeric entry. integerValue decides whether slider output is
     * written as an integer or through formatDouble.
     */
    private record SliderSettings(double min, double max, double step, boolean integerValue) {
        private static SliderSettings integer(int min, int max, int step) {
            return new SliderSettings(min, max, step, true);
        }

        private static SliderSettings decimal(double min, double max, double step) {
            return new SliderSettings(min, max, step, false);
        }

        /**
         * Maps a stored string to the slider's 0..1 position. Text that does not parse counts as
         * min, which gives 0. Values outside the range clamp to the ends. A range with max <= min
         * always gives 0 and avoids dividing by zero.
         */
        private double sliderValue(String value) {
            if (max <= min) {
                return 0.0;
            }
            return clamp((parse(value, min) - min) / (max - min), 0.0, 1.0);
        }

        /**
         * Maps a slider position back to a value string. The raw value is snapped to the step
         * grid, then pulled to the default when it lies within half a step of it, so the default
         * can be hit even when it is off the grid. Example: range 0.05..2.0, step 0.05, position
         * 0.5 gives 1.025, which snaps to 1.05. A default of 1.0 lies within 0.025, so 1.0 wins.
         */
        private String valueFromSlider(double sliderValue, String defaultValue) {
            double rawValue = min + (max - min) * clamp(sliderValue, 0.0, 1.0);
            double snapped = snapToStep(rawValue);
            // An unparseable default falls back to the snapped value itself, which turns the
            // default pull into a no-op.
            double defaultNumber = parse(defaultValue, snapped);
            if (Math.abs(rawValue - defaultNumber) <= step / 2.0 + 1.0e-9) {
                snapped = defaultNumber;
            }
            snapped = clamp(snapped, min, max);
            return integerValue
                    ? Integer.toString((int) Math.round(snapped))
                    : formatDouble(snapped);
        }

        /**
         * The value and the default use different fallbacks (min and max), so when min and max
         * differ, an unparseable value never counts as the default.
         */
        private boolean isDefaultValue(String value, String defaultValue) {
            return Math.abs(parse(value, min) - parse(defaultValue, max)) <= 1.0e-9;
        }

        /**
         * Rounds to the nearest whole number of steps counted from min, so the grid is anchored at
         * min and not at 0. The 1e-9 floor keeps a zero step from dividing by zero.
         */
        private double snapToStep(double value) {
            double safeStep = Math.max(1.0e-9, step);
            return min + Math.round((value - min) / safeStep) * safeStep;
        }

        private static double parse(String value, double fallback) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }
    }

    /**
     * Slider bound to one entry. Each move writes the formatted value into entry.value and marks
     * the screen as changed. Being an inner class, it updates the enclosing screen's status.
     */
    private final class ConfigSliderWidget extends AbstractSliderButton {
        private final ConfigEntry entry;

        private ConfigSliderWidget(int x, int y, int width, int height, ConfigEntry entry) {
            super(x, y, width, height, Component.empty(), entry.sliderSettings.sliderValue(entry.value));
            this.entry = entry;
            updateMessage();
        }

        /**
         * entry is assigned only after super(...) returns, so the null check covers any call made
         * during superclass construction. The constructor calls this again once entry is set.
         */
        @Override
        protected void updateMessage() {
            if (entry != null) {
                setMessage(sliderMessage(entry));
            }
        }

        /**
         * value is the slider's own 0..1 position. It is turned into the stored string, snapped
         * and clamped by SliderSettings.
         */
        @Override
        protected void applyValue() {
            entry.value = entry.sliderSettings.valueFromSlider(value, entry.defaultValue);
            status = Component.translatable("config.first_class_flying.unsaved_changes");
            statusColor = TEXT_WARNING;
            updateMessage();
        }

        /**
         * Moves the slider to match a changed entry.value, as after a group reset, without going
         * through applyValue.
         */
        private void refreshFromEntry() {
            this.value = entry.sliderSettings.sliderValue(entry.value);
            updateMessage();
        }
    }

    /**
     * One tab: its translation key suffix and its entries in display order.
     */
    private record EntryGroup(String key, List<ConfigEntry> entries) {
        private Component title() {
            return Component.translatable("config.first_class_flying.group." + key);
        }
    }

    /**
     * The editor state for one config field. value is the working copy that widgets change, and
     * defaultValue is the reset target. Both are strings, whatever the field's type. The lambdas
     * link the entry to the config: getter and defaultGetter read, validator checks, setter
     * writes. widget is replaced on each rebuild and points to whichever widget the current layout
     * made for it.
     */
    private static final class ConfigEntry {
        private final String translationName;
        private final String key;
        private final boolean booleanEntry;
        private final boolean keyEntry;
        private final SliderSettings sliderSettings;
        private final StringSupplier getter;
        private final StringSupplier defaultGetter;
        private final StringValueSetter validator;
        private final StringValueSetter setter;
        private String value;
        private String defaultValue;
        private AbstractWidget widget;

        private ConfigEntry(
                String translationName,
                String key,
                boolean booleanEntry,
                boolean keyEntry,
                SliderSettings sliderSettings,
                StringSupplier getter,
                StringSupplier defaultGetter,
                StringValueSetter validator,
                StringValueSetter setter
        ) {
            this.translationName = translationName;
            this.key = key;
            this.booleanEntry = booleanEntry;
            this.keyEntry = keyEntry;
            this.sliderSettings = sliderSettings;
            this.getter = getter;
            this.defaultGetter = defaultGetter;
            this.validator = validator;
            this.setter = setter;
            refresh();
        }

        /**
         * Reloads both strings. Called from the constructor, so the getters must be ready to read
         * when an entry is created.
         */
        private void refresh() {
            this.value = getter.get();
            this.defaultValue = defaultGetter.get();
        }

        private Component labelText() {
            return Component.translatable("config.first_class_flying.option." + translationName());
        }

        private Component descriptionText() {
            return Component.translatable("config.first_class_flying.option." + translationName() + ".tooltip");
        }

        private String translationName() {
            return translationName;
        }

        /**
         * Throws ConfigValidationException for text that does not parse. For booleans and strings
         * it never throws.
         */
        private void validate() {
            validator.accept(value);
        }

        /**
         * Writes the working value into the live config. It must follow a successful validate,
         * since the numeric setters parse without any fallback.
         */
        private void apply() {
            setter.accept(value);
        }
    }

    /**
     * Small function types for strings and primitive booleans. java.util.function has no boolean
     * consumer, and these keep the entry lambdas free of boxing.
     */
    @FunctionalInterface
    private interface StringSupplier {
        String get();
    }

    @FunctionalInterface
    private interface StringValueSetter {
        void accept(String value);
    }

    @FunctionalInterface
    private interface BooleanValueSetter {
        void accept(boolean value);
    }

    /**
     * Extends IllegalArgumentException so saveConfig can tell validation failures apart from other
     * IllegalArgumentExceptions. It holds a translation key and format arguments, and builds a
     * translated message instead of a fixed one.
     */
    private static final class ConfigValidationException extends IllegalArgumentException {
        private final String translationKey;
        private final Object[] args;

        private ConfigValidationException(String translationKey, Object... args) {
            this.translationKey = translationKey;
            this.args = args;
        }

        private Component messageText() {
            return Component.translatable(translationKey, args);
        }
    }
}
