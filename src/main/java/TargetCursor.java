/*
 * Chooses the computer's next shot at the player's 12-row by 10-column grid and leaves it in
 * targetX (row) and targetY (column). Each planShot call rebuilds three lists from the board
 * through Scenario in collectHits. chooseTarget then tries a neighbour of an isolated hit first,
 * then an open end of the longest run, then a neighbour of any other hit, and finally a random
 * cell. In salvo mode each chosen cell is kept in salvoHits so that later calls in the same salvo
 * skip it, until reset empties the list.
 */
import java.util.Random;
import java.util.Vector;

public final class TargetCursor {
  private Scenario scenario = null;
  /**
   * targetX is the row and targetY the column of the last chosen cell; both are -1 after reset and
   * before the first planShot.
   */
  public int targetX = -1;
  public int targetY = -1;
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
   * Returns a value in 0..i-1: the remainder of nextInt has magnitude below i, so Math.abs keeps
   * it in range, and i of 0 returns 0 instead of dividing by zero.
   */
  private int randomIndex(int i) {
    if (i == 0) {
      System.out.println(new StringBuffer().append("Sanity check ").append(i).toString());
      return 0;
    } 
    return Math.abs(random.nextInt() % i);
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
    targetX = targetY = -1;
    this.random = new Random();
	salvoHits.removeAllElements();

  }


  public final void planShot() {
    System.out.println("\n--- Choosing Target ------------------------");
    collectHits();
    chooseTarget();

    if (scenario.gameMode == Scenario.MODE_SALVO) {
      System.out.println(new StringBuffer().append("Adding hit ").append(targetX).append(",").append(targetY).toString());
      // Recording the target here is what lets isInSalvo keep later calls in the same salvo away
      // from this cell.
      salvoHits.addElement(new HitLink(this, targetX, targetY));
    }
  }

  private void chooseTarget() 
  {
    // A hit with no hit neighbour gives no direction, so each of its four neighbours is tried in
    // shuffled order, and the first cell that is neither hit nor in the salvo wins.
    if (isolatedHits.size() > 0) 
	{
      int i1 = 0;
      for (i1 = 0; i1 < 4; i1++) 
	  {
        shotOrder[i1] = -1;
      }
      // shuffle the order in which the four directions are tried
      for (i1 = 0; i1 < 4; i1++) 
	  {
        // Each label goes into a random free slot, and the draw is retried until it lands on a
        // slot that is still -1; for the last label only one slot is free.
        int i3 = randomIndex(4);
        for (; shotOrder[i3] != -1; i3 = randomIndex(4)) 
		{
        }
        shotOrder[i3] = i1;
      }
      for (i1 = 0; i1 < isolatedHits.size(); i1++) 
	  {
        HitLink hitLink1 = (HitLink)isolatedHits.elementAt(i1);
        System.out.println(new StringBuffer().append("Investigating hit ").append(hitLink1.toString()).toString());
        for (int i2 = 0; i2 < 4; i2++) 
		{
          // The labels map to fireAt directions 0, 1, 3 and 2. Short-circuiting means only the
          // direction matching slot i2 is tested, and a success ends chooseTarget with the target
          // set.
          if (((shotOrder[i2] == 0) && fireAt(hitLink1.row, hitLink1.column, 0)) || 
			  ((shotOrder[i2] == 1) && fireAt(hitLink1.row, hitLink1.column, 1)) || 
			  ((shotOrder[i2] == 2) && fireAt(hitLink1.row, hitLink1.column, 3)) || 
			  ((shotOrder[i2] == 3) && fireAt(hitLink1.row, hitLink1.column, 2))) 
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
        System.out.println(" AI2: L-132");          targetX = hit.row;
          targetY = hit.column - 1;
          return;
        }
        if (!scenario.isPlayerCellHit(hit.endRow, hit.endColumn + 1) && !isInSalvo(hit.endRow, hit.endColumn + 1)) {
          targetX = hit.endRow;
          targetY = hit.endColumn + 1;
          return;
        }
      } 
	  else 
	  {
        if (!scenario.isPlayerCellHit(hit.row - 1, hit.column) && !isInSalvo(hit.row - 1, hit.column)) {
          targetX = hit.row - 1;
          targetY = hit.column;
          return;
        }
        if (!scenario.isPlayerCellHit(hit.endRow + 1, hit.endColumn) && !isInSalvo(hit.endRow + 1, hit.endColumn)) {
          targetX = hit.endRow + 1;
          targetY = hit.endColumn;
          return;
        }
      }
    }
    // Hits that have hit neighbours but lie in no run are tried with a fresh shuffle before the
    // code falls back to a random cell.
    if (undestroyedHits.size() > 0) 
	{
      int i1 = 0;
      for (i1 = 0; i1 < 4; i1++) {
        shotOrder[i1] = -1;
      }
      for (i1 = 0; i1 < 4; i1++) {
        int i3 = randomIndex(4);
        for (; shotOrder[i3] != -1; i3 = randomIndex(4)) {
        }
        shotOrder[i3] = i1;
      }
      for (i1 = 0; i1 < undestroyedHits.size(); i1++) 
	  {
        HitLink hitLink1 = (HitLink)undestroyedHits.elementAt(i1);
        System.out.println(new StringBuffer().append("Investigating unknown hit ").append(hitLink1.toString()).toString());
        for (int i2 = 0; i2 < 4; i2++) 
		{
          if (((shotOrder[i2] == 0) && fireAt(hitLink1.row, hitLink1.column, 0)) || 
			  ((shotOrder[i2] == 1) && fireAt(hitLink1.row, hitLink1.column, 1)) || 
			  ((shotOrder[i2] == 2) && fireAt(hitLink1.row, hitLink1.column, 3)) || 
			  ((shotOrder[i2] == 3) && fireAt(hitLink1.row, hitLink1.column, 2))) 
				{
          return;
          }
        }
      }
    }
    targetRandomLocation();
  }

  /**
   * True when cell (i, i1) lies between the start and the end of any linked run, ends included.
   */
  private boolean isCoveredByLink(int i, int i1) 
  {
    HitLink hitLink = null;
    for (int i2 = 0; i2 < linkedHits.size(); i2++) 
	{
      hitLink = (HitLink)linkedHits.elementAt(i2);
      if (hitLink.row == hitLink.endRow) {
        if ((hitLink.row == i) && (hitLink.column <= i1) && (hitLink.endColumn >= i1)) {
          return true;
        }
      } 
	  else if ((hitLink.column == i1) && (hitLink.row <= i) && (hitLink.endRow >= i)) 
	  {
        return true;
      }
    }
    return false;
  }

  /**
   * Nothing is fired here. The cell moves one step by i2 (0: column-1, 1: column+1, 3: row-1, 2:
   * row+1, anything else: no move), and if that cell is neither hit nor in the salvo it becomes
   * the target and the method returns true.
   */
  private boolean fireAt(int i, int i1, int i2) {
    if (i2 == 0) 
	{
      i1--;
    } 
	else if (i2 == 1) 
	{
      i1++;
    } 
	else if (i2 == 3) 
	{
      i--;
    } 
	else if (i2 == 2) 
	{
      i++;
    }
    System.out.println(new StringBuffer().append("Checking ").append(i).append(",").append(i1).toString());
    if (!scenario.isPlayerCellHit(i, i1) && !isInSalvo(i, i1)) 
	{
      System.out.println("Got It!!");
      targetX = i;
      targetY = i1;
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
    HitLink hitLink1 = null;
    boolean bool = false;
    for (int i = 0; i < linkedHits.size(); i++) 
	{
      hitLink1 = (HitLink)linkedHits.elementAt(i);
      if (hitLink.length() < hitLink1.length()) 
	  {
        continue;
      }
      if ((hitLink.length() == hitLink1.length()) && (randomIndex(100) < 50)) 
	  {
        linkedHits.insertElementAt(hitLink, i + 1);
      } 
	  else 
	  {
        linkedHits.insertElementAt(hitLink, i);
      }
      bool = true;
      break;
    }
    if (!bool) 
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
    for (int i = 0; i < 12; i++) 
	{
      for (int i1 = 0; i1 < 10; i1++) 
	  {

        if (scenario.isPlayerCellHit(i, i1)) 
		{
          if (scenario.getPlayerCell(i, i1) >= 0) 
		  {

            if (!scenario.coversSunkPlayerShip(i, i1)) 
			{
              if (hitLink == null) {
                hitLink = new HitLink(this, i, i1);
              } 
			  else 
			  {
                hitLink.extend(i, i1);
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
    // The same scan transposed: i is the column and i1 the row, so HitLink and Scenario still
    // receive (row, column).
    for (int i = 0; i < 10; i++) {
      for (int i1 = 0; i1 < 12; i1++) 
	  {

        if (scenario.isPlayerCellHit(i1, i)) 
		{
          if (scenario.getPlayerCell(i1, i) >= 0) 
		  {

            if (!scenario.coversSunkPlayerShip(i1, i)) 
			{
              if (hitLink1 == null) 
			  {
                hitLink1 = new HitLink(this, i1, i);
              } 
			  else 
			  {
                hitLink1.extend(i1, i);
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
    for (int i = 0; i < 12; i++) {
      for (int i1 = 0; i1 < 10; i1++) {
        if (!scenario.isPlayerCellHit(i, i1)) {
          continue;
        }
        if (scenario.getPlayerCell(i, i1) < 0) {
          continue;
        }
        // A neighbour counts when it is hit and getPlayerCell on it is non-negative. A cell with
        // such a neighbour is an undestroyed candidate unless coversSunkPlayerShip holds for it or a
        // run already spans it.
        if ((scenario.isPlayerCellHit(i - 1, i1) && (!scenario.isPlayerCellHit(i - 1, i1) || (scenario.getPlayerCell(i - 1, i1) >= 0))) || 
			(scenario.isPlayerCellHit(i + 1, i1) && (!scenario.isPlayerCellHit(i + 1, i1) || (scenario.getPlayerCell(i + 1, i1) >= 0))) || 
			(scenario.isPlayerCellHit(i, i1 - 1) && (!scenario.isPlayerCellHit(i, i1 - 1) || (scenario.getPlayerCell(i, i1 - 1) >= 0))) || 
			(scenario.isPlayerCellHit(i, i1 + 1) && (!scenario.isPlayerCellHit(i, i1 + 1) || (scenario.getPlayerCell(i, i1 + 1) >= 0)))) {
          if ((scenario.coversSunkPlayerShip(i, i1) || isCoveredByLink(i, i1))) {
            continue;
          }
          hitLink = new HitLink(this, i, i1);
          System.out.println(new StringBuffer().append("Undestroyed: ").append(hitLink.toString()).toString());
          undestroyedHits.addElement(hitLink);
          continue;
        }
        // A cell with no such neighbour is isolated, unless coversSunkPlayerShip excludes it.
        if (scenario.coversSunkPlayerShip(i, i1)) 
		{
          continue;
        }
        hitLink = new HitLink(this, i, i1);
        System.out.println(hitLink.toString());
        isolatedHits.addElement(hitLink);

      }

    }

  }

  /**
   * Passes ai to pickRandomTarget repeatedly and reads the cell back from ai[0] (row) and ai[1]
   * (column) until that cell is not already in this salvo.
   */
  private void targetRandomLocation() {
    System.out.println("Targetting Random Location");
    int[] ai = new int[2];
    boolean bool = false;
    for (; !bool; ) {
      scenario.pickRandomTarget(ai);
      if (!isInSalvo(ai[0], ai[1])) {
        bool = true;
      }
    }

    targetX = ai[0];
    targetY = ai[1];

    System.out.println(new StringBuffer().append("New Target:").append(targetX).append(",").append(targetY).toString());
  }

  /**
   * Always false in MODE_NORMAL; in salvo mode it searches salvoHits linearly by row and column.
   */
  private boolean isInSalvo(int i, int i1) 
  {
    if (scenario.gameMode == Scenario.MODE_NORMAL) 
	{
      return false;
    }
	
    for (int i2 = 0; i2 < salvoHits.size(); i2++) 
	{
      HitLink hitLink = (HitLink)salvoHits.elementAt(i2);
      System.out.println(new StringBuffer().append("inSalvo():  ").append(hitLink.toString()).toString());
      if ((hitLink.row == i) && (hitLink.column == i1)) {
        return true;
      }
    }

    return false;
  }
}
