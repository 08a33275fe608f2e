/*
 * Loads the saved sound and vibration settings and the menu images, then moves the player between
 * screens: a timed splash sequence, the main menu and the in-game menu, options, help and credits
 * text, the high-score table and name entry. Each show method builds or reuses a canvas and makes
 * it the Display's current screen. The inner canvases call back into those methods from their key
 * handlers. A single static instance lets the game canvas and the name-entry listener reach shared
 * state: the options array, the score, highScores and playerName. After a game, showResults stores
 * the score and opens either name entry or the results table.
 */
package com.dralelio.mobile.Fly_SubmarineN40;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.HelpText;
import unnamed.HighScoreTable;
import unnamed.SubmarineCanvas;

public class Fly_SubmarineN40 extends MIDlet implements CommandListener {

    /**
     * Set by the constructor and read by getInstance, exitApp and the new-game thread; exitApp
     * clears it after notifyDestroyed.
     */
    private static Fly_SubmarineN40 instance;
    /**
     * Built by the first startNewGame and reused for every later game.
     */
    private SubmarineCanvas game;
    /**
     * Score of the last finished game, set by showResults and read by the results canvas and by
     * scoreOf.
     */
    private int score;
    /**
     * Main-menu row last chosen; showMainMenu puts the cursor back on it, so returning from a
     * sub-screen keeps the selection.
     */
    private int menuIndex;
    private MainMenu mainMenu;
    private OptionsMenu optionsMenu;
    private Sound warningSound;
    private Image panelImage;
    private Image bgImage;
    private Image buttonImage;
    private TextScreen textScreen;
    /**
     * is set while the results of a finished game are shown
     */
    private boolean resultPending;
    public HighScoreTable highScores = null;
    public String playerName;
    /**
     * Index 0 is sound and index 1 is vibration; both start on unless the "setup" record holds
     * other values. OptionsMenu toggles this array by its row number, so its item order must
     * match.
     */
    private boolean[] options = {true, true};

    public Fly_SubmarineN40() {
        instance = this;
        try {
            // Record 1 holds two booleans, sound then vibration, as saveOptions writes them. Any
            // failure here leaves the defaults in place.
            RecordStore rs = RecordStore.openRecordStore("setup", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dais = new DataInputStream(bais);
                options[0] = dais.readBoolean();
                options[1] = dais.readBoolean();
                dais.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error RS Setup");
        }
        // Any failure here skips the remaining loads, leaving those fields null.
        try {
            // A 1440 Hz tone lasting 500 ms, played when warnTimeRunningOut is called.
            warningSound = new Sound(1440, 500);
            panelImage = Image.createImage("/images/menu_panel.png");
            bgImage = Image.createImage("/images/menu_bg0.png");
            buttonImage = Image.createImage("/images/menu_button.png");
        } catch (Exception e) {
        }
        highScores = new HighScoreTable("hsl", 5);
        playerName = highScores.getDefaultName();
        mainMenu = new MainMenu();
    }

    /**
     * Writes the options to record 1 of the "setup" store, in the order the constructor reads.
     */
    private void saveOptions() {
        try {
            RecordStore rs = RecordStore.openRecordStore("setup", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            daos.writeBoolean(options[0]);
            daos.writeBoolean(options[1]);
            byte[] data = baos.toByteArray();
            // Once record 1 exists it is overwritten in place. The first save adds it, and the
            // first record added to a new RMS store gets ID 1, the ID the constructor reads.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            daos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error RS Setup");
        }
    }

    /**
     * Runs at launch and after every pause; once a game has started it resumes the game thread
     * instead of replaying the splash.
     */
    public void startApp() {
        if (gameStarted) {
            game.resumeThread();
        } else {
            showSplash();
        }
    }

    public void warnTimeRunningOut() {
        playSound(warningSound);
    }

    /**
     * Every listed game sound is stopped first, so only the requested one plays. If no game has
     * been created yet, game is null and the resulting exception is caught, so nothing plays.
     */
    public void playSound(Sound sound) {
        if (isSoundOn()) {
            try {
                game.startSound.stop();
                game.levelStartSound.stop();
                game.fireSound.stop();
                game.explodeSound.stop();
                game.damageSound.stop();
                game.alarmSound.stop();
                game.gameOverSound.stop();
                game.refuelSound.stop();
                // play(1) plays the sound a single time.
                sound.play(1);
            } catch (Exception e) {
            }
        }
    }

    public void vibrate(int amplitude, long duration) {
        System.out.println("vibra");
        if (isVibraOn()) {
            try {
                DeviceControl.startVibra(amplitude, duration);
            } catch (Exception e) {
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        // EXIT ends the application and BACK returns to the main menu; other command types are
        // ignored.
        if (c.getCommandType() == Command.EXIT) {
            exitApp();
        } else if (c.getCommandType() == Command.BACK) {
            showMainMenu();
        }
    }

    public boolean isSoundOn() {
        return options[0];
    }

    public boolean isVibraOn() {
        return options[1];
    }

    public void showSplash() {
        SplashScreen splashScreen = new SplashScreen();
        Display.getDisplay(this).setCurrent(splashScreen);
        // The splash runs its own timer thread, so the local reference can be dropped straight
        // away.
        splashScreen.startTimer();
        splashScreen = null;
    }

    public void startNewGame() {
        // Work runs off the caller's thread, which is the key-event thread of the main menu, so
        // the please-wait canvas can appear while the game canvas is built and the game is set up.
        new Thread() {

            public void run() {
                showPleaseWait();
                if (game == null) {
                    game = new SubmarineCanvas(instance);
                }
                // Set before startGame so startApp and pauseApp already treat the game as live.
                gameStarted = true;
                game.startGame();
                Display.getDisplay(instance).setCurrent(game);
            }
        }.start();
    }

    public void showBestResults() {
        BestResults bestResults = new BestResults();
        // resultPending decides whether the latest score is highlighted: showResults sets it, and
        // opening "Highscore" from the menu clears it.
        if (resultPending) {
            bestResults.highlightOn();
        } else {
            bestResults.highlightOff();
        }
        Display.getDisplay(this).setCurrent(bestResults);
        bestResults = null;
    }
    /**
     * One shared canvas that shows the menu background with a centred "Please Wait..." line.
     */
    private FullCanvas pleaseWaitCanvas = new FullCanvas() {

        public void paint(Graphics g) {
            drawMenuBackground(g, this);
            g.setColor(0, 0, 20);
            g.drawString("Please Wait...", getWidth() / 2, getHeight() / 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
    };

    private boolean gameStarted;

    public void showPleaseWait() {
        Display.getDisplay(this).setCurrent(pleaseWaitCanvas);
    }

    public void pauseApp() {
        // The game thread is paused only when a game is running, then the platform is told the
        // MIDlet is paused.
        if (gameStarted) {
            game.pauseThread();
        }
        notifyPaused();
    }

    /**
     * Reached from "Continue" in the in-game menu; shows the existing canvas again and resumes its
     * thread.
     */
    public void showGame() {
        Display.getDisplay(instance).setCurrent(game);
        game.resumeThread();
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
        }
        instance.notifyDestroyed();
        instance = null;
    }

    public void openGameMenu() {
        showGameMenu();
    }

    public void showResults(int score) {
        // Score and resultPending are stored before either screen opens, because the results
        // canvas and NameEntryListener both read them.
        this.score = score;
        resultPending = true;
        if (highScores.qualifies(score)) {
            showNameEntry();
        } else {
            showBestResults();
        }
    }

    /**
     * shows the screen to enter the player's name if the high score was broken
     */
    public void showNameEntry() {
        // Cleared so that a later startApp shows the splash instead of resuming a finished game.
        gameStarted = false;
        // The name is limited to 8 characters and pre-filled with the table's default name.
        TextBox textBox = new TextBox("Enter your name:",
                highScores.getDefaultName(), 8, TextField.ANY);
        final Command selectCommand = new Command("Select", Command.OK, 1);
        textBox.addCommand(selectCommand);
        textBox.setCommandListener(
                new NameEntryListener(this, selectCommand, textBox));
        Display.getDisplay(this).setCurrent(textBox);
    }

    /**
     * Results table; the right soft key is the only key that leaves it.
     */
    private class BestResults extends FullCanvas {
        private boolean highlight = true;

        public void highlightOn() {
            highlight = true;
        }

        public void highlightOff() {
            highlight = false;
        }

        public void keyPressed(int keyCode) {
            switch (keyCode) {
                case KEY_SOFTKEY2:
                    showMainMenu();
                    break;
            }
        }

        public void paint(Graphics g) {
            drawMenuBackground(g, this);
            g.setColor(0, 0, 119);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_MEDIUM));
            g.drawString("--Best Results--", getWidth() / 2, 11,
                    Graphics.TOP | Graphics.HCENTER);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.setColor(0xff, 0, 0x0);
            // Without the highlight (opened from the menu) or with a score of 0, this line and
            // the red row below are hidden.
            if (highlight && score > 0) {
                g.drawString("Score: " + score, getWidth() / 2, 28,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // One row per entry, 14 px apart from y = 40; with 5 entries the rows sit at 40, 54,
            // 68, 82 and 96.
            for (int i = 0; i < highScores.entriesPerPage; i++) {
                g.setColor(0, 0, 119);
                // Only the row at lastInsertIndex turns red, and only while the highlight is on
                // and the score is positive.
                if (highlight && score > 0 && highScores.lastInsertIndex == i) {
                    g.setColor(0xff, 0x0, 0x0);
                }
                g.drawString(highScores.getName(i) + " " + highScores.getScore(
                        i), getWidth() / 2,
                        40 + 14 * i, Graphics.TOP | Graphics.HCENTER);
            }
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.setColor(0, 0, 136);
            // The soft-key button is centred 20 px from the right edge on the bottom line, with
            // its label 3 px above the bottom.
            g.drawImage(buttonImage, getWidth() - 20, getHeight(),
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("Back", getWidth() - 20, getHeight() - 3,
                    Graphics.BOTTOM | Graphics.HCENTER);


        }
    }

    /**
     * draws the background with the panel at the top
     */
    private void drawMenuBackground(Graphics g, FullCanvas canvas) {
        // The clip is reset first because a caller may have narrowed it, and the background must
        // cover the whole canvas.
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        g.drawImage(panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The tile count is width / tileWidth + 1, so the last tile may run past the edge; for a
        // 128 px screen and 50 px tiles, i runs 0..2 and three tiles cover x 0..150.
        for (int i = 0; i <= canvas.getWidth() / bgImage.getWidth(); i++) {
            g.drawImage(bgImage, i * bgImage.getWidth(), panelImage.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Toggles the entries of the shared options array and saves them when the player leaves.
     */
    private class OptionsMenu extends FullCanvas {

        private byte menuType;
        private int selected, cursor;
        private String[] items = {"Sound", "Vibra"};
        private String[] softKeys = {"Select", "Back"};
        private int itemWidth;

        public void resetMenu() {

            selected = 0;
            cursor = 0;
            itemWidth = getWidth() / 3;


        }

        public void keyPressed(int keyCode) {
            switch (keyCode) {
                case KEY_NUM2:
                case KEY_UP_ARROW:

                    // Moving up from the first row wraps to the last; moving down from the last
                    // wraps to the first.
                    selected = selected > 0 ? selected - 1 : items.length - 1;


                    break;
                case KEY_NUM8:
                case KEY_DOWN_ARROW:

                    selected = selected < items.length - 1 ? selected + 1 : 0;
                    break;
                case KEY_NUM5:
                case KEY_SOFTKEY1:
                    // The change exists only in memory until the right soft key calls saveOptions.
                    options[selected] = !options[selected];
                    break;
            }
            switch (keyCode) {
                // Checked in a separate switch so that leaving returns before repaint, while every
                // other key falls through to a repaint.
                case KEY_SOFTKEY2:
                    saveOptions();
                    showMainMenu();
                    return;

            }
            repaint();
        }

        public void paint(Graphics g) {
            drawMenuBackground(g, this);
            int menuOffsY = panelImage.getHeight() + 3;

            g.setColor(0, 0, 119);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                    Font.SIZE_MEDIUM));
            g.drawString("--Options--", getWidth() / 2, menuOffsY,
                    Graphics.TOP | Graphics.HCENTER);


            for (int i = 0; i < items.length; i++) {
                // Rows start 19 px below the title and are 16 px apart.
                int y = menuOffsY + 19 + i * 16;
                y += menuType * 16;
                if (i == selected) {
                    g.setColor(0xff, 0x88, 0);
                } else {
                    g.setColor(0, 0, 119);
                }
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                        Font.SIZE_MEDIUM));
                g.drawString(items[i], 30, y, Graphics.TOP | Graphics.LEFT);
                // A filled square marks an option that is on; an outlined square marks one that is
                // off.
                if (options[i]) {
                    g.fillRect(10, y + 3, 10, 10);
                } else {
                    g.drawRect(10, y + 3, 10, 10);
                }
            }
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.setColor(0, 0, 136);

            // A soft-key button and its label are drawn only when the label is non-empty.
            if (softKeys[0].length() > 0) {
                g.drawImage(buttonImage, 20, getHeight(),
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[0], 20, getHeight() - 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (softKeys[1].length() > 0) {
                g.drawImage(buttonImage, getWidth() - 20, getHeight(),
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[1], getWidth() - 20, getHeight() - 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

        }
    }

    /**
     * Serves two modes, chosen by menuType: 0 is the main menu and 1 is the in-game menu shown
     * while a game is paused.
     */
    private class MainMenu extends FullCanvas {

        private byte menuType;
        public int selected;
        private int cursor;
        private int itemWidth;
        private String[][] menuItems = {
            /*0*/{"Start", "Highscore", "Options", "Help", "About", "Exit"},
            /*1*/{"Continue", "End Game", "Exit"}
        };
        private String[][] softKeys = {
            /*0*/{"Select", ""},
            /*1*/{"Select", ""}
        };

        /**
         * Changes the mode and puts the selection back on row 0; showMainMenu then replaces that
         * with menuIndex.
         */
        public void setMenuType(byte menuType) {

            this.menuType = menuType;
            selected = 0;
            cursor = 0;
            itemWidth = getWidth() / 3;

        }

        public void keyPressed(int keyCode) {
            switch (keyCode) {
                case KEY_NUM2:
                case KEY_UP_ARROW:

                    // Wraps like the options menu, using the row count of the current mode.
                    selected = selected > 0 ? selected - 1
                            : menuItems[menuType].length - 1;


                    break;
                case KEY_NUM8:
                case KEY_DOWN_ARROW:

                    selected = selected < menuItems[menuType].length - 1
                            ? selected + 1 : 0;
                    break;
            }
            if (menuType == 0) {
                switch (keyCode) {
                    case KEY_NUM5:
                    case KEY_SOFTKEY1:
                        // The chosen row is stored before acting on it, so returning to the main
                        // menu highlights the same entry.
                        menuIndex = selected;
                        switch (selected) {
                            case 0:
                                startNewGame();
                                break;
                            case 1:
                                // Cleared so that a table opened from the menu shows no
                                // highlighted row.
                                resultPending = false;
                                showBestResults();
                                break;
                            case 2:
                                showOptions();
                                break;
                            case 3:
                                showHelp();
                                break;
                            case 4:
                                showCredits();
                                break;
                            case 5:
                                exitApp();
                                break;
                        }
                }
            } else if (menuType == 1) {
                switch (keyCode) {
                    case KEY_NUM5:
                    case KEY_SOFTKEY1:
                        switch (selected) {
                            case 0:
                                showGame();
                                break;
                            case 1:
                                game.endGame();
                                break;
                            case 2:
                                game.stopGame(false);
                                exitApp();
                                break;
                        }
                }
            }
            repaint();
        }

        public void paint(Graphics g) {
            drawMenuBackground(g, this);

            for (int i = 0; i < menuItems[menuType].length; i++) {
                int y = panelImage.getHeight() + 3 + 16 * i;
                // In mode 1 the whole list moves down one 16 px row, so "Continue" sits at panel
                // height + 19.
                y += menuType * 16;
                if (i == selected) {
                    g.setColor(0xff, 0x88, 0);

                } else {
                    g.setColor(0, 0, 119);
                }
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                        Font.SIZE_MEDIUM));
                g.drawString(menuItems[menuType][i], getWidth() / 2, y,
                        Graphics.TOP | Graphics.HCENTER);
            }

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.setColor(0, 0, 136);



            // In both modes the right label is empty, so only the left "Select" button is drawn.
            if (softKeys[menuType][0].length() > 0) {
                g.drawImage(buttonImage, 20, getHeight(),
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[menuType][0], 20, getHeight() - 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }
            if (softKeys[menuType][1].length() > 0) {
                g.drawImage(buttonImage, getWidth() - 20, getHeight(),
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(softKeys[menuType][1], getWidth() - 20,
                        getHeight() - 3,
                        Graphics.BOTTOM | Graphics.HCENTER);
            }

        }
    }

    /**
     * Scrolling text viewer showing up to 8 lines at a time; used for both the help and the
     * credits text.
     */
    private class TextScreen extends FullCanvas {

        private int firstLine;
        public String[] lines;
        private int lineHeight = 12;
        private int visibleLines = 8;
        public int scrollOffset;

        public void setLines(String[] lines) {
            this.lines = lines;
            // Each new text starts at its top line.
            firstLine = 0;
        }

        public void keyPressed(int keyCode) {
            switch (keyCode) {
                case KEY_SOFTKEY2:
                    showMainMenu();
                    return;
                case KEY_NUM8:
                case KEY_DOWN_ARROW:

                    if (firstLine < lines.length - visibleLines) {
                        firstLine++;
                    }
                    break;
                case KEY_NUM2:
                case KEY_UP_ARROW:
                    if (firstLine > 0) {
                        firstLine--;
                    }
                    break;
            }
            repaint();
        }

        public void paint(Graphics g) {
            drawMenuBackground(g, this);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL));
            g.setColor(0, 0, 136);

            // Lines sit 12 px apart starting at y = 14, counted from the first visible line.
            for (int i = firstLine; i < firstLine + visibleLines && i < lines.length; i++) {
                g.drawString(lines[i], getWidth() / 2, 14 + (i - firstLine)
                        * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            g.setClip(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.setColor(0, 0, 136);


            g.drawImage(buttonImage, getWidth() - 20, getHeight(),
                    Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("Back", getWidth() - 20, getHeight() - 3,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Shows each image in imagePaths in turn, centred on the screen. Each image stays for 3
     * seconds or until any key is pressed, and the main menu opens after the last one.
     */
    public class SplashScreen extends FullCanvas implements Runnable {

        private String[] imagePaths = {"/logo.png", "/splash.png"};
        /**
         * Starts at -1 so that the first nextFrame loads image 0.
         */
        private int index = -1;
        private Image splashImage;
        private long lastFrameTime;
        private boolean stopped;
        private Thread thread;

        public void keyPressed(int keyCode) {
            // Resetting the timestamp gives the next image a full 3 seconds before it advances on
            // its own.
            lastFrameTime = System.currentTimeMillis();
            nextFrame();
        }

        /**
         * Synchronized because both the key-event thread and the timer thread call it, and each
         * call must advance index exactly once.
         */
        private synchronized void nextFrame() {
            // Once the menu is open, a late call from the other thread does nothing.
            if (stopped) {
                return;
            }
            index++;
            System.out.println("nextFrame() frame=" + index);
            // nextFrame is called from both the key event thread and the timer thread, one at a
            // time. Past the last image it stops the loop, drops the image and opens the menu.
            if (index >= imagePaths.length) {
                stopTimer();
                splashImage = null;
                System.gc();
                System.out.println("call showMenu()");
                showMainMenu();
            } else {
                try {
                    // A failed load leaves the previous image, or none, on screen.
                    splashImage = Image.createImage(imagePaths[index]);
                } catch (Exception e) {
                }

                System.out.println("call repaint()");
                repaint();
            }
        }

        public void paint(Graphics g) {
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        public void startTimer() {
            // Any earlier thread is told to stop before a new one is created and started.
            if (thread != null) {
                stopTimer();
                thread = null;
            }

            thread = new Thread(this);
            thread.start();
        }

        public void stopTimer() {
            stopped = true;
        }

        public void run() {
            stopped = false;
            // The first image is shown at once; after that the loop checks every 100 ms whether 3
            // seconds have passed since the last frame.
            lastFrameTime = System.currentTimeMillis();
            nextFrame();
            while (!stopped) {
                if ((System.currentTimeMillis() - lastFrameTime) > 3000) {
                    lastFrameTime = System.currentTimeMillis();
                    nextFrame();
                }
                // Check every 100 ms whether to display the next frame;
                // the next frame is displayed after 3000 milliseconds
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Opens the menu in mode 1 (Continue, End Game, Exit), creating it if needed.
     */
    public void showGameMenu() {
        if (mainMenu == null) {
            mainMenu = new MainMenu();
        }
        mainMenu.setMenuType((byte) 1);
        Display.getDisplay(this).setCurrent(mainMenu);
        System.gc();
    }

    /**
     * Opens the menu in mode 0 with the cursor on the row last chosen.
     */
    public void showMainMenu() {
        if (mainMenu == null) {
            mainMenu = new MainMenu();
        }
        mainMenu.setMenuType((byte) 0);
        mainMenu.selected = menuIndex;

        Display.getDisplay(this).setCurrent(mainMenu);

        System.gc();
    }

    public void showHelp() {
        if (textScreen == null) {
            textScreen = new TextScreen();
        }
        // Help and credits share one TextScreen; setLines replaces the text and scrolls back to
        // the top.
        textScreen.setLines(HelpText.helpLines);
        textScreen.scrollOffset = menuIndex;
        Display.getDisplay(this).setCurrent(textScreen);
        System.gc();
    }

    public void showCredits() {

        if (textScreen == null) {
            textScreen = new TextScreen();
        }
        textScreen.setLines(HelpText.creditLines);
        textScreen.scrollOffset = menuIndex;


        Display.getDisplay(this).setCurrent(textScreen);

        System.gc();
    }

    public void showOptions() {
        if (optionsMenu == null) {
            optionsMenu = new OptionsMenu();
        }
        optionsMenu.resetMenu();

        Display.getDisplay(this).setCurrent(optionsMenu);

        System.gc();
    }

    /**
     * Gives other classes access to the running MIDlet, which is null after exitApp.
     */
    public static Fly_SubmarineN40 getInstance() {
        return instance;
    }

    /**
     * Exposes the private score so NameEntryListener can store it with the entered name.
     */
    public static int scoreOf(Fly_SubmarineN40 midlet) {
        return midlet.score;
    }
}
