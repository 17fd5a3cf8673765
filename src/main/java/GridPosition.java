/**
 * Pairs a grid cell with its pixel origin at 25 pixels per cell, computed once at construction;
 * for example, column 3, row 2 gives (75, 50).
 */
public final class GridPosition
{
  public int column;
  public int row;
  public int pixelX;
  public int pixelY;

  public GridPosition(int colX, int rowY) 
  {
    setPosition(colX, rowY);
  }

  private void setPosition(int colX, int rowY)
  {
    column = colX;
    row = rowY;
    pixelX = column * 25;
    pixelY = row * 25;
  }

  public final String toString() 
  {
    return new StringBuffer().append(column).append(",").append(row).append(" (").append(pixelX).append(",").append(pixelY).append(")").toString();
  }
}
