/**
 * Records a cell as its start (row, column) and an optional end, which stays -1 until extend sets
 * it. length returns 0 for an unextended link and otherwise the span along the longer axis plus
 * one, so (2,3) to (2,6) gives 4. toString adds the end and length only for extended links.
 */
public final class HitLink 
{
  public int row = -1;
  public int column = -1;
  public int endRow = -1;
  public int endColumn = -1;

  public HitLink(TargetCursor parent, int row, int column) 
  {

    this.row = row;
    this.column = column;

  }
  public final void extend(int row, int column) 
  {
    endRow = row;
    endColumn = column;
  }

  public final int length() 
  {
    if (endColumn == -1 && endRow == -1) 
	{
      return 0;
    }
	
    int i = (endRow - row);
    int j = (endColumn - column);
	
    if (i > j) 
	{
      return i + 1;
    }
	
    return j + 1;
  }

  public final String toString() 
  {
    if (endRow == -1 && endColumn == -1) 
	{
      return new StringBuffer().append("Link (").append(row).append(",").append(column).append(")").toString();
    }
    return new StringBuffer().append("Link (").append(row).append(",").append(column).append(") --> (").append(endRow).append(",").append(endColumn).append(") len=").append(length()).toString();

  } 
  
}
