package io.github.calrevik.easysoundboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: the library in the panel: folder tree, names, durations, search, favourites, Rescan, Open folder. */
class LibraryTest {
    @TempDir
    Path dir;

    /** Waits until the texts drawn inside the list, top to bottom, joined by '|', are {@code want}. */
    static void assertList(Game game, String want) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        String got;
        do {
            game.print();
            StringJoiner out = new StringJoiner("|");
            game.launcher.texts().stream().filter(t -> t.x() < 440 && t.y() >= 46 && t.y() < 450)
                    .sorted(java.util.Comparator.comparingInt(class_332.DrawnText::y).thenComparingInt(class_332.DrawnText::x))
                    .forEach(t -> out.add(t.text()));
            got = out.toString();
        } while (!got.equals(want) && System.currentTimeMillis() < end);
        assertEquals(want, got);
    }

    @Test
    void panelShowsTheLibraryTreeAndFiltersIt() throws Exception {
        Path sounds = Game.base(dir).resolve("sounds");
        Game.copy("tone.mp3", sounds.resolve("horn.mp3"));
        Game.tone(sounds.resolve("clap.wav"), 0.3, 440, 0.5);
        Game.copy("tone.ogg", sounds.resolve("sub/beep.ogg"));
        Game.tone(sounds.resolve("sub/zap.wav"), 0.5, 440, 0.5);
        Game.tone(sounds.resolve("sub/deep/hidden.wav"), 0.3, 440, 0.5); // two levels down: not listed
        Files.writeString(sounds.resolve("notes.txt"), "not a sound");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try (Game game = Game.start(dir)) {
            game.run("tap Y");
            String all = "Main  (2)|+|→|clap|0:00.3|☆|▶|horn|0:01.2|☆|▶|▸ sub  (2)|+|→|✎|✖|beep|0:00.8|☆|▶|zap|0:00.5|☆|▶";
            assertList(game, all);

            // search by name (case-insensitive); sub-folders without a match drop out, the root stays
            game.click("Search…");
            game.run("type ZA");
            assertList(game, "Main  (2)|+|→|▸ sub  (2)|+|→|✎|✖|zap|0:00.5|☆|▶");
            game.run("tap BACKSPACE", "tap BACKSPACE");
            assertList(game, all);

            // the star on the row makes a favourite; the favourites tab lists only those, flat
            int[] zap = game.find("zap");
            game.run("click 425 " + zap[1]);
            game.click("★ Favorites");
            assertList(game, "zap|0:00.5|★|▶");
            assertTrue(Files.readString(game.base().resolve("sounds.json")).matches("(?s).*\"sub/zap.wav\".*\"favorite\": true.*"));
            game.click("All");

            // Rescan picks up a file added while the game runs
            Game.tone(sounds.resolve("drum.wav"), 0.3, 440, 0.5);
            game.click("Rescan");
            assertList(game, "Main  (3)|+|→|clap|0:00.3|☆|▶|drum|0:00.3|☆|▶|horn|0:01.2|☆|▶|▸ sub  (2)|+|→|✎|✖|beep|0:00.8|☆|▶|zap|0:00.5|★|▶");

            game.click("Folder");
            Game.waitFor(() -> out.toString().contains("open " + sounds), 5000);
        } finally {
            System.setOut(old);
        }
    }
}
