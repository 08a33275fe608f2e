package com.dralelio.mobile.Fly_SubmarineN40;

import static unnamed.Harness.DOWN;
import static unnamed.Harness.current;
import static unnamed.Harness.midlet;
import static unnamed.Harness.num;
import static unnamed.Harness.press;
import static unnamed.Harness.toMainMenu;
import static unnamed.Harness.waitFor;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6. It ends the one MIDlet that all the tests share, so AllTests runs it last. */
public class ExitJobTest {

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() {
        toMainMenu();
        Displayable menu = current();
        while (num(menu, "selected") != 5) {
            press(DOWN);
        }
        // the MIDlet's display goes with it, so the key is not waited for
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed('5');
        waitFor("the MIDlet to end", () -> Fly_SubmarineN40.getInstance() == null);
    }
}
