/**
 * Describes one ship: its type picks size and names from the static tables, while the grid
 * position, rotation and hit count change during play. Rotation swaps length and width, and the
 * ship counts as sunk once its hits reach its cell count.
 */
public final class ShipType
{
	public ShipType(int type)
	{
		super();
		this.type = type;
		// Each row of sizes is {length, width} for that type, so type 0 is 4 by 1.
		lengthCells = sizes[type][0];
		widthCells = sizes[type][1];
		displayName = displayNames[type];
		rotated = 0;
		row = -1;
		col = -1;
		hits = 0;
	}
	
	// Types 2 and 3 travel underwater
	public final boolean isSurfaceVessel()
	{
		return !(this.type == 3 || this.type == 2);
	}
	
	public final void setPosition(int row, int col){
		this.row = row;
		this.col = col;
	}
	
	public final boolean covers(int row, int col)
	{
		// Row is checked against the width and column against the length: type 4 at row 2, col 5,
		// unrotated, covers rows 2 and 3 in column 5.
		if((row >= this.row) && (row < (this.row + getWidth()))){
			if((col >= this.col) && (col < (this.col + getLength()))){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	public final int getLength()
	{
		// Any nonzero rotated value swaps the two sizes.
		if(this.rotated == 0){
			return lengthCells;
		}else{
			return widthCells;
		}
	}

	public final int getWidth()
	{
		if(this.rotated == 0){
			return this.widthCells;
		}else{
			return lengthCells;
		}

	}
	
	public final void registerHit(){
		hits += 1;
	}
	
	public final boolean isSunk(){
		// Area does not depend on rotation, so type 5 sinks after 4 hits.
		if(hits >= (lengthCells * widthCells)){
			return true;
		}else{
			return false;
		}
	}
	
	// Private members
	private int lengthCells;
	private int widthCells;
	
	// Public members
	public int type;
	public String displayName;
	public int rotated = 0;
	public int col;
	public int row;
	public int hits;
	
	// Static members
	public final static String [] displayNames = {
		"Walkers",
		"Skaters",
		"Swimmer",
		"Swimmer",
		"Fisher",
		"Cottage"};

	public final static String [] spriteNames = {
		"castle",
		"sleepers",
		"swimmer",
		"swimmer2",
		"fisher",
		"nursery"};
	
	public final static String [] alternateNames = {
		"Sledgers",
		"Sleepers",
		"Swimmer",
		"Swimmer",
		"Fisher",
		"Cottage"};
	
	public final static String [] soundNames = {
		"walk", "love", "swimmer", "swimmer2", "fisher", "sleeper"
	};
	
	private final static int [][] sizes = {
			{4,1},
			{3,1},
			{1,1},
			{1,1},
			{1,2},
			{2,2}
		};
}
