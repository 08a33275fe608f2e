/*
 * Handles Select in the name-entry TextBox. Work runs on a separate thread: it shows the
 * please-wait screen, copies the typed text into playerName and waits 250 ms. Then it adds the
 * name and the stored score to the high-score table and opens the results table. resultPending,
 * set earlier by showResults, makes the new entry show highlighted.
 */
package com.dralelio.mobile.Fly_SubmarineN40;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class NameEntryListener implements CommandListener {

    private final Fly_SubmarineN40 midlet;
    private final Command selectCommand;
    private final TextBox box;

    public NameEntryListener(Fly_SubmarineN40 midlet, Command selectCommand,
            TextBox box) {
        this.midlet = midlet;
        this.selectCommand = selectCommand;
        this.box = box;
    }

    public void commandAction(Command c, Displayable d) {
        // Only the Select command given to the constructor acts; any other command is ignored.
        if (c == selectCommand) {
            new Thread() {

                public void run() {
                    midlet.showPleaseWait();
                    midlet.playerName = box.getString();
                    try {
                        Thread.sleep(250);
                    } catch (Exception ex) {
                        System.out.println(ex.toString());
                    }
                    midlet.highScores.add(midlet.playerName, Fly_SubmarineN40.scoreOf(
                            midlet));
                    midlet.showBestResults();

                }
            }.start();

        }
    }
}
