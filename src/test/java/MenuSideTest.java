/*
 * Checks the sound toggle and its stored record, help topic navigation and scrolling, leaving and
 * resuming a battle, and a new game started during the turn-change flash. The emulator starts
 * once, and the first menu is kept because the tests compare the current screen to it by identity,
 * so the game must reuse the same MainMenuScreen. toMenu returns each test to that menu, pressing
 * the left soft key only when a battle is showing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 4 and 11: the sound setting, help, and leaving and resuming a battle. */
public class MenuSideTest {
    /**
     * The screen all the tests return to; comparing it with == checks that the menu object is
     * reused.
     */
    static MainMenuScreen menu;

    @BeforeClass
    public static void startGame() throws Exception {
        menu = GameDriver.startAtMenu();
    }

    static void toMenu() {
        if (GameDriver.current() instanceof BattleScreen) {
            GameDriver.press(GameDriver.SOFT_LEFT);
        }
        GameDriver.waitFor("the main menu", () -> GameDriver.current() == menu);
    }

    /**
     * The stored setting as the next start sees it, decoded from the "set_sound" record.
     */
    static boolean savedSound() throws Exception {
        return RecordStorage.decodeBoolean(RecordStorage.readRecord("set_sound"));
    }

    @Test
    public void soundSettingTogglesAndIsReadBackAtTheNextStart() throws Exception {
        toMenu();
        // Entry 2 of the main list is the sound setting; both the left soft key and FIRE toggle
        // it.
        GameDriver.highlight(menu, 0, 2);
        Resources resources = GameDriver.midlet.resources;
        assertTrue(resources.soundEnabled);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("sound off", () -> !resources.soundEnabled);
        assertFalse(savedSound());
        // A fresh Resources reads the record store again, so this checks the saved value rather
        // than the live field.
        assertFalse(new Resources().soundEnabled);   // what the next start reads
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("sound on", () -> resources.soundEnabled);
        assertTrue(savedSound());                    // the record is overwritten, not added
        assertTrue(new Resources().soundEnabled);
    }

    static int scrollOffset(HelpScreen help) {
        return GameDriver.getInt(help, "scrollOffset");
    }

    /** Presses a key until the page stops scrolling, a frame apart. */
    static void scrollToTheEnd(HelpScreen help, int key) {
        // Compares the offset before and after each press, with 200 ms for a frame to pass, and
        // stops after the first press that moves nothing; a page already at that end costs one
        // press.
        int last;
        do {
            last = scrollOffset(help);
            GameDriver.press(key);
            GameDriver.sleep(200);
        } while (scrollOffset(help) != last);
    }

    /** The topic is open and its lines, set after openTopic on the key thread, are its own text's. */
    static boolean shows(HelpScreen help, String[] texts, int topic) {
        String[] lines = (String[]) GameDriver.get(help, "wrappedLines");
        // The first wrapped line must be a prefix of the topic's full text, since wrappedLines is
        // set after openTopic and checking openTopic alone could see the old topic's lines or
        // null.
        return GameDriver.getInt(help, "openTopic") == topic && lines != null && texts[topic].startsWith(lines[0]);
    }

    @Test
    public void helpTopicsOpenWithSelectAndFireAndScrollBetweenTopAndEnd() {
        toMenu();
        // Entry 4 of the main list is Help.
        GameDriver.highlight(menu, 0, 4);
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("help", () -> GameDriver.current() instanceof HelpScreen);
        HelpScreen help = (HelpScreen) GameDriver.current();

        GameDriver.press(GameDriver.SOFT_LEFT);   // Select opens the Overview
        String[] texts = (String[]) GameDriver.get(help, "helpTexts");
        GameDriver.waitFor("the topic", () -> shows(help, texts, 0));
        help.renderFrame(Image.createImage(176, 220).getGraphics(), 176, 220);

        // Scrolling down to the end leaves a positive offset with canScrollMore false, and
        // scrolling back up must stop at exactly 0.
        scrollToTheEnd(help, GameDriver.DOWN);
        assertTrue(scrollOffset(help) > 0);
        assertEquals(Boolean.FALSE, GameDriver.get(help, "canScrollMore"));
        scrollToTheEnd(help, GameDriver.UP);
        assertEquals(0, scrollOffset(help));

        GameDriver.press(GameDriver.SOFT_RIGHT);   // Back closes the topic
        GameDriver.waitFor("the topic list", () -> GameDriver.getInt(help, "openTopic") == -1);
        // DOWN moves to the second topic, which FIRE opens the same way Select opened the first.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);         // Fire opens New Game
        GameDriver.waitFor("the second topic", () -> shows(help, texts, 1));
        // The first Back closes the topic and the second leaves help for the same menu object.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.press(GameDriver.SOFT_RIGHT);   // Back again: the menu
        GameDriver.waitFor("the main menu", () -> GameDriver.current() == menu);
    }

    @Test
    public void menuLeavesTheBattleAndResumeBringsItBackUntilItEnds() {
        BattleScreen battle = GameDriver.newGame(0, 1);
        Scenario scenario = GameDriver.scenario(battle);
        GameDriver.moveOut(battle);
        int[] cell = GameDriver.cellsOf(scenario.enemyGrid, 0).get(0);
        GameDriver.fireAt(battle, cell);
        GameDriver.waitForState(battle, GameDriver.FIRING);   // the hit: playerHits counts before it
        GameDriver.waitForState(battle, GameDriver.AIM);

        // Leaving keeps gameInProgress set, and Resume must bring back the same BattleScreen and
        // Scenario objects with state, counts, the revealed cell, the cursor row and the coast
        // image all kept.
        toMenu();
        assertTrue(menu.gameInProgress);
        GameDriver.highlight(menu, 0, 1);   // Resume Game
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the battle", () -> GameDriver.current() == battle);
        assertSame(scenario, GameDriver.scenario(battle));
        assertEquals(GameDriver.AIM, GameDriver.state(battle));
        assertEquals(1, GameDriver.getInt(battle, "playerShots"));
        assertEquals(1, GameDriver.getInt(battle, "playerHits"));
        assertTrue(scenario.enemyGrid.isRevealed(cell[0], cell[1]));
        assertEquals(cell[0], GameDriver.getInt(battle, "cursorRow"));
        assertNotNull(GameDriver.get(battle, "coastImage"));

        // won: Resume Game is greyed and skipped, and a new game starts fresh
        int[] last = GameDriver.cellsOf(scenario.enemyGrid, 2).get(0);
        // Every enemy unit except unit 2 is sunk through Scenario, so the keyed shot at unit 2
        // wins the game.
        for (int ship = 0; ship < 6; ship++) {
            for (int[] shipCell : GameDriver.cellsOf(scenario.enemyGrid, ship)) {
                if (ship != 2) {
                    scenario.fireAtEnemy(shipCell[0], shipCell[1]);
                }
            }
        }
        GameDriver.fireAt(battle, last);
        GameDriver.waitForState(battle, GameDriver.WIN);
        toMenu();
        assertFalse(menu.gameInProgress);
        // From New Game at entry 0, one DOWN must land on entry 2 once no game is in progress.
        GameDriver.highlight(menu, 0, 0);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.waitFor("Resume Game skipped", () -> GameDriver.selected(menu, 0) == 2);
        BattleScreen fresh = GameDriver.newGame(0, 0);
        // Both shot counts start at zero in the fresh battle.
        assertEquals(0, GameDriver.getInt(fresh, "playerShots"));
        assertEquals(0, GameDriver.getInt(fresh, "enemyShots"));
    }

    @Test
    public void aNewGameStartedDuringTheTurnChangeFlashKeepsItsDeploymentIntro() {
        BattleScreen battle = GameDriver.newGame(0, 1);
        GameDriver.moveOut(battle);
        GameDriver.fireAt(battle, GameDriver.cellsOf(GameDriver.scenario(battle).enemyGrid, -1).get(0));
        // A miss starts the flash; a Manual game started while it runs must still be at INTRO with
        // no enemy shot two seconds later, after the flash would have ended.
        GameDriver.waitFor("the flash", () -> GameDriver.getInt(battle, "flashTimer") > 0);
        BattleScreen fresh = GameDriver.newGame(0, 0);   // Menu during the flash, then a Manual game
        GameDriver.sleep(2000);                          // well past the flash's 14 frames
        assertEquals(GameDriver.INTRO, GameDriver.state(fresh));
        assertEquals(0, GameDriver.getInt(fresh, "enemyShots"));
    }
}
