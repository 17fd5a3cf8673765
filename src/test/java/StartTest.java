import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 and 2: the MIDlet starts, passes the title screen on a key, and the main menu's rules. */
public class StartTest {
    static MainMenuScreen menu;

    @BeforeClass
    public static void startGame() {
        menu = GameDriver.startAtMenu();
    }

    static int selected() {
        return ((int[]) GameDriver.get(menu, "selectedIndex"))[0];
    }

    static void pressAndExpect(int key, int expected) {
        GameDriver.press(key);
        GameDriver.waitFor("entry " + expected, () -> selected() == expected);
    }

    @Test
    public void startShowsTheMainMenuWithItsFontsLoaded() {
        assertSame(menu, GameDriver.current());
        Resources resources = GameDriver.midlet.resources;
        assertNotNull(resources.newFont12);
        assertNotNull(resources.komikFont);
        assertNotNull(resources.disabledFont);
        assertNotNull(resources.backgroundImage);
    }

    @Test
    public void upAndDownWrapAndSkipResumeAndTheHiddenMoreGamesEntry() {
        assertEquals(0, selected());
        pressAndExpect(GameDriver.DOWN, 2);   // Resume Game is skipped: no battle in progress
        pressAndExpect(GameDriver.DOWN, 4);   // the more-games entry is skipped: not enabled
        pressAndExpect(GameDriver.DOWN, 5);
        pressAndExpect(GameDriver.DOWN, 0);   // wraps to the top
        pressAndExpect(GameDriver.UP, 5);     // and back to the bottom
        pressAndExpect(GameDriver.UP, 4);
        pressAndExpect(GameDriver.UP, 2);
        pressAndExpect(GameDriver.UP, 0);
    }
}
