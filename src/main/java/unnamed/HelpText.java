/*
 * Holds two static string arrays, story and control text and credit text, one entry per display
 * line, with empty strings as blank spacer lines.
 */
package unnamed;

public abstract class HelpText extends Screen {

    /**
     * Story lines first, then two blanks, then the key bindings.
     */
    public static final String[] helpLines = new String[]{"Your submarine is", "on a mission to destroy", "enemy supply lines.",
            "You are on a 'wolfpack'", "voyage through the cold", "Atlantic. It is your", "task to prevent ships",
            "from reaching their", "destination. But you", " have a limited amount", "of torpedoes and cannon",
            " fire hits you hard.", "Become a successful ", "U-Boat \"commandant\"", "and destroy the enemy's",
            "forces.", "", "",
            "Controls:", "Up, [2] - Forward", "Down, [8] - Backward", "Left, [4] - Turn Left", "Right, [6] - Turn Right",
            "Fire, [5] - Launch a", "Torpedo", "[*] - Nearest Target", "[#] - Next Tartget"};

    /**
     * Entries alternate between a label and its value.
     */
    public static final String[] creditLines = new String[]{"Company:", "Example Studio", "Version:", "1.1", "Language:",
            "en", "Info:", "www.studio.example", "Copyright © 2003", "Example Studio"};

}
