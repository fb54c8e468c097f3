/*
 * Checks the pieces beneath the screens on their own: that a paint waits for a frame's logic,
 * TextBox paging, PackedImageLoader on missing, foreign and slowly read files, SaveStore's record
 * numbering, and SoundPlayer's shared playing flag and looped end. The game is brought to its menu
 * first, so the paint test has a shown canvas to hold.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts the screens rest on: dialogue paging, packed images, the record store and the music.
 */
public class PartsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.menu();
    }

    @Test
    public void aPaintAskedForDuringAFrameWaitsUntilItsLogicIsDone() throws Exception {
        // The canvas monitor is held here the way a frame's logic holds it. The paint asked for
        // cannot set logoImage until the block is left, and serviceRepaints then runs it.
        GameCanvas game = GameHarness.game;
        synchronized (game) {
            game.logoImage = null;
            game.repaint();
            Thread.sleep(300);
            assertNull(game.logoImage);
        }
        game.serviceRepaints();
        assertNotNull(game.logoImage);
    }

    @Test
    public void textBoxPagesTwoLinesOfSevenGlyphsInTheDialoguePanel() {
        // At 120 by 48, thirty glyphs make three pages, fourteen glyphs (two lines of seven) make
        // one, and no text makes none. The count stays 3 after setSize(10, 10), so the pages are
        // counted when the text is set.
        TextBox box = new TextBox(0, 0, Font.SIZE_MEDIUM);
        box.setSize(120, 48);
        box.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        assertEquals(3, box.getPageCount());
        box.setSize(10, 10);
        assertEquals(3, box.getPageCount());
        box.setText("一二三四五六七八九十一二三四");
        assertEquals(1, box.getPageCount());
        box.setText("");
        assertEquals(0, box.getPageCount());
    }

    @Test
    public void packedImageLoaderAnswersNullForMissingOrForeignFiles() {
        // A missing name and a file of another version both give null rather than an exception.
        // dhk is a real image, 150 pixels wide.
        PackedImageLoader loader = new PackedImageLoader();
        assertNull(loader.loadImage("missing"));
        assertNull(loader.loadImage("badversion.png"));
        assertEquals(150, loader.loadImage("dhk").getWidth());
    }

    @Test
    public void packedImageLoaderReadsAStreamThatComesAByteAtATime() throws Exception {
        // A phone's resource stream may hand over fewer bytes than a read asks for.
        Class trickling = new ClassLoader(PartsTest.class.getClassLoader()) {
            // Only PackedImageLoader is defined here, from its own class file, so this loader owns
            // it. Every other class comes from the parent.
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("PackedImageLoader")) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] code = Files.readAllBytes(Paths.get(getResource(name + ".class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception ex) {
                    throw new ClassNotFoundException(name, ex);
                }
            }

            // Each stream handed out answers any read with at most one byte.
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] bytes, int offset, int length) throws IOException {
                        return super.read(bytes, offset, Math.min(length, 1));
                    }
                };
            }
        }.loadClass("PackedImageLoader");
        Object loader = trickling.newInstance();
        // The class is not the test's own PackedImageLoader, so it is created and called by
        // reflection. The image must still come out whole.
        Image image = (Image) trickling.getMethod("loadImage", String.class).invoke(loader, "dhk");
        assertEquals(150, image.getWidth());
    }

    @Test
    public void saveStoreHasNoRecordUntilOneIsWrittenUpToItsId() {
        // An empty store's next id is 1, so record 1 reads null. Writing id 3 adds records 1, 2
        // and 3, each holding {7}. Writing id 1 then replaces only that record.
        SaveStore store = new SaveStore("Parts");
        assertNull(store.readRecord(1));
        store.writeRecord(3, new byte[] {7});
        assertArrayEquals(new byte[] {7}, store.readRecord(1));
        store.writeRecord(1, new byte[] {9, 9});
        assertArrayEquals(new byte[] {9, 9}, store.readRecord(1));
        assertArrayEquals(new byte[] {7}, store.readRecord(3));
    }

    @Test
    public void soundPlayersShareOnePlayingFlag() {
        // first takes the shared flag, so second cannot start until first stops.
        SoundPlayer first = new SoundPlayer(1);
        SoundPlayer second = new SoundPlayer(2);
        // A player that could not be made fails to start and leaves the flag free.
        new SoundPlayer(3).play(true);
        first.play(true);
        second.play(true);
        assertEquals(Player.STARTED, first.player.getState());
        assertTrue(second.player.getState() != Player.STARTED);
        first.stop();
        second.play(true);
        assertEquals(Player.STARTED, second.player.getState());
        first.close();
        second.close();
    }

    @Test
    public void aTuneLoopedACountOfTimesIsNotStartedAgainAtItsEnd() throws Exception {
        // playLooped(2) starts the tune, and the END_OF_MEDIA event posted by hand must not start
        // it again.
        SoundPlayer race = new SoundPlayer(2);
        race.playLooped(2);
        assertEquals(Player.STARTED, race.player.getState());
        // Where a phone's player stands once the last loop is done, with the event it posts.
        race.player.stop();
        race.playerUpdate(race.player, PlayerListener.END_OF_MEDIA, null);
        assertTrue(race.player.getState() != Player.STARTED);
        race.close();
    }
}
