/*
 * Keeps a 10 by 12 grid in which each cell holds -2 (open to surface ships), -1 (open to
 * underwater ships) or the index of the ship placed there, plus flags for fired-at cells and a
 * queue of target positions. Ships are checked with canPlace and written with placeShip, shots go
 * through fire, and the two all-revealed checks report whether a whole class of cells has been
 * uncovered. The public methods take (x, y) and index [y][x], while pickTarget,
 * countRevealedNeighbours and initGrid use the first index as x, so x means different things in
 * different methods.
 */
import java.util.Random;
import java.util.Vector;

public final class Board{
	
	public Board()
	{
		super();
		cells = new int[10][12];
		revealed = new boolean[10][12];
		initGrid();
	}
	
	// Returns a random number between 0 (inclusive) and ceiling
	// (exclusive).
	public static int nextRandom(int ceiling)
	{
		// A zero ceiling would make the modulo throw, so it is logged and 0 is returned.
		if(ceiling == 0)
		{
			System.out.println("Sanity check " + ceiling);
			return 0;
		}else{
			// The sign is dropped after the modulo, so a positive ceiling gives 0 to ceiling-1:
			// nextInt -17 with ceiling 10 gives -7, then 7.
			return Math.abs(random.nextInt() % ceiling);
		}
	}
	
	// Used to get a new random number when a new game is started
	public static void resetRandom()
	{
		random = new Random();
	}
	
	public final int fire(int x, int y)
	{
		if(revealed[y][x]){
			// -100 marks a repeat shot; the cell is left as it was.
			return -100;
		}else{
			int contents = cells[y][x];
			revealed[y][x] = true;
			if(contents < 0){
				// Both water values collapse to -1, so callers see a miss and cannot tell surface
				// water from underwater water.
				return -1;
			}else{
				return contents;
			}
		}
	}
	
	public final boolean queueTarget(int x, int y)
	{
		// The queued flags stop a position from entering the queue twice; the flags and the vector
		// must be cleared together, as clearQueue does.
		if( queued[y][x] == false)
		{
			GridPosition coord = new GridPosition(y, x);
			queue.addElement(coord);
			queued[y][x] = true;
			return true;
		}else{
			return false;
		}
	}
	
	public final boolean isQueued(int x, int y)
	{
		return queued[y][x];
	}
	
	public final int queueSize()
	{
		return queue.size();
	}

	public final void clearQueue()
	{
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 10; j++)
			{
				queued[j][i] = false;
			}
		}
		
		queue.removeAllElements();
	}
	
	public final int getQueuedRow( int index )
	{
		try{
			GridPosition coord = (GridPosition) queue.elementAt(index);
			return coord.row;
		}catch(Exception e){
			// An index outside the queue makes elementAt throw, so -1 comes back instead.
			return -1;
		}
	}
	
	public final int getQueuedColumn( int index )
	{
		try{
			GridPosition coord = (GridPosition) queue.elementAt(index);
			return coord.column;
		}catch(Exception e){
			return -1;
		}
	}

	public final void pickTarget(int[] coordinates, ShipType[] ships,
			boolean notSurface, boolean notUnderwater)
	{
		int sanityCheck = 0;
		int x = nextRandom(10);
		int y = nextRandom(12);
		
		// Look for adjacent cells
		while( revealed[x][y] ||
				((++sanityCheck != 5) && countRevealedNeighbours(x, y) != 0))
		{
			x = nextRandom(10);
			y = nextRandom(12);
		}
		
		boolean good = false;
		
		// Ship types 2 and 3 are the underwater ones
		while(good == false){
			int content = cells[x][y];
			
			if(revealed[x][y])
			{
				x = nextRandom(10);
				y = nextRandom(12);
			}else if(notUnderwater && (content == -1))
			{
				x = nextRandom(10);
				y = nextRandom(12);
			}else if(notUnderwater && (content >= 0) &&
					(ships[content].type == 2 ||
					ships[content].type == 3))
			{
				x = nextRandom(10);
				y = nextRandom(12);
			}else if(notSurface && (content == -2))
			{
				x = nextRandom(10);
				y = nextRandom(12);
			}else if(notSurface && (content >= 0) &&
					(ships[content].type != 2 &&
					 ships[content].type != 3))
			{
				x = nextRandom(10);
				y = nextRandom(12);
			}else{
				good = true;
			}
		}
		
		// The result goes out as {second index, first index} of the cells array.
		coordinates[0] = y;
		coordinates[1] = x;
	}
	
	public final int getCell(int x, int y)
	{
		try{
			return cells[y][x];
		}catch(Exception e){
			return -100;
		}
	}
	
	public final boolean isRevealed(int x, int y)
	{
		try{
			return revealed[y][x];
		}catch(Exception e){
			return true;
		}
	}
	
	// Private Methods
	private int countRevealedNeighbours( int x, int y )
	{
		int count = 0;
		if(x > 0)
		{
			if(revealed[x-1][y])
				count++;
		}
		if(x < 9)
		{
			if(revealed[x+1][y])
				count++;
		}
		if(y > 0)
		{
			if(revealed[x][y-1])
				count++;
		}
		if(y < 11)
		{
			if(revealed[x][y+1])
				count++;
		}

		return count;
	}

	private void initGrid()
	{
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 10; j++)
			{
				cells[j][i] = -2;
				revealed[j][i] = false;
				queued[j][i] = false;
			}
		}
		
		// First indexes 8 and 9 across every column, plus the two small blocks below, become -1
		// cells that only underwater ships can occupy.
		for(int i= 0; i < 12; i++)
		{
			cells[8][i] = -1;
			cells[9][i] = -1;
		}
		
		cells[0][0] = -1;
		cells[1][0] = -1;
		cells[0][1] = -1;
		
		cells[3][9] = -1;
		cells[4][9] = -1;
		cells[3][10] = -1;
		cells[4][10] = -1;
	}
	
	// Public methods for manipulating grid contents
	public final boolean canPlace(ShipType ship, int x, int y)
	{
		// An underwater ship needs every covered cell to be -1, a surface ship every cell to be
		// -2, so any cell already holding a ship index fails.
		int water = -1;
		
		if(ship.isSurfaceVessel())
		{
			water = -2;
		}

		try {
			System.out.println("Checking " + ship.displayName);
			for(int i = 0; i < ship.getLength(); i++)
			{
				for(int j = 0; j < ship.getWidth(); j++)
				{
					if(cells[y + i][x + j] != water)
					{
						return false;
					}
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){
			return false;
		}
		
		return true;
	}

	public final void placeShip( ShipType ship, int index )
	{
		try {
			for(int i = 0; i < ship.getLength(); i++)
			{
				for(int j = 0; j < ship.getWidth(); j++)
				{
					// The rectangle starts at ship.col on the first index and ship.row on the
					// second; if it runs off the grid, cells written before the throw keep the
					// index.
					cells[ship.col + i][ship.row + j] = index;
				}
			}
		}catch(ArrayIndexOutOfBoundsException e){
			return;
		}
	}
	
	public final boolean allSurfaceCellsRevealed()
	{
		for( int i = 0; i < 12; i++)
		{
			for( int j = 0; j < 10; ++j)
			{
				// Unrevealed -2 cells, or cells whose stored index is non-negative and neither 2
				// nor 3, make this false.
				if( ((cells[j][i] == -2) || ((cells[j][i] >= 0) &&
						(cells[j][i] != 2 &&
						 cells[j][i] != 3))) && (!revealed[j][i]) )
				{
					return false;
				}
			}
		}

		return true;
	}
	
	public final boolean allUnderwaterCellsRevealed()
	{
		for( int x = 0; x < 12; x++)
		{
			for( int y = 0; y < 10; ++y)
			{
				// Unrevealed -1 cells, or cells whose stored index is 2 or 3, make this false.
				if( ((cells[y][x] == -1) || ((cells[y][x] >= 0) &&
						((cells[y][x] == 2) ||
						 (cells[y][x] == 3)))) &&
						 !revealed[y][x])
				{
					return false;
				}
			}
		}

		return true;
	}
	
	public final void printGrid()
	{
		String out = "-- Grid ---------------------------------------------------\n";
		
		for( int x = 0; x < 12; x++)
		{
			for( int y = 0; y < 10; y++)
			{
				if(cells[y][x] < 0)
				{
					out = out + Integer.toString(cells[y][x]);
				}else{
					// Non-negative values get a leading space so single digits take two characters
					// like -1 and -2.
					out = out + " " + Integer.toString(cells[y][x]);
				}
				if(y < 9)
					out = out + ",";
			}
			out = out + "\n";
		}
		out = out + "-----------------------------------------------------------\n";
		System.out.println(out);
	}
	
	// Members
	private int [][] cells;	// 2 dimensional array containing ship numbers
	/**
	 * Set by fire; isRevealed reports true for positions outside the grid.
	 */
	private boolean [][] revealed;
	private boolean [][] queued = new boolean[10][12];
	private Vector queue = new Vector();
	/**
	 * Shared by every Board; resetRandom replaces it with a new generator.
	 */
	private static Random random = new Random();
	
}
