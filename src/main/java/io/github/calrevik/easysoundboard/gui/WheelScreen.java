/*
 * Shows a 3x3 grid in which the eight outer cells are sound slots for the current page and the
 * center cell holds page arrows and the page number. method_25426 sets cell, gridX and gridY, and
 * both drawing and click hit-testing read them through slotCell and cellOrigin, so hits line up
 * with what is drawn. Slot ids come from ModConfig.get().wheelSlot(page, slot) and are resolved
 * with SoundLibrary.byId; Mixer reports playing state and starts or stops playback.
 */
package io.github.calrevik.easysoundboard.gui;

import io.github.calrevik.easysoundboard.Binds;
import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.sound.SoundEntry;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Eight sound slots around a center "page" cell. Left-click a slot plays or stops it,
 * right-click clears it; the center flips pages (1-4). */
public class WheelScreen extends class_437 {
    // 3x3 grid with the center cell reserved for page navigation.
    private static final int GAP = 8;
    /**
     * Static, so the chosen page survives closing and reopening the screen; flipPage keeps it in
     * 0..WHEEL_PAGES-1.
     */
    static int page = 0;

    private int cell;
    private int gridX;
    private int gridY;

    public WheelScreen() {
        super(class_2561.method_43471("screen.easysoundboard.wheel.title"));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_25426() {
        // Cell size comes from screen height minus 110 px for text and buttons, clamped to 56..90.
        // At height 300, 190 / 3 - 8 gives 55, which clamps to 56. At 480 the result clamps to 90,
        // making the grid 286 px.
        cell = Math.max(56, Math.min(90, (this.field_22790 - 110) / 3 - GAP));
        int grid = 3 * cell + 2 * GAP;
        gridX = (this.field_22789 - grid) / 2;
        // The vertical centering leaves 40 px below the grid for the button row.
        gridY = (this.field_22790 - 40 - grid) / 2;

        int cx = gridX + cell + GAP;
        int cy = gridY + cell + GAP;
        // The arrows sit inside the center cell at its left and right edges, vertically centered;
        // being widgets, they are drawn and clicked through super.
        this.method_37063(Ui.btn(cx + 4, cy + cell / 2 - 10, 20, 20, class_2561.method_43470("\u25C0"), () -> flipPage(-1)));
        this.method_37063(Ui.btn(cx + cell - 24, cy + cell / 2 - 10, 20, 20, class_2561.method_43470("\u25B6"), () -> flipPage(1)));

        int rowY = gridY + grid + 12;
        this.method_37063(Ui.btn(this.field_22789 / 2 - 155, rowY, 150, 20, class_2561.method_43471("gui.cancel"), this::method_25419));
        this.method_37063(Ui.btn(this.field_22789 / 2 + 5, rowY, 150, 20,
                class_2561.method_43471("screen.easysoundboard.wheel.open_panel"),
                () -> field_22787.method_1507(new SoundboardScreen(null))));
    }

    private void flipPage(int dir) {
        // floorMod wraps backwards correctly: page 0 with -1 gives WHEEL_PAGES - 1, where % would
        // give -1.
        page = Math.floorMod(page + dir, ModConfig.WHEEL_PAGES);
    }

    /** Maps a slot (0-7) to its grid cell, skipping the center. */
    static int[] slotCell(int slot) {
        // Example: slot 3 maps to row 1, column 0; slot 4 skips to index 5, row 1, column 2; slot
        // 7 maps to index 8, row 2, column 2. Index 4, the center, is never produced.
        int idx = slot >= 4 ? slot + 1 : slot; // skip the center cell
        return new int[]{idx / 3, idx % 3};
    }

    private int[] cellOrigin(int row, int col) {
        // Returns {x, y}, while slotCell returns {row, col}, so column drives x.
        return new int[]{gridX + col * (cell + GAP), gridY + row * (cell + GAP)};
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        for (int slot = 0; slot < ModConfig.WHEEL_SLOTS; slot++) {
            int[] rc = slotCell(slot);
            int[] o = cellOrigin(rc[0], rc[1]);
            renderSlot(g, slot, o[0], o[1], mouseX, mouseY);
        }

        int cx = gridX + cell + GAP;
        int cy = gridY + cell + GAP;
        g.method_25300(this.field_22793, String.valueOf(page + 1), cx + cell / 2, cy + cell / 2 - 4, Ui.text());
        g.method_25300(this.field_22793, class_2561.method_43471("screen.easysoundboard.wheel.page").getString(),
                cx + cell / 2, cy + cell / 2 + 10, Ui.textDim());
        g.method_25300(this.field_22793, class_2561.method_43471("screen.easysoundboard.wheel.hint").getString(),
                this.field_22789 / 2, gridY - 14, Ui.textDim());
    }

    private void renderSlot(class_332 g, int slot, int x, int y, int mouseX, int mouseY) {
        // The hover test is half-open on both axes, matching the click test in method_25402.
        boolean hovered = mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell;
        Ui.panel(g, x, y, x + cell, y + cell);
        g.method_73198(x, y, cell, cell, hovered ? Ui.accent() : Ui.withAlpha(Ui.accent(), 96));

        String id = ModConfig.get().wheelSlot(page, slot);
        // An empty id shows a "+" placeholder. An id that no longer resolves shows "?" with the
        // trimmed id so the stale slot can be spotted.
        if (id.isEmpty()) {
            g.method_25300(this.field_22793, "+", x + cell / 2, y + cell / 2 - 4, Ui.textDim());
            return;
        }

        SoundEntry sound = SoundLibrary.byId(id);
        if (sound == null) {
            g.method_25300(this.field_22793, "?", x + cell / 2, y + cell / 2 - 8, 0xFF884444);
            g.method_25300(this.field_22793, this.field_22793.method_27523(id, cell - 6), x + cell / 2, y + cell - 11, Ui.textDim());
            return;
        }

        boolean playing = Mixer.isPlaying(sound.id);
        g.method_25300(this.field_22793, playing ? "\u25A0" : "\u266A", x + cell / 2, y + cell / 2 - 14,
                playing ? Ui.accent() : Ui.withAlpha(Ui.accent(), 192));
        g.method_25300(this.field_22793, this.field_22793.method_27523(sound.name, cell - 6), x + cell / 2, y + cell / 2 - 2, Ui.text());
        // A negative durationMs is drawn as an ellipsis instead of a time.
        g.method_25300(this.field_22793, sound.durationMs < 0 ? "\u2026" : Ui.time(sound.durationMs), x + cell / 2, y + cell - 11, Ui.textDim());

        // Only a hotkey above 0 gets its binding shown in the corner.
        if (sound.meta.hotkey > 0) {
            g.method_25303(this.field_22793, Binds.display(sound.meta.hotkey).getString(), x + 3, y + 3, 0xFF88FF88);
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean wasDoubleClick) {
        for (int slot = 0; slot < ModConfig.WHEEL_SLOTS; slot++) {
            int[] rc = slotCell(slot);
            int[] o = cellOrigin(rc[0], rc[1]);
            // Slots that miss the click are skipped; a click outside every slot falls through to
            // super, which handles the arrows and bottom buttons.
            if (event.comp_4798() < o[0] || event.comp_4798() >= o[0] + cell || event.comp_4799() < o[1] || event.comp_4799() >= o[1] + cell) {
                continue;
            }

            String id = ModConfig.get().wheelSlot(page, slot);
            // Right-click clears the slot whatever it holds and leaves the screen open.
            if (event.method_74245() == 1) {
                ModConfig.get().setWheelSlot(page, slot, "");
                return true;
            }
            // Left-click toggles playback and then closes the wheel. Other buttons on a slot match
            // neither branch, so the loop finishes and super gets the event.
            if (event.method_74245() == 0) {
                SoundEntry sound = id.isEmpty() ? null : SoundLibrary.byId(id);
                if (sound != null) {
                    if (Mixer.isPlaying(sound.id)) {
                        Mixer.stop(sound.id);
                    } else {
                        Mixer.play(sound);
                    }
                    method_25419();
                } else {
                    // Empty or missing slot: open the wheel editor.
                    SoundboardScreen.openOnWheelEditor(field_22787);
                }
                return true;
            }
        }
        return super.method_25402(event, wasDoubleClick);
    }

    @Override
    public void method_25419() {
        // Closes by setting no screen rather than returning to a previous one.
        this.field_22787.method_1507(null);
    }
}
