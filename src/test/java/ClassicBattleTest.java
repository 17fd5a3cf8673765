/*
 * Drives a headless game through GameDriver's key presses and reflective field reads to check
 * manual deployment, the classic hit-and-miss turn order, winning and losing, and the Info
 * screen's fleet switch. The emulator starts once for the whole class, and each test begins a new
 * game from wherever the last one stopped, because newGame first leaves a running battle with the
 * left soft key. Key handling and animation run on the emulator's own threads, so every step waits
 * on BattleScreen's private state or message fields before the next press. Some tests fire at the
 * boards directly through Scenario to skip ahead before moving out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5, 6, 8 and 10 in one emulator: setup, manual deployment, the classic battle, fleet stats. */
public class ClassicBattleTest {

    /**
     * The MIDlet and its display persist across all tests in the class, so each test must reach
     * its screens from whatever the previous test left behind.
     */
    @BeforeClass
    public static void startGame() {
        GameDriver.startAtMenu();
    }

    /**
     * Nonzero while a battle message is on screen; the OK checks wait for it to return to zero so
     * that a press is not swallowed by the message.
     */
    static int messagePhase(BattleScreen battle) {
        return GameDriver.getInt(battle, "messagePhase");
    }

    /** Deploys the current ship at (row, col) with OK and waits for its message to go. */
    static void deploy(BattleScreen battle, int ship, int row, int col) {
        // From DEPLOY, the right soft key opens aiming for the next unit; waiting for DEPLOY_AIM
        // first keeps the cursor keys from reaching the wrong state.
        GameDriver.press(GameDriver.SOFT_RIGHT);   // Deploy
        GameDriver.waitForState(battle, GameDriver.DEPLOY_AIM);
        place(battle, ship, row, col);
    }

    /**
     * Used directly when aiming is already open. It waits for two things: the unit's row leaving
     * -1, which is how an unplaced unit reads, and the message ending with the screen out of
     * aiming.
     */
    static void place(BattleScreen battle, int ship, int row, int col) {
        GameDriver.moveCursor(battle, row, col);
        GameDriver.press(GameDriver.SOFT_RIGHT);   // OK
        GameDriver.waitFor("ship " + ship + " placed", () -> GameDriver.scenario(battle).getPlayerShip(ship).row >= 0);
        GameDriver.waitFor("the message to go", () -> messagePhase(battle) == 0
                && GameDriver.state(battle) != GameDriver.DEPLOY_AIM);
    }

    @Test
    public void manualSetupDeploysEveryUnitWhereTheBoardAllowsIt() {
        // Classic mode with Manual setup, which stops at INTRO rather than DEPLOYED.
        BattleScreen battle = GameDriver.newGame(0, 0);
        Scenario scenario = GameDriver.scenario(battle);
        assertEquals(Scenario.MODE_NORMAL, scenario.gameMode);
        assertEquals(6, scenario.getPlayerShipCount());

        GameDriver.press(GameDriver.SOFT_RIGHT);   // Continue
        GameDriver.waitForState(battle, GameDriver.DEPLOY);
        // the tip wraps to the panel (x 8 to 168, text from x 28): its lines reach past x 124
        Image image = Image.createImage(176, 220);
        battle.renderFrame(image.getGraphics(), 176, 220);
        // Takes a 40 by 20 block at (124, 74), inside the right part of the tip, and one plain
        // panel pixel at (160, 170); any pixel of the block that differs from the panel shows that
        // wrapped text reaches that far.
        int[] tip = new int[40 * 20];
        image.getRGB(tip, 0, 40, 124, 74, 40, 20);
        int[] panel = new int[1];
        image.getRGB(panel, 0, 1, 160, 170, 1, 1);
        assertTrue(java.util.Arrays.stream(tip).anyMatch(pixel -> pixel != panel[0]));
        GameDriver.press(GameDriver.SOFT_RIGHT);   // Deploy
        GameDriver.waitForState(battle, GameDriver.DEPLOY_AIM);
        // the walkers at (0,0) would stand on water: red, and OK does nothing
        assertFalse(scenario.canPlacePlayerShip(0, 0, 0, 0));
        // OK on an illegal cell must change nothing: after the cursor moves a row down, the
        // message phase is still 0 and unit 0 is still unplaced.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.moveCursor(battle, 1, 0);
        assertEquals(0, messagePhase(battle));
        assertEquals(-1, scenario.getPlayerShip(0).row);
        GameDriver.moveCursor(battle, 2, 0);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitFor("the walkers placed", () -> scenario.getPlayerShip(0).row == 2);
        GameDriver.waitForState(battle, GameDriver.DEPLOY);

        // After a unit is placed the screen returns to DEPLOY, and the right soft key opens aiming
        // for the next unit.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(battle, GameDriver.DEPLOY_AIM);
        // the walkers are drawn where they stand: row 2, columns 0 to 3 of the grid at (5,22)
        battle.renderFrame(image.getGraphics(), 176, 220);
        int[] pixel = new int[1];
        // The centre of cell (2,3) with 25-pixel cells: x is 5 + 75 + 12 = 92 and y is 22 + 50 +
        // 12 = 84; only the RGB bits are compared.
        image.getRGB(pixel, 0, 1, 5 + 3 * 25 + 12, 22 + 2 * 25 + 12, 1, 1);
        assertEquals(0x2e9e4a, pixel[0] & 0xffffff);
        place(battle, 1, 3, 0);   // skaters on land
        deploy(battle, 2, 0, 0);   // swimmers on water
        deploy(battle, 3, 0, 1);
        deploy(battle, 4, 4, 0);   // fisher, two rows tall
        deploy(battle, 5, 6, 0);   // cottage, two by two
        GameDriver.waitForState(battle, GameDriver.DEPLOYED);   // "Move Out!"

        // Each unit's index is read back from a cell its shape must cover: (2,3) is the fourth
        // walker cell from column 0, (5,0) is the fisher's lower row, and (7,1) is the far corner
        // of the cottage placed at (6,0).
        Board grid = scenario.playerGrid;
        assertEquals(0, grid.getCell(2, 3));
        assertEquals(1, grid.getCell(3, 2));
        assertEquals(2, grid.getCell(0, 0));
        assertEquals(3, grid.getCell(0, 1));
        assertEquals(4, grid.getCell(5, 0));
        assertEquals(5, grid.getCell(7, 1));
        GameDriver.moveOut(battle);
    }

    @Test
    public void aHitGivesAnotherShotAndAMissHandsOverToTheComputersChosenCell() {
        // Classic mode with Auto setup, which comes up already DEPLOYED.
        BattleScreen battle = GameDriver.newGame(0, 1);
        Scenario scenario = GameDriver.scenario(battle);
        GameDriver.moveOut(battle);

        // The first cell of enemy unit 2 in cellsOf's row-major order.
        int[] swimmer = GameDriver.cellsOf(scenario.enemyGrid, 2).get(0);
        GameDriver.fireAt(battle, swimmer);
        // A hit passes through FIRING, counts toward playerHits and shows the unit's message, then
        // returns to AIM for another shot instead of handing over the turn.
        GameDriver.waitForState(battle, GameDriver.FIRING);   // the hit
        assertEquals(1, GameDriver.getInt(battle, "playerHits"));
        assertEquals("Swimmer Snowballed!!", GameDriver.get(battle, "messageText"));
        GameDriver.waitForState(battle, GameDriver.AIM);   // another shot
        assertEquals(1, GameDriver.getInt(battle, "playerShots"));

        // Index -1 selects cells that hold no unit, so this shot misses and gives the computer its
        // turn.
        int[] empty = GameDriver.cellsOf(scenario.enemyGrid, -1).get(0);
        GameDriver.fireAt(battle, empty);
        GameDriver.waitFor("the computer's shot", () -> GameDriver.getInt(battle, "enemyShots") == 1);
        TargetCursor cursor = battle.cursor;
        // Over the whole 12 by 10 player board, exactly one cell may be hit after the computer's
        // single shot, and it must be the cell its TargetCursor chose.
        int revealed = 0;
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                if (scenario.isPlayerCellHit(row, col)) {
                    revealed++;
                    assertEquals(cursor.targetRow, row);
                    assertEquals(cursor.targetColumn, col);
                }
            }
        }
        assertEquals(1, revealed);
        assertEquals(2, GameDriver.getInt(battle, "playerShots"));
    }

    @Test
    public void sinkingTheLastEnemyShipWinsAndLosingTheLastOwnShipLoses() {
        BattleScreen battle = GameDriver.newGame(0, 1);
        Scenario scenario = GameDriver.scenario(battle);
        List<int[]> enemyCells = GameDriver.cellsOf(scenario.enemyGrid, 2);
        // Every enemy unit except unit 2 is sunk directly through Scenario before moving out, so
        // the one key-driven shot at unit 2's first cell must end the game in WIN.
        for (int ship = 0; ship < 6; ship++) {
            if (ship != 2) {
                for (int[] cell : GameDriver.cellsOf(scenario.enemyGrid, ship)) {
                    scenario.fireAtEnemy(cell[0], cell[1]);
                }
            }
        }
        GameDriver.moveOut(battle);
        GameDriver.fireAt(battle, enemyCells.get(0));
        GameDriver.waitForState(battle, GameDriver.WIN);

        battle = GameDriver.newGame(0, 1);
        scenario = GameDriver.scenario(battle);
        // every own unit sunk but the first cell of the walkers: the computer aims at it
        for (int ship = 0; ship < 6; ship++) {
            List<int[]> cells = GameDriver.cellsOf(scenario.playerGrid, ship);
            // Unit 0 starts from index 1 so that its first cell is the only own cell left
            // standing.
            for (int i = (ship == 0 ? 1 : 0); i < cells.size(); i++) {
                scenario.fireAtPlayer(cells.get(i)[0], cells.get(i)[1]);
            }
        }
        GameDriver.moveOut(battle);
        // The player's miss hands over the turn, and the computer's shot at the last standing cell
        // must end the game in LOSE.
        int[] empty = GameDriver.cellsOf(scenario.enemyGrid, -1).get(0);
        GameDriver.fireAt(battle, empty);
        GameDriver.waitForState(battle, GameDriver.LOSE);
        assertTrue(scenario.allPlayerShipsSunk());
    }

    @Test
    public void infoShowsBothFleetsAndLeftRightSwitchThem() {
        BattleScreen battle = GameDriver.newGame(0, 1);
        GameDriver.moveOut(battle);
        GameDriver.press(GameDriver.SOFT_RIGHT);   // Info
        GameDriver.waitForState(battle, GameDriver.INFO);
        Image image = Image.createImage(176, 220);
        // Info opens on the enemy fleet; RIGHT switches to the player's own fleet and LEFT
        // switches back.
        assertEquals(Boolean.TRUE, GameDriver.get(battle, "showEnemyStats"));
        // Each view is drawn once without any check on the image; the test only needs drawing to
        // finish without an exception.
        battle.renderFrame(image.getGraphics(), 176, 220);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.waitFor("your fleet", () -> GameDriver.get(battle, "showEnemyStats") == Boolean.FALSE);
        battle.renderFrame(image.getGraphics(), 176, 220);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.waitFor("the enemy fleet", () -> GameDriver.get(battle, "showEnemyStats") == Boolean.TRUE);
        GameDriver.press(GameDriver.SOFT_RIGHT);   // Hide Info
        GameDriver.waitForState(battle, GameDriver.AIM);
    }
}
