package unnamed;

/**
 * Base of the text holders such as HelpText, whose lines the MIDlet's text screens show.
 */
public abstract class Screen {
}
