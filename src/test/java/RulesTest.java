/*
 * Exercises Board, Scenario, TargetCursor and HitLink directly, with no emulator and no key
 * presses: placement rules, what firing returns, sinking, the scenario files, the computer's
 * choice of target, and the length of a HitLink.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules the battle rests on: the board, the scenario files, the computer's aim. */
public class RulesTest {

    /**
     * resetGrids is called before any test uses the boards.
     */
    static Scenario scenario(String name) {
        Scenario scenario = new Scenario("/scenarios/" + name + ".txt");
        scenario.resetGrids();
        return scenario;
    }

    @Test
    public void canPlaceKeepsSwimmersOnWaterTheRestOnLandWithoutOverlapInsideTheGrid() {
        Board board = new Board();
        ShipType walkers = new ShipType(0);
        ShipType swimmer = new ShipType(2);
        // The board is 12 rows by 10 columns, so a swimmer at column 10 is already outside it and
        // type 4, two rows tall, at row 11 would need row 12.
        assertTrue(board.canPlace(walkers, 2, 0));
        assertFalse(board.canPlace(walkers, 5, 6));   // its last two cells are water
        assertTrue(board.canPlace(swimmer, 5, 8));
        assertFalse(board.canPlace(swimmer, 5, 5));   // land
        assertFalse(board.canPlace(swimmer, 5, 10));   // past the right edge
        assertFalse(board.canPlace(new ShipType(4), 11, 0));   // past the bottom edge
        // placeShip uses the position set on the unit; skaters at (2,1) overlap the walkers at row
        // 2, while row 3 is free.
        walkers.setPosition(2, 0);
        board.placeShip(walkers, 0);
        assertFalse(board.canPlace(new ShipType(1), 2, 1));   // overlaps the walkers
        assertTrue(board.canPlace(new ShipType(1), 3, 1));
    }

    @Test
    public void fireHitsAShipMissesElsewhereAndRefusesACellTwice() {
        Board board = new Board();
        ShipType walkers = new ShipType(0);
        walkers.setPosition(2, 0);
        // The second argument is the index the board stores, so a hit returns 5, not the unit's
        // type.
        board.placeShip(walkers, 5);
        // A miss returns -1 whether it lands on land or water and still reveals the cell; a second
        // shot at a revealed cell returns -100.
        assertEquals(5, board.fire(2, 3));
        assertEquals(-1, board.fire(2, 4));   // land
        assertEquals(-1, board.fire(0, 9));   // water
        assertEquals(-100, board.fire(2, 3));
        assertTrue(board.isRevealed(2, 4));
    }

    @Test
    public void shipsAreSunkOnceEveryCellIsRevealed() {
        Scenario scenario = scenario("normal");
        scenario.populateEnemyGrid();
        scenario.populatePlayerGrid();
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                int cell = scenario.enemyGrid.getCell(row, col);
                // Every enemy unit cell is fired except the origin cell of enemy unit 0, so the
                // fleet must not count as sunk until that last cell is fired.
                if (cell >= 0 && !(row == lastRow(scenario) && col == lastCol(scenario))) {
                    scenario.fireAtEnemy(row, col);
                }
            }
        }
        assertFalse(scenario.allEnemyShipsSunk());
        scenario.fireAtEnemy(lastRow(scenario), lastCol(scenario));
        assertTrue(scenario.allEnemyShipsSunk());

        // the player's board: water and the swimmers (units 2 and 3) all revealed
        Board grid = scenario.playerGrid;
        assertFalse(grid.allUnderwaterCellsRevealed());
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                int cell = grid.getCell(row, col);
                if (cell == -1 || cell == 2 || cell == 3) {
                    grid.fire(row, col);
                }
            }
        }
        assertTrue(grid.allUnderwaterCellsRevealed());
    }

    static int lastRow(Scenario scenario) {
        return scenario.getEnemyShip(0).row;
    }

    static int lastCol(Scenario scenario) {
        return scenario.getEnemyShip(0).col;
    }

    @Test
    public void scenarioFilesGiveModeDescriptionAndFleets() {
        Scenario normal = scenario("normal");
        Scenario salvo = scenario("salvo");
        assertEquals(Scenario.MODE_NORMAL, normal.gameMode);
        assertEquals(Scenario.MODE_SALVO, salvo.gameMode);
        assertTrue(salvo.toString().startsWith("Scenario: Salvo Game\n"));
        assertTrue(salvo.description.indexOf("standing,\nthen") > 0);   // "\n" in the file is a line break
        assertEquals(6, salvo.getEnemyShipCount());
        for (int type = 0; type < 6; type++) {
            assertEquals(type, salvo.getPlayerShip(type).type);
            assertEquals(1, salvo.countEnemyShipsOfType(type));
        }
    }

    @Test
    public void computerAimsNextToAnIsolatedHitThenAtTheOpenEndsOfARun() {
        // A lone hit at (5,3) makes the computer aim at one of the four neighbours; after a second
        // hit at (5,2) the run covers columns 2 to 3, so it aims first at (5,1) and then, once
        // that misses, at the far end (5,4).
        Scenario scenario = scenario("normal");
        scenario.placePlayerShip(0, 5, 2, 0);   // walkers at row 5, columns 2 to 5
        TargetCursor cursor = new TargetCursor(scenario);
        scenario.fireAtPlayer(5, 3);
        cursor.planShot();
        assertEquals(1, Math.abs(cursor.targetRow - 5) + Math.abs(cursor.targetColumn - 3));

        scenario.fireAtPlayer(5, 2);
        cursor.planShot();
        assertEquals(5, cursor.targetRow);
        assertEquals(1, cursor.targetColumn);   // the open end before the run
        scenario.fireAtPlayer(5, 1);     // a miss closes it
        cursor.planShot();
        assertEquals(5, cursor.targetRow);
        assertEquals(4, cursor.targetColumn);   // the open end after it
    }

    @Test
    public void computerNeverAimsAtACellAlreadyHitNorTwiceInOneSalvo() {
        Scenario scenario = scenario("salvo");
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                // Every cell is hit except (11,7), (11,8) and (11,9); three plans without firing
                // must be three different unhit cells, so they must be exactly those three.
                if (row != 11 || col < 7) {
                    scenario.fireAtPlayer(row, col);
                }
            }
        }
        TargetCursor cursor = new TargetCursor(scenario);
        Set<Integer> picks = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            cursor.planShot();
            assertFalse(scenario.isPlayerCellHit(cursor.targetRow, cursor.targetColumn));
            picks.add(Integer.valueOf(cursor.targetRow * 10 + cursor.targetColumn));
        }
        assertEquals(3, picks.size());
    }

    @Test
    public void hitLinkLengthIsZeroUnextendedAndOtherwiseTheSpanAlongTheLongerAxis() {
        // A fresh link has length 0; extending (2,3) to (2,6) spans columns 3 to 6, giving 4, and
        // (1,5) to (4,5) spans rows 1 to 4, also giving 4.
        HitLink link = new HitLink(null, 2, 3);
        assertEquals(0, link.length());
        link.extend(2, 6);
        assertEquals(4, link.length());
        HitLink column = new HitLink(null, 1, 5);
        column.extend(4, 5);
        assertEquals(4, column.length());
    }
}
