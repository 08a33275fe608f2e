/*
 * Drives the main menu with keys and checks each screen it opens. Returning from Help keeps the
 * menu's selection, and UP and DOWN wrap across the six items. Highscore shows BestResults,
 * Options toggles sound and writes it to record 1 of the "setup" store, and Help and About scroll
 * only within their line arrays. Each test starts from toMainMenu, so none depends on where the
 * previous test left the display.
 */
package com.dralelio.mobile.Fly_SubmarineN40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.DOWN;
import static unnamed.Harness.SOFT2;
import static unnamed.Harness.UP;
import static unnamed.Harness.choose;
import static unnamed.Harness.current;
import static unnamed.Harness.midlet;
import static unnamed.Harness.num;
import static unnamed.Harness.press;
import static unnamed.Harness.showing;
import static unnamed.Harness.toMainMenu;
import static unnamed.Harness.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Harness;
import unnamed.HelpText;

/** Jobs 2 to 5: main menu, Highscore, Options, Help and About. */
public class MenuJobsTest {

    @Test
    public void mainMenuWrapsAroundAndRemembersTheLastChoice() {
        toMainMenu();
        choose(3);
        waitFor("Help", () -> showing("TextScreen"));
        press(SOFT2);
        waitFor("the main menu", () -> showing("MainMenu"));
        Displayable menu = current();
        // After returning from Help, selected is still 3, so the menu keeps the last choice
        // instead of resetting to Start.
        assertEquals(3, num(menu, "selected"));
        press(UP);
        press(UP);
        press(UP);
        press(UP);
        // Four UPs from 3 go to 2, 1 and 0, and the fourth wraps to 5, the last item.
        assertEquals("up from Start wraps to Exit", 5, num(menu, "selected"));
        press(DOWN);
        assertEquals("down from Exit wraps to Start", 0, num(menu, "selected"));
    }

    @Test
    public void highscoreShowsBestResultsAndTheRightSoftKeyGoesBack() {
        toMainMenu();
        choose(1);
        waitFor("Best Results", () -> showing("BestResults"));
        assertEquals(5, midlet().highScores.entriesPerPage);
        press(SOFT2);
        waitFor("the main menu", () -> showing("MainMenu"));
    }

    @Test
    public void optionsToggleSoundAndAreKeptInRecordOneOfSetup() throws Exception {
        toMainMenu();
        choose(2);
        waitFor("Options", () -> showing("OptionsMenu"));
        // Key 5 flips sound on the Options screen at once, before the screen is left.
        press('5');
        assertFalse(midlet().isSoundOn());
        press(SOFT2);
        waitFor("the main menu", () -> showing("MainMenu"));
        // The record holds two booleans, with sound first; the second stays true through both
        // toggles. It is read after SOFT2 returns to the menu, so what is checked is the stored
        // value.
        assertArrayEquals(new boolean[] {false, true}, setupRecord());

        // The second toggle turns sound back on, so later tests find the setting as it started.
        choose(2);
        waitFor("Options", () -> showing("OptionsMenu"));
        press('5');
        press(SOFT2);
        waitFor("the main menu", () -> showing("MainMenu"));
        assertTrue(midlet().isSoundOn());
        assertArrayEquals(new boolean[] {true, true}, setupRecord());
    }

    /**
     * Opens the store without creating it and reads the first two booleans of record 1. The store
     * is closed before returning, so later opens by the MIDlet are unaffected.
     */
    private static boolean[] setupRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("setup", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        boolean[] read = {in.readBoolean(), in.readBoolean()};
        rs.closeRecordStore();
        return read;
    }

    @Test
    public void helpAndAboutScrollWithinTheirTextAndGoBack() {
        checkTextScreen(3, HelpText.helpLines);
        checkTextScreen(4, HelpText.creditLines);
    }

    private static void checkTextScreen(int item, String[] lines) {
        toMainMenu();
        choose(item);
        waitFor("the text screen", () -> showing("TextScreen"));
        Displayable screen = current();
        // Compares by identity, so the screen must hold the very HelpText array, not a copy of its
        // lines.
        assertTrue(lines == Harness.get(screen, "lines"));
        for (int i = 0; i < lines.length; i++) {
            press(DOWN);
        }
        // As many DOWNs as there are lines stop scrolling at lines.length - 8, where the last 8
        // lines fill the screen; with 20 lines, firstLine stops at 12.
        assertEquals(lines.length - 8, num(screen, "firstLine"));
        press(UP);
        assertEquals(lines.length - 9, num(screen, "firstLine"));
        // Key 2 scrolls up like UP. Pressing it lines.length times from lines.length - 9 is more
        // than enough to reach 0, where firstLine stays.
        for (int i = 0; i < lines.length; i++) {
            press('2');
        }
        assertEquals(0, num(screen, "firstLine"));
        press(SOFT2);
        waitFor("the main menu", () -> showing("MainMenu"));
    }
}
