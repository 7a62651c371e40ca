package io.github.calrevik.easysoundboard.gui;

import io.github.calrevik.easysoundboard.Binds;
import io.github.calrevik.easysoundboard.EasySoundboardClient;
import io.github.calrevik.easysoundboard.IdolLayer;
import io.github.calrevik.easysoundboard.IdolScene;
import io.github.calrevik.easysoundboard.ModConfig;
import io.github.calrevik.easysoundboard.ThemePreset;
import io.github.calrevik.easysoundboard.audio.AudioDecoder;
import io.github.calrevik.easysoundboard.audio.AudioFx;
import io.github.calrevik.easysoundboard.audio.WavIo;
import io.github.calrevik.easysoundboard.download.Downloader;
import io.github.calrevik.easysoundboard.download.MediaTools;
import io.github.calrevik.easysoundboard.playback.ActiveSound;
import io.github.calrevik.easysoundboard.playback.Mixer;
import io.github.calrevik.easysoundboard.playback.VoiceBridge;
import io.github.calrevik.easysoundboard.sound.FxPreset;
import io.github.calrevik.easysoundboard.sound.SoundEntry;
import io.github.calrevik.easysoundboard.sound.SoundLibrary;
import io.github.calrevik.easysoundboard.sound.SoundMeta;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * The main screen: a sound list on the left and, on the right, a panel that
 * switches between sound and wheel editing, trim/FX, themes, downloads and
 * the idol scene.
 */
public class SoundboardScreen extends class_437 {

	/**
	 * Row height of the list; scrolling, the scrollbar and click hit-testing all divide by it.
	 */
	private static final int ROW_H = 30;
	/**
	 * Resolution of the cached waveform; drawing maps any width onto these buckets.
	 */
	private static final int WAVE_BUCKETS = 480;
	/**
	 * Half-width, in pixels, of the grab zone around a trim handle.
	 */
	private static final int HANDLE_GRAB_PX = 5;

	// right-hand workspace modes
	static final int MODE_SOUND = 0;    // name, transport, bind, wheel editor
	static final int MODE_FX = 1;       // trim, speed/pitch, reverb, presets
	static final int MODE_THEME = 2;    // colours
	static final int MODE_DOWNLOAD = 3; // downloads
	static final int MODE_IDOL = 4;     // idol GIF scene
	private static final String[] MODE_KEYS = {
		"screen.easysoundboard.mode.sound",
		"screen.easysoundboard.mode.fx",
		"screen.easysoundboard.mode.theme",
		"screen.easysoundboard.mode.download",
		"screen.easysoundboard.mode.idol"
	};
	/**
	 * Static like the selection, so the mode survives reopening; openOnWheelEditor sets it before
	 * the screen is built.
	 */
	private static int rightMode;

	private final class_437 parent;

	private static int tab; // 0 = everything, 1 = favourites
	// the selection survives closing and reopening the screen; if a sound is
	// playing when the screen opens, the selection moves to it
	private static String selectedId = "";
	// the search likewise stays as typed across reopens of the screen
	private static String searchText = "";
	/**
	 * Unlike the other typed texts, this one is per instance, so it starts empty each time the
	 * screen opens.
	 */
	private String urlText = "";
	// kept across reopens of the screen, so the list is back where you left it
	private static int scroll;

	private static final Random RANDOM = new Random();
	/**
	 * Filled by background tasks and read while drawing, hence a concurrent map. Keyed by sound
	 * id, so a move or rename must re-key it.
	 */
	private static final Map<String, float[]> PEAKS = new ConcurrentHashMap<>();
	/**
	 * Ids whose waveform build is queued, so only one build per id runs at a time.
	 */
	private static final Set<String> PEAKS_PENDING = ConcurrentHashMap.newKeySet();

	/**
	 * Set on the render thread and cleared by the download worker, hence volatile.
	 */
	private static volatile boolean dlRunning;
	private static final Deque<String> DL_LOG = new ArrayDeque<>();

	private boolean listeningForKey;
	/**
	 * Written by background tasks as well as the render thread, hence volatile.
	 */
	private volatile String status = "";

	// colour wheel: which of - background top (0), background bottom (1),
	// accent (2), text (3) or a wave colour (4 + index) - the wheel recolours
	private int colorTarget;
	/**
	 * Set on a press over the wave and cleared on release; render uses 3 to draw the playhead
	 * under the mouse.
	 */
	private int dragMode; // 0 none, 1 start handle, 2 end handle, 3 playhead
	/**
	 * Timestamps for applySeek's 100 ms drag limit and its 800 ms start limit.
	 */
	private long lastSeekApply;
	private long lastSeekPlay;
	// how long FX settings must stay unchanged before a playing sound is re-rendered
	private static final long FX_REAPPLY_DELAY_MS = 250L;
	/**
	 * The sound tickLiveFx watches and its last seen signature; fxReapplyAt is the pending
	 * deadline, 0 when none.
	 */
	private String fxSigId = "";
	private String fxSig;
	private long fxReapplyAt;

	// widgets that are read or updated every frame
	private class_342 searchBox;
	private class_342 urlBox;
	private class_342 renameBox;
	private boolean renaming;
	private String renameText = "";
	/**
	 * Non-empty while the delete prompt is open; it holds the id of the sound to delete.
	 */
	private String deleteConfirmId = "";
	private Ui.ThemedButton pauseButton;
	private Ui.ThemedButton downloadButton;

	// FX presets
	private static final int PRESET_ROW_H = 22;
	private static final int PRESET_CAP = 10;
	private class_342 presetNameBox;
	private static String presetNameText = "";
	private int presetsHeaderY;
	private int presetGridY;
	private int presetGridH;
	private static int presetScroll;

	// colour wheel
	private int colorWheelX, colorWheelY, colorWheelSize;
	private boolean colorWheelDrag;
	/**
	 * -1 when the wave palette row is hidden; click handling tests for this.
	 */
	private int paletteY = -1;

	// saved themes
	private static final int THEME_ROW_H = 22;
	/**
	 * Save buttons are disabled at these caps: 12 themes, 10 scenes, 12 layers.
	 */
	private static final int THEME_CAP = 12;
	private class_342 themeNameBox;
	private static String themeNameText = "";
	private int themesHeaderY;
	private int themeGridY;
	private int themeGridH;
	private static int themeScroll;

	// idol mode
	private static final int IDOL_ROW_H = 22;
	private static final int IDOL_SCENE_CAP = 10;
	private static final int IDOL_LAYER_CAP = 12;
	private class_342 idolNameBox;
	private static String idolNameText = "";
	private static String selectedIdolScene = "";
	/** Index of the selected layer in the current scene. */
	private static int idolLayerSel; // 0-based
	private int idolLayerRowY;
	private int idolFileRowY;
	private int idolPreviewLabelY;
	private int idolPreviewX, idolPreviewY, idolPreviewW, idolPreviewH;
	private int idolHeaderY;
	private int idolGridY, idolGridH;
	private static int idolScroll;

	// layout, calculated at init and reused by the renderer
	private int listX, listY, listW, listH;
	private int rightX, rightW;
	private int waveX, waveY, waveW, waveH;

	// wheel editor, drawn below the transport row in sound mode
	private int wheelGridY, wheelGridX, wheelCell, wheelBindX, wheelBindW;
	// which transport key, if any, is being rebound (index into TRANSPORT)
	private int listeningTransport = -1;
	// the five transport-bind buttons, so the conflict colour can be refreshed
	// each frame alongside the listening state (see render)
	private final List<Ui.ThemedButton> transportBindButtons = new ArrayList<>();

	/**
	 * The folder operation in progress. Add and Migrate pick a target by
	 * clicking in the list; Create and Rename edit a name typed into
	 * {@link #folderNameBox}.
	 */
	private enum FolderOp { NONE, CREATE, RENAME, ADD, MIGRATE }
	private FolderOp folderOp = FolderOp.NONE;
	/** Folder being renamed, the destination of Add, or the source of Migrate. */
	private String folderOpTarget = "";
	/** The last rejected name's error, shown while a name is being typed. */
	private String folderError = "";
	private String folderNameText = "";
	private class_342 folderNameBox;

	// width of each folder header action button
	private static final int HEADER_BTN = 18;
	/**
	 * The glyph order must match the cases in clickHeaderButton. renderHeader also treats the last
	 * glyph as delete.
	 */
	private static final String[] HEADER_GLYPHS = {"+", "\u2192", "\u270e", "\u2716"};

	/** One visible line of the folder tree, a header if {@link #sound} is null. */
	private record Row(String folder, SoundEntry sound) {
		boolean header() {
			return sound == null;
		}
	}

	/**
	 * A transport hotkey: its glyph and the {@link ModConfig} field holding
	 * its key code. Rewind, play, pause, stop, forward.
	 */
	private record TransportBind(String glyph, IntSupplier get, IntConsumer set) {
	}

	/**
	 * The order fixes the listening index and the bind buttons. Each accessor goes through
	 * ModConfig.get() at call time rather than holding a config.
	 */
	private static final TransportBind[] TRANSPORT = {
		new TransportBind("\u23ee", () -> ModConfig.get().keyPrev,  v -> ModConfig.get().keyPrev = v),
		new TransportBind("\u25b6", () -> ModConfig.get().keyPlay,  v -> ModConfig.get().keyPlay = v),
		new TransportBind("\u23f8", () -> ModConfig.get().keyPause, v -> ModConfig.get().keyPause = v),
		new TransportBind("\u25a0", () -> ModConfig.get().keyStop,  v -> ModConfig.get().keyStop = v),
		new TransportBind("\u23ed", () -> ModConfig.get().keyNext,  v -> ModConfig.get().keyNext = v),
	};

	public SoundboardScreen(class_437 parent) {
		super(class_2561.method_43471("screen.easysoundboard.title"));
		this.parent = parent;
		// Rescans first, so the ids of playing sounds are checked against the current library.
		SoundLibrary.rescan();
		// select the first sound that is still playing, if any
		for (ActiveSound active : Mixer.active()) {
			// Skips finished instances, ones with no id, and those whose sound is no longer in the
			// library.
			if (!active.finished() && !active.soundId.isEmpty() && SoundLibrary.byId(active.soundId) != null) {
				selectedId = active.soundId;
				break;
			}
		}
	}

	/** Opens the screen on the sound mode, where the wheel editor lives. */
	static void openOnWheelEditor(class_310 minecraft) {
		rightMode = MODE_SOUND;
		minecraft.method_1507(new SoundboardScreen(null));
	}

	@Override
	public boolean method_25421() {
		// the game keeps running while the screen is open
		return false;
	}

	private List<SoundEntry> filtered() {
		List<SoundEntry> out = new ArrayList<>();
		// Locale.ROOT keeps case folding the same whatever the user's locale.
		String query = searchText.toLowerCase(Locale.ROOT).trim();
		for (SoundEntry e : SoundLibrary.all()) {
			// The favourites tab keeps favourites only. Names match by case-insensitive substring.
			if (tab == 1 && !e.meta.favorite) continue;
			if (!query.isEmpty() && !e.name.toLowerCase(Locale.ROOT).contains(query)) continue;
			out.add(e);
		}
		return out;
	}

	private SoundEntry selected() {
		return selectedId.isEmpty() ? null : SoundLibrary.byId(selectedId);
	}

	/**
	 * Every line of the left-hand list. The All tab is a tree: each folder is a
	 * header followed by its sounds, the main folder first. The other tabs stay
	 * flat.
	 * <p>
	 * Folders are the stored list first, then anything a sound points at.
	 * While searching, sub-folders with no match are left out.
	 */
	private List<Row> rows() {
		List<Row> rows = new ArrayList<>();
		String query = searchText.toLowerCase(Locale.ROOT).trim();
		if (tab != 0) {
			// Other tabs are flat, but each row still carries its folder.
			for (SoundEntry e : filtered()) rows.add(new Row(SoundLibrary.folderOf(e.id), e));
			return rows;
		}
		// the root is always part of the tree
		LinkedHashSet<String> folders = new LinkedHashSet<>();
		// The root goes in first, so it heads the tree. The LinkedHashSet keeps insertion order
		// and drops folders listed twice.
		folders.add("");
		folders.addAll(SoundLibrary.folders());
		// Folders a sound points at are added too, even when they are not in the stored list.
		for (SoundEntry e : SoundLibrary.all()) folders.add(SoundLibrary.folderOf(e.id));
		// A set holding only the root means there are no sub-folders, so the list is flat.
		if (folders.size() == 1) {
			// one folder only: a plain list without headers
			for (SoundEntry e : filtered()) rows.add(new Row("", e));
			return rows;
		}
		for (String f : folders) {
			List<SoundEntry> inFolder = new ArrayList<>();
			for (SoundEntry e : SoundLibrary.all()) {
				if (!SoundLibrary.folderOf(e.id).equals(f)) continue;
				if (query.isEmpty() || e.name.toLowerCase(Locale.ROOT).contains(query)) inFolder.add(e);
			}
			// While searching, a sub-folder with no match is dropped, but the root header always
			// stays. Without a search, empty folders still show.
			if (!f.isEmpty() && inFolder.isEmpty() && !query.isEmpty()) continue;
			rows.add(new Row(f, null));
			for (SoundEntry e : inFolder) rows.add(new Row(f, e));
		}
		return rows;
	}

	/**
	 * The sounds next/previous should cycle through: those in {@code src} that
	 * share the folder of {@code id}.
	 */
	private static List<SoundEntry> folderPeers(List<SoundEntry> src, String id) {
		String folder = SoundLibrary.folderOf(id);
		List<SoundEntry> out = new ArrayList<>();
		for (SoundEntry e : src) {
			if (SoundLibrary.folderOf(e.id).equals(folder)) out.add(e);
		}
		return out;
	}

	/** The header text a folder shows, localized for the root. */
	private String folderLabel(String folder) {
		// Counts every sound in the folder, not only those matching the search.
		int count = 0;
		for (SoundEntry e : SoundLibrary.all()) {
			if (SoundLibrary.folderOf(e.id).equals(folder)) count++;
		}
		String name = folder.isEmpty()
			? class_2561.method_43471("screen.easysoundboard.folder.main").getString()
			: "\u25b8 " + folder;
		return name + "  (" + count + ")";
	}

	/**
	 * Lays out the strip above the list while a folder operation is running:
	 * a field and two small buttons for Create/Rename, or just a cancel button
	 * for Add/Migrate, whose target is chosen by clicking.
	 */
	private void initFolderStrip(int top) {
		if (folderOp == FolderOp.CREATE || folderOp == FolderOp.RENAME) {
			folderNameBox = new class_342(field_22793, listX, top + 1, listW - 60, 18, class_2561.method_43471("screen.easysoundboard.folder.name"));
			folderNameBox.method_1880(64);
			folderNameBox.method_1852(folderNameText);
			folderNameBox.method_47404(class_2561.method_43471("screen.easysoundboard.folder.name"));
			method_37063(folderNameBox);
			method_48265(folderNameBox);
			method_37063(Ui.btn(listX + listW - 56, top, 26, 20, class_2561.method_43470("OK"), this::applyFolderName));
			method_37063(Ui.btn(listX + listW - 28, top, 28, 20, class_2561.method_43470("\u2716"), this::cancelFolderOp));
		} else {
			method_37063(Ui.btn(listX + listW - 70, top, 70, 20, class_2561.method_43471(folderOp == FolderOp.ADD ? "gui.done" : "gui.cancel"), this::cancelFolderOp));
		}
	}

	private void startFolderOp(FolderOp op, String target) {
		folderOp = op;
		folderOpTarget = target;
		folderError = "";
		// Rename starts with the current name in the box; create starts empty.
		folderNameText = op == FolderOp.RENAME ? target : "";
		// Any rename or delete prompt is cleared, so only this strip shows.
		renaming = false;
		deleteConfirmId = "";
		// adding and migrating pick a target from the tree, so the tree has to
		// be on display rather than another tab
		if (op == FolderOp.ADD || op == FolderOp.MIGRATE) tab = 0;
		method_41843();
	}

	private void cancelFolderOp() {
		folderOp = FolderOp.NONE;
		folderOpTarget = "";
		folderError = "";
		method_41843();
	}

	private void applyFolderName() {
		// Only Create and Rename build the box; Enter reaches this method only for those two.
		if (folderNameBox == null) return;
		String name = folderNameBox.method_1882();
		boolean ok = folderOp == FolderOp.CREATE
			? SoundLibrary.createFolder(name)
			: SoundLibrary.renameFolder(folderOpTarget, name);
		// On failure the operation stays open with the typed text and an error line.
		if (ok) cancelFolderOp();
		else {
			folderError = class_2561.method_43471("screen.easysoundboard.folder.bad_name").getString();
			method_41843();
		}
	}

	/** A sound moves into {@link #folderOpTarget}, keeping the selection on it. */
	private void addSoundToFolder(SoundEntry sound) {
		String newId = SoundLibrary.moveToFolder(sound, folderOpTarget);
		// A move can change the id. The selection and the cached waveform follow the new id.
		if (!newId.equals(sound.id)) {
			if (sound.id.equals(selectedId)) selectedId = newId;
			float[] peaks = PEAKS.remove(sound.id);
			if (peaks != null) PEAKS.put(newId, peaks);
		}
		method_41843();
	}

	private void migrateTo(String target) {
		SoundLibrary.migrateFolder(folderOpTarget, target);
		cancelFolderOp();
	}

	private void deleteFolderNow(String folder) {
		SoundLibrary.deleteFolder(folder);
		method_41843();
	}

	/** Dispatches a click on one of the header's own buttons, if it landed on one. */
	private void clickHeaderButton(String folder, double mx) {
		boolean root = folder.isEmpty();
		// The root header has only the first two buttons (add and migrate), so it cannot be
		// renamed or deleted from here.
		int n = root ? 2 : HEADER_GLYPHS.length;
		// Buttons are 18 px each, right-aligned 6 px in from the edge. With listX 10, listW 428
		// and four buttons they start at 360, so a click at 380 is button 1.
		int bx0 = listX + listW - 6 - n * HEADER_BTN;
		if (mx < bx0) return;
		int i = (int) ((mx - bx0) / HEADER_BTN);
		if (i < 0 || i >= n) return;
		switch (i) {
			case 0 -> startFolderOp(FolderOp.ADD, folder);
			case 1 -> startFolderOp(FolderOp.MIGRATE, folder);
			case 2 -> startFolderOp(FolderOp.RENAME, folder);
			case 3 -> deleteFolderNow(folder);
		}
	}

	// per-row action icons, shown on hover: rename pencil, then delete
	private int rowRenameX() {
		// The icons are 16 px wide and 18 px apart, left of the segment bar and the duration.
		return listX + listW - 152;
	}

	private int rowDeleteX() {
		return listX + listW - 134;
	}

	/**
	 * Applies a left click on a sound row: rename, delete (via confirmation),
	 * play/stop, favourite, or select.
	 */
	private void clickSoundRow(SoundEntry sound, double mx, int button) {
		if (button != 0) return;
		// The rename and delete zones count only while no folder operation runs, which is when
		// renderRow draws the icons.
		if (folderOp == FolderOp.NONE) {
			if (mx >= rowRenameX() && mx < rowRenameX() + 16) {
				startRename(sound);
				return;
			}
			if (mx >= rowDeleteX() && mx < rowDeleteX() + 16) {
				startDeleteConfirm(sound);
				return;
			}
		}
		// The first 18 px toggle play and stop, the last 18 px toggle the favourite, and the rest
		// selects.
		if (mx < listX + 18) {
			if (Mixer.isPlaying(sound.id)) Mixer.stop(sound.id);
			else Mixer.play(sound);
		} else if (mx >= listX + listW - 18) {
			sound.meta.favorite = !sound.meta.favorite;
			SoundLibrary.save();
			method_41843();
		} else {
			selectedId = sound.id;
			method_41843();
		}
	}

	/** The rename box and its OK/cancel buttons, laid out over the list strip. */
	private void initRenameStrip(int top) {
		SoundEntry sound = selected();
		// A selection that vanished ends renaming. The strip space is already reserved for this
		// pass.
		if (sound == null) {
			renaming = false;
			return;
		}
		renameBox = new class_342(field_22793, listX, top + 1, listW - 60, 18, class_2561.method_43471("screen.easysoundboard.rename"));
		renameBox.method_1880(80);
		renameBox.method_1852(renameText);
		renameBox.method_47404(class_2561.method_43471("screen.easysoundboard.rename"));
		method_37063(renameBox);
		method_48265(renameBox);
		method_37063(Ui.btn(listX + listW - 56, top, 26, 20, class_2561.method_43470("OK"), this::applyRename));
		method_37063(Ui.btn(listX + listW - 28, top, 28, 20, class_2561.method_43470("\u2716"), this::cancelRename));
	}

	/** Confirm/cancel buttons for deleting a sound. */
	private void initDeleteStrip(int top) {
		// A sound removed in the meantime ends the prompt. The strip space is already reserved for
		// this pass.
		if (SoundLibrary.byId(deleteConfirmId) == null) {
			deleteConfirmId = "";
			return;
		}
		method_37063(Ui.btn(listX + listW - 132, top, 64, 20, class_2561.method_43471("screen.easysoundboard.delete.confirm_btn"), this::confirmDelete));
		method_37063(Ui.btn(listX + listW - 64, top, 64, 20, class_2561.method_43471("gui.cancel"), this::cancelDelete));
	}

	private void startRename(SoundEntry sound) {
		selectedId = sound.id;
		renaming = true;
		renameText = sound.name;
		folderOp = FolderOp.NONE;
		deleteConfirmId = "";
		method_41843();
	}

	private void cancelRename() {
		renaming = false;
		method_41843();
	}

	private void startDeleteConfirm(SoundEntry sound) {
		deleteConfirmId = sound.id;
		renaming = false;
		folderOp = FolderOp.NONE;
		method_41843();
	}

	private void cancelDelete() {
		deleteConfirmId = "";
		method_41843();
	}

	private void confirmDelete() {
		SoundEntry sound = SoundLibrary.byId(deleteConfirmId);
		if (sound != null) {
			// The sound is stopped and its waveform dropped before removal. A cleared selection is
			// refilled by init with the first listed sound.
			if (Mixer.isPlaying(sound.id)) Mixer.stop(sound.id);
			PEAKS.remove(sound.id);
			if (deleteConfirmId.equals(selectedId)) selectedId = "";
			SoundLibrary.delete(sound);
		}
		deleteConfirmId = "";
		method_41843();
	}

	@Override
	protected void method_25426() {
		// Recorded first, so render does not see an old revision and rebuild again straight away.
		knownRevision = SoundLibrary.REVISION.get();
		listeningForKey = false;
		listeningTransport = -1;
		// initSoundMode fills this again in TRANSPORT order, so entry i is the button for bind i.
		transportBindButtons.clear();
		dragMode = 0;
		colorWheelDrag = false;
		// Only the current mode recreates its own widgets. The others stay null, and render and
		// the key handler test them for null.
		pauseButton = null;
		urlBox = null;
		renameBox = null;
		presetNameBox = null;
		themeNameBox = null;
		idolNameBox = null;
		folderNameBox = null;

		int top = 46;
		int bottom = field_22790 - 30;
		listX = 10;
		// The list takes 52% of the width less 16 px. At 854 px wide that is 428, leaving rightX
		// at 448 and rightW at 396.
		listW = (int) (field_22789 * 0.52) - 16;
		boolean strip = folderOp != FolderOp.NONE || renaming || !deleteConfirmId.isEmpty();
		// The strip takes 24 px off the top of the list. The space is reserved here, before the
		// strip's own init checks whether its sound still exists.
		int stripH = strip ? 24 : 0;
		listY = top + stripH;
		listH = bottom - listY;
		rightX = listX + listW + 10;
		rightW = field_22789 - 10 - rightX;
		waveX = rightX + 2;
		waveY = top + 26;
		waveW = rightW - 6;
		waveH = 52;

		// a strip sits above the list while a folder operation is running or a
		// rename/delete is being confirmed; the list below shrinks to make room
		if (strip) {
			// Only one strip shows. Rename wins over the delete prompt, which wins over a folder
			// operation.
			if (renaming) initRenameStrip(top);
			else if (!deleteConfirmId.isEmpty()) initDeleteStrip(top);
			else initFolderStrip(top);
		}

		List<SoundEntry> list = filtered();
		// keep the selection on something real; a stale id left behind by a
		// delete or rename must not point the panel at nothing
		if ((selectedId.isEmpty() || selected() == null) && !list.isEmpty()) selectedId = list.get(0).id;
		// The kept scroll is clamped to the rows there are now, counting at least one visible row.
		// 20 rows in a 300 px list (10 visible) allow scroll 0 to 10.
		scroll = class_3532.method_15340(scroll, 0, Math.max(0, rows().size() - Math.max(1, listH / ROW_H)));

		method_37063(Ui.btn(listX, 20, 60, 20, class_2561.method_43471("screen.easysoundboard.tab.all"), () -> setTab(0)).selected(tab == 0));
		method_37063(Ui.btn(listX + 64, 20, 84, 20, class_2561.method_43471("screen.easysoundboard.tab.favorites"), () -> setTab(1)).selected(tab == 1));

		// one search box to filter the sounds by name
		searchBox = new class_342(field_22793, listX + 152, 21, Math.max(60, listW - 152), 18, class_2561.method_43471("screen.easysoundboard.search"));
		searchBox.method_1880(64);
		searchBox.method_1852(searchText);
		searchBox.method_47404(class_2561.method_43471("screen.easysoundboard.search"));
		method_37063(searchBox);

		// Five mode buttons share the row with 4 px gaps: a rightW of 396 gives (396-16)/5 = 76 px
		// each.
		int mw = (rightW - (MODE_KEYS.length - 1) * 4) / MODE_KEYS.length;
		for (int i = 0; i < MODE_KEYS.length; i++) {
			final int mode = i;
			method_37063(Ui.btn(rightX + i * (mw + 4), 20, mw, 20, class_2561.method_43471(MODE_KEYS[i]), () -> setMode(mode)).selected(rightMode == i));
		}

		switch (rightMode) {
			case MODE_FX -> initFxMode();
			case MODE_THEME -> initThemeMode();
			case MODE_DOWNLOAD -> initDownloadMode();
			case MODE_IDOL -> initIdolMode();
			default -> initSoundMode();
		}

		initBottomBar(bottom);
	}

	private void setTab(int newTab) {
		tab = newTab;
		scroll = 0;
		method_41843();
	}

	private void setMode(int mode) {
		rightMode = mode;
		status = "";
		method_41843();
	}

	// ---- sound mode --------------------------------------------------------

	private void initSoundMode() {
		SoundEntry sound = selected();
		int w = rightW - 6;
		int y = waveY + waveH + 16;

		// transport row with shuffle and autoplay
		y = addTransportRow(y, sound, true, false);

		// hotkey for the selected sound: click, then press a key
		Ui.ThemedButton bind = Ui.btn(waveX, y, w - 54, 20, bindLabel(sound), () -> listeningForKey = !listeningForKey);
		bind.field_22763 = sound != null;
		method_37063(bind);
		Ui.ThemedButton bindReset = Ui.btn(waveX + w - 50, y, 50, 20,
			class_2561.method_43471("screen.easysoundboard.reset"), () -> {
				if (selected() != null) {
					SoundLibrary.setHotkey(selected(), -1);
					method_41843();
				}
			});
		// Reset is offered only when a hotkey is set. Codes above 0 are binds, and -1 means none.
		bindReset.field_22763 = sound != null && sound.meta.hotkey > 0;
		method_37063(bindReset);
		y += 24;
		Ui.ThemedButton favorite = Ui.btn(waveX, y, w, 20, favLabel(sound), () -> {
			if (selected() != null) {
				selected().meta.favorite = !selected().meta.favorite;
				SoundLibrary.save();
				method_41843();
			}
		});
		favorite.field_22763 = sound != null;
		method_37063(favorite);

		y += 24;
		// the wheel editor: the page grid on the left, the transport binds on the right
		wheelGridY = y + 24; // the captions take the gap above the grid
		// The bind column takes two fifths of the width, kept between 92 and 150 px.
		int bindW = class_3532.method_15340(w * 2 / 5, 92, 150);
		int gridAreaW = w - bindW - 6;
		// The height left above the 30 px bottom bar, with 8 + 4 px of margin.
		int availH = field_22790 - 30 - wheelGridY - 8 - 4;
		// 3 x 3 grid of square cells
		wheelCell = Math.max(22, Math.min((gridAreaW - 8) / 3, availH / 3));
		wheelGridX = waveX;
		// page navigation arrows sit in the blank centre cell
		int cx = wheelGridX + wheelCell + 4; // centre column
		int cy = wheelGridY + wheelCell + 4; // centre row
		// Each arrow is half a cell less 4 px, kept between 12 and 24 px. Both are centred in the
		// middle cell with 4 px between them.
		int arrowW = class_3532.method_15340(wheelCell / 2 - 4, 12, 24);
		int arrowH = wheelCell >= 44 ? 20 : 16;
		// Four pages. floorMod wraps page 0 back to 3, and page 3 forward to 0.
		method_37063(Ui.btn(cx + wheelCell / 2 - arrowW - 2, cy + wheelCell / 2 - arrowH / 2, arrowW, arrowH,
			class_2561.method_43470("\u25c0"), () -> WheelScreen.page = Math.floorMod(WheelScreen.page - 1, ModConfig.WHEEL_PAGES)));
		method_37063(Ui.btn(cx + wheelCell / 2 + 2, cy + wheelCell / 2 - arrowH / 2, arrowW, arrowH,
			class_2561.method_43470("\u25b6"), () -> WheelScreen.page = Math.floorMod(WheelScreen.page + 1, ModConfig.WHEEL_PAGES)));
		wheelBindX = waveX + gridAreaW + 6;
		wheelBindW = bindW;
		int by = wheelGridY + 10;
		for (int i = 0; i < TRANSPORT.length; i++) {
			final int idx = i;
			Ui.ThemedButton b = Ui.btn(wheelBindX, by, bindW, 20, transportBindLabel(idx), () -> {
				// toggles listening for this transport key and stops sound-hotkey listening
				listeningTransport = listeningTransport == idx ? -1 : idx;
				listeningForKey = false;
				status = "";
			}).selected(listeningTransport == idx);
			transportBindButtons.add(b);
			method_37063(b);
			by += 24;
		}
	}

	private class_2561 transportBindLabel(int idx) {
		TransportBind tb = TRANSPORT[idx];
		int code = tb.get().getAsInt();
		String key = listeningTransport == idx ? "\u2026" : code > 0 ? keyName(code) : "\u2014";
		return class_2561.method_43470(tb.glyph() + " " + key);
	}

	/** The display name of a key or mouse code, as {@link Binds} spells it. */
	private static String keyName(int code) {
		return Binds.display(code).getString();
	}

	/** The hotkey button's label: the bound key, or "unbound". */
	private static class_2561 bindLabel(SoundEntry sound) {
		if (sound == null) {
			return class_2561.method_43469("screen.easysoundboard.hotkey", "\u2014");
		}
		int code = sound.meta.hotkey;
		class_2561 name = code > 0 ? Binds.display(code) : class_2561.method_43471("screen.easysoundboard.hotkey.unbound");
		return class_2561.method_43469("screen.easysoundboard.hotkey", name);
	}

	/** Saves the library and config and returns to the parent screen. */
	@Override
	public void method_25419() {
		// Closing saves both. FX slider edits change only memory until a save like this one.
		SoundLibrary.save();
		ModConfig.save();
		field_22787.method_1507(parent);
	}

	/** What already holds {@code code}, or {@code null} if it is free: another
	 *  transport key, a sound hotkey or one of Minecraft's key mappings. */
	private String bindConflict(int code, int selfIndex) {
		// Its own slot is skipped by index, so a key can only clash with the other four transport
		// binds.
		for (int i = 0; i < TRANSPORT.length; i++) {
			if (i != selfIndex && TRANSPORT[i].get().getAsInt() == code) return TRANSPORT[i].glyph();
		}
		// The first sound found with the same code is reported.
		for (SoundEntry e : SoundLibrary.all()) {
			if (e.meta.hotkey == code) return e.name;
		}
		// Minecraft's own controls live in the same key space
		String want = Binds.saveName(code);
		for (class_304 km : class_310.method_1551().field_1690.field_1839) {
			if (!km.method_1415() && km.method_1428().equals(want)) {
				return class_2561.method_43471(km.method_1431()).getString();
			}
		}
		return null;
	}

	public static void transportPlay() {
		SoundEntry s = SoundLibrary.byId(selectedId);
		if (s != null) Mixer.play(s);
	}

	public static void transportPause() {
		if (!selectedId.isEmpty()) Mixer.togglePause(selectedId);
	}

	public static void transportStop() {
		Mixer.stopAll();
	}

	/** Moves one step through the selected sound's folder and plays the sound
	 *  it lands on. Shuffle draws a different sound instead. */
	public static void transportSkip(int dir) {
		// Peers come from the whole library rather than filtered(), so the search text and tab do
		// not change what this steps through.
		List<SoundEntry> list = folderPeers(SoundLibrary.all(), selectedId);
		if (list.isEmpty()) return;
		int idx = -1;
		for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(selectedId)) { idx = i; break; }
		SoundEntry target;
		if (ModConfig.get().shuffle && list.size() > 1) {
			// any other sound, so it cannot land on the one already selected
			int r = RANDOM.nextInt(list.size() - 1);
			if (idx >= 0 && r >= idx) r++;
			target = list.get(r);
		} else {
			// Without shuffle it steps with wrap-around; floorMod turns -1 from index 0 into the
			// last sound. A selection not found in the folder counts as index 0.
			target = list.get(Math.floorMod((idx < 0 ? 0 : idx) + dir, list.size()));
		}
		// stop the sound it is leaving, so it does not also play to its end
		if (!selectedId.isEmpty()) Mixer.stop(selectedId);
		selectedId = target.id;
		Mixer.play(target);
	}

	/**
	 * Selects and plays the sound after {@code fromId} in its folder, wrapping
	 * at the end; used when a sound ends on its own.
	 * <p>
	 * "Next" and the folder are taken from {@code fromId}, the sound that just
	 * ended, not from the selection.
	 */
	public static void autoAdvance(String fromId) {
		List<SoundEntry> list = folderPeers(SoundLibrary.all(), fromId);
		if (list.isEmpty()) return;
		int idx = -1;
		for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(fromId)) { idx = i; break; }
		// shuffle takes any other sound in the folder rather than the next one
		SoundEntry target;
		if (ModConfig.get().shuffle && list.size() > 1) {
			int r = RANDOM.nextInt(list.size() - 1);
			if (idx >= 0 && r >= idx) r++;
			target = list.get(r);
		} else {
			target = list.get(Math.floorMod((idx < 0 ? 0 : idx) + 1, list.size()));
		}
		// There is no stop call here: the sound this starts from has already ended.
		selectedId = target.id;
		Mixer.play(target);
	}

	/**
	 * The transport row: previous, play, pause, stop and next, then loop,
	 * shuffle, autoplay and reverse, sharing the live flags in {@link ModConfig}.
	 *
	 * @param withShuffle adds the shuffle and autoplay toggles
	 * @param withReverse adds the reverse-playback toggle (the FX mode only)
	 */
	private int addTransportRow(int y, SoundEntry sound, boolean withShuffle, boolean withReverse) {
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;
		// Six fixed buttons (previous, play, pause, stop, next, loop) plus the optional toggles.
		// bw splits the width with 4 px gaps: w 390 and n 8 give (390-28)/8 = 45.
		int n = 6 + (withShuffle ? 2 : 0) + (withReverse ? 1 : 0);
		int bw = (w - (n - 1) * 4) / n;
		int x = waveX;
		Ui.ThemedButton prev = Ui.btn(x, y, bw, 20, class_2561.method_43470("\u23ee"), () -> playNeighbor(-1));
		prev.field_22763 = sound != null;
		method_37063(prev);
		x += bw + 4;
		Ui.ThemedButton play = Ui.btn(x, y, bw, 20, class_2561.method_43470("\u25b6"), () -> {
			if (selected() != null) Mixer.play(selected());
		});
		play.field_22763 = sound != null;
		method_37063(play);
		x += bw + 4;
		// Kept in a field because render enables it and marks it each frame from the playing
		// state.
		pauseButton = Ui.btn(x, y, bw, 20, class_2561.method_43470("\u23f8"), () -> {
			if (selected() != null) Mixer.togglePause(selected().id);
		});
		method_37063(pauseButton);
		x += bw + 4;
		Ui.ThemedButton stop = Ui.btn(x, y, bw, 20, class_2561.method_43470("\u25a0"), () -> {
			if (selected() != null) Mixer.stop(selected().id);
		});
		stop.field_22763 = sound != null;
		method_37063(stop);
		x += bw + 4;
		Ui.ThemedButton next = Ui.btn(x, y, bw, 20, class_2561.method_43470("\u23ed"), () -> playNeighbor(1));
		next.field_22763 = sound != null;
		method_37063(next);

		x += bw + 4;
		// when no optional toggles follow, the loop button stretches to the right
		// edge so the row leaves no gap
		int loopW = (n == 6) ? waveX + w - x : bw;
		method_37063(Ui.btn(x, y, loopW, 20, class_2561.method_43470("\u27f3"), () -> {
			cfg.loop = !cfg.loop;
			ModConfig.save();
			method_41843();
		}).selected(cfg.loop));
		if (withShuffle) {
			x += bw + 4;
			method_37063(Ui.btn(x, y, bw, 20, class_2561.method_43470("\u21c4"), () -> {
				cfg.shuffle = !cfg.shuffle;
				ModConfig.save();
				method_41843();
			}).selected(cfg.shuffle));
			x += bw + 4;
			// autoplay stretches to the right edge
			method_37063(Ui.btn(x, y, waveX + w - x, 20, class_2561.method_43470("\u23e9"), () -> {
				cfg.autoplay = !cfg.autoplay;
				ModConfig.save();
				method_41843();
			}).selected(cfg.autoplay));
		}
		if (withReverse) {
			x += bw + 4;
			// gets the rest of the row
			Ui.ThemedButton reverse = Ui.btn(x, y, waveX + w - x, 20, class_2561.method_43470("\u23ea"), () -> {
				if (selected() != null) {
					selected().meta.reverse = !selected().meta.reverse;
					method_41843();
				}
			}).selected(sound != null && sound.meta.reverse);
			reverse.field_22763 = sound != null;
			method_37063(reverse);
		}
		return y + 24;
	}

	private void playNeighbor(int dir) {
		// cycles the filtered list but stays within the current folder
		List<SoundEntry> list = folderPeers(filtered(), selectedId);
		if (list.isEmpty()) return;
		int idx = -1;
		for (int i = 0; i < list.size(); i++) if (list.get(i).id.equals(selectedId)) { idx = i; break; }
		SoundEntry target;
		if (ModConfig.get().shuffle && list.size() > 1) {
			int r = RANDOM.nextInt(list.size() - 1);
			if (idx >= 0 && r >= idx) r++;
			target = list.get(r);
		} else {
			target = list.get(Math.floorMod((idx < 0 ? 0 : idx) + dir, list.size()));
		}
		// stop the sound it is leaving, so it does not also play to its end
		if (!selectedId.isEmpty()) Mixer.stop(selectedId);
		selectedId = target.id;
		// Keeps the new selection visible in the list before the rebuild.
		scrollToSound(target.id);
		Mixer.play(target);
		method_41843();
	}

	/** Brings the row for {@code id} into view, scrolling just enough. */
	private void scrollToSound(String id) {
		List<Row> rows = rows();
		int rowIdx = -1;
		for (int i = 0; i < rows.size(); i++) {
			if (!rows.get(i).header() && rows.get(i).sound().id.equals(id)) { rowIdx = i; break; }
		}
		if (rowIdx < 0) return;
		int visible = Math.max(1, listH / ROW_H);
		// A row above the view scrolls up to it; one below scrolls just enough. With 10 visible at
		// scroll 0, row 14 gives scroll 5.
		if (rowIdx < scroll) scroll = rowIdx;
		else if (rowIdx >= scroll + visible) scroll = rowIdx - visible + 1;
	}

	// ---- fx / edit mode ----------------------------------------------------

	private void initFxMode() {
		SoundEntry sound = selected();
		int w = rightW - 6;
		int half = (w - 4) / 2;
		// below the trim captions drawn under the waveform
		int y = waveY + waveH + 28;

		// trim buttons: each moves the start or end by a tenth of a second
		int bw = (w - 16) / 5;
		// Five trim buttons share the row with 4 px gaps, and the last takes the leftover width.
		int x = waveX;
		addTrim(x, y, bw, "-0.1", () -> nudgeStart(-100), sound);
		addTrim(x + bw + 4, y, bw, "+0.1", () -> nudgeStart(100), sound);
		addTrim(x + 2 * (bw + 4), y, bw, "-0.1", () -> nudgeEnd(-100), sound);
		addTrim(x + 3 * (bw + 4), y, bw, "+0.1", () -> nudgeEnd(100), sound);
		// Full clears both trims: the start goes to 0 and the end to -1, meaning play to the end.
		addTrim(x + 4 * (bw + 4), y, w - 4 * (bw + 4), class_2561.method_43471("screen.easysoundboard.trim.full").getString(), () -> {
			if (selected() != null) { selected().meta.trimStart = 0; selected().meta.trimEnd = -1; }
		}, sound);

		y += 24;
		// sliders in pairs
		int rightHalf = w - half - 4;
		// The sliders read and write the sound captured here; a new selection rebuilds them.
		if (sound != null) {
			method_37063(new Ui.Slider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.speed").getString(),
				0.25, 4.0, 0.05, () -> sound.meta.speed, v -> sound.meta.speed = (float) v,
				v -> "\u00d7" + String.format(Locale.ROOT, "%.2f", v)));
			method_37063(new Ui.Slider(waveX + half + 4, y, rightHalf, class_2561.method_43471("screen.easysoundboard.fx.pitch").getString(),
				-12.0, 12.0, 1.0, () -> sound.meta.pitchSemi, v -> sound.meta.pitchSemi = (float) v,
				v -> (v > 0 ? "+" : "") + Math.round(v)));
			y += 22;
			method_37063(new Ui.Slider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.bass").getString(),
				-12.0, 12.0, 1.0, () -> sound.meta.bassDb, v -> sound.meta.bassDb = (float) v,
				v -> (v > 0 ? "+" : "") + Math.round(v) + " dB"));
			method_37063(new Ui.Slider(waveX + half + 4, y, rightHalf, class_2561.method_43471("screen.easysoundboard.fx.treble").getString(),
				-12.0, 12.0, 1.0, () -> sound.meta.trebleDb, v -> sound.meta.trebleDb = (float) v,
				v -> (v > 0 ? "+" : "") + Math.round(v) + " dB"));
			y += 22;
			method_37063(Ui.percentSlider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.reverb").getString(),
				0.0, 1.0, () -> sound.meta.reverb, v -> sound.meta.reverb = (float) v));
			method_37063(Ui.percentSlider(waveX + half + 4, y, rightHalf, class_2561.method_43471("screen.easysoundboard.fx.echo").getString(),
				0.0, 1.0, () -> sound.meta.echo, v -> sound.meta.echo = (float) v));
			y += 22;
			// volume goes to 300%
			method_37063(Ui.percentSlider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.volume").getString(),
				0.0, 3.0, () -> sound.meta.gain, v -> sound.meta.gain = (float) v));
			// extra level boost in dB, up to +24
			method_37063(new Ui.Slider(waveX + half + 4, y, rightHalf, class_2561.method_43471("screen.easysoundboard.fx.boost").getString(),
				0.0, 24.0, 1.0, () -> sound.meta.boostDb, v -> sound.meta.boostDb = (float) v,
				v -> "+" + Math.round(v) + " dB"));
			y += 22;
			method_37063(Ui.percentSlider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.distortion").getString(),
				0.0, 1.0, () -> sound.meta.distortion, v -> sound.meta.distortion = (float) v));
			method_37063(Ui.percentSlider(waveX + half + 4, y, rightHalf, class_2561.method_43471("screen.easysoundboard.fx.ringmod").getString(),
				0.0, 1.0, () -> sound.meta.ringMod, v -> sound.meta.ringMod = (float) v));
			y += 22;
			// filter runs from -100% to +100%; vibrato is a percentage
			method_37063(new Ui.Slider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.filter").getString(),
				-1.0, 1.0, 0.05, () -> sound.meta.filter, v -> sound.meta.filter = (float) v,
				v -> (v > 0 ? "+" : "") + Math.round(v * 100) + "%"));
			method_37063(Ui.percentSlider(waveX + half + 4, y, rightHalf, class_2561.method_43471("screen.easysoundboard.fx.vibrato").getString(),
				0.0, 1.0, () -> sound.meta.vibrato, v -> sound.meta.vibrato = (float) v));
			y += 22;
			// fade length, up to two seconds
			method_37063(new Ui.Slider(waveX, y, half, class_2561.method_43471("screen.easysoundboard.fx.fade").getString(),
				0.0, 2000.0, 100.0, () -> sound.meta.fadeMs, v -> sound.meta.fadeMs = (float) v,
				v -> String.format(Locale.ROOT, "%.1f s", v / 1000.0)));
			// normalize toggle
			method_37063(Ui.btn(waveX + half + 4, y, rightHalf, 20, class_2561.method_43471("screen.easysoundboard.fx.normalize"), () -> {
				if (selected() != null) {
					selected().meta.normalize = !selected().meta.normalize;
					method_41843();
				}
			}).selected(sound.meta.normalize));
			y += 22;
		} else {
			// skip past what the sliders would have taken (seven rows)
			y += 154;
		}
		// transport row with the reverse toggle
		y = addTransportRow(y, sound, false, true);

		int thirdW = (w - 8) / 3;
		Ui.ThemedButton preview = Ui.btn(waveX, y, thirdW, 20, class_2561.method_43471("screen.easysoundboard.preview"), this::preview);
		preview.field_22763 = sound != null;
		method_37063(preview);
		Ui.ThemedButton saveFx = Ui.btn(waveX + thirdW + 4, y, thirdW, 20, class_2561.method_43471("screen.easysoundboard.save_fx"), this::saveCopy);
		saveFx.field_22763 = sound != null;
		method_37063(saveFx);
		Ui.ThemedButton resetFx = Ui.btn(waveX + 2 * (thirdW + 4), y, w - 2 * (thirdW + 4), 20, class_2561.method_43471("screen.easysoundboard.fx.reset"), () -> {
			if (selected() != null) { selected().meta.resetFx(); method_41843(); }
		});
		resetFx.field_22763 = sound != null;
		method_37063(resetFx);

		y += 24;
		// the preset grid fills the middle and the name + save row is anchored
		// at the bottom
		ModConfig cfg = ModConfig.get();
		presetsHeaderY = y;
		// The save row sits 22 px above the bottom bar. The grid gets what is left between, never
		// a negative height.
		int saveY = field_22790 - 30 - 22;
		presetGridY = y + 11;
		presetGridH = Math.max(0, (saveY - 4) - presetGridY);
		// Rows round up: 7 presets fill 3 rows of three.
		int totalRows = ((FxPreset.BUILTINS.length + cfg.fxPresets.size()) + 2) / 3;
		int visRows = Math.max(1, presetGridH / PRESET_ROW_H);
		presetScroll = class_3532.method_15340(presetScroll, 0, Math.max(0, totalRows - visRows));
		presetNameBox = new class_342(field_22793, waveX, saveY + 1, w - 84, 18, class_2561.method_43471("screen.easysoundboard.presets.name"));
		presetNameBox.method_1880(24);
		presetNameBox.method_1852(presetNameText);
		presetNameBox.method_47404(class_2561.method_43471("screen.easysoundboard.presets.name"));
		method_37063(presetNameBox);
		Ui.ThemedButton savePreset = Ui.btn(waveX + w - 80, saveY, 80, 20, class_2561.method_43471("screen.easysoundboard.presets.save"), this::saveCurrentPreset);
		// Saving is disabled at ten custom presets.
		savePreset.field_22763 = cfg.fxPresets.size() < PRESET_CAP;
		method_37063(savePreset);
	}

	private void applyPresetToSound(FxPreset preset) {
		SoundEntry sound = selected();
		if (sound == null) return;
		preset.applyTo(sound.meta);
		SoundLibrary.save();
		method_41843();
	}

	private void saveCurrentPreset() {
		if (presetNameBox == null) return;
		SoundEntry sound = selected();
		if (sound == null) {
			status = class_2561.method_43471("screen.easysoundboard.no_selection").getString();
			return;
		}
		String name = presetNameBox.method_1882().trim();
		if (name.isEmpty()) {
			status = class_2561.method_43471("screen.easysoundboard.presets.name").getString();
			return;
		}
		ModConfig cfg = ModConfig.get();
		// Enter reaches here past the disabled button, so the cap is checked here too.
		if (cfg.fxPresets.size() >= PRESET_CAP) return;
		// same name replaces: one entry per name
		cfg.fxPresets.removeIf(p -> p.name.equalsIgnoreCase(name));
		// The new or replaced preset goes to the end of the list.
		cfg.fxPresets.add(FxPreset.fromMeta(name, sound.meta));
		ModConfig.save();
		presetNameText = "";
		status = class_2561.method_43469("screen.easysoundboard.presets.saved", name).getString();
		method_41843();
	}

	// ---- appearance mode ---------------------------------------------------

	private void initThemeMode() {
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;
		int x = waveX;
		int y = listY;

		int pw = (w - 12) / 4;
		method_37063(Ui.btn(x, y, pw, 20, class_2561.method_43471("screen.easysoundboard.theme.dark"), () -> applyPreset("dark"))
			.selected("dark".equals(cfg.preset)));
		method_37063(Ui.btn(x + pw + 4, y, pw, 20, class_2561.method_43471("screen.easysoundboard.theme.light"), () -> applyPreset("light"))
			.selected("light".equals(cfg.preset)));
		method_37063(Ui.btn(x + 2 * (pw + 4), y, pw, 20, class_2561.method_43470("Neon"), () -> applyPreset("neon"))
			.selected("neon".equals(cfg.preset)));
		method_37063(Ui.btn(x + 3 * (pw + 4), y, w - 3 * (pw + 4), 20, class_2561.method_43471("screen.easysoundboard.theme.random"), this::randomizeTheme));

		y += 24;
		int halfT = (w - 4) / 2;
		method_37063(Ui.btn(x, y, halfT, 20, gradientLabel(), () -> {
			cfg.gradient = !cfg.gradient;
			ModConfig.save();
			method_41843();
		}));
		method_37063(Ui.btn(x + halfT + 4, y, w - halfT - 4, 20, toggleLabel("screen.easysoundboard.theme.wave", cfg.wave), () -> {
			cfg.wave = !cfg.wave;
			// The palette is seeded with four colours only when it is empty; an existing palette
			// is kept.
			if (cfg.wave && cfg.waveColors.isEmpty()) {
				cfg.waveColors.add(0xFF4FC3F7);
				cfg.waveColors.add(0xFFBB66FF);
				cfg.waveColors.add(0xFF66FF99);
				cfg.waveColors.add(0xFFFFCC55);
			}
			// Turning the wave on moves editing to the first wave colour; turning it off falls
			// back to the top background.
			colorTarget = cfg.wave ? 4 : 0;
			ModConfig.save();
			method_41843();
		}));

		// which colour the wheel edits
		y += 24;
		int tw = (w - 8) / 3;
		// Selected for either background stop (0 top, 1 bottom); a click on the wheel picks
		// between them.
		Ui.ThemedButton bgTarget = Ui.btn(x, y, tw, 20, class_2561.method_43471("screen.easysoundboard.theme.background"),
			() -> { colorTarget = 0; method_41843(); }).selected(colorTarget < 2);
		method_37063(cfg.gradient ? bgTarget.swatch(cfg.bgTop, cfg.bgBottom) : bgTarget.swatch(cfg.bgTop));
		method_37063(Ui.btn(x + tw + 4, y, tw, 20, class_2561.method_43471("screen.easysoundboard.theme.accent"), () -> {
			colorTarget = 2;
			method_41843();
		}).selected(colorTarget == 2).swatch(cfg.accent));
		method_37063(Ui.btn(x + 2 * (tw + 4), y, w - 2 * (tw + 4), 20, class_2561.method_43471("screen.easysoundboard.theme.text"), () -> {
			colorTarget = 3;
			method_41843();
		}).selected(colorTarget == 3).swatch(cfg.text));

		y += 24;
		// the wheel is smaller when the wave palette row needs room
		colorWheelSize = Math.min(rightW - 50, cfg.wave ? 72 : 96);
		// Centred in the panel. The size set just above is at most 96 px, 72 with the palette row,
		// and at least 50 px narrower than the panel.
		colorWheelX = rightX + (rightW - colorWheelSize) / 2;
		colorWheelY = y;
		y += colorWheelSize + 6;

		if (cfg.wave) {
			paletteY = y;
			Ui.ThemedButton plus = Ui.btn(x + 132, y, 20, 20, class_2561.method_43470("+"), () -> {
				// The palette holds at most six colours. A new one starts as an opaque copy of the
				// colour being edited and becomes the edit target.
				if (cfg.waveColors.size() < 6) {
					cfg.waveColors.add(currentColor() | 0xFF000000);
					colorTarget = 4 + cfg.waveColors.size() - 1;
					ModConfig.save();
					method_41843();
				}
			});
			plus.field_22763 = cfg.waveColors.size() < 6;
			method_37063(plus);
			y += 24;
		} else {
			paletteY = -1;
		}

		// Brightness edits only the HSV value of the current colour; its hue and saturation are
		// read back and kept.
		method_37063(new Ui.Slider(x, y, w, class_2561.method_43471("screen.easysoundboard.theme.brightness").getString(),
			0.05, 1.0, 0.05, () -> ColorWheel.rgbToHsv(currentColor())[2],
			v -> {
				float[] hsv = ColorWheel.rgbToHsv(currentColor());
				setCurrentColor(ColorWheel.hsvToRgb(hsv[0], hsv[1], (float) v));
			}, v -> Math.round(v * 100) + "%"));
		y += 22;

		method_37063(Ui.percentSlider(x, y, w, class_2561.method_43471("screen.easysoundboard.theme.opacity").getString(),
			0.3, 1.0, () -> cfg.opacity, v -> { cfg.opacity = v; ModConfig.save(); }));

		y += 24;
		addToggle(x, y, w, "screen.easysoundboard.theme.solid_widgets", () -> cfg.solidWidgets, v -> cfg.solidWidgets = v);

		// saved themes, above the behaviour block anchored at the bottom
		y += 24;
		int bottom = field_22790 - 30;
		// The behaviour block takes the 90 px above the bottom bar. The saved-theme grid gets
		// whatever lies between.
		int behaviourTop = bottom - 90;
		themesHeaderY = y;
		y += 11;
		themeNameBox = new class_342(field_22793, x, y + 1, w - 84, 18, class_2561.method_43471("screen.easysoundboard.themes.name"));
		themeNameBox.method_1880(24);
		themeNameBox.method_1852(themeNameText);
		themeNameBox.method_47404(class_2561.method_43471("screen.easysoundboard.themes.name"));
		method_37063(themeNameBox);
		Ui.ThemedButton saveTheme = Ui.btn(x + w - 80, y, 80, 20, class_2561.method_43471("screen.easysoundboard.themes.save"), this::saveCurrentTheme);
		// Saving is disabled at twelve themes.
		saveTheme.field_22763 = cfg.themes.size() < THEME_CAP;
		method_37063(saveTheme);
		y += 24;
		themeGridY = y;
		themeGridH = Math.max(0, (behaviourTop - 4) - themeGridY);
		int totalRows = (cfg.themes.size() + 2) / 3;
		int visRows = Math.max(1, themeGridH / THEME_ROW_H);
		themeScroll = class_3532.method_15340(themeScroll, 0, Math.max(0, totalRows - visRows));

		int halfB = (w - 4) / 2;
		int rightB = w - halfB - 4;
		int by = behaviourTop;
		addToggle(x, by, halfB, "screen.easysoundboard.settings.hud", () -> cfg.hudEnabled, v -> cfg.hudEnabled = v);
		addToggle(x + halfB + 4, by, rightB, "screen.easysoundboard.settings.hear_self", () -> cfg.hearSelf, v -> cfg.hearSelf = v);
		by += 24;
		addToggle(x, by, halfB, "screen.easysoundboard.settings.single", () -> cfg.singleSound, v -> cfg.singleSound = v);
		addToggle(x + halfB + 4, by, rightB, "screen.easysoundboard.settings.mute_mic", () -> cfg.muteMicWhilePlaying, v -> cfg.muteMicWhilePlaying = v);
		by += 24;
		method_37063(Ui.percentSlider(x, by, w, class_2561.method_43471("screen.easysoundboard.settings.local_volume").getString(),
			0.0, 2.0, () -> cfg.localVolume, v -> { cfg.localVolume = v; ModConfig.save(); }));
		by += 22;
		method_37063(Ui.percentSlider(x, by, w, class_2561.method_43471("screen.easysoundboard.settings.voice_volume").getString(),
			0.0, 2.0, () -> cfg.voiceVolume, v -> { cfg.voiceVolume = v; ModConfig.save(); }));
	}

	/** Rolls a random theme built around one background hue, with a
	 *  contrasting accent and readable text. */
	private void randomizeTheme() {
		ModConfig cfg = ModConfig.get();

		// about 30% of rolls are light themes
		boolean light = RANDOM.nextInt(100) < 30;

		// background: one hue family so the colours go together
		float bgHue = RANDOM.nextFloat();
		// Light themes get a faint tint (saturation 0.04 to 0.16) near white (value 0.88 to 0.98).
		// Dark ones get saturation 0.12 to 0.52 at value 0.05 to 0.17.
		float bgSat = light ? 0.04f + RANDOM.nextFloat() * 0.12f : 0.12f + RANDOM.nextFloat() * 0.40f;
		float bgVal = light ? 0.88f + RANDOM.nextFloat() * 0.10f : 0.05f + RANDOM.nextFloat() * 0.12f;
		cfg.bgTop = 0xFF000000 | ColorWheel.hsvToRgb(bgHue, bgSat, bgVal);
		// The bottom stop drifts at most ±0.06 in hue. Adding 1 before % 1 keeps the hue positive:
		// 0.02 - 0.05 gives 0.97 rather than -0.03.
		float botHue = (bgHue + (RANDOM.nextFloat() - 0.5f) * 0.12f + 1f) % 1f;
		// Light themes darken toward the bottom by 0.06, and dark ones brighten by 0.09, kept
		// within 0.03 to 1.
		float botVal = class_3532.method_15363(bgVal + (light ? -0.06f : 0.09f), 0.03f, 1f);
		cfg.bgBottom = 0xFF000000 | ColorWheel.hsvToRgb(botHue, bgSat, botVal);
		// The gradient is on in about 70% of rolls.
		cfg.gradient = RANDOM.nextInt(100) < 70;

		// accent: a contrasting, vivid hue
		float accHue = (bgHue + 0.25f + RANDOM.nextFloat() * 0.5f) % 1f;
		// The accent hue above lies 0.25 to 0.75 round the wheel from the background. Saturation
		// 0.6 to 1 and value 0.82 to 1 keep it vivid.
		cfg.accent = 0xFF000000 | ColorWheel.hsvToRgb(accHue, 0.6f + RANDOM.nextFloat() * 0.4f, 0.82f + RANDOM.nextFloat() * 0.18f);

		// text that contrasts with the background: dark on light, light on dark
		cfg.text = light ? 0xFF000000 | ColorWheel.hsvToRgb(bgHue, 0.25f, 0.08f + RANDOM.nextFloat() * 0.06f)
			: 0xFF000000 | ColorWheel.hsvToRgb(bgHue, 0.06f, 0.92f + RANDOM.nextFloat() * 0.08f);

		// opacity between 70% and 100%, in 5% steps
		cfg.opacity = Math.round((0.70 + RANDOM.nextDouble() * 0.30) / 0.05) * 0.05;
		cfg.solidWidgets = RANDOM.nextBoolean();

		// sometimes a wave of 3 to 5 random colours
		cfg.wave = RANDOM.nextInt(100) < 30;
		// When the roll has no wave, the existing palette is left as it was.
		if (cfg.wave) {
			cfg.waveColors = new ArrayList<>();
			int n = 3 + RANDOM.nextInt(3);
			for (int i = 0; i < n; i++) {
				cfg.waveColors.add(0xFF000000 | ColorWheel.hsvToRgb(RANDOM.nextFloat(), 0.55f + RANDOM.nextFloat() * 0.45f, 0.55f + RANDOM.nextFloat() * 0.4f));
			}
		}
		// not one of the named presets
		cfg.preset = "custom";
		// Editing restarts on the top background.
		colorTarget = 0;
		ModConfig.save();
		method_41843();
	}

	/** Applies a saved theme into the live look. */
	private void applySavedTheme(ThemePreset theme) {
		theme.applyTo(ModConfig.get());
		colorTarget = 0;
		ModConfig.save();
		method_41843();
	}

	/** Saves the live colours under the name typed. */
	private void saveCurrentTheme() {
		if (themeNameBox == null) return;
		String name = themeNameBox.method_1882().trim();
		if (name.isEmpty()) {
			status = class_2561.method_43471("screen.easysoundboard.themes.name").getString();
			return;
		}
		ModConfig cfg = ModConfig.get();
		if (cfg.themes.size() >= THEME_CAP) return;
		// One theme per name, matched ignoring case; the new one goes last.
		cfg.themes.removeIf(t -> t.name.equalsIgnoreCase(name));
		cfg.themes.add(ThemePreset.fromConfig(name, cfg));
		ModConfig.save();
		themeNameText = "";
		status = class_2561.method_43469("screen.easysoundboard.themes.saved", name).getString();
		method_41843();
	}

	// ---- download mode -----------------------------------------------------

	private void initDownloadMode() {
		int w = rightW - 6;
		urlBox = new class_342(field_22793, waveX, listY + 14, w, 18, class_2561.method_43471("screen.easysoundboard.download.url"));
		urlBox.method_1880(500);
		urlBox.method_1852(urlText);
		urlBox.method_47404(class_2561.method_43471("screen.easysoundboard.download.url"));
		method_37063(urlBox);
		downloadButton = Ui.btn(waveX, listY + 38, w, 20, class_2561.method_43471("screen.easysoundboard.download.start"),
			() -> startDownload(urlBox.method_1882()));
		method_37063(downloadButton);
	}

	private static void pushDl(String line) {
		// The log is shared with the worker thread and keeps only the last 8 lines.
		synchronized (DL_LOG) {
			DL_LOG.addLast(line);
			while (DL_LOG.size() > 8) DL_LOG.removeFirst();
		}
	}

	private static void startDownload(String url) {
		String trimmed = url == null ? "" : url.trim();
		// A second start while one runs, or a blank URL, is ignored.
		if (dlRunning || trimmed.isEmpty()) return;
		dlRunning = true;
		// Each download starts with an empty log.
		synchronized (DL_LOG) { DL_LOG.clear(); }
		Thread worker = new Thread(() -> {
			try {
				if (!MediaTools.ready()) {
					pushDl(class_2561.method_43471("screen.easysoundboard.download.tools").getString());
					MediaTools.ensure(SoundboardScreen::pushDl);
				}
				pushDl(class_2561.method_43471("screen.easysoundboard.download.running").getString());
				Downloader.download(trimmed, SoundboardScreen::pushDl);
				SoundLibrary.rescan();
				pushDl(class_2561.method_43471("screen.easysoundboard.download.done").getString());
			} catch (Exception e) {
				pushDl(class_2561.method_43471("screen.easysoundboard.download.failed").getString() + " " + e.getMessage());
			} finally {
				// Cleared in finally, so a failure re-enables the button too.
				dlRunning = false;
			}
		}, "easysoundboard-download");
		// A daemon thread, so a download still running does not keep the JVM alive.
		worker.setDaemon(true);
		worker.start();
	}

	// ---- widget helpers ----------------------------------------------------

	private void addTrim(int x, int y, int w, String label, Runnable action, SoundEntry sound) {
		Ui.ThemedButton b = Ui.btn(x, y, w, 20, class_2561.method_43470(label), action);
		b.field_22763 = sound != null && sound.durationMs > 0;
		method_37063(b);
	}

	private void addToggle(int x, int y, int w, String key, BooleanSupplier get, Consumer<Boolean> set) {
		method_37063(Ui.btn(x, y, w, 20, toggleLabel(key, get.getAsBoolean()), () -> {
			set.accept(!get.getAsBoolean());
			ModConfig.save();
			method_41843();
		}));
	}

	private void initBottomBar(int bottom) {
		int y = bottom + 6;
		int x = listX;
		x = bottomButton(x, y, 64, "screen.easysoundboard.folder", () -> {
			try {
				class_156.method_668().method_60932(SoundLibrary.soundsDir());
			} catch (Exception e) {
				EasySoundboardClient.LOGGER.warn("Could not open the sounds folder", e);
			}
		});
		x = bottomButton(x, y, 70, "screen.easysoundboard.rescan", () -> {
			SoundLibrary.rescan();
			method_41843();
		});
		x = bottomButton(x, y, 92, "screen.easysoundboard.folder.new", () -> startFolderOp(FolderOp.CREATE, ""));
		bottomButton(x, y, 76, "screen.easysoundboard.stop_all", Mixer::stopAll);
		method_37063(Ui.btn(field_22789 - 90, y, 80, 20, class_2561.method_43471("gui.done"), this::method_25419));
	}

	/** Adds one button of the bottom bar and returns the next x position. */
	private int bottomButton(int x, int y, int w, String key, Runnable action) {
		method_37063(Ui.btn(x, y, w, 20, class_2561.method_43471(key), action));
		return x + w + 4;
	}

	private static class_2561 favLabel(SoundEntry sound) {
		boolean fav = sound != null && sound.meta.favorite;
		return class_2561.method_43471(fav ? "screen.easysoundboard.favorite.remove" : "screen.easysoundboard.favorite.add");
	}

	private class_2561 gradientLabel() {
		return class_2561.method_43469("screen.easysoundboard.theme.gradient",
			class_2561.method_43471(ModConfig.get().gradient ? "screen.easysoundboard.on" : "screen.easysoundboard.off"));
	}

	private static class_2561 toggleLabel(String key, boolean on) {
		return class_2561.method_43469(key, class_2561.method_43471(on ? "screen.easysoundboard.on" : "screen.easysoundboard.off"));
	}

	private void applyPreset(String name) {
		ModConfig.get().applyPreset(name);
		ModConfig.save();
		method_41843();
	}

	// ---- colour wheel ------------------------------------------------------

	/** The colour the wheel is currently editing. */
	private int currentColor() {
		ModConfig cfg = ModConfig.get();
		if (colorTarget >= 4) {
			int idx = colorTarget - 4;
			if (idx < cfg.waveColors.size()) return cfg.waveColors.get(idx);
			// The field itself is changed, so a following setCurrentColor writes the accent that
			// was just returned rather than dropping the edit.
			colorTarget = 2; // palette entry was removed
		}
		return switch (colorTarget) {
			case 1 -> cfg.bgBottom;
			case 2 -> cfg.accent;
			case 3 -> cfg.text;
			default -> cfg.bgTop;
		};
	}

	private void setCurrentColor(int color) {
		ModConfig cfg = ModConfig.get();
		// Colours are stored fully opaque, whatever alpha came in.
		color |= 0xFF000000;
		if (colorTarget >= 4) {
			int idx = colorTarget - 4;
			// An index past the palette is ignored, and the target is left as it is.
			if (idx < cfg.waveColors.size()) cfg.waveColors.set(idx, color);
			return;
		}
		switch (colorTarget) {
			case 1 -> cfg.bgBottom = color;
			case 2 -> cfg.accent = color;
			case 3 -> cfg.text = color;
			default -> cfg.bgTop = color;
		}
		// an edited colour no longer matches a named preset
		cfg.preset = "custom";
	}

	/**
	 * Feeds a cursor position to the wheel, or returns {@code false} when it
	 * falls outside the disc.
	 * <p>
	 * A click also switches the edit to the marker nearest the cursor, among
	 * the wave colours or the two gradient stops.
	 */
	private boolean handleWheelPick(double mx, double my, boolean click) {
		double radius = colorWheelSize / 2.0;
		// accept a little margin around the disc
		double cdx = mx - (colorWheelX + radius);
		double cdy = my - (colorWheelY + radius);
		// Clicks up to 6 px outside the disc are accepted: a 96 px wheel takes anything within 54
		// px of its centre.
		if (cdx * cdx + cdy * cdy > (radius + 6) * (radius + 6)) return false;

		ModConfig cfg = ModConfig.get();
		if (click) {
			// A click moves the target to the nearest marker only among the wave colours or the
			// two gradient stops; accent and text have a single marker.
			if (colorTarget >= 4 && cfg.wave && !cfg.waveColors.isEmpty()) {
				colorTarget = 4 + nearestMarker(mx, my, cfg.waveColors);
			} else if (colorTarget < 2 && cfg.gradient) {
				colorTarget = nearestMarker(mx, my, List.of(cfg.bgTop, cfg.bgBottom));
			}
		}

		// The pick is made at the current colour's brightness (HSV value).
		float value = ColorWheel.rgbToHsv(currentColor())[2];
		int picked = ColorWheel.pick(mx, my, colorWheelX, colorWheelY, colorWheelSize, value);
		if (picked == -1) return false;
		setCurrentColor(picked);
		return true;
	}

	/** The index of the marker closest to the cursor. */
	private int nearestMarker(double mx, double my, List<Integer> colors) {
		int best = 0;
		// Squared distances order the same as real ones. On a tie the lower index is kept.
		double bestDist = Double.MAX_VALUE;
		for (int i = 0; i < colors.size(); i++) {
			int[] p = ColorWheel.positionOf(colors.get(i), colorWheelX, colorWheelY, colorWheelSize);
			double d = (mx - p[0]) * (mx - p[0]) + (my - p[1]) * (my - p[1]);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	/** Moves the start trim by a signed step, in milliseconds. */
	private void nudgeStart(long deltaMs) {
		SoundEntry sound = selected();
		if (sound == null || sound.durationMs <= 0) return;
		long end = sound.meta.trimEnd < 0 ? sound.durationMs : sound.meta.trimEnd;
		// The start stays at 0 or more and at least 100 ms before the end: with an end of 5000 it
		// tops out at 4900. Math.max(0, …) covers an end under 100 ms.
		sound.meta.trimStart = class_3532.method_53062(sound.meta.trimStart + deltaMs, 0, Math.max(0, end - 100));
	}

	/** Moves the end trim by a signed step, in milliseconds. */
	private void nudgeEnd(long deltaMs) {
		SoundEntry sound = selected();
		if (sound == null || sound.durationMs <= 0) return;
		long end = sound.meta.trimEnd < 0 ? sound.durationMs : sound.meta.trimEnd;
		// The end stays at least 100 ms after the start and no later than the track length.
		end = class_3532.method_53062(end + deltaMs, sound.meta.trimStart + 100, sound.durationMs);
		// An end at the full length is stored as -1, the value read everywhere as trimEnd < 0,
		// meaning play to the end.
		sound.meta.trimEnd = end >= sound.durationMs ? -1 : end;
	}

	/** Renders the current settings to a buffer and plays it once. */
	private void preview() {
		SoundEntry sound = selected();
		if (sound == null) return;
		status = "";
		// The task works on the object returned by copy() here, taken before it is queued, rather
		// than on the live meta.
		SoundMeta meta = sound.meta.copy();
		CompletableFuture.runAsync(() -> {
			try {
				short[] base = AudioDecoder.decodeCached(sound.id, sound.file);
				Mixer.playPreview(AudioFx.render(base, meta), sound.name);
			} catch (Exception e) {
				EasySoundboardClient.LOGGER.warn("Preview failed for {}", sound.id, e);
			}
		});
	}

	/** Bakes the current settings into a new wav in the sounds folder. */
	private void saveCopy() {
		SoundEntry sound = selected();
		if (sound == null) return;
		status = class_2561.method_43471("screen.easysoundboard.edit.saving").getString();
		SoundMeta meta = sound.meta.copy();
		CompletableFuture.runAsync(() -> {
			try {
				short[] base = AudioDecoder.decodeCached(sound.id, sound.file);
				short[] rendered = AudioFx.render(base, meta);
				// Existing files are never overwritten: "X (fx).wav" comes first, then "X (fx
				// 2).wav", "X (fx 3).wav" and so on.
				Path target = SoundLibrary.soundsDir().resolve(sound.name + " (fx).wav");
				int n = 2;
				while (Files.exists(target)) target = SoundLibrary.soundsDir().resolve(sound.name + " (fx " + n++ + ").wav");
				WavIo.write(target, rendered);
				SoundLibrary.rescan();
				// Written from the worker thread, which is why status is volatile.
				status = class_2561.method_43469("screen.easysoundboard.edit.saved", target.getFileName().toString()).getString();
			} catch (Exception e) {
				EasySoundboardClient.LOGGER.warn("Export failed for {}", sound.id, e);
				status = class_2561.method_43471("screen.easysoundboard.edit.save_failed").getString();
			}
		});
	}

	// ---- key capture -------------------------------------------------------

	/** Applies the typed name. The folder does not change. */
	private void applyRename() {
		SoundEntry sound = selected();
		if (sound == null || renameBox == null) {
			renaming = false;
			method_41843();
			return;
		}
		String newId = SoundLibrary.rename(sound, renameBox.method_1882());
		// A null id means the name was refused. Otherwise the cached waveform and the selection
		// follow the new id.
		if (newId != null) {
			float[] peaks = PEAKS.remove(sound.id);
			if (peaks != null) PEAKS.put(newId, peaks);
			selectedId = newId;
			renaming = false;
		}
		// a rejected name keeps the edit box open with what was typed
		method_41843();
	}

	@Override
	public boolean method_25404(class_11908 event) {
		// folder operations: Escape backs out, Enter applies the name
		if (folderOp != FolderOp.NONE) {
			// Folder operations are checked first, so Escape leaves one even while a name box has
			// focus.
			if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
				cancelFolderOp();
				return true;
			}
			if ((folderOp == FolderOp.CREATE || folderOp == FolderOp.RENAME)
				&& (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
				applyFolderName();
				return true;
			}
		}
		// while a sound is being renamed, Enter applies it and Escape backs out
		if (renaming) {
			if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
				applyRename();
				return true;
			}
			if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
				renaming = false;
				method_41843();
				return true;
			}
		}
		// Escape cancels the deletion confirmation
		if (!deleteConfirmId.isEmpty() && event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
			cancelDelete();
			return true;
		}
		// Enter saves the preset when its name box has focus
		if (rightMode == MODE_FX && presetNameBox != null && presetNameBox.method_25370()
			&& (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
			saveCurrentPreset();
			return true;
		}
		// Enter saves the theme when its name box has focus
		if (rightMode == MODE_THEME && themeNameBox != null && themeNameBox.method_25370()
			&& (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
			saveCurrentTheme();
			return true;
		}
		// same for a scene name in idol mode
		if (rightMode == MODE_IDOL && idolNameBox != null && idolNameBox.method_25370()
			&& (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER)) {
			saveCurrentScene();
			return true;
		}
		// Listening ends on this key whatever it is, so exactly one press is captured.
		if (listeningTransport >= 0) {
			int action = listeningTransport;
			listeningTransport = -1;
			// Escape keeps the current bind, Backspace/Delete clears it, any
			// other key becomes the bind
			int code = event.comp_4795();
			if (code != GLFW.GLFW_KEY_BACKSPACE && code != GLFW.GLFW_KEY_DELETE) {
				if (code != GLFW.GLFW_KEY_ESCAPE) {
					TRANSPORT[action].set().accept(code);
					ModConfig.save();
				}
			} else {
				TRANSPORT[action].set().accept(-1);
				ModConfig.save();
			}
			status = "";
			method_41843();
			return true;
		}
		// As for the transport binds, one press is captured and listening ends.
		if (listeningForKey) {
			listeningForKey = false;
			SoundEntry sound = selected();
			// Escape keeps the current bind; any other key becomes the hotkey
			if (sound != null && event.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {
				SoundLibrary.setHotkey(sound, event.comp_4795());
			}
			method_41843();
			return true;
		}
		return super.method_25404(event);
	}

	/** Re-applies the selected sound's FX to its playing instance once its
	 *  settings have stopped changing for {@link #FX_REAPPLY_DELAY_MS}. */
	private void tickLiveFx() {
		SoundEntry sel = selected();
		// Without a selection the watch resets, so a sound selected later starts being watched
		// quietly.
		if (sel == null) {
			fxSigId = "";
			fxSig = null;
			fxReapplyAt = 0;
			return;
		}
		// Edits are detected by comparing this signature from frame to frame, whichever widget
		// made them.
		String sig = sel.meta.renderSignature();
		if (!sel.id.equals(fxSigId)) {
			// a different sound took the selection; start watching it quietly
			fxSigId = sel.id;
			fxSig = sig;
			fxReapplyAt = 0;
			return;
		}
		long now = System.currentTimeMillis();
		// only schedule while the sound is playing; each change pushes the deadline back
		if (fxSig != null && !sig.equals(fxSig) && Mixer.isPlaying(sel.id)) fxReapplyAt = now + FX_REAPPLY_DELAY_MS;
		fxSig = sig;
		// A fxReapplyAt of 0 means nothing is pending. It is reset before reapplyFx, so each
		// settled change re-renders once.
		if (fxReapplyAt != 0 && now >= fxReapplyAt) {
			fxReapplyAt = 0;
			Mixer.reapplyFx(sel);
		}
	}

	// ---- rendering ---------------------------------------------------------

	// library revision the widgets were built for; compared every frame
	private int knownRevision = -1;

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// keep the stored texts in step with the boxes, so they survive a rebuild
		// or reopening the screen
		String liveSearch = searchBox == null ? searchText : searchBox.method_1882();
		if (!liveSearch.equals(searchText)) {
			searchText = liveSearch;
			// A changed search starts the list from the top.
			scroll = 0;
		}
		if (urlBox != null) urlText = urlBox.method_1882();
		if (presetNameBox != null) presetNameText = presetNameBox.method_1882();
		if (themeNameBox != null) themeNameText = themeNameBox.method_1882();
		if (idolNameBox != null) idolNameText = idolNameBox.method_1882();
		if (folderNameBox != null) folderNameText = folderNameBox.method_1882();
		if (renameBox != null) renameText = renameBox.method_1882();
		// rebuild the widgets only when the library revision changed
		if (knownRevision != SoundLibrary.REVISION.get()) {
			method_41843();
		}
		tickLiveFx();
		if (pauseButton != null) {
			SoundEntry sel = selected();
			boolean playing = sel != null && Mixer.isPlaying(sel.id);
			// Pause is usable only while the selected sound plays, and it shows as pressed while
			// paused.
			pauseButton.field_22763 = playing;
			pauseButton.selected(playing && Mixer.isPaused(sel.id));
		}
		if (downloadButton != null) {
			// Disabled while a download runs; the worker clears the flag when it finishes.
			downloadButton.field_22763 = !dlRunning;
		}

		super.method_25394(graphics, mouseX, mouseY, partialTick);
		graphics.method_27534(field_22793, field_22785, field_22789 / 2, 8, Ui.text());
		renderVoiceStatus(graphics);
		renderList(graphics, mouseX, mouseY);

		switch (rightMode) {
			case MODE_FX -> renderFxMode(graphics, mouseX, mouseY);
			case MODE_THEME -> renderThemeMode(graphics, mouseX, mouseY);
			case MODE_DOWNLOAD -> renderDownloadMode(graphics);
			case MODE_IDOL -> renderIdolMode(graphics, mouseX, mouseY);
			default -> renderSoundMode(graphics, mouseX, mouseY);
		}
	}

	private void renderThemeMode(class_332 graphics, int mouseX, int mouseY) {
		ColorWheel.draw(graphics, colorWheelX, colorWheelY, colorWheelSize);

		// markers for the colours of the current target; the edited one is highlighted
		ModConfig cfg = ModConfig.get();
		if (colorTarget >= 4 && cfg.wave) {
			for (int i = 0; i < cfg.waveColors.size(); i++) {
				wheelMarker(graphics, cfg.waveColors.get(i), String.valueOf(i + 1), colorTarget == 4 + i);
			}
		} else if (colorTarget == 3) {
			wheelMarker(graphics, cfg.text, "", true);
		} else if (colorTarget == 2) {
			wheelMarker(graphics, cfg.accent, "", true);
		} else {
			wheelMarker(graphics, cfg.bgTop, cfg.gradient ? "1" : "", colorTarget == 0);
			if (cfg.gradient) wheelMarker(graphics, cfg.bgBottom, "2", colorTarget == 1);
		}

		// wave palette: one swatch per colour, the edited one outlined in white
		if (paletteY >= 0) {
			for (int i = 0; i < cfg.waveColors.size(); i++) {
				int sx = waveX + i * 22;
				graphics.method_25294(sx, paletteY + 1, sx + 18, paletteY + 19, 0xFF000000 | cfg.waveColors.get(i));
				graphics.method_73198(sx, paletteY + 1, 18, 18, colorTarget == 4 + i ? 0xFFFFFFFF : Ui.withAlpha(Ui.text(), 80));
			}
		}

		String header = status.isEmpty() ? class_2561.method_43471("screen.easysoundboard.themes.hint").getString() : status;
		graphics.method_25303(field_22793, field_22793.method_27523(header, rightW - 4),
			waveX, themesHeaderY, status.isEmpty() ? Ui.textDim() : 0xFF88FF88);
		renderThemeGrid(graphics, mouseX, mouseY);
	}

	/** The saved themes: colour swatch on the left, name beside it, a delete
	 *  mark on the right. */
	private void renderThemeGrid(class_332 graphics, int mouseX, int mouseY) {
		if (themeGridH < THEME_ROW_H) return;
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;
		if (cfg.themes.isEmpty()) {
			graphics.method_25303(field_22793, field_22793.method_27523(
					class_2561.method_43471("screen.easysoundboard.themes.empty").getString(), w),
				waveX, themeGridY + 6, Ui.textDim());
			return;
		}
		int cellW = (w - 8) / 3;
		int total = cfg.themes.size();
		int totalRows = (total + 2) / 3;
		int visRows = Math.max(1, themeGridH / THEME_ROW_H);
		graphics.method_44379(waveX, themeGridY, waveX + w, themeGridY + themeGridH);
		// Same scheme as the preset grid: start at themeScroll * 3 and draw one extra row,
		// clipped.
		for (int i = themeScroll * 3; i < Math.min(total, (themeScroll + visRows + 1) * 3); i++) {
			int col = i % 3;
			int bx = waveX + col * (cellW + 4);
			int cw = col == 2 ? w - 2 * (cellW + 4) : cellW;
			int by = themeGridY + (i / 3 - themeScroll) * THEME_ROW_H;
			ThemePreset t = cfg.themes.get(i);
			boolean hover = mouseX >= bx && mouseX < bx + cw
				&& mouseY >= Math.max(by, themeGridY) && mouseY < Math.min(by + 20, themeGridY + themeGridH);
			Ui.panel(graphics, bx, by, bx + cw, by + 20);
			graphics.method_25294(bx, by, bx + cw, by + 20, Ui.withAlpha(Ui.accent(), hover ? 80 : 34));
			graphics.method_73198(bx, by, cw, 20, Ui.withAlpha(Ui.accent(), hover ? 224 : 112));
			// colours as a swatch: background, then accent
			graphics.method_25294(bx + 3, by + 6, bx + 10, by + 14, 0xFF000000 | t.bgTop);
			graphics.method_25294(bx + 10, by + 6, bx + 17, by + 14, 0xFF000000 | t.accent);
			graphics.method_73198(bx + 3, by + 6, 14, 8, Ui.withAlpha(Ui.text(), 128));
			// delete mark, brighter while the cursor is over it
			boolean overDelete = hover && mouseX >= bx + cw - 14;
			graphics.method_25303(field_22793, "\u2716", bx + cw - 11, by + 6, overDelete ? 0xFFFF5555 : 0xFFCC7777);
			graphics.method_25300(field_22793, field_22793.method_27523(t.name, cw - 36), bx + cw / 2 + 8, by + 6, Ui.text());
		}
		graphics.method_44380();
		if (totalRows > visRows) {
			int trackX = waveX + w - 2;
			// With gridH 88 and 4 of 8 rows visible, the bar is 44 px tall, and at scroll 2 it
			// starts 22 px down.
			int barH = Math.max(10, themeGridH * visRows / totalRows);
			int barY = themeGridY + (themeGridH - barH) * themeScroll / Math.max(1, totalRows - visRows);
			graphics.method_25294(trackX, themeGridY, trackX + 2, themeGridY + themeGridH, Ui.withAlpha(Ui.text(), 40));
			graphics.method_25294(trackX, barY, trackX + 2, barY + barH, Ui.withAlpha(Ui.accent(), 176));
		}
	}

	/** A marker on the wheel at the position of {@code color}, with an optional label. */
	private void wheelMarker(class_332 graphics, int color, String label, boolean active) {
		int[] p = ColorWheel.positionOf(color, colorWheelX, colorWheelY, colorWheelSize);
		graphics.method_25294(p[0] - 3, p[1] - 3, p[0] + 3, p[1] + 3, 0xFF000000 | color);
		graphics.method_73198(p[0] - 4, p[1] - 4, 8, 8, active ? 0xFFFFFFFF : 0xFF202020);
		if (!label.isEmpty()) {
			graphics.method_25303(field_22793, label, p[0] + 6, p[1] - 3, active ? 0xFFFFFFFF : Ui.textDim());
		}
	}

	private void renderVoiceStatus(class_332 graphics) {
		String key;
		int color;
		switch (VoiceBridge.backend()) {
			case SIMPLE_VOICE_CHAT -> { key = "screen.easysoundboard.voice.svc"; color = 0xFF55FF55; }
			case PLASMO_VOICE -> { key = "screen.easysoundboard.voice.plasmo"; color = 0xFF55FF55; }
			default -> { key = "screen.easysoundboard.voice.none"; color = 0xFFFFAA55; }
		}
		String text = class_2561.method_43471(key).getString();
		graphics.method_25303(field_22793, text, field_22789 - field_22793.method_1727(text) - 10, 8, color);
	}

	private void renderList(class_332 graphics, int mouseX, int mouseY) {
		renderFolderStrip(graphics);
		Ui.panel(graphics, listX - 2, listY - 2, listX + listW + 2, listY + listH + 2);
		graphics.method_73198(listX - 2, listY - 2, listW + 4, listH + 4, Ui.withAlpha(Ui.accent(), 96));

		List<Row> rows = rows();
		if (rows.isEmpty()) {
			graphics.method_25303(field_22793, class_2561.method_43471("screen.easysoundboard.empty").getString(), listX + 6, listY + 8, Ui.textDim());
			return;
		}

		graphics.method_44379(listX, listY, listX + listW, listY + listH);
		// One row past those that fit is drawn, so a partly shown last row appears; the clip area
		// cuts it off.
		int visible = listH / ROW_H;
		for (int i = scroll; i < Math.min(rows.size(), scroll + visible + 1); i++) {
			Row r = rows.get(i);
			int y = listY + (i - scroll) * ROW_H;
			if (r.header()) {
				renderHeader(graphics, r.folder(), y, mouseX, mouseY);
			} else {
				renderRow(graphics, r.sound(), listX, y, mouseX, mouseY);
			}
		}
		graphics.method_44380();

		// With 20 rows and 10 visible in 300 px, the bar is 150 px tall, and at scroll 5 it starts
		// 75 px down.
		if (rows.size() > visible) {
			int barH = Math.max(12, listH * visible / rows.size());
			int barY = listY + (listH - barH) * scroll / Math.max(1, rows.size() - visible);
			graphics.method_25294(listX + listW - 2, barY, listX + listW, barY + barH, Ui.withAlpha(Ui.accent(), 176));
		}
	}

	/** The text of the strip above the list: delete confirmation, folder target or name error. */
	private void renderFolderStrip(class_332 graphics) {
		if (!deleteConfirmId.isEmpty()) {
			SoundEntry s = SoundLibrary.byId(deleteConfirmId);
			graphics.method_25303(field_22793,
				field_22793.method_27523(class_2561.method_43469("screen.easysoundboard.delete.confirm", s == null ? "" : s.name).getString(), listW - 138),
				listX, listY - 18, 0xFFFF6060);
			return;
		}
		if (folderOp == FolderOp.NONE) return;
		if (folderOp == FolderOp.ADD || folderOp == FolderOp.MIGRATE) {
			String tgt = folderOpTarget.isEmpty() ? class_2561.method_43471("screen.easysoundboard.folder.main").getString() : folderOpTarget;
			String key = folderOp == FolderOp.ADD ? "screen.easysoundboard.folder.adding" : "screen.easysoundboard.folder.migrating";
			graphics.method_25303(field_22793, field_22793.method_27523(class_2561.method_43469(key, tgt).getString(), listW - 74),
				listX, listY - 18, Ui.accent());
		} else if (!folderError.isEmpty()) {
			graphics.method_25303(field_22793, field_22793.method_27523(folderError, listW - 6), listX + 4, listY + 4, 0xFFFF6060);
		}
	}

	private void renderHeader(class_332 graphics, String folder, int y, int mouseX, int mouseY) {
		boolean root = folder.isEmpty();
		boolean inList = mouseY >= listY && mouseY < listY + listH;
		boolean hoverRow = inList && mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_H;
		// Under the cursor, every folder other than the migration source lights up as a target.
		boolean migrateTarget = folderOp == FolderOp.MIGRATE && !folder.equals(folderOpTarget);
		graphics.method_25294(listX, y, listX + listW, y + ROW_H,
			Ui.withAlpha(Ui.accent(), migrateTarget && hoverRow ? 85 : 34));

		// Buttons are hidden during Add and Migrate, when a click on a header picks a target
		// instead.
		boolean showButtons = folderOp == FolderOp.NONE || folderOp == FolderOp.CREATE || folderOp == FolderOp.RENAME;
		int n = root ? 2 : HEADER_GLYPHS.length;
		int bx0 = listX + listW - 6 - n * HEADER_BTN;
		// The name stops at the buttons when they show and runs to the edge otherwise.
		int nameW = (showButtons ? bx0 : listX + listW - 6) - (listX + 6) - 4;
		graphics.method_25303(field_22793, field_22793.method_27523(folderLabel(folder), nameW), listX + 6, y + 11, Ui.text());

		if (!showButtons) return;
		for (int i = 0; i < n; i++) {
			int bx = bx0 + i * HEADER_BTN;
			boolean hover = inList && mouseX >= bx && mouseX < bx + HEADER_BTN && mouseY >= y && mouseY < y + ROW_H;
			graphics.method_25294(bx + 1, y + 6, bx + HEADER_BTN - 1, y + ROW_H - 6, Ui.withAlpha(Ui.text(), hover ? 40 : 18));
			boolean del = i == HEADER_GLYPHS.length - 1;
			int color = del ? (hover ? 0xFFFF5555 : Ui.textDim()) : Ui.text();
			graphics.method_25300(field_22793, HEADER_GLYPHS[i], bx + HEADER_BTN / 2, y + 11, color);
		}
	}

	/** One sound row: play marker, title, FX badges, hotkey, trim segment,
	 *  duration, favourite star and, on hover, rename/delete icons. */
	private void renderRow(class_332 graphics, SoundEntry sound, int x, int y, int mouseX, int mouseY) {
		boolean selectedRow = sound.id.equals(selectedId);
		boolean hover = mouseX >= x && mouseX < x + listW && mouseY >= y && mouseY < y + ROW_H
			&& mouseY >= listY && mouseY < listY + listH;
		boolean playing = Mixer.isPlaying(sound.id);
		boolean rowBtns = hover && folderOp == FolderOp.NONE;

		if (selectedRow) graphics.method_25294(x, y, x + listW, y + ROW_H, Ui.withAlpha(Ui.accent(), 56));
		else if (hover) graphics.method_25294(x, y, x + listW, y + ROW_H, Ui.withAlpha(Ui.text(), 20));

		// stop glyph while playing, play glyph otherwise
		graphics.method_25303(field_22793, playing ? "\u25a0" : "\u25b6", x + 5, y + 11, playing ? Ui.accent() : Ui.textDim());
		int segW = 54;
		int durW = 40;
		int starX = x + listW - 14;
		int segX = starX - durW - 6 - segW;
		// The name gives way to the rename and delete icons on hover.
		int nameW = Math.max(10, (rowBtns ? rowRenameX() : segX) - (x + 20) - 6);
		graphics.method_25303(field_22793, field_22793.method_27523(sound.name, nameW), x + 20, y + 5, Ui.text());
		String badges = sound.meta.fxBadges();
		if (!badges.isEmpty()) {
			graphics.method_25303(field_22793, field_22793.method_27523(badges, nameW), x + 20, y + 17, Ui.withAlpha(Ui.accent(), 208));
		}
		// the hotkey on the second line, right-aligned to the name column
		if (sound.meta.hotkey > 0) {
			String keyName = Binds.display(sound.meta.hotkey).getString();
			int keyW = field_22793.method_1727(keyName);
			graphics.method_25303(field_22793, keyName, x + 20 + nameW - keyW, y + 17, 0xFF88FF88);
		}

		// trim segment bar with the playback position
		long dur = Math.max(sound.durationMs, 1);
		int sy = y + 15 - 2;
		graphics.method_25294(segX, sy, segX + segW, sy + 4, Ui.withAlpha(Ui.text(), 40));
		// The segment is drawn only with a known duration; dur above is at least 1, so the
		// divisions never divide by zero.
		if (sound.durationMs > 0) {
			int s0 = (int) (segW * Math.min(1.0, (double) sound.segmentStart() / dur));
			int s1 = (int) (segW * Math.min(1.0, (double) sound.segmentEnd() / dur));
			// At least one pixel wide, so a tiny segment still shows.
			s1 = Math.max(s0 + 1, s1);
			graphics.method_25294(segX + s0, sy, segX + s1, sy + 4, Ui.withAlpha(Ui.accent(), 192));
			float progress = Mixer.progressOf(sound.id);
			// A negative progress is treated as not playing.
			if (progress >= 0) {
				int px = segX + s0 + (int) ((s1 - s0) * progress);
				graphics.method_25294(px, sy - 2, px + 1, sy + 6, Ui.text());
			}
		}
		// A negative duration shows the ellipsis.
		String durText = sound.durationMs < 0 ? "\u2026" : Ui.time(sound.durationMs);
		graphics.method_25303(field_22793, durText, segX + segW + 6, y + 5, Ui.textDim());

		graphics.method_25303(field_22793, sound.meta.favorite ? "\u2605" : "\u2606",
			starX, y + 5, sound.meta.favorite ? 0xFFFFC800 : Ui.textDim());

		if (rowBtns) {
			drawRowIcon(graphics, rowRenameX(), y, "\u270e", mouseX, mouseY, false);
			drawRowIcon(graphics, rowDeleteX(), y, "\u2716", mouseX, mouseY, true);
		}
	}

	/** A squared, hover-highlighted row action icon; the delete icon turns red on hover. */
	private void drawRowIcon(class_332 graphics, int bx, int y, String glyph, int mouseX, int mouseY, boolean danger) {
		boolean hov = mouseX >= bx && mouseX < bx + 16 && mouseY >= y && mouseY < y + ROW_H && mouseY >= listY && mouseY < listY + listH;
		graphics.method_25294(bx, y + 5, bx + 16, y + ROW_H - 5, Ui.withAlpha(Ui.text(), hov ? 51 : 26));
		int color = danger ? (hov ? 0xFFFF5555 : Ui.text()) : Ui.text();
		graphics.method_25300(field_22793, glyph, bx + 8, y + 11, color);
	}

	/** Sound mode: name, waveform, time line, transport binds and the wheel editor. */
	private void renderSoundMode(class_332 graphics, int mouseX, int mouseY) {
		SoundEntry sound = renderNameAndWave(graphics, mouseX);
		if (sound != null) renderTimeLine(graphics, sound);

		// refresh the five bind buttons: their label follows rebinding, and
		// their colour marks a key that is already taken elsewhere
		for (int i = 0; i < transportBindButtons.size(); i++) {
			Ui.ThemedButton b = transportBindButtons.get(i);
			b.method_25355(transportBindLabel(i));
			b.selected(listeningTransport == i);
			int code = TRANSPORT[i].get().getAsInt();
			// The button being rebound is not checked. Codes of 0 or below never count as taken.
			boolean taken = listeningTransport != i && code > 0 && bindConflict(code, i) != null;
			b.labelColor(taken ? 0xFFFF5555 : null);
		}
		renderWheelEditor(graphics, mouseX, mouseY);

		if (listeningForKey || listeningTransport >= 0) {
			graphics.method_25300(field_22793, class_2561.method_43471("screen.easysoundboard.press_key").getString(),
				rightX + rightW / 2, listY + 12, 0xFFFFC800);
		} else if (!status.isEmpty()) {
			graphics.method_25300(field_22793, field_22793.method_27523(status, rightW - 4), rightX + rightW / 2, listY + 12, 0xFFFF6060);
		}
	}

	/** The FX mode: preset header and grid, the shared waveform and time line,
	 *  and the trim captions. */
	private void renderFxMode(class_332 graphics, int mouseX, int mouseY) {
		String header = status.isEmpty() ? class_2561.method_43471("screen.easysoundboard.presets.hint").getString() : status;
		graphics.method_25303(field_22793, field_22793.method_27523(header, rightW - 4),
			waveX, presetsHeaderY, status.isEmpty() ? Ui.textDim() : 0xFF88FF88);
		renderPresetGrid(graphics, mouseX, mouseY);

		SoundEntry sound = renderNameAndWave(graphics, mouseX);
		if (sound == null) return;
		renderTimeLine(graphics, sound);

		int w = rightW - 6;
		int bw = (w - 16) / 5;
		graphics.method_25303(field_22793, class_2561.method_43471("screen.easysoundboard.trim.start").getString(),
			waveX, waveY + waveH + 18, Ui.textDim());
		graphics.method_25303(field_22793, class_2561.method_43471("screen.easysoundboard.trim.end").getString(),
			waveX + 2 * (bw + 4), waveY + waveH + 18, Ui.textDim());
	}

	/** The name line and waveform both modes share. */
	private SoundEntry renderNameAndWave(class_332 graphics, int mouseX) {
		SoundEntry sound = selected();
		if (sound == null) {
			graphics.method_25303(field_22793, class_2561.method_43471("screen.easysoundboard.no_selection").getString(),
				waveX, listY + 8, Ui.textDim());
			return null;
		}
		graphics.method_25303(field_22793, field_22793.method_27523(sound.name, rightW - 4), waveX, listY, Ui.text());
		renderWaveform(graphics, sound, mouseX);
		return sound;
	}

	/** One line under the waveform: position while playing, total length and the trim. */
	private void renderTimeLine(class_332 graphics, SoundEntry sound) {
		long dur = Math.max(sound.durationMs, 1);
		long segStart = sound.segmentStart();
		long segEnd = sound.meta.trimEnd < 0 ? dur : Math.min(sound.meta.trimEnd, dur);
		float progress = Mixer.progressOf(sound.id);
		String line;
		if (sound.durationMs <= 0) line = "\u2026";
		else if (progress >= 0) {
			// The position lies within the segment: a segment of 2000 to 6000 ms at progress 0.25
			// gives 3000 ms.
			long cur = segStart + (long) ((segEnd - segStart) * progress);
			line = "\u25b6 " + Ui.time(cur) + " / " + Ui.time(dur) + "  [" + Ui.time(segStart) + " \u2013 " + Ui.time(segEnd) + "]";
		} else {
			line = Ui.time(dur) + "  [" + Ui.time(segStart) + " \u2013 " + Ui.time(segEnd) + "]";
		}
		graphics.method_25303(field_22793, field_22793.method_27523(line, rightW - 4), waveX, waveY + waveH + 4, Ui.textDim());
	}

	private void renderWaveform(class_332 graphics, SoundEntry sound, int mouseX) {
		Ui.panel(graphics, waveX, waveY, waveX + waveW, waveY + waveH);
		graphics.method_73198(waveX, waveY, waveW, waveH, Ui.withAlpha(Ui.accent(), 96));

		float[] peaks = peaksFor(sound);
		long dur = Math.max(sound.durationMs, 1);
		long segEndMs = sound.meta.trimEnd < 0 ? dur : Math.min(sound.meta.trimEnd, dur);
		int startPx = pxOf(sound.segmentStart(), dur);
		// The end sits at least 1 px past the start, so the two handles never merge.
		int endPx = Math.max(startPx + 1, pxOf(segEndMs, dur));

		if (peaks == null) {
			graphics.method_25300(field_22793, "\u2026", waveX + waveW / 2, waveY + waveH / 2 - 4, Ui.textDim());
		} else {
			int mid = waveY + waveH / 2;
			for (int px = 0; px < waveW; px++) {
				// Each pixel column reads one of the 480 buckets. With waveW 240, column 10 reads
				// bucket 20. The long cast keeps px*480 exact.
				float peak = peaks[(int) ((long) px * WAVE_BUCKETS / waveW)];
				// At least 1 px tall, so silence still draws a line. With waveH 52 a bar reaches
				// at most 23 px either side of the middle.
				int h = Math.max(1, (int) (peak * (waveH / 2 - 3)));
				boolean inside = px >= startPx && px < endPx;
				int color = inside ? Ui.accent() : Ui.withAlpha(Ui.accent(), 72);
				graphics.method_25294(waveX + px, mid - h, waveX + px + 1, mid + h, color);
			}
		}

		// trim handles
		graphics.method_25294(waveX + startPx, waveY, waveX + startPx + 2, waveY + waveH, Ui.text());
		graphics.method_25294(waveX + endPx - 2, waveY, waveX + endPx, waveY + waveH, Ui.text());

		// under the mouse while scrubbing, otherwise where playback is
		if (dragMode == 3) {
			// Clamped to the segment, as applySeek clamps the seek.
			int px = class_3532.method_15340(mouseX - waveX, startPx, endPx);
			graphics.method_25294(waveX + px, waveY - 2, waveX + px + 1, waveY + waveH + 2, 0xFFFFFFFF);
		} else {
			float progress = Mixer.progressOf(sound.id);
			if (progress >= 0) {
				int px = startPx + (int) ((endPx - startPx) * progress);
				graphics.method_25294(waveX + px, waveY - 2, waveX + px + 1, waveY + waveH + 2, 0xFFFFFFFF);
			}
		}
	}

	/** The wheel page grid, its captions and the page number in the centre cell. */
	private void renderWheelEditor(class_332 graphics, int mouseX, int mouseY) {
		// captions: hint, then the page above the grid and the binds above their column
		int gridW = 3 * wheelCell + 8;
		graphics.method_25303(field_22793,
			field_22793.method_27523(class_2561.method_43471("screen.easysoundboard.wheel.editor_hint").getString(), rightW - 4),
			wheelGridX, wheelGridY - 20, Ui.withAlpha(Ui.accent(), 208));
		graphics.method_25303(field_22793,
			field_22793.method_27523(class_2561.method_43471("screen.easysoundboard.wheel.page").getString() + " "
					+ (WheelScreen.page + 1) + "/" + ModConfig.WHEEL_PAGES, gridW),
			wheelGridX, wheelGridY - 10, Ui.textDim());
		graphics.method_25303(field_22793,
			field_22793.method_27523(class_2561.method_43471("screen.easysoundboard.wheel.binds").getString(), wheelBindW),
			wheelBindX, wheelGridY - 10, Ui.withAlpha(Ui.accent(), 208));

		int gx = wheelGridX;
		for (int slot = 0; slot < ModConfig.WHEEL_SLOTS; slot++) {
			int[] rc = WheelScreen.slotCell(slot);
			int x = gx + rc[1] * (wheelCell + 4);
			int y = wheelGridY + rc[0] * (wheelCell + 4);
			boolean hovered = mouseX >= x && mouseX < x + wheelCell && mouseY >= y && mouseY < y + wheelCell;
			Ui.panel(graphics, x, y, x + wheelCell, y + wheelCell);
			graphics.method_73198(x, y, wheelCell, wheelCell, hovered ? Ui.accent() : Ui.withAlpha(Ui.accent(), 96));
			String soundId = ModConfig.get().wheelSlot(WheelScreen.page, slot);
			if (soundId.isEmpty()) {
				graphics.method_25300(field_22793, "+", x + wheelCell / 2, y + wheelCell / 2 - 4, Ui.textDim());
				continue;
			}
			SoundEntry sound = SoundLibrary.byId(soundId);
			if (sound == null) {
				// a slot pointing at a sound that no longer exists
				graphics.method_25300(field_22793, "?", x + wheelCell / 2, y + wheelCell / 2 - 4, 0xFF884444);
				continue;
			}
			graphics.method_25300(field_22793, field_22793.method_27523(sound.name, wheelCell - 6),
				x + wheelCell / 2, y + wheelCell / 2 - 8, Ui.text());
			graphics.method_25300(field_22793, sound.durationMs < 0 ? "\u2026" : Ui.time(sound.durationMs),
				x + wheelCell / 2, y + wheelCell / 2 + 4, Ui.textDim());
		}
		// the page number sits in the blank centre cell
		int cx = gx + wheelCell + 4; // centre column
		int cy = wheelGridY + wheelCell + 4; // centre row
		graphics.method_25300(field_22793, String.valueOf(WheelScreen.page + 1),
			cx + wheelCell / 2, cy + wheelCell / 2 - 4, Ui.text());
	}

	/** The preset grid: built-ins first, then custom presets, which carry an
	 *  accent swatch and a delete mark. */
	private void renderPresetGrid(class_332 graphics, int mouseX, int mouseY) {
		if (presetGridH < PRESET_ROW_H) return;
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;
		int cellW = (w - 8) / 3;
		int total = FxPreset.BUILTINS.length + cfg.fxPresets.size();
		int totalRows = (total + 2) / 3;
		int visRows = Math.max(1, presetGridH / PRESET_ROW_H);
		boolean enabled = selected() != null;
		graphics.method_44379(waveX, presetGridY, waveX + w, presetGridY + presetGridH);
		// Starts at the first visible row's index: presetScroll 2 starts at item 6. One extra row
		// is drawn and clipped.
		for (int i = presetScroll * 3; i < Math.min(total, (presetScroll + visRows + 1) * 3); i++) {
			int col = i % 3;
			int bx = waveX + col * (cellW + 4);
			int cw = col == 2 ? w - 2 * (cellW + 4) : cellW; // last column takes the rest
			int by = presetGridY + (i / 3 - presetScroll) * PRESET_ROW_H;
			boolean custom = i >= FxPreset.BUILTINS.length;
			// Hover counts only over the visible part of a cell, and only with a selection, since
			// applying needs one.
			boolean hover = enabled && mouseX >= bx && mouseX < bx + cw
				&& mouseY >= Math.max(by, presetGridY) && mouseY < Math.min(by + 20, presetGridY + presetGridH);
			Ui.panel(graphics, bx, by, bx + cw, by + 20);
			graphics.method_25294(bx, by, bx + cw, by + 20, Ui.withAlpha(Ui.accent(), hover ? 80 : 34));
			graphics.method_73198(bx, by, cw, 20, Ui.withAlpha(Ui.accent(), hover ? 224 : 112));
			String label = custom ? cfg.fxPresets.get(i - FxPreset.BUILTINS.length).name
				: class_2561.method_43471(FxPreset.BUILTIN_KEYS[i]).getString();
			int textColor = enabled ? Ui.text() : Ui.withAlpha(Ui.text(), 96);
			// custom presets show the accent colour and offer deletion; built-ins
			// keep the full cell for the label
			int pad = custom ? 30 : 8;
			if (custom) {
				graphics.method_25294(bx + 3, by + 6, bx + 11, by + 14, 0xFF000000 | cfg.accent);
				graphics.method_73198(bx + 3, by + 6, 8, 8, Ui.withAlpha(Ui.text(), 128));
				boolean overDelete = hover && mouseX >= bx + cw - 14;
				// delete mark, brighter red under the cursor
				graphics.method_25303(field_22793, "\u2716", bx + cw - 11, by + 6,
					overDelete ? 0xFFFF5555 : 0xFFCC7777);
			}
			graphics.method_25300(field_22793, field_22793.method_27523(label, cw - pad), bx + cw / 2, by + 6, textColor);
		}
		graphics.method_44380();
		if (totalRows > visRows) {
			int trackX = waveX + w - 2;
			int barH = Math.max(10, presetGridH * visRows / totalRows);
			int barY = presetGridY + (presetGridH - barH) * presetScroll / Math.max(1, totalRows - visRows);
			graphics.method_25294(trackX, presetGridY, trackX + 2, presetGridY + presetGridH, Ui.withAlpha(Ui.text(), 40));
			graphics.method_25294(trackX, barY, trackX + 2, barY + barH, Ui.withAlpha(Ui.accent(), 176));
		}
	}

	private void renderDownloadMode(class_332 graphics) {
		graphics.method_25303(field_22793, field_22793.method_27523(class_2561.method_43471("screen.easysoundboard.download.hint").getString(), rightW - 4),
			waveX, listY, Ui.textDim());
		List<String> lines;
		synchronized (DL_LOG) {
			// Copied under the lock, so drawing does not hold it while the worker appends.
			lines = new ArrayList<>(DL_LOG);
		}
		int y = listY + 66;
		for (String line : lines) {
			graphics.method_25303(field_22793, field_22793.method_27523(line, rightW - 4), waveX, y, Ui.textDim());
			y += 11;
		}
	}

	// ---- waveform cache ----------------------------------------------------

	private float[] peaksFor(SoundEntry sound) {
		float[] cached = PEAKS.get(sound.id);
		if (cached != null) return cached;
		// Only the first caller for an id queues a build. add returns false while the build is
		// pending, so later frames get null and draw the placeholder instead of queueing again.
		if (PEAKS_PENDING.add(sound.id)) {
			CompletableFuture.runAsync(() -> {
				try {
					short[] pcm = AudioDecoder.decodeCached(sound.id, sound.file);
					// The duration is filled in from the decoded length when it is still zero or
					// negative, at 48000 samples per second: 96000 samples give 2000 ms. This
					// write happens on the worker thread.
					if (sound.durationMs <= 0) sound.durationMs = pcm.length * 1000L / AudioDecoder.RATE;
					float[] out = new float[WAVE_BUCKETS];
					for (int b = 0; b < WAVE_BUCKETS; b++) {
						// Bucket b covers samples from length*b/480 up to length*(b+1)/480. With
						// 48000 samples, bucket 1 is samples 100 to 199. The long cast keeps
						// length*b from overflowing int on long sounds.
						int from = (int) ((long) pcm.length * b / WAVE_BUCKETS);
						int to = (int) ((long) pcm.length * (b + 1) / WAVE_BUCKETS);
						int max = 0;
						for (int i = from; i < to; i++) {
							int v = Math.abs(pcm[i]);
							if (v > max) max = v;
						}
						// The loudest absolute sample is scaled into 0..1. Math.abs(-32768) is
						// 32768, so a full-scale negative sample gives exactly 1.0.
						out[b] = max / 32768.0f;
					}
					PEAKS.put(sound.id, out);
					// bump the revision, so the open screen rebuilds with the new duration
					SoundLibrary.REVISION.incrementAndGet();
				} catch (Exception e) {
					EasySoundboardClient.LOGGER.warn("Could not build the waveform of {}", sound.id, e);
				} finally {
					// Cleared in finally, so a failed build can be queued again on a later frame.
					PEAKS_PENDING.remove(sound.id);
				}
			});
		}
		return null;
	}

	// ---- input -------------------------------------------------------------

	private int pxOf(long ms, long dur) {
		// The fraction of the track is clamped to 0..1, then scaled to the waveform width. 2500 ms
		// of 10000 ms on a 300 px wave is 75.
		return (int) (waveW * Math.min(1.0, Math.max(0.0, (double) ms / dur)));
	}

	private long msAt(double mouseX, long dur) {
		// The inverse of pxOf, clamped to the waveform. The cursor 75 px into a 300 px wave over
		// 10000 ms gives 2500 ms.
		double t = class_3532.method_15350((mouseX - waveX) / (double) waveW, 0.0, 1.0);
		return (long) (t * dur);
	}

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		double mx = event.comp_4798();
		double my = event.comp_4799();

		if (listeningTransport >= 0 || listeningForKey) {
			// while waiting for a bind, a bindable mouse button becomes the bind
			int code = Binds.fromMouseButton(event.method_74245());
			if (code >= 0) {
				if (listeningTransport >= 0) {
					TRANSPORT[listeningTransport].set().accept(code);
					listeningTransport = -1;
					ModConfig.save();
				} else {
					listeningForKey = false;
					SoundEntry s = selected();
					if (s != null) SoundLibrary.setHotkey(s, code);
				}
			} else {
				// any other button cancels listening
				listeningTransport = -1;
				listeningForKey = false;
			}
			method_41843();
			return true;
		}

		// left and right clicks in the list
		if ((event.method_74245() == 0 || event.method_74245() == 1)
				&& mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
			List<Row> rows = rows();
			// The row under the cursor is the scroll offset plus the offset in 30 px rows. At
			// scroll 5, a click 70 px down is row 7.
			int index = scroll + (int) ((my - listY) / ROW_H);
			if (index >= 0 && index < rows.size()) {
				Row r = rows.get(index);
				// a running folder operation claims every click in the list
				if (folderOp == FolderOp.ADD) {
					// During Add, a right click cancels. A click on a sound moves it, and a click
					// on the target's own header ends the operation. Other headers do nothing.
					if (event.method_74245() == 1) cancelFolderOp();
					else if (!r.header()) addSoundToFolder(r.sound());
					else if (r.folder().equals(folderOpTarget)) cancelFolderOp();
					return true;
				}
				if (folderOp == FolderOp.MIGRATE) {
					if (event.method_74245() == 1) cancelFolderOp();
					else if (r.header()) {
						if (r.folder().equals(folderOpTarget)) cancelFolderOp(); // nothing to move
						else migrateTo(r.folder());
					}
					return true;
				}
				if (r.header()) {
					// Right clicks on headers are consumed without an action.
					if (event.method_74245() == 0) clickHeaderButton(r.folder(), mx);
				} else {
					clickSoundRow(r.sound(), mx, event.method_74245());
				}
				return true;
			}
			// A right click below the last row still cancels a folder operation.
			if (event.method_74245() == 1 && folderOp != FolderOp.NONE) {
				cancelFolderOp();
				return true;
			}
		}

		// clicks on the waveform: grab a trim handle (FX mode) or seek
		SoundEntry sound = selected();
		// Needs a known duration, because every position here is a fraction of it.
		if ((rightMode == MODE_SOUND || rightMode == MODE_FX) && event.method_74245() == 0
				&& sound != null && sound.durationMs > 0
				&& mx >= waveX && mx < waveX + waveW && my >= waveY && my < waveY + waveH) {
			long dur = sound.durationMs;
			long segEndMs = sound.meta.trimEnd < 0 ? dur : Math.min(sound.meta.trimEnd, dur);
			int startPx = pxOf(sound.segmentStart(), dur);
			int endPx = Math.max(startPx + 1, pxOf(segEndMs, dur));
			double rel = mx - waveX;
			// trimming lives in the FX mode; the sound mode's waveform only seeks
			if (rightMode == MODE_FX && Math.abs(rel - startPx) <= HANDLE_GRAB_PX) {
				dragMode = 1;
			} else if (rightMode == MODE_FX && Math.abs(rel - endPx) <= HANDLE_GRAB_PX) {
				dragMode = 2;
			} else {
				// Anything else on the wave scrubs. The first seek is forced, so the press acts at
				// once.
				dragMode = 3;
				applySeek(sound, msAt(mx, dur), true);
			}
			return true;
		}

		// colour wheel
		if (rightMode == MODE_THEME && event.method_74245() == 0
				&& handleWheelPick(mx, my, true)) {
			colorWheelDrag = true;
			return true;
		}
		// wave palette: left click edits a colour, right click removes it
		if (rightMode == MODE_THEME && paletteY >= 0
				&& my >= paletteY && my < paletteY + 20) {
			ModConfig cfg = ModConfig.get();
			for (int i = 0; i < cfg.waveColors.size(); i++) {
				int sx = waveX + i * 22;
				// Swatches are 18 px wide and 22 px apart, as drawn in renderThemeMode.
				if (mx < sx || mx >= sx + 18) continue;
				if (event.method_74245() == 1) {
					cfg.waveColors.remove(i);
					// The target stays on the same palette index, or moves to the new last one.
					// With four colours and the last one edited, the target becomes 4 + 2. An
					// empty palette returns to the top background.
					if (colorTarget >= 4) colorTarget = cfg.waveColors.isEmpty() ? 0 : 4 + Math.min(colorTarget - 4, cfg.waveColors.size() - 1);
					ModConfig.save();
					method_41843();
				} else if (event.method_74245() == 0) {
					colorTarget = 4 + i;
					method_41843();
				}
				return true;
			}
		}

		// FX preset grid
		if (rightMode == MODE_FX && presetGridH >= PRESET_ROW_H
				&& mx >= waveX && mx < waveX + (rightW - 6) && my >= presetGridY && my < presetGridY + presetGridH) {
			ModConfig cfg = ModConfig.get();
			int w = rightW - 6;
			int cellW = (w - 8) / 3;
			int row = (int) ((my - presetGridY) / PRESET_ROW_H) + presetScroll;
			int total = FxPreset.BUILTINS.length + cfg.fxPresets.size();
			// Columns are matched by x. A click in a 4 px gap, or past the last preset, is still
			// consumed by the return after the loop.
			for (int col = 0; col < 3; col++) {
				int bx = waveX + col * (cellW + 4);
				int cw = col == 2 ? w - 2 * (cellW + 4) : cellW;
				int i = row * 3 + col;
				if (mx < bx || mx >= bx + cw) continue;
				if (i >= total) break;
				boolean custom = i >= FxPreset.BUILTINS.length;
				boolean deleteZone = custom && mx >= bx + cw - 14;
				// Custom presets are deleted by a right click or by a click in the 14 px at a
				// cell's right edge. Built-ins are never deleted.
				if (custom && (event.method_74245() == 1 || deleteZone)) {
					cfg.fxPresets.remove(i - FxPreset.BUILTINS.length);
					ModConfig.save();
					method_41843();
				} else if (event.method_74245() == 0) {
					// The index is shifted past the built-ins: with 6 built-ins, cell 7 would be
					// custom preset 1.
					applyPresetToSound(custom ? cfg.fxPresets.get(i - FxPreset.BUILTINS.length) : FxPreset.BUILTINS[i]);
				}
				return true;
			}
			return true;
		}

		// theme grid: apply on click, delete on the right edge
		if (rightMode == MODE_THEME && themeGridH >= THEME_ROW_H
				&& mx >= waveX && mx < waveX + (rightW - 6) && my >= themeGridY && my < themeGridY + themeGridH) {
			ModConfig cfg = ModConfig.get();
			int w = rightW - 6;
			int cellW = (w - 8) / 3;
			int row = (int) ((my - themeGridY) / THEME_ROW_H) + themeScroll;
			int total = cfg.themes.size();
			for (int col = 0; col < 3; col++) {
				int bx = waveX + col * (cellW + 4);
				int cw = col == 2 ? w - 2 * (cellW + 4) : cellW;
				int i = row * 3 + col;
				if (mx < bx || mx >= bx + cw) continue;
				if (i >= total) break;
				// Same zones as the preset grid: a right click or the right-edge 14 px deletes,
				// and a left click elsewhere applies.
				if (event.method_74245() == 1 || mx >= bx + cw - 14) {
					cfg.themes.remove(i);
					ModConfig.save();
					method_41843();
				} else if (event.method_74245() == 0) {
					applySavedTheme(cfg.themes.get(i));
				}
				return true;
			}
			return true;
		}

		// idol scene grid: apply on click, ✖ on the right edge
		if (rightMode == MODE_IDOL && idolGridH >= IDOL_ROW_H
				&& mx >= waveX && mx < waveX + (rightW - 6) && my >= idolGridY && my < idolGridY + idolGridH) {
			ModConfig cfg = ModConfig.get();
			int w = rightW - 6;
			int cellW = (w - 8) / 3;
			int row = (int) ((my - idolGridY) / IDOL_ROW_H) + idolScroll;
			int total = cfg.idolScenes.size();
			for (int col = 0; col < 3; col++) {
				int bx = waveX + col * (cellW + 4);
				int cw = col == 2 ? w - 2 * (cellW + 4) : cellW;
				int i = row * 3 + col;
				if (mx < bx || mx >= bx + cw) continue;
				if (i >= total) break;
				if (event.method_74245() == 1 || mx >= bx + cw - 14) {
					// Deleting the selected scene also clears the selection, so Rename has nothing
					// stale to act on.
					IdolScene removed = cfg.idolScenes.remove(i);
					if (removed.name.equals(selectedIdolScene)) selectedIdolScene = "";
					ModConfig.save();
					method_41843();
				} else if (event.method_74245() == 0) {
					applyScene(cfg.idolScenes.get(i));
				}
				return true;
			}
			return true;
		}

		// wheel slots: left click assigns the selected sound, right click clears
		if (rightMode == MODE_SOUND && mx >= rightX && mx < rightX + rightW && my >= wheelGridY) {
			// Cell bounds use the same formula as renderWheelEditor, so clicks land on the cells
			// as drawn.
			int gx = wheelGridX;
			for (int slot = 0; slot < ModConfig.WHEEL_SLOTS; slot++) {
				int[] rc = WheelScreen.slotCell(slot);
				int x = gx + rc[1] * (wheelCell + 4);
				int y = wheelGridY + rc[0] * (wheelCell + 4);
				if (mx < x || mx >= x + wheelCell || my < y || my >= y + wheelCell) continue;
				if (event.method_74245() == 1) {
					ModConfig.get().setWheelSlot(WheelScreen.page, slot, "");
				} else if (event.method_74245() == 0 && !selectedId.isEmpty()) {
					ModConfig.get().setWheelSlot(WheelScreen.page, slot, selectedId);
				}
				return true;
			}
		}

		return super.method_25402(event, doubleClick);
	}

	@Override
	public boolean method_25403(class_11909 event, double dragX, double dragY) {
		// A colour wheel drag is checked before the waveform drag modes.
		if (colorWheelDrag) {
			// click is false, so a drag keeps editing the same marker instead of jumping to the
			// nearest one.
			handleWheelPick(event.comp_4798(), event.comp_4799(), false);
			return true;
		}
		SoundEntry sound = selected();
		if (dragMode != 0 && sound != null && sound.durationMs > 0) {
			long dur = sound.durationMs;
			long ms = msAt(event.comp_4798(), dur);
			long segEnd = sound.meta.trimEnd < 0 ? dur : sound.meta.trimEnd;
			switch (dragMode) {
				// Same 100 ms minimum segment as the trim buttons.
				case 1 -> sound.meta.trimStart = class_3532.method_53062(ms, 0, Math.max(0, segEnd - 100));
				case 2 -> {
					segEnd = class_3532.method_53062(ms, sound.meta.trimStart + 100, dur);
					// As in nudgeEnd, an end at the track length is stored as -1.
					sound.meta.trimEnd = segEnd >= dur ? -1 : segEnd;
				}
				// scrubbing seeks at a limited rate
				case 3 -> applySeek(sound, ms, false);
				default -> {}
			}
			return true;
		}
		return super.method_25403(event, dragX, dragY);
	}

	@Override
	public boolean method_25406(class_11909 event) {
		if (colorWheelDrag) {
			colorWheelDrag = false;
			// The colour is saved once, when the drag ends, not on every move.
			ModConfig.save();
			method_41843();
			return true;
		}
		if (dragMode != 0) {
			SoundEntry sound = selected();
			// commit the release position, so fast drags cannot miss the end
			if (dragMode == 3 && sound != null && sound.durationMs > 0) {
				applySeek(sound, msAt(event.comp_4798(), sound.durationMs), true);
			}
			// save the trim once its drag ends
			if ((dragMode == 1 || dragMode == 2) && sound != null) SoundLibrary.save();
			dragMode = 0;
			return true;
		}
		return super.method_25406(event);
	}

	/** Jumps the playing sound - or starts it at that spot. Applied on
	 *  release and at a bounded rate while dragging. */
	private void applySeek(SoundEntry sound, long trackMs, boolean force) {
		long dur = Math.max(sound.durationMs, 1);
		long segStart = sound.segmentStart();
		long segEnd = sound.meta.trimEnd < 0 ? dur : Math.min(sound.meta.trimEnd, dur);
		// An empty or inverted segment has no length to divide by, so nothing happens.
		if (segEnd <= segStart) return;
		long clamped = class_3532.method_53062(trackMs, segStart, segEnd);
		// The position is a fraction of the trimmed segment, not of the whole track. With a
		// segment of 2000 to 6000 ms, a click at 3000 ms gives 0.25.
		float fraction = (float) (clamped - segStart) / (segEnd - segStart);
		long now = System.currentTimeMillis();
		// While dragging (force false), seeks go out at most every 100 ms. The press and the
		// release always pass.
		if (!force && now - lastSeekApply < 100) return;
		lastSeekApply = now;
		// A stopped sound is started only by a forced seek, and at most once in 800 ms. A quick
		// run of forced seeks on a stopped sound therefore cannot start it several times.
		if (Mixer.isPlaying(sound.id)) Mixer.seek(sound.id, fraction);
		else if (force && now - lastSeekPlay > 800) { lastSeekPlay = now; Mixer.play(sound, fraction); }
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double deltaX, double deltaY) {
		if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
			// One row per notch whatever the wheel delta, clamped the same way as in init.
			int visible = Math.max(1, listH / ROW_H);
			scroll = class_3532.method_15340(scroll - (int) Math.signum(deltaY), 0, Math.max(0, rows().size() - visible));
			return true;
		}
		if (rightMode == MODE_FX && presetGridH >= PRESET_ROW_H
				&& mouseX >= waveX && mouseX < waveX + (rightW - 6) && mouseY >= presetGridY && mouseY < presetGridY + presetGridH) {
			int total = FxPreset.BUILTINS.length + ModConfig.get().fxPresets.size();
			int totalRows = (total + 2) / 3;
			int visRows = Math.max(1, presetGridH / PRESET_ROW_H);
			presetScroll = class_3532.method_15340(presetScroll - (int) Math.signum(deltaY), 0, Math.max(0, totalRows - visRows));
			return true;
		}
		if (rightMode == MODE_THEME && themeGridH >= THEME_ROW_H
				&& mouseX >= waveX && mouseX < waveX + (rightW - 6) && mouseY >= themeGridY && mouseY < themeGridY + themeGridH) {
			int totalRows = (ModConfig.get().themes.size() + 2) / 3;
			int visRows = Math.max(1, themeGridH / THEME_ROW_H);
			themeScroll = class_3532.method_15340(themeScroll - (int) Math.signum(deltaY), 0, Math.max(0, totalRows - visRows));
			return true;
		}
		if (rightMode == MODE_IDOL && idolGridH >= IDOL_ROW_H
				&& mouseX >= waveX && mouseX < waveX + (rightW - 6) && mouseY >= idolGridY && mouseY < idolGridY + idolGridH) {
			int totalRows = (ModConfig.get().idolScenes.size() + 2) / 3;
			int visRows = Math.max(1, idolGridH / IDOL_ROW_H);
			idolScroll = class_3532.method_15340(idolScroll - (int) Math.signum(deltaY), 0, Math.max(0, totalRows - visRows));
			return true;
		}
		return super.method_25401(mouseX, mouseY, deltaX, deltaY);
	}

	// ---- idol mode ---------------------------------------------------------

	private void initIdolMode() {
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;
		int x = waveX;
		int y = listY;
		IdolLayer sel = selectedLayer();
		int layers = cfg.idolScene.size();
		int half = (w - 4) / 2;

		method_37063(Ui.btn(x, y, half, 20, class_2561.method_43470("Idol: " + (cfg.idolEnabled ? "ON" : "OFF")), () -> {
			cfg.idolEnabled = !cfg.idolEnabled;
			ModConfig.save();
			method_41843();
		}).selected(cfg.idolEnabled));
		method_37063(Ui.btn(x + half + 4, y, w - half - 4, 20, class_2561.method_43470("Open folder"), () -> {
			IdolManager.ensureDir();
			try {
				class_156.method_668().method_60932(IdolManager.idolsDir());
			} catch (Exception e) {
				EasySoundboardClient.LOGGER.warn("Could not open the idols folder", e);
			}
		}));

		// layer selector; the label is drawn between the arrows
		y += 24;
		idolLayerRowY = y;
		Ui.ThemedButton prevLayer = Ui.btn(x, y, 24, 20, class_2561.method_43470("\u25c0"), () -> selectLayer(-1));
		prevLayer.field_22763 = layers > 1;
		method_37063(prevLayer);
		Ui.ThemedButton nextLayer = Ui.btn(x + w - 24, y, 24, 20, class_2561.method_43470("\u25b6"), () -> selectLayer(1));
		nextLayer.field_22763 = layers > 1;
		method_37063(nextLayer);

		y += 24;
		Ui.ThemedButton addLayer = Ui.btn(x, y, half, 20, class_2561.method_43470("+ Add layer"), this::addIdolLayer);
		addLayer.field_22763 = layers < IDOL_LAYER_CAP;
		method_37063(addLayer);
		Ui.ThemedButton delLayer = Ui.btn(x + half + 4, y, w - half - 4, 20, class_2561.method_43470("\u2716 Remove layer"), this::removeIdolLayer);
		delLayer.field_22763 = layers > 0;
		method_37063(delLayer);

		// file selector; the file name is drawn between the arrows
		y += 24;
		idolFileRowY = y;
		Ui.ThemedButton prevFile = Ui.btn(x, y, 24, 20, class_2561.method_43470("\u25c0"), () -> cycleLayerFile(-1));
		prevFile.field_22763 = sel != null;
		method_37063(prevFile);
		Ui.ThemedButton nextFile = Ui.btn(x + w - 24, y, 24, 20, class_2561.method_43470("\u25b6"), () -> cycleLayerFile(1));
		nextFile.field_22763 = sel != null;
		method_37063(nextFile);

		// anchor: left, center, right
		y += 24;
		int tw = (w - 8) / 3;
		Ui.ThemedButton aLeft = Ui.btn(x, y, tw, 20, class_2561.method_43470("Left"), () -> setLayerAnchor(0))
			.selected(sel != null && sel.anchor == 0);
		Ui.ThemedButton aCenter = Ui.btn(x + tw + 4, y, tw, 20, class_2561.method_43470("Center"), () -> setLayerAnchor(1))
			.selected(sel != null && sel.anchor == 1);
		Ui.ThemedButton aRight = Ui.btn(x + 2 * (tw + 4), y, w - 2 * (tw + 4), 20, class_2561.method_43470("Right"), () -> setLayerAnchor(2))
			.selected(sel != null && sel.anchor == 2);
		aLeft.field_22763 = sel != null;
		aCenter.field_22763 = sel != null;
		aRight.field_22763 = sel != null;
		method_37063(aLeft);
		method_37063(aCenter);
		method_37063(aRight);

		y += 24;
		// Getters read sel as it was when the widgets were built; setters look the layer up again.
		// Selecting another layer rebuilds the screen, so the two agree.
		Ui.Slider offX = new Ui.Slider(x, y, w, "Offset X", -200.0, 200.0, 1.0, () -> sel == null ? 0.0 : sel.offsetX, v -> {
			IdolLayer l = selectedLayer();
			if (l != null) {
				// Offsets are stored as whole pixels.
				l.offsetX = (int) Math.round(v);
				ModConfig.save();
			}
		}, v -> String.valueOf((int) Math.round(v)));
		offX.field_22763 = sel != null;
		method_37063(offX);
		y += 22;
		Ui.Slider offY = new Ui.Slider(x, y, w, "Offset Y", -200.0, 200.0, 1.0, () -> sel == null ? 0.0 : sel.offsetY, v -> {
			IdolLayer l = selectedLayer();
			if (l != null) {
				l.offsetY = (int) Math.round(v);
				ModConfig.save();
			}
		}, v -> String.valueOf((int) Math.round(v)));
		offY.field_22763 = sel != null;
		method_37063(offY);
		y += 22;
		Ui.Slider scale = new Ui.Slider(x, y, w, "Scale", 0.2, 5.0, 0.05, () -> sel == null ? 1.0 : sel.scale, v -> {
			IdolLayer l = selectedLayer();
			if (l != null) {
				l.scale = v;
				ModConfig.save();
			}
		}, v -> Math.round(v * 100) + "%");
		scale.field_22763 = sel != null;
		method_37063(scale);
		y += 22;
		// rotation shares its row with the flip and on-top toggles
		int btnW = 56;
		Ui.Slider rot = new Ui.Slider(x, y, w - 2 * btnW - 8, "Rotation", 0.0, 360.0, 1.0, () -> sel == null ? 0.0 : sel.rotation, v -> {
			IdolLayer l = selectedLayer();
			if (l != null) {
				l.rotation = v;
				ModConfig.save();
			}
		}, v -> Math.round(v) + "\u00b0");
		rot.field_22763 = sel != null;
		method_37063(rot);
		Ui.ThemedButton flip = Ui.btn(x + w - 2 * btnW - 4, y, btnW, 20, class_2561.method_43470("Flip"), () -> {
			IdolLayer l = selectedLayer();
			if (l != null) {
				l.mirror = !l.mirror;
				ModConfig.save();
				method_41843();
			}
		}).selected(sel != null && sel.mirror);
		flip.field_22763 = sel != null;
		method_37063(flip);
		Ui.ThemedButton front = Ui.btn(x + w - btnW, y, btnW, 20, class_2561.method_43470("On top"), () -> {
			IdolLayer l = selectedLayer();
			if (l != null) {
				l.front = !l.front;
				ModConfig.save();
				method_41843();
			}
		}).selected(sel != null && sel.front);
		front.field_22763 = sel != null;
		method_37063(front);

		// preview, then the scene grid, with the name + save row anchored at the bottom
		y += 24;
		int bottom = field_22790 - 30;
		int saveY = bottom - 22;
		idolPreviewLabelY = y;
		idolPreviewX = x;
		idolPreviewY = y + 11;
		idolPreviewW = w;
		int spaceLeft = saveY - 4 - idolPreviewY;
		// The preview is 48 to 130 px tall, after 11 px for the header and 66 px (three 22 px grid
		// rows) are taken off the space left.
		idolPreviewH = class_3532.method_15340(spaceLeft - 11 - 66, 48, 130);
		idolHeaderY = idolPreviewY + idolPreviewH + 4;
		idolGridY = idolHeaderY + 11;
		idolGridH = Math.max(0, (saveY - 4) - idolGridY);
		int totalRows = (cfg.idolScenes.size() + 2) / 3;
		int visRows = Math.max(1, idolGridH / IDOL_ROW_H);
		idolScroll = class_3532.method_15340(idolScroll, 0, Math.max(0, totalRows - visRows));
		// The name box leaves 124 px for the Rename and Save buttons.
		idolNameBox = new class_342(field_22793, x, saveY + 1, w - 124, 18, class_2561.method_43470("Scene name\u2026"));
		idolNameBox.method_1880(24);
		idolNameBox.method_1852(idolNameText);
		idolNameBox.method_47404(class_2561.method_43470("Scene name\u2026"));
		method_37063(idolNameBox);
		Ui.ThemedButton renameBtn = Ui.btn(x + w - 120, saveY, 58, 20, class_2561.method_43470("Rename"), this::renameSelectedScene);
		renameBtn.field_22763 = !selectedIdolScene.isEmpty();
		method_37063(renameBtn);
		Ui.ThemedButton saveBtn = Ui.btn(x + w - 58, saveY, 58, 20, class_2561.method_43470("Save"), this::saveCurrentScene);
		// Saving is disabled at ten scenes; Rename above needs a scene selected in the grid.
		saveBtn.field_22763 = cfg.idolScenes.size() < IDOL_SCENE_CAP;
		method_37063(saveBtn);
	}

	/** The selected layer of the current scene, or {@code null} if it has none. */
	private IdolLayer selectedLayer() {
		List<IdolLayer> scene = ModConfig.get().idolScene;
		if (scene.isEmpty()) return null;
		// The static index is pulled back into range on every read, so a scene with fewer layers
		// cannot leave it past the end.
		idolLayerSel = class_3532.method_15340(idolLayerSel, 0, scene.size() - 1);
		return scene.get(idolLayerSel);
	}

	private void selectLayer(int dir) {
		int n = ModConfig.get().idolScene.size();
		// Wraps at both ends: with 3 layers, stepping back from 0 gives 2.
		if (n > 0) idolLayerSel = Math.floorMod(idolLayerSel + dir, n);
		method_41843();
	}

	private void setLayerAnchor(int anchor) {
		IdolLayer l = selectedLayer();
		if (l != null) {
			l.anchor = anchor;
			ModConfig.save();
			method_41843();
		}
	}

	/** Steps the selected layer's GIF through {@link IdolManager#list()}, wrapping
	 *  at both ends. A layer whose file is not in the list starts the cycle at the
	 *  first (dir>0) or last (dir<0) entry. Saves at once. */
	private void cycleLayerFile(int dir) {
		IdolLayer l = selectedLayer();
		if (l == null) return;
		List<String> files = IdolManager.list();
		if (files.isEmpty()) {
			status = "Put GIFs in the idols folder (Open folder)";
		} else {
			int idx = files.indexOf(l.file);
			// -1 forward or 0 back makes the step land on the first or last file. With three
			// files, stepping back gives index 2.
			if (idx < 0) idx = dir > 0 ? -1 : 0;
			l.file = files.get(Math.floorMod(idx + dir, files.size()));
			status = "";
		}
		ModConfig.save();
		method_41843();
	}

	/** Adds a copy of the selected layer, offset a little, or a fresh one. */
	private void addIdolLayer() {
		ModConfig cfg = ModConfig.get();
		if (cfg.idolScene.size() >= IDOL_LAYER_CAP) return;
		IdolLayer base = selectedLayer();
		IdolLayer add;
		if (base != null) {
			add = base.copy();
			// The copy is shifted by +8 in x and -8 in y, so it does not sit exactly over the
			// original.
			add.offsetX += 8;
			add.offsetY -= 8;
		} else {
			add = new IdolLayer();
			List<String> files = IdolManager.list();
			if (!files.isEmpty()) add.file = files.get(0);
		}
		cfg.idolScene.add(add);
		// The new layer becomes the selected one, and the idol display is switched on.
		idolLayerSel = cfg.idolScene.size() - 1;
		cfg.idolEnabled = true;
		ModConfig.save();
		method_41843();
	}

	private void removeIdolLayer() {
		ModConfig cfg = ModConfig.get();
		if (cfg.idolScene.isEmpty()) return;
		int i = class_3532.method_15340(idolLayerSel, 0, cfg.idolScene.size() - 1);
		cfg.idolScene.remove(i);
		// The selection moves to the layer before; removing layer 0 keeps index 0.
		idolLayerSel = Math.max(0, i - 1);
		ModConfig.save();
		method_41843();
	}

	/** Swaps a saved scene in as the active one (copied, so later layer edits
	 *  do not write back into the saved slot). */
	private void applyScene(IdolScene scene) {
		ModConfig cfg = ModConfig.get();
		cfg.idolScene = scene.copyLayers();
		cfg.idolEnabled = true;
		idolLayerSel = 0;
		selectedIdolScene = scene.name;
		idolNameText = scene.name;
		ModConfig.save();
		method_41843();
	}

	/** Saves the current scene under the typed name (replacing a same-named one). */
	private void saveCurrentScene() {
		if (idolNameBox == null) return;
		String name = idolNameBox.method_1882().trim();
		if (name.isEmpty()) { status = "Enter a scene name"; return; }
		ModConfig cfg = ModConfig.get();
		if (cfg.idolScenes.size() >= IDOL_SCENE_CAP) return;
		// One scene per name, matched ignoring case; the new one goes last.
		cfg.idolScenes.removeIf(s -> s.name.equalsIgnoreCase(name));
		cfg.idolScenes.add(IdolScene.of(name, cfg.idolScene));
		ModConfig.save();
		selectedIdolScene = name;
		idolNameText = name;
		status = "Scene saved: " + name;
		method_41843();
	}

	/** Renames the scene selected in the grid to the name in the box, in place.
	 *  Another scene with the same name is removed, so there are never two. */
	private void renameSelectedScene() {
		if (idolNameBox == null || selectedIdolScene.isEmpty()) {
			status = "Click a scene to select it first";
			return;
		}
		String newName = idolNameBox.method_1882().trim();
		if (newName.isEmpty()) { status = "Enter a scene name"; return; }
		ModConfig cfg = ModConfig.get();
		IdolScene target = null;
		for (IdolScene s : cfg.idolScenes) {
			// The selected scene is found by its exact name.
			if (s.name.equals(selectedIdolScene)) { target = s; break; }
		}
		if (target == null) { status = "Click a scene to select it first"; return; }
		final IdolScene keep = target;
		// Other scenes matching the new name, ignoring case, are removed, but not the target
		// itself. A change of case alone therefore renames in place.
		cfg.idolScenes.removeIf(s -> s != keep && s.name.equalsIgnoreCase(newName));
		target.name = newName;
		selectedIdolScene = newName;
		idolNameText = newName;
		ModConfig.save();
		status = "Renamed to: " + newName;
		method_41843();
	}

	// ---- idol rendering ----------------------------------------------------

	private void renderIdolMode(class_332 graphics, int mouseX, int mouseY) {
		IdolManager.ensureLoaded();
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;

		IdolLayer sel = selectedLayer();
		int layers = cfg.idolScene.size();

		// layer label between its arrows, the file name on the row below
		String layerLabel = layers == 0 ? "No layers \u2014 press + Add layer" : "Layer " + (idolLayerSel + 1) + " / " + layers;
		graphics.method_25300(field_22793, field_22793.method_27523(layerLabel, w - 56), waveX + w / 2, idolLayerRowY + 6, layers == 0 ? Ui.textDim() : Ui.text());
		boolean noFile = sel == null || sel.file == null || sel.file.isEmpty();
		String file = sel == null ? "\u2014" : (noFile ? "(pick a file \u25b6)" : sel.file);
		graphics.method_25300(field_22793, field_22793.method_27523(file, w - 56), waveX + w / 2, idolFileRowY + 6, noFile ? Ui.textDim() : Ui.text());

		// whole-scene preview
		graphics.method_25303(field_22793, "Preview (whole scene)", idolPreviewX, idolPreviewLabelY, Ui.textDim());
		Ui.panel(graphics, idolPreviewX, idolPreviewY, idolPreviewX + idolPreviewW, idolPreviewY + idolPreviewH);
		graphics.method_73198(idolPreviewX, idolPreviewY, idolPreviewW, idolPreviewH, Ui.withAlpha(Ui.accent(), 96));
		renderIdolPreview(graphics, sel);

		// header status line
		String header = status.isEmpty() ? "Scenes: click applies \u00b7 \u2716 deletes \u00b7 Rename edits the selected" : status;
		graphics.method_25303(field_22793, field_22793.method_27523(header, w), waveX, idolHeaderY, status.isEmpty() ? Ui.textDim() : 0xFF88FF88);
		renderIdolGrid(graphics, mouseX, mouseY);
	}

	/** Composites the whole scene around a mock box, with the selected layer
	 *  outlined so its offset/scale edits are visible. */
	private void renderIdolPreview(class_332 graphics, IdolLayer sel) {
		ModConfig cfg = ModConfig.get();
		graphics.method_44379(idolPreviewX, idolPreviewY, idolPreviewX + idolPreviewW, idolPreviewY + idolPreviewH);
		// a 150 x 34 mock box, shrunk to fit the preview
		float mockScale = Math.min(1f, (idolPreviewW - 8) / 150f);
		// The mock is never enlarged. A preview 120 px wide gives a scale of 112/150 ≈ 0.75 and a
		// mock of 112 x 25.
		int mockW = Math.max(1, Math.round(150 * mockScale));
		int mockH = Math.max(1, Math.round(34 * mockScale));
		int mockX = idolPreviewX + (idolPreviewW - mockW) / 2;
		// The mock sits 6 px above the bottom of the preview.
		int mockY = idolPreviewY + idolPreviewH - mockH - 6;
		// layers behind the box, the box, then layers on top
		IdolManager.drawScene(graphics, cfg.idolScene, mockX, mockY, mockW, mockScale, false);
		Ui.panel(graphics, mockX, mockY, mockX + mockW, mockY + mockH);
		graphics.method_73198(mockX, mockY, mockW, mockH, Ui.withAlpha(Ui.accent(), 160));
		graphics.method_25303(field_22793, "\u266a", mockX + 3, mockY + 3, Ui.text());
		IdolManager.drawScene(graphics, cfg.idolScene, mockX, mockY, mockW, mockScale, true);
		// outline the selected layer
		if (sel != null) {
			IdolGif gif = IdolManager.get(sel.file);
			if (gif != null) {
				// The outline is drawn only when the layer's GIF is available.
				int[] r = IdolManager.layerRect(gif, sel, mockX, mockY, mockW, mockScale);
				graphics.method_73198(r[0], r[1], r[2], r[3], Ui.withAlpha(Ui.accent(), 192));
			}
		}
		graphics.method_44380();
		if (cfg.idolScene.isEmpty()) {
			graphics.method_25300(field_22793, "Add a layer to begin", idolPreviewX + idolPreviewW / 2, idolPreviewY + idolPreviewH / 2 - 4, Ui.textDim());
		}
	}

	/** The saved scenes as a click-to-apply grid, each with its layer count and
	 *  a delete mark. */
	private void renderIdolGrid(class_332 graphics, int mouseX, int mouseY) {
		if (idolGridH < IDOL_ROW_H) return;
		ModConfig cfg = ModConfig.get();
		int w = rightW - 6;
		if (cfg.idolScenes.isEmpty()) {
			graphics.method_25303(field_22793, field_22793.method_27523("No saved scenes \u2014 name one and press Save", w), waveX, idolGridY + 6, Ui.textDim());
			return;
		}
		int cellW = (w - 8) / 3;
		int total = cfg.idolScenes.size();
		int totalRows = (total + 2) / 3;
		int visRows = Math.max(1, idolGridH / IDOL_ROW_H);
		graphics.method_44379(waveX, idolGridY, waveX + w, idolGridY + idolGridH);
		for (int i = idolScroll * 3; i < Math.min(total, (idolScroll + visRows + 1) * 3); i++) {
			int col = i % 3;
			int bx = waveX + col * (cellW + 4);
			int cw = col == 2 ? w - 2 * (cellW + 4) : cellW;
			int by = idolGridY + (i / 3 - idolScroll) * IDOL_ROW_H;
			IdolScene s = cfg.idolScenes.get(i);
			boolean sel = s.name.equals(selectedIdolScene);
			boolean hover = mouseX >= bx && mouseX < bx + cw && mouseY >= Math.max(by, idolGridY) && mouseY < Math.min(by + 20, idolGridY + idolGridH);
			Ui.panel(graphics, bx, by, bx + cw, by + 20);
			graphics.method_25294(bx, by, bx + cw, by + 20, Ui.withAlpha(Ui.accent(), sel ? 102 : (hover ? 80 : 34)));
			graphics.method_73198(bx, by, cw, 20, Ui.withAlpha(Ui.accent(), sel || hover ? 224 : 112));
			// delete mark on the right edge
			boolean overDelete = hover && mouseX >= bx + cw - 14;
			graphics.method_25303(field_22793, "\u2716", bx + cw - 11, by + 6, overDelete ? 0xFFFF5555 : 0xFFCC7777);
			// name and layer count
			String label = s.name + " (" + s.layers.size() + ")";
			graphics.method_25300(field_22793, field_22793.method_27523(label, cw - 22), bx + cw / 2, by + 6, Ui.text());
		}
		graphics.method_44380();

		// slim scrollbar
		if (totalRows > visRows) {
			int trackX = waveX + w - 2;
			int barH = Math.max(10, idolGridH * visRows / totalRows);
			int barY = idolGridY + (idolGridH - barH) * idolScroll / Math.max(1, totalRows - visRows);
			graphics.method_25294(trackX, idolGridY, trackX + 2, idolGridY + idolGridH, Ui.withAlpha(Ui.text(), 40));
			graphics.method_25294(trackX, barY, trackX + 2, barY + barH, Ui.withAlpha(Ui.accent(), 176));
		}
	}
}
