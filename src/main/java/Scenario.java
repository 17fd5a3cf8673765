/*
 * Loads a battle setup from a text resource of key=value lines, turning its comma-separated ship
 * type lists into ShipType arrays for each side, and owns one Board per side. A new battle calls
 * resetGrids, then populateEnemyGrid and optionally populatePlayerGrid, which place ships at
 * random; shots are then queued and fired through the boards. Board.fire returns the index a ship
 * was placed under, so fireAtPlayer and fireAtEnemy credit the hit to that ShipType, and the count
 * and total methods aggregate over those arrays for display and game-over checks.
 */
import java.io.InputStream;
import java.util.Vector;

public final class Scenario {

    public static int MODE_NORMAL = 0;
    public static int MODE_SALVO = 1;

    private String name = "";
    public String description = "";
    
    private ShipType[] enemyShips;
    private ShipType[] playerShips;

    public Board enemyGrid;
    public Board playerGrid;
    
    private boolean playerShootsFirst = true;
    public int gameMode = MODE_NORMAL;

    /**
     * If the resource can't be read, only a message is printed: ship arrays and boards stay null,
     * and most methods here will then throw NullPointerException.
     */
    public Scenario(final String path) {
        // Load the scenario
        String data = readResource(path);
        if (data != null) {
            // Lines are split on newline only; a carriage return left at a line end is removed by
            // the trim in parseScenario.
            Vector lines = splitString("\n", data);
            parseScenario(lines);
            
            // The boards are created only after parsing; a new battle replaces them again through
            // resetGrids.
            enemyGrid = new Board();
            playerGrid = new Board();
        } else {
            System.out.println("Error: Unable to load scenario " + path);
        }
    }

    /**
     * Only the boards are replaced; the ShipType objects keep their positions, rotation and hit
     * counts.
     */
    public final void resetGrids() {
        Board.resetRandom();
        enemyGrid = new Board();
        playerGrid = new Board();
    }

    public final int getPlayerShipCount() {
        return playerShips.length;
    }
    
    public final int countPlayerShips(final int shipType) {
        int n = 0;

        for (int i = 0; i < playerShips.length; ++i) {
            if (playerShips[i].type == shipType) {
                ++n;
            }
        }
        
        return n;
    }
    
    public final ShipType getPlayerShip(final int index) {
        // An out-of-range index is caught and returns null rather than throwing.
        try {
            return playerShips[index];
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Used with totalCells for damage by type: two 3-by-1 ships of one type give 6 cells, and 2
     * hits on them give 2 of 6.
     */
    public final int totalHits(final int shipType) {
        int n = 0;
        
        for (int i = 0; i < playerShips.length; ++i) {
            if (playerShips[i].type == shipType) {
                n += playerShips[i].hits;
            }
        }
        
        return n;
    }
    
    public final int totalCells(final int shipType) {
        int n = 0;
        
        for (int i = 0; i < playerShips.length; ++i) {
            if (playerShips[i].type == shipType) {
                n += (playerShips[i].getLength() * playerShips[i].getWidth());
            }
        }
        
        return n;
    }
    
    public final int getPlayerCell(final int x, final int y) {
        return playerGrid.getCell(x, y);
    }
    
    public final boolean canPlacePlayerShip(final int index, final int x, final int y, final int rot) {
        // The rotation is written to the ship before testing and stays set even when placement is
        // refused.
        playerShips[index].rotated = rot;
        return playerGrid.canPlace(playerShips[index], x, y);
    }
    
    public final void placePlayerShip(final int index, final int x, final int y, final int rot) {
        playerShips[index].setPosition(x, y);
        playerShips[index].rotated = rot;
        // Position and rotation must be set first; the index handed to the board is what fire
        // later returns for this ship.
        playerGrid.placeShip(playerShips[index], index);
    }
    
    public final boolean isPlayerCellHit(final int x, final int y) {
        return playerGrid.isRevealed(x, y);
    }

    public final boolean isPlayerCellQueued(final int x, final int y) {
        return playerGrid.isQueued(x, y);
    }
    
    public final boolean isEnemyCellQueued(final int x, final int y) {
        return enemyGrid.isQueued(x, y);
    }    
    
    /**
     * True only when a sunk ship's footprint includes the cell; ships still afloat are ignored.
     */
    public final boolean coversSunkPlayerShip(final int x, final int y) {
        for (int i = 0; i < playerShips.length; ++i) {
            if (playerShips[i].isSunk() && playerShips[i].covers(x, y)) {
                return true;
            }
        }
        return false;
    }
    
    public final void pickRandomTarget(final int[] coordinates) {
        boolean underwaterShipsSunk = playerUnderwaterShipsSunk();
        boolean surfaceShipsSunk = playerSurfaceShipsSunk();
        
        // Each sunk flag is cleared when the other kind's cells are all revealed: with every
        // underwater ship sunk and every surface cell revealed, pickTarget is told the underwater
        // ships are not sunk.
        if ((underwaterShipsSunk) && (playerGrid.allSurfaceCellsRevealed())) {
            underwaterShipsSunk = false;
        }
        if ((surfaceShipsSunk) && (playerGrid.allUnderwaterCellsRevealed())) {
            surfaceShipsSunk = false;
        }
        
        playerGrid.pickTarget(coordinates, playerShips, surfaceShipsSunk, underwaterShipsSunk);
    }

    public final void populatePlayerGrid() {
        System.out.println("Populating player grid");
        int i = 0;
        int x;
        int y;
        int rot;
        
        // Ships are placed in array order, so earlier ships limit where later ones fit.
        for (i = 0; i < playerShips.length; ++i) {
            x = Board.nextRandom(12);
            y = Board.nextRandom(10);
            rot = Board.nextRandom(0);
            playerShips[i].rotated = rot;
            // Random positions are retried until the board accepts one, with no limit, so a ship
            // that fits nowhere keeps this loop running.
            while (!playerGrid.canPlace(playerShips[i], x, y)) {
                x = Board.nextRandom(12);
                y = Board.nextRandom(10);
                rot = Board.nextRandom(0);
            }
            playerShips[i].setPosition(x, y);
            // Passing i makes the board record this ship's array index in its cells.
            playerGrid.placeShip(playerShips[i], i);
        }
        
        playerGrid.printGrid();
    }
    
    public final void clearShotsAtPlayer() {
        playerGrid.clearQueue();
    }
    
    public final int countShotsAtPlayer() {
        return playerGrid.queueSize();
    }

    /**
     * Rows and columns come from the board's queue by position, so one shot is read as the row and
     * column at the same index.
     */
    public final int getShotAtEnemyRow(final int index) {
        return enemyGrid.getQueuedRow(index);
    }

    public final int getShotAtEnemyColumn(final int index) {
        return enemyGrid.getQueuedColumn(index);
    }
    
    public final boolean queueShotAtPlayer(final int x, final int y) {
        return playerGrid.queueTarget(x, y);
    }
    
    public final int fireAtPlayer(final int x, final int y) {
        int n = playerGrid.fire(x, y);
        // A negative result means no ship was hit; otherwise it indexes playerShips, matching the
        // index given to placeShip.
        if (n >= 0) {
            playerShips[n].registerHit();
        }
        
        return n;
    }
    
    public final int fireAtEnemy(final int x, final int y) {
        int n = enemyGrid.fire(x, y);
        if (n >= 0) {
            enemyShips[n].registerHit();
        }
        
        return n;
    }

    public final int getEnemyCell(final int x, final int y) {
        return enemyGrid.getCell(x, y);
    }

    public final boolean queueShotAtEnemy(final int x, final int y) {
        return enemyGrid.queueTarget(x, y); 
    }

    public final int countShotsAtEnemy() {
        return enemyGrid.queueSize();
    }
    
    public final void clearShotsAtEnemy() {
        enemyGrid.clearQueue();
    }
    
    public final int getShotAtPlayerRow(final int index) {
        return playerGrid.getQueuedRow(index);
    }
    
    public final int getShotAtPlayerColumn(final int index) {
        return playerGrid.getQueuedColumn(index);
    }

    public final int countPlayerShipsAfloat() {
        // Salvo mode counts unsunk ships; every other mode returns 1.
        if (gameMode == MODE_SALVO) {
            int n = 0;
            for (int i = 0; i < playerShips.length; ++i) {
                if (!playerShips[i].isSunk()) {
                    ++n;
                }
            }
            return n;
        } else {
            return 1;
        }
    }
    
    public final int countEnemyShipsAfloat() {
        if (gameMode == MODE_SALVO) {
            int n = 0;
            for (int i = 0; i < enemyShips.length; ++i) {
                if (!enemyShips[i].isSunk()) {
                    ++n;
                }
            }
            return n;
        } else {
            return 1;
        }
    }
    
    /**
     * An empty ship list counts as all sunk.
     */
    public final boolean allPlayerShipsSunk() {
        for (int i = 0; i < playerShips.length; ++i) {
            if (!playerShips[i].isSunk()) {
                return false;
            }
        }
        return true;
    }

    private boolean playerSurfaceShipsSunk() {
        // With no surface ships at all this returns true, and likewise for the underwater check
        // below.
        for (int i = 0; i < playerShips.length; ++i) {
            if (playerShips[i].isSurfaceVessel()) {
                if (!playerShips[i].isSunk()) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean playerUnderwaterShipsSunk() {
        for (int i = 0; i < playerShips.length; ++i) {
            if (!playerShips[i].isSurfaceVessel()) {
                if (!playerShips[i].isSunk()) {
                    return false;
                }
            }
        }
        return true;
    }

    
    public final int getEnemyShipCount() {
        return enemyShips.length;
    }
    
    public final int countEnemyShipsOfType(final int shipType) {
        int n = 0;

        for (int i = 0; i < enemyShips.length; ++i) {
            if (enemyShips[i].type == shipType) {
                ++n;
            }
        }
        
        return n;
    }
    
    public final ShipType getEnemyShip(final int index) {
        try {
            return enemyShips[index];
        } catch (Exception e) {
            return null;
        }
    }    
    
    public final int totalEnemyHits(final int shipType) {
        int n = 0;
        
        for (int i = 0; i < enemyShips.length; ++i) {
            if (enemyShips[i].type == shipType) {
                n += enemyShips[i].hits;
            }
        }
        
        return n;
    }
    
    public final int totalEnemyCells(final int shipType) {
        int n = 0;
        
        for (int i = 0; i < enemyShips.length; ++i) {
            if (enemyShips[i].type == shipType) {
                n += (enemyShips[i].getLength() * enemyShips[i].getWidth());
            }
        }
        
        return n;
    }
    
    public final boolean isEnemyCellHit(final int x, final int y) {
        return enemyGrid.isRevealed(x, y);
    }    
    
    public final boolean allEnemyShipsSunk() {
        for (int i = 0; i < enemyShips.length; ++i) {
            if (!enemyShips[i].isSunk()) {
                return false;
            }
        }
        return true;
    }
    
    public final void populateEnemyGrid() {
        System.out.println("Populating enemy grid");
        int i = 0;
        int x;
        int y;
        int rot;
        
        for (i = 0; i < enemyShips.length; ++i) {
            x = Board.nextRandom(12);
            y = Board.nextRandom(10);
            // Enemy ships are always placed unrotated.
            rot = 0;
            enemyShips[i].rotated = rot;
            while (!enemyGrid.canPlace(enemyShips[i], x, y)) {
                x = Board.nextRandom(12);
                y = Board.nextRandom(10);
            }
            enemyShips[i].setPosition(x, y);
            enemyGrid.placeShip(enemyShips[i], i);
        }
        
        enemyGrid.printGrid();
    }
    
    public final void printGrids() {
        System.out.println("*** ENEMY GRID ***************************************************");
        enemyGrid.printGrid();
        System.out.println("*** PLAYER GRID **************************************************");
        playerGrid.printGrid();
    }
    
    private void parseScenario(final Vector lines) {
        
        int n;
        String line = null;
        
        String key = null;
        String value = null;
        
        // Keys are lowercased and values trimmed; blank lines and lines starting with # are
        // skipped, and a repeated key overwrites the earlier value.
        for (int i = 0; i < lines.size(); ++i) {
            // Trim line
            line = ((String)lines.elementAt(i)).trim();
            
            if ((line != null) && (line.length() != 0) && (!line.startsWith("#"))) {
                // Only the first = separates key from value, so a value may itself contain =.
                n = line.indexOf("=");
                if (n >= 0) {
                    key = line.substring(0, n).toLowerCase().trim();
                    value = line.substring(n + 1).trim();

                    System.out.println("Parsing var " + i + ": " + key + "=" + value);                    
                    
                    // For the name and description the first and last characters are dropped as
                    // quotes, so "Alpha" becomes Alpha.
                    if (key.equals("scenarioname")) {                        
                        // Name
                        name = value.substring(1, value.length() - 1);
                    } else if (key.equals("scenariodescription")) {
                        // Description
                        description = value.substring(1, value.length() - 1);

                        StringBuffer sb = new StringBuffer();

                        char ch = 0;
                        // A backslash followed by n becomes a real newline, so a description
                        // holding a literal backslash-n between A and B becomes two lines.
                        for (int j = 0; j < description.length(); ++j) {
                            ch = description.charAt(j);
                            if ((ch == '\\') && (description.charAt(j + 1) == 'n')) {
                                sb.append("\n");
                                ++j; // Skip next character
                            } else {
                                sb.append(description.charAt(j));
                            }
                        }
                        
                        description = sb.toString();
                        
                        
                    } else if (key.equals("whoshootsfirst")) {
                        // Any value other than player, in any case, makes the enemy shoot first.
                        if (value.toLowerCase().equals("player")) {
                            playerShootsFirst = true;
                        } else {
                            playerShootsFirst = false;
                        }
                    } else if (key.equals("gamemode")) {
                        // Any value other than normal selects salvo mode.
                        if (value.toLowerCase().equals("normal")) {
                            gameMode = MODE_NORMAL;
                        } else {
                            gameMode = MODE_SALVO;
                        }
                    } else if ((key.equals("enemyships")) || (key.equals("playerships"))) {                        
                        boolean enemyShipMode = key.equals("enemyships");
                        
                        // A value of 1,2,3 gives a three-element array of ShipType(1), ShipType(2)
                        // and ShipType(3); a non-numeric entry throws NumberFormatException out of
                        // the constructor.
                        Vector v = splitString(",", value);
                        if (enemyShipMode) {
                            enemyShips = new ShipType[v.size()];
                        } else {
                            playerShips = new ShipType[v.size()];
                        }
                        
                        int index = 0;
                        String s = null;

                        // Entries are taken from the front, so each ship's array index equals its
                        // place in the list.
                        while (!v.isEmpty()) {
                            s = (String)v.firstElement();
                            n = Integer.parseInt(s);
                            v.removeElementAt(0);
                            
                            if (enemyShipMode) {
                                enemyShips[index++] = new ShipType(n);
                            } else {
                                playerShips[index++] = new ShipType(n);
                            }
                        }
                        
                        System.gc();
                    }                    
                    
                } else {
                    System.out.println("parseScenario: Invalid setting " + line);
                }
            } 
        }        
    }

    /**
     * Both ship lists must have been parsed, or reading their lengths throws.
     */
    public final String toString() {
        String str = "Scenario: " + name + "\n" +
               "Description: " + description + "\n" +
               "Player Shoots First: " + playerShootsFirst + "\n" +
               "Game Play Type: " + gameMode + "\n" +
               "Enemy Ships: " + enemyShips.length + "\n" +
               "Player Ships: " + playerShips.length + "\n"               
               ;
               
        return str;
    }
    
    private String readResource(final String path) {
        // Each byte read is appended as one char, so only single-byte text comes through
        // unchanged; a missing resource or a read error yields null.
        StringBuffer sb = new StringBuffer();
        try {
            InputStream stream = null;
            int ch = 0;
            
            if ((stream = getClass().getResourceAsStream(path)) != null) {
                while ((ch = stream.read()) != -1) {
                    sb.append((char)ch);
                }
                stream.close();
            } else {
                return null;
            }
            
        } catch (Exception e) {
            System.out.println("Unable to load text resource: " + path);
            return null;
        }
        
        return sb.toString();
    }    
    
    /**
     * Empty pieces between adjacent delimiters are kept, a trailing empty piece is not, and blank
     * text yields an empty Vector. Splitting 1,2,3 on a comma: pos 1 adds 1 and leaves 2,3; pos 1
     * adds 2 and leaves 3; no comma remains, so 3 is added and the loop ends.
     */
    private static Vector splitString(final String delim, final String text)  {
        Vector lines = new Vector();
        String str = text;
        
        // The trimmed length limits the number of pieces; splitting works on the untrimmed text
        int len = text.trim().length();
        int pos = -1;
        // n drops by one per split and the loop stops at zero even if delimiters remain: text of a
        // followed by four newlines has trimmed length 1, so a is added and the rest is dropped.
        int n = len;
        int seplen = delim.length();
 
        if (len != 0)  {
            do {
                pos = str.indexOf(delim);
                if (pos >= 0) {
                    lines.addElement(str.substring(0, pos));
                    str = str.substring(pos + seplen, str.length());
                    n--;
                } else {
                    if (str.length() > 0) {
                        lines.addElement(str);
                    }
                    break;
                }
            } while (n != 0);
        }
        return lines;
    }     
}
