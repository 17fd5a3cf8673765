/*
 * Chooses the computer's next shot at the player's 12-row by 10-column grid and leaves it in
 * targetRow and targetColumn. Each planShot call rebuilds three lists from the board through
 * Scenario in collectHits. chooseTarget then tries a neighbour of an isolated hit first,
 * then an open end of the longest run, then a neighbour of any other hit, and finally a random
 * cell. In salvo mode each chosen cell is kept in salvoHits so that later calls in the same salvo
 * skip it, until reset empties the list.
 */
import java.util.Random;
import java.util.Vector;

public final class TargetCursor {
  private Scenario scenario = null;
  /**
   * The row and column of the last chosen cell; both are -1 after reset and before the first
   * planShot.
   */
  public int targetRow = -1;
  public int targetColumn = -1;
  /**
   * Runs of two or more qualifying cells in one row or column, kept longest first by insertLink.
   */
  private Vector linkedHits = new Vector();
  private Vector isolatedHits = new Vector();
  private Vector undestroyedHits = new Vector();
  /**
   * Cells already chosen in the current salvo; unlike the other lists it survives collectHits and
   * is cleared only by reset.
   */
  private Vector salvoHits = new Vector();
  private Random random = new Random();
  /**
   * Scratch permutation of the labels 0..3 that sets the order in which the four directions around
   * a hit are tried.
   */
  private int[] shotOrder = new int[4];

  /**
   * Returns a value in 0..size-1: the remainder of nextInt has magnitude below size, so Math.abs
   * keeps it in range, and size of 0 returns 0 instead of dividing by zero.
   */
  private int randomIndex(int size) {
    if (size == 0) {
      System.out.println(new StringBuffer().append("Sanity check ").append(size).toString());
      return 0;
    } 
    return Math.abs(random.nextInt() % size);
  }

  public TargetCursor(Scenario aScenario) {
    scenario = aScenario;
    random = new Random();
  }

  /**
   * Call this between salvos so that the cells chosen in the previous salvo become eligible again;
   * the other lists need no clearing because planShot rebuilds them.
   */
  public final void reset() {
    targetRow = targetColumn = -1;
    this.random = new Random();
	salvoHits.removeAllElements();

  }


  public final void planShot() {
    System.out.println("\n--- Choosing Target ------------------------");
    collectHits();
    chooseTarget();

    if (scenario.gameMode == Scenario.MODE_SALVO) {
      System.out.println(new StringBuffer().append("Adding hit ").append(targetRow).append(",").append(targetColumn).toString());
      // Recording the target here is what lets isInSalvo keep later calls in the same salvo away
      // from this cell.
      salvoHits.addElement(new HitLink(this, targetRow, targetColumn));
    }
  }

  private void chooseTarget() 
  {
    // A hit with no hit neighbour gives no direction, so each of its four neighbours is tried in
    // shuffled order, and the first cell that is neither hit nor in the salvo wins.
    if (isolatedHits.size() > 0) 
	{
      int i = 0;
      for (i = 0; i < 4; i++) 
	  {
        shotOrder[i] = -1;
      }
      // shuffle the order in which the four directions are tried
      for (i = 0; i < 4; i++) 
	  {
        // Each label goes into a random free slot, and the draw is retried until it lands on a
        // slot that is still -1; for the last label only one slot is free.
        int slot = randomIndex(4);
        for (; shotOrder[slot] != -1; slot = randomIndex(4)) 
		{
        }
        shotOrder[slot] = i;
      }
      for (i = 0; i < isolatedHits.size(); i++) 
	  {
        HitLink link = (HitLink)isolatedHits.elementAt(i);
        System.out.println(new StringBuffer().append("Investigating hit ").append(link.toString()).toString());
        for (int position = 0; position < 4; position++) 
		{
          // The labels map to tryNeighbour directions 0, 1, 3 and 2. Short-circuiting means only the
          // direction at this position is tested, and a success ends chooseTarget with the target
          // set.
          if (((shotOrder[position] == 0) && tryNeighbour(link.row, link.column, 0)) || 
			  ((shotOrder[position] == 1) && tryNeighbour(link.row, link.column, 1)) || 
			  ((shotOrder[position] == 2) && tryNeighbour(link.row, link.column, 3)) || 
			  ((shotOrder[position] == 3) && tryNeighbour(link.row, link.column, 2))) 
			  {
            return;
          }
        }
      }
    }
    HitLink hit = null;
    // Because linkedHits is sorted, the longest run is tried first: first the cell before its
    // start, then the cell after its end.
    for (int i = 0; i < linkedHits.size(); i++) 
	{
      hit = (HitLink)linkedHits.elementAt(i);
      // Equal start and end rows mark a horizontal run, whose open ends lie in the same row;
      // otherwise the ends are one row above and below.
      if (hit.row == hit.endRow) {
        if (!scenario.isPlayerCellHit(hit.row, hit.column - 1) && !isInSalvo(hit.row, hit.column - 1)) {
          targetRow = hit.row;
          targetColumn = hit.column - 1;
          return;
        }
        if (!scenario.isPlayerCellHit(hit.endRow, hit.endColumn + 1) && !isInSalvo(hit.endRow, hit.endColumn + 1)) {
          targetRow = hit.endRow;
          targetColumn = hit.endColumn + 1;
          return;
        }
      } 
	  else 
	  {
        if (!scenario.isPlayerCellHit(hit.row - 1, hit.column) && !isInSalvo(hit.row - 1, hit.column)) {
          targetRow = hit.row - 1;
          targetColumn = hit.column;
          return;
        }
        if (!scenario.isPlayerCellHit(hit.endRow + 1, hit.endColumn) && !isInSalvo(hit.endRow + 1, hit.endColumn)) {
          targetRow = hit.endRow + 1;
          targetColumn = hit.endColumn;
          return;
        }
      }
    }
    // Hits that have hit neighbours but lie in no run are tried with a fresh shuffle before the
    // code falls back to a random cell.
    if (undestroyedHits.size() > 0) 
	{
      int i = 0;
      for (i = 0; i < 4; i++) {
        shotOrder[i] = -1;
      }
      for (i = 0; i < 4; i++) {
        int slot = randomIndex(4);
        for (; shotOrder[slot] != -1; slot = randomIndex(4)) {
        }
        shotOrder[slot] = i;
      }
      for (i = 0; i < undestroyedHits.size(); i++) 
	  {
        HitLink link = (HitLink)undestroyedHits.elementAt(i);
        System.out.println(new StringBuffer().append("Investigating unknown hit ").append(link.toString()).toString());
        for (int position = 0; position < 4; position++) 
		{
          if (((shotOrder[position] == 0) && tryNeighbour(link.row, link.column, 0)) || 
			  ((shotOrder[position] == 1) && tryNeighbour(link.row, link.column, 1)) || 
			  ((shotOrder[position] == 2) && tryNeighbour(link.row, link.column, 3)) || 
			  ((shotOrder[position] == 3) && tryNeighbour(link.row, link.column, 2))) 
				{
          return;
          }
        }
      }
    }
    targetRandomLocation();
  }

  /**
   * True when cell (row, column) lies between the start and the end of any linked run, ends included.
   */
  private boolean isCoveredByLink(int row, int column) 
  {
    HitLink hitLink = null;
    for (int i = 0; i < linkedHits.size(); i++) 
	{
      hitLink = (HitLink)linkedHits.elementAt(i);
      if (hitLink.row == hitLink.endRow) {
        if ((hitLink.row == row) && (hitLink.column <= column) && (hitLink.endColumn >= column)) {
          return true;
        }
      } 
	  else if ((hitLink.column == column) && (hitLink.row <= row) && (hitLink.endRow >= row)) 
	  {
        return true;
      }
    }
    return false;
  }

  /**
   * The cell moves one step by direction (0: column-1, 1: column+1, 3: row-1, 2: row+1, anything
   * else: no move), and if that cell is neither hit nor in the salvo it becomes the target and the
   * method returns true.
   */
  private boolean tryNeighbour(int row, int column, int direction) {
    if (direction == 0) 
	{
      column--;
    } 
	else if (direction == 1) 
	{
      column++;
    } 
	else if (direction == 3) 
	{
      row--;
    } 
	else if (direction == 2) 
	{
      row++;
    }
    System.out.println(new StringBuffer().append("Checking ").append(row).append(",").append(column).toString());
    if (!scenario.isPlayerCellHit(row, column) && !isInSalvo(row, column)) 
	{
      System.out.println("Got It!!");
      targetRow = row;
      targetColumn = column;
      return true;
    }
    return false;
  }

  /**
   * Keeps the list in descending length. The new link goes before the first entry that is no
   * longer than itself, or after that entry with even odds on a tie. For example, lengths [4,3,2]
   * plus a new 3 puts it at index 1 or 2. If every entry is longer, the new link is appended.
   */
  private void insertLink(HitLink hitLink) {
    System.out.println(new StringBuffer().append("Found ").append(hitLink.toString()).toString());
    HitLink other = null;
    boolean inserted = false;
    for (int i = 0; i < linkedHits.size(); i++) 
	{
      other = (HitLink)linkedHits.elementAt(i);
      if (hitLink.length() < other.length()) 
	  {
        continue;
      }
      if ((hitLink.length() == other.length()) && (randomIndex(100) < 50)) 
	  {
        linkedHits.insertElementAt(hitLink, i + 1);
      } 
	  else 
	  {
        linkedHits.insertElementAt(hitLink, i);
      }
      inserted = true;
      break;
    }
    if (!inserted) 
	{
      linkedHits.addElement(hitLink);
    }
  }

  /**
   * A cell qualifies when isPlayerCellHit is true, getPlayerCell is non-negative and
   * coversSunkPlayerShip is false. A run grows while cells qualify, but it is stored only once extend
   * has set its end, so a single cell never becomes a link.
   */
  private void collectHits() 
  {
    HitLink hitLink = null;
    // All three lists are rebuilt on every call, and salvoHits is not touched.
    linkedHits.removeAllElements();
    undestroyedHits.removeAllElements();
    isolatedHits.removeAllElements();
    System.out.println("Finding horizontally linked hits");
    for (int row = 0; row < 12; row++) 
	{
      for (int column = 0; column < 10; column++) 
	  {

        if (scenario.isPlayerCellHit(row, column)) 
		{
          if (scenario.getPlayerCell(row, column) >= 0) 
		  {

            if (!scenario.coversSunkPlayerShip(row, column)) 
			{
              if (hitLink == null) {
                hitLink = new HitLink(this, row, column);
              } 
			  else 
			  {
                hitLink.extend(row, column);
              }
            } 
			else 
			{
              if ((hitLink != null) && (hitLink.endRow != -1)) {
                insertLink(hitLink);
              }
              hitLink = null;
            }
          } 
		  else 
		  {
            // A hit cell with a negative getPlayerCell result ends the run, but the run is stored
            // only if the cell before its start is not hit.
            if ((hitLink != null) && (hitLink.endRow != -1) && 
				!scenario.isPlayerCellHit(hitLink.row, hitLink.column - 1)) 
			{

              insertLink(hitLink);
            }
            hitLink = null;
          }
        } 
		else 
		{
          if ((hitLink != null) && (hitLink.endRow != -1)) 
		  {
            insertLink(hitLink);
          }
          hitLink = null;
        }

      }

      // The end of a row also closes a run, so runs never wrap onto the next row.
      if ((hitLink != null) && (hitLink.endRow != -1)) {
        insertLink(hitLink);
      }
      hitLink = null;
    }

    HitLink hitLink1 = null;
    System.out.println("Finding vertically linked hits");
    // The same scan transposed: the outer loop walks the columns, and HitLink and Scenario still
    // receive (row, column).
    for (int column = 0; column < 10; column++) {
      for (int row = 0; row < 12; row++) 
	  {

        if (scenario.isPlayerCellHit(row, column)) 
		{
          if (scenario.getPlayerCell(row, column) >= 0) 
		  {

            if (!scenario.coversSunkPlayerShip(row, column)) 
			{
              if (hitLink1 == null) 
			  {
                hitLink1 = new HitLink(this, row, column);
              } 
			  else 
			  {
                hitLink1.extend(row, column);
              }
            } 
			else 
			{
              if ((hitLink1 != null) && (hitLink1.endRow != -1)) {
                insertLink(hitLink1);
              }
              hitLink1 = null;
            }
          } 
		  else 
		  {
            if ((hitLink1 != null) && (hitLink1.endRow != -1) && 
				!scenario.isPlayerCellHit(hitLink1.row - 1, hitLink1.column)) 
				{
              insertLink(hitLink1);
            }
            hitLink1 = null;
          }
        } 
		else 
		{
          if ((hitLink1 != null) && (hitLink1.endRow != -1)) {
            insertLink(hitLink1);
          }
          hitLink1 = null;
        }

      }

      if ((hitLink1 != null) && (hitLink1.endRow != -1)) {
        insertLink(hitLink1);
      }
      hitLink1 = null;
    }

    System.out.println("Finding isolated hits");
    for (int row = 0; row < 12; row++) {
      for (int column = 0; column < 10; column++) {
        if (!scenario.isPlayerCellHit(row, column)) {
          continue;
        }
        if (scenario.getPlayerCell(row, column) < 0) {
          continue;
        }
        // A neighbour counts when it is hit and getPlayerCell on it is non-negative. A cell with
        // such a neighbour is an undestroyed candidate unless coversSunkPlayerShip holds for it or a
        // run already spans it.
        if ((scenario.isPlayerCellHit(row - 1, column) && (!scenario.isPlayerCellHit(row - 1, column) || (scenario.getPlayerCell(row - 1, column) >= 0))) || 
			(scenario.isPlayerCellHit(row + 1, column) && (!scenario.isPlayerCellHit(row + 1, column) || (scenario.getPlayerCell(row + 1, column) >= 0))) || 
			(scenario.isPlayerCellHit(row, column - 1) && (!scenario.isPlayerCellHit(row, column - 1) || (scenario.getPlayerCell(row, column - 1) >= 0))) || 
			(scenario.isPlayerCellHit(row, column + 1) && (!scenario.isPlayerCellHit(row, column + 1) || (scenario.getPlayerCell(row, column + 1) >= 0)))) {
          if ((scenario.coversSunkPlayerShip(row, column) || isCoveredByLink(row, column))) {
            continue;
          }
          hitLink = new HitLink(this, row, column);
          System.out.println(new StringBuffer().append("Undestroyed: ").append(hitLink.toString()).toString());
          undestroyedHits.addElement(hitLink);
          continue;
        }
        // A cell with no such neighbour is isolated, unless coversSunkPlayerShip excludes it.
        if (scenario.coversSunkPlayerShip(row, column)) 
		{
          continue;
        }
        hitLink = new HitLink(this, row, column);
        System.out.println(hitLink.toString());
        isolatedHits.addElement(hitLink);

      }

    }

  }

  /**
   * Passes cell to pickRandomTarget repeatedly and reads the cell back from cell[0] (row) and cell[1]
   * (column) until that cell is not already in this salvo.
   */
  private void targetRandomLocation() {
    System.out.println("Targetting Random Location");
    int[] cell = new int[2];
    boolean found = false;
    for (; !found; ) {
      scenario.pickRandomTarget(cell);
      if (!isInSalvo(cell[0], cell[1])) {
        found = true;
      }
    }

    targetRow = cell[0];
    targetColumn = cell[1];

    System.out.println(new StringBuffer().append("New Target:").append(targetRow).append(",").append(targetColumn).toString());
  }

  /**
   * Always false in MODE_NORMAL; in salvo mode it searches salvoHits linearly by row and column.
   */
  private boolean isInSalvo(int row, int column) 
  {
    if (scenario.gameMode == Scenario.MODE_NORMAL) 
	{
      return false;
    }
	
    for (int i = 0; i < salvoHits.size(); i++) 
	{
      HitLink hitLink = (HitLink)salvoHits.elementAt(i);
      System.out.println(new StringBuffer().append("inSalvo():  ").append(hitLink.toString()).toString());
      if ((hitLink.row == row) && (hitLink.column == column)) {
        return true;
      }
    }

    return false;
  }
}
