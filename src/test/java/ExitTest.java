/*
 * Checks that choosing Exit on the main menu shows the exit splash and that a key ends the MIDlet
 * well before the splash would close on its own.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** Job 13: Exit shows the exit screen, which ends the MIDlet on a key. */
public class ExitTest {

    /**
     * Reads MIDlet's own private flag through MIDlet.class, where it is declared, and rethrows
     * failures unchecked so the call can sit inside a waitFor lambda.
     */
    static boolean destroyed(MIDlet midlet) {
        try {
            java.lang.reflect.Field field = MIDlet.class.getDeclaredField("destroyed");
            field.setAccessible(true);
            return field.getBoolean(midlet);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void exitShowsTheExitScreenWhichEndsTheMidletOnAKey() {
        MainMenuScreen menu = GameDriver.startAtMenu();
        GameDriver.highlight(menu, 0, 5);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the exit screen", () -> GameDriver.current() instanceof SplashScreen);
        long shown = System.currentTimeMillis();
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the end", () -> destroyed(GameDriver.midlet));
        // Under 4000 ms shows that the key ended the MIDlet, not the timer that MoreGamesTest
        // waits out.
        assertEquals(true, System.currentTimeMillis() - shown < 4000);
    }
}
