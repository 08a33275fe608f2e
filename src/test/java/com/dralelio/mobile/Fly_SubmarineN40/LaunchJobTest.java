/*
 * Checks the start-up path of the shared MIDlet: two splash images, each moved on by a key press,
 * and then the main menu of type 0.
 */
package com.dralelio.mobile.Fly_SubmarineN40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.current;
import static unnamed.Harness.midlet;
import static unnamed.Harness.num;
import static unnamed.Harness.press;
import static unnamed.Harness.showing;
import static unnamed.Harness.waitFor;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Job 1. It must see the splash screens, so AllTests runs it first. */
public class LaunchJobTest {

    @Test
    public void launchShowsTwoSplashImagesThatAKeySkipsThenTheMainMenu() {
        // The first call starts the MIDlet in the host, so the splash screen is still current
        // here; later tests reach the menu through toMainMenu instead.
        midlet();
        assertTrue(showing("SplashScreen"));
        final Displayable splash = current();
        // The key is pressed only once index reaches 0 or more, so it skips an image that is
        // already showing.
        waitFor("the logo", () -> num(splash, "index") >= 0);
        final long shown = num(splash, "index");
        press('1');
        // index must pass the value recorded before the key, which shows the key moved on to the
        // next image.
        waitFor("the next splash image", () -> num(splash, "index") > shown);
        press('1');
        waitFor("the main menu", () -> showing("MainMenu"));
        assertEquals(0, num(current(), "menuType"));
    }
}
