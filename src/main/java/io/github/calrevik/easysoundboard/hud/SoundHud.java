package io.github.calrevik.easysoundboard.hud;

import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.gui.IdolManager;
import io.github.calrevik.easysoundboard.gui.Ui;
import io.github.calrevik.easysoundboard.playback.ActiveSound;
import io.github.calrevik.easysoundboard.playback.Mixer;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * The always-on overlay widget. Its one job: when sounds are currently playing and
 * the widget is enabled, show a small panel with a 5-bar level meter, the playing
 * sound names, and how many are playing (e.g. "+1"). When nothing is playing it
 * draws nothing at all.
 *
 * <p>Controlled by its own config toggle ({@code hudEnabled}).</p>
 */
public final class SoundHud {

	// Layout (GUI px).
	private static final int WIDTH = 150;
	private static final int HEIGHT = 34;   // two text lines (name, then time) + padding
	private static final int BARS = 5;
	/** How much recent audio the level meter reads, in ms. */
	private static final int BAR_WINDOW_MS = 90;

	private SoundHud() {}

	public static void register() {
		HudElementRegistry.addLast(class_2960.method_60655("easysoundboard", "now_playing"), SoundHud::render);
	}

	private static void render(class_332 graphics, class_9779 delta) {
		if (!ModConfig.get().hudEnabled) return;
		class_310 mc = class_310.method_1551();
		if (mc.field_1690.field_1842) return;

		// Only exist while something is playing — otherwise draw nothing.
		List<ActiveSound> active = Mixer.active();
		if (active.isEmpty()) return;

		int x = graphics.method_51421() - WIDTH - 6;
		int y = graphics.method_51443() - HEIGHT - 6;
		// Optional idol behind the panel (see IdolManager).
		boolean idol = ModConfig.get().idolEnabled && !ModConfig.get().idolScene.isEmpty();
		// The scene is drawn twice, first with false before the panel and again with true after
		// the meter, so one layer sits under the panel and one over it.
		if (idol) { IdolManager.ensureLoaded(); IdolManager.drawScene(graphics, ModConfig.get().idolScene, x, y, WIDTH, 1.0f, false); }
		Ui.panel(graphics, x, y, x + WIDTH, y + HEIGHT);
		// Accent frame around the panel.
		graphics.method_73198(x, y, WIDTH, HEIGHT, Ui.withAlpha(Ui.accent(), 160));

		// Left: which sound(s). Shows how many are playing. Fit to the text column
		// (one line, full width minus the right-edge meter slot).
		ActiveSound first = active.get(0);
		class_327 font = mc.field_1772;
		// The first sound names the panel, and the rest are only counted. Three playing sounds
		// show as "<first name>  +2".
		String title = first.name + (active.size() > 1 ? "  +" + (active.size() - 1) : "");
		int eqWidth = 22;
		// Text column width is 150 - 22 - 14 = 114 px, leaving room on the right for the level
		// meter.
		int textW = WIDTH - eqWidth - 14;
		graphics.method_25303(font, font.method_27523(title, textW), x + 6, y + 6, Ui.text());

		// Second row: playback time, so there's always something scrolling while a sound plays.
		String clock = Ui.timeShort(first.elapsedMs()) + " / " + Ui.timeShort(first.durationMs());
		graphics.method_25303(font, clock, x + 6, y + HEIGHT - 13, Ui.textDim());

		// Right: 5-bar level meter.
		int meterX = x + WIDTH - eqWidth - 6;
		int meterH = 22;
		float[] levels = Mixer.levelBars(BARS, BAR_WINDOW_MS);
		for (int i = 0; i < BARS; i++) {
			// The 2 px floor keeps bars visible during silence. A level of 1.0 gives 2 + 22 = 24
			// px.
			int barH = 2 + (int) (levels[i] * meterH);
			// Bars start at x + 122 and are 3 px wide on a 4 px pitch, so the fifth ends at x +
			// 141, inside the 150 px panel.
			int bx = meterX + i * 4;
			graphics.method_25294(bx, y + HEIGHT - 6 - barH, bx + 3, y + HEIGHT - 6, Ui.accent());
		}
		if (idol) IdolManager.drawScene(graphics, ModConfig.get().idolScene, x, y, WIDTH, 1.0f, true);
	}
}
