// Stand-in for Minecraft's Screen: init(minecraft, width, height) runs the screen's init(); mouse clicks, drags,
// scrolls and typed keys go to its widgets by position, visibility and active; Escape closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected void clearWidgets() {
        widgets.clear();
        focused = null;
        dragging = null;
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return List.copyOf(widgets);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.isMouseOver(event.x(), event.y())) {
                focused = widget;
                dragging = widget;
                widget.onClick(event);
                return true;
            }
        }
        focused = null;
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging != null && dragging.visible && dragging.active) {
            dragging.onDrag(event);
            return true;
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        // The release is not passed on to the dragged widget, unlike Minecraft's screen.
        dragging = null;
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Always false here, whereas Minecraft's screen passes the scroll to the child under the
        // mouse.
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here; Minecraft's screen first asks shouldCloseOnEsc.
        if (event.key() == KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.visible && focused.active && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.visible && focused.active && focused.charTyped(event);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) {
            if (widget.visible) {
                widget.extractRenderState(graphics, mouseX, mouseY, delta);
            }
        }
    }
}
