/*
 * Opens a new game through GameDriver to check automatic deployment and one full salvo exchange.
 * The first test compares each player unit's cells with its type and the board terrain. The second
 * fires six marked shots while watching the counter and the message, waits for the computer's
 * reply and the return to aiming, then checks both grids cell by cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7 and 9: automatic deployment, then a salvo each way. */
public class SalvoBattleTest {

    @BeforeClass
    public static void startGame() {
        // Runs once for the class; each test then opens its own game with newGame(1, 1).
        GameDriver.startAtMenu();
    }

    @Test
    public void autoSetupPlacesEveryUnitWhereTheBoardAllowsIt() {
        BattleScreen battle = GameDriver.newGame(1, 1);   // straight to "Move Out!"
        Scenario scenario = GameDriver.scenario(battle);
        assertEquals(Scenario.MODE_SALVO, scenario.gameMode);
        for (int ship = 0; ship < scenario.getPlayerShipCount(); ship++) {
            ShipType type = scenario.getPlayerShip(ship);
            List<int[]> cells = GameDriver.cellsOf(scenario.playerGrid, ship);
            // A unit fills length times width cells, so a 3-by-1 unit must own exactly 3 cells.
            assertEquals(type.getLength() * type.getWidth(), cells.size());
            for (int[] cell : cells) {
                assertTrue(type.covers(cell[0], cell[1]));
                // swimmers stand on the water columns and pools, the rest on land
                assertEquals(!type.isSurfaceVessel(), new Board().getCell(cell[0], cell[1]) == -1);
            }
        }
    }

    @Test
    public void eachSalvoRevealsExactlyTheMarkedCells() {
        BattleScreen battle = GameDriver.newGame(1, 1);
        Scenario scenario = GameDriver.scenario(battle);
        GameDriver.moveOut(battle);
        assertEquals(6, GameDriver.getInt(battle, "shotsLeft"));

        List<int[]> marks = new ArrayList<int[]>();
        // The first cells of enemy units 0 and 1 are the two hits that playerHits is expected to
        // report below.
        marks.add(GameDriver.cellsOf(scenario.enemyGrid, 0).get(0));
        marks.add(GameDriver.cellsOf(scenario.enemyGrid, 1).get(0));
        // Four cells from the -1 list complete the six shots, and with playerHits at 2 these must
        // all miss.
        marks.addAll(GameDriver.cellsOf(scenario.enemyGrid, -1).subList(0, 4));
        for (int i = 0; i < marks.size(); i++) {
            GameDriver.fireAt(battle, marks.get(i));
            // After shot i, 5 - i shots remain: the first shot leaves 5, and the sixth leaves 0,
            // which shows "Preparing salvo ..." instead of a count.
            int left = 5 - i;
            String message = left == 0 ? "Preparing salvo ..." : left + (left == 1 ? " shot remaining" : " shots remaining");
            GameDriver.waitFor(message, () -> GameDriver.getInt(battle, "shotsLeft") == left
                    && message.equals(GameDriver.get(battle, "messageText")));
        }
        // the salvo, the computer's salvo, and the player's turn again
        GameDriver.waitFor("the computer's salvo", () -> GameDriver.getInt(battle, "enemyShots") == 6);
        GameDriver.waitForState(battle, GameDriver.AIM);
        assertEquals(6, GameDriver.getInt(battle, "playerShots"));
        assertEquals(2, GameDriver.getInt(battle, "playerHits"));
        int picks = 0;
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                boolean marked = false;
                for (int[] mark : marks) {
                    marked |= mark[0] == row && mark[1] == col;
                }
                // Each enemy cell must be revealed exactly when it was one of the six marks.
                assertEquals(marked, scenario.enemyGrid.isRevealed(row, col));
                // On the player's grid, every cell the computer queued is a hit, and the six
                // queued cells match its six-shot salvo.
                assertEquals(scenario.isPlayerCellQueued(row, col), scenario.isPlayerCellHit(row, col));
                picks += scenario.isPlayerCellQueued(row, col) ? 1 : 0;
            }
        }
        assertEquals(6, picks);
    }
}
