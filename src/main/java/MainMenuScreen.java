/*
 * Draws and drives a multi-level menu on a full-screen canvas: the main menu, a single or
 * multiplayer choice, game-type and setup submenus, each with its own cursor. keyPressed moves the
 * cursor of the current menuState, steps between levels and hands choices to the game through
 * handleCommand(selectedIndex, menuState). renderFrame draws from the same menuState,
 * selectedIndex, gameInProgress, bluetoothAvailable and showingError fields. Owners switch levels
 * through showMainMenu and openSetupMenu, raise an error box through showConnectionError, and read
 * the game-type choice back with getSelectedMode. While the error box is up, selection is blocked
 * until the right soft key dismisses it.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends LoopCanvas
{
	private BattleShips game = null;
	private Resources assets = null;
	
	public boolean gameInProgress = false;
	public boolean bluetoothAvailable = true;
	
	/**
	 * Row of menuLabels and selectedIndex being shown: 0 is the main menu, 2 the game-type menu
	 * reached by openSetupMenu, and 3 the setup menu reached from 2.
	 */
	private int menuState = 0;
	/**
	 * One cursor per menu row, so returning to a menu restores its last choice; its nine entries
	 * match the nine rows of menuLabels.
	 */
	private int[] selectedIndex = new int[9];
	
	/**
	 * The row index equals menuState. In row 0, "Sound: " gets On or Off appended when drawn, and
	 * "GMG" is a marker drawn as AppConfig.gmgLabel.
	 */
	public String[][] menuLabels = 
	{
		{ "New Game", "Resume Game", "Sound: ", "GMG", "Help", "Exit"},
		{ "Single Player", "Multiplayer"},
		{ "Classic Game", "Salvo Game"},
		{ "Manual Setup", "Auto Setup"},
		{ "Classic Game", "Salvo Game"},
		{ "Start a Game", "Connect to Game"},
		{ "Manual Setup", "Auto setup"},
		{"Sub Warfare", "Chopper Assault", "Ambush!!", "Land Invasion", "Destroyer Stand-Off!"},
		{ "Manual Setup", "Auto Setup"},	
	};
	
	/**
	 * Row 0 is empty because the main menu draws no descriptions; other rows are read at
	 * menuDescriptions[menuState][selectedIndex[menuState]], so each needs an entry for every
	 * label the cursor can reach.
	 */
	public String[][] menuDescriptions =
	{
		{},
		{"Pit your wits against a virtual opponent", "Use Bluetooth to play a wireless game against a friend"},
		{"One shot per turn with an extra shot if you hit", "One shot per Penguin or Elf still remaining!"},
		{"Deploy your own units and play against a fiendish AI opponent!","Auto-Deploy your units and jump straight into the action!!" },
		{"The original style of play - one shot per turn with an extra shot if you hit", "One shot per Penguin or Elf still remaining!"},
		{"Start a new Bluetooth game and wait for your opponent to join", "If your opponent has started a game, select this option to join them"},
		{"Deploy your own units and play against a fiendish AI opponent!","Auto-Deploy your units and jump straight into the action!!" },
		{"bla, ", "bla", "bla", "bla"},
		{"Deploy your own units and play against a fiendish AI opponent!","Auto-Deploy your units and jump straight into the action!!" },
		
		
	};
	/**
	 * When true, renderFrame overlays the connection error box and both select keys are ignored
	 * until the right soft key clears it.
	 */
	private boolean showingError = false;
	public MainMenuScreen(BattleShips game, Resources assets)
	{
		this.game = game;
		this.assets = assets;
		setFullScreenMode(true);
		
		for(int i = 0; i < selectedIndex.length; i++)
		{
			selectedIndex[i] =0;
		}
	}
	
	public final void update()
	{
	}

	/**
	 * Moves the main-menu cursor off Resume Game (index 1) once no game is running, since that
	 * entry is then greyed out and skipped by navigation.
	 */
	public final void setGameInProgress(boolean gameInProgress)
	{
		this.gameInProgress = gameInProgress;
		if(this.gameInProgress == false && this.selectedIndex[0] == 1)
		{
			this.selectedIndex[0] = 0;
		}
	}
	
	/**
	 * Jumps straight to the game-type menu; its cursor keeps whatever value it last had.
	 */
	public final void openSetupMenu()
	{
		this.menuState = 2;
		this.repaint();
	}
	
	public final void showMainMenu()
	{
		this.menuState = 0;
		this.repaint();
	}
	
	public final void renderFrame(Graphics g, int w, int h)
	{	
		g.setColor(0x67c4fd);
		g.fillRect(0,0,w,h);
		// This reduces to 160 minus the image height, whatever h is: an image 120 high is drawn at
		// y 40.
		int backgroundY = h - assets.backgroundImage.getHeight() + (160 - h);
		// Menu text starts 10 pixels below the splash overlay, which is itself drawn at y 3.
		int y = (assets.splashOverlay.getHeight() + 10);
		if(menuState == 0)
		{
			g.drawImage(assets.backgroundImage, 0, backgroundY, Graphics.TOP | Graphics.LEFT);
		
		}
		g.drawImage(assets.splashOverlay, (w- assets.splashOverlay.getWidth())/2, 3, Graphics.TOP | Graphics.LEFT);	
		
		
		if(menuState ==0 )
		{
			for(int i=0; i < menuLabels[menuState].length; i++)
			{			
				if(menuLabels[menuState][i].equals("GMG"))
				{
					// the GMG entry is only shown when enabled
					if(AppConfig.gmgEnabled)
					{
						if(selectedIndex[menuState] == i)
						{
							// A highlighted entry is drawn twice in komikFont, first one pixel
							// right and down, then in place, giving a drop shadow; every
							// highlighted case below repeats this.
							assets.komikFont.drawString(g, AppConfig.gmgLabel, (w  - assets.komikFont.getStringWidth(AppConfig.gmgLabel))/2 + 1, y-1 + 1);
							assets.komikFont.drawString(g, AppConfig.gmgLabel, (w  - assets.komikFont.getStringWidth(AppConfig.gmgLabel))/2, y-1);
						}
						else
						{
							assets.newFont12.drawString(g, AppConfig.gmgLabel, (w  - assets.newFont12.getStringWidth(AppConfig.gmgLabel))/2, y);
						}
						// The line advance sits inside the enabled check, so a hidden GMG entry
						// leaves no gap.
						y += assets.newFont12.lineHeight+1;
					}
				}
				else
				if(selectedIndex[menuState] == i)
				{
					// Index 2 is the sound toggle; its label is the row text plus On or Off,
					// following assets.soundEnabled.
					if(i==2)
					{
						if(assets.soundEnabled)
						{
							assets.komikFont.drawString(g, menuLabels[menuState][i] + "On", (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]+"On"))/2 + 1, y-1 + 1);
							assets.komikFont.drawString(g, menuLabels[menuState][i] + "On", (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]+"On"))/2, y-1);

						}
						else
						{
							assets.komikFont.drawString(g, menuLabels[menuState][i] + "Off", (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]+"Off"))/2 + 1, y-1 + 1);
							assets.komikFont.drawString(g, menuLabels[menuState][i] + "Off", (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]+"Off"))/2, y-1);
						}
							
					}
					else
					{
						assets.komikFont.drawString(g, menuLabels[menuState][i], (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]))/2 + 1, y-1 + 1);
						assets.komikFont.drawString(g, menuLabels[menuState][i], (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]))/2, y-1);
					}
					y += assets.newFont12.lineHeight+1;
				}
				else
				{
					
					// Resume Game is greyed out with disabledFont when no game is in progress.
					if(i==1 && !gameInProgress)
					{
						assets.disabledFont.drawString(g, menuLabels[menuState][i], (w  - assets.disabledFont.getStringWidth(menuLabels[menuState][i]))/2, y);
					}
					else
					if(i==2)
					{
						if(assets.soundEnabled)
						{
							assets.newFont12.drawString(g, menuLabels[menuState][i]+"On", (getWidth() - assets.newFont12.getStringWidth(menuLabels[menuState][i]+"On"))/2, y);
						}
						else
						{
							assets.newFont12.drawString(g, menuLabels[menuState][i]+"Off", (getWidth() - assets.newFont12.getStringWidth(menuLabels[menuState][i]+"Off"))/2, y);
						}	
					}
					else
					{
						assets.newFont12.drawString(g, menuLabels[menuState][i], (getWidth() - assets.newFont12.getStringWidth(menuLabels[menuState][i]))/2, y);
					}
					y += assets.newFont12.lineHeight+1;
				}
			}
		}
		else
		if(menuState == 1 )
		{
			for(int i=0; i < menuLabels[menuState].length; i++)
			{			
				if(selectedIndex[menuState] == i)
				{
					assets.komikFont.drawString(g, menuLabels[menuState][i], (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]))/2 + 1, y-1 + 1);
					assets.komikFont.drawString(g, menuLabels[menuState][i], (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]))/2, y-1);
				}
				else
				{
					// Multiplayer is greyed out when Bluetooth is unavailable.
					if(i == 1 && !bluetoothAvailable)
					{
						assets.disabledFont.drawString(g, menuLabels[menuState][i], (w  - assets.disabledFont.getStringWidth(menuLabels[menuState][i]))/2, y);
					}
					else
						assets.newFont12.drawString(g, menuLabels[menuState][i], (w  - assets.newFont12.getStringWidth(menuLabels[menuState][i]))/2, y);
				}
				y += assets.newFont12.lineHeight+1;
			}
			y += 10;
			String[] lines = BitmapFont.splitString("\n", assets.thinFont.wrapText(menuDescriptions[menuState][selectedIndex[menuState]], Resources.screenWidth-20));
			for(int i = 0; i < lines.length; i++)
			{		
				assets.thinFont.drawString(g,lines[i], (w  - assets.thinFont.getStringWidth(lines[i]))/2, y);
				y += assets.thinFont.lineHeight-2;
			}
			assets.drawRightText(g, "Back", this);
		}
		else
		{
			// Every level other than 0 and 1, including 2 and 3, uses this plain layout with no
			// greyed-out entries.
			for(int i=0; i < menuLabels[menuState].length; i++)
			{			
				if(selectedIndex[menuState] == i)
				{
					assets.komikFont.drawString(g, menuLabels[menuState][i], (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]))/2 + 1, y-1 + 1);
					assets.komikFont.drawString(g, menuLabels[menuState][i], (w  - assets.komikFont.getStringWidth(menuLabels[menuState][i]))/2, y-1);
				}
				else
				{
					assets.newFont12.drawString(g, menuLabels[menuState][i], (w  - assets.newFont12.getStringWidth(menuLabels[menuState][i]))/2, y);
				}
				y += assets.newFont12.lineHeight+1;
			}
			y += 10;
			String[] lines = BitmapFont.splitString("\n", assets.thinFont.wrapText(menuDescriptions[menuState][selectedIndex[menuState]], Resources.screenWidth-20));
			for(int i = 0; i < lines.length; i++)
			{			
				assets.thinFont.drawString(g,lines[i], (w  - assets.thinFont.getStringWidth(lines[i]))/2, y);
				y += assets.thinFont.lineHeight-2;
			}
			assets.drawRightText(g, "Back", this);
		}
		
		if(showingError)
		{
			g.setColor(0xffffff);
			// A fixed 150-pixel box is centred vertically; on a 320-high screen it starts at y 85.
			int boxY = (getHeight()- 150)/2;
			g.fillRect(5,boxY, getWidth()-10, 150);
			g.setColor(0x4982f2);
			g.drawRect(5,boxY,getWidth()-10, 150);
			// A second rectangle one pixel inside the first makes the border two pixels thick.
			g.drawRect(6,boxY+1,getWidth()-12, 148);	
			assets.newFont12.drawString(g, "Connection Error",(getWidth() - assets.newFont12.getStringWidth("Connection Error"))/2, boxY+10);
			String[] lines = BitmapFont.splitString("\n", assets.thinFont.wrapText(AppConfig.connectionErrorMessage, getWidth()-20));
			// The message starts 45 pixels into the box, below the title drawn at offset 10.
			y = boxY + 45;
			for(int i = 0; i < lines.length; i++)
			{			
				assets.thinFont.drawString(g,lines[i],(w  - assets.thinFont.getStringWidth(lines[i]))/2, y);
				y+= assets.thinFont.lineHeight+1;
			}
			// OK is drawn after any Back label, and the left Select label is left out while the
			// box is up.
			assets.drawRightText(g, "OK", this);
		}
		else
			assets.drawLeftText(g, "Select", this);
	}

	/**
	 * Only sets the flag; the box appears on the next repaint.
	 */
	public final void showConnectionError()
	{
		this.showingError = true;
	}
	
	/**
	 * Level 0 and level 3 choices go to game.handleCommand with both the cursor and the level;
	 * level 2 only advances to the setup menu, leaving the game-type choice in selectedIndex[2]
	 * for getSelectedMode. Other levels only repaint.
	 */
	private void selectCurrent()
	{
		System.out.println("menuState: " + menuState + "  selectedIndex:" + selectedIndex[menuState]);
		if(menuState == 0)
		{
			game.handleCommand(selectedIndex[menuState], menuState);
		}
		else
		if(menuState == 2)
		{
			menuState = 3;
		}
		else
		if(menuState == 3)
		{
			game.handleCommand(selectedIndex[menuState], menuState);			
		}
		
		this.repaint();
	}
	
	public final void keyPressed(int keyCode)
	{
		// The left soft key acts as Select, but does nothing while the error box is shown.
		if (keyCode == assets.softKeyLeft )
		{
			if(!this.showingError)
			{
				this.selectCurrent();				
			}
			return;
		}
		
		// The right soft key, or key code -11, first dismisses an error; otherwise it steps back
		// from 3 to 2 or from 2 to 0, and other levels stay as they are.
		if (keyCode == assets.softKeyRight ||keyCode == -11)
		{

			if(this.showingError)
			{
				this.showingError = false;
			}
			else
			if(menuState == 2)
				menuState = 0;
			else
			if(menuState == 3)
			{
				menuState = 2;
			}
			
			this.repaint();
			return;
		}
		
		int gamekey = getGameAction(keyCode);
		if((gamekey == UP || keyCode == KEY_NUM2))
		{
			// Main-menu up skips unavailable entries, and the order matters: the Resume check runs
			// before wrapping and the GMG check after. From 0 the index goes to -1 and wraps to 5;
			// from 4 with GMG disabled it lands on 3, then 2; from 2 with no game it lands on 1,
			// then 0.
			if(menuState == 0)
			{
				selectedIndex[menuState]--;
				if(selectedIndex[menuState] == 1 && !gameInProgress)
				{
					selectedIndex[menuState] = 0;
				}
				if(selectedIndex[menuState] < 0)
				{
					selectedIndex[menuState] = menuLabels[menuState].length-1;
				}
				if(selectedIndex[menuState] == 3 && !AppConfig.gmgEnabled)
				{
					selectedIndex[menuState] = 2;
				}
			}
			else
			if(menuState == 1)
			{
				// Without Bluetooth the cursor cannot move, so it stays where it was, at first
				// Single Player.
				if(bluetoothAvailable)
				{
					selectedIndex[menuState]--;
					if(selectedIndex[menuState] < 0)
					{
						selectedIndex[menuState] = menuLabels[menuState].length-1;
					}
				}
				
			}
			else
			{
				selectedIndex[menuState]--;
				if(selectedIndex[menuState] < 0)
				{
					selectedIndex[menuState] = menuLabels[menuState].length-1;
				}
			}
		}
		else
		if( (gamekey == DOWN || keyCode == KEY_NUM8))
		{
			// Down mirrors up: from 0 with no game, 1 becomes 2; from 2 with GMG disabled, 3
			// becomes 4; from 5 it wraps to 0.
			if(menuState == 0)
			{
				selectedIndex[menuState]++;
				if(selectedIndex[menuState] == 1 && !gameInProgress)
				{
					selectedIndex[menuState] = 2;
				}
				if(selectedIndex[menuState] >= menuLabels[menuState].length)
				{
					selectedIndex[menuState] = 0;
				}				
				if(selectedIndex[menuState] == 3 && !AppConfig.gmgEnabled)
				{
					selectedIndex[menuState] = 4;
				}
				

			}
			else
			if(menuState == 1)
			{
				if(bluetoothAvailable)
				{
					selectedIndex[menuState]++;
					if(selectedIndex[menuState] >= menuLabels[menuState].length)
					{
						selectedIndex[menuState] = 0;
					}
				}
			}
			else
			{
				selectedIndex[menuState]++;
				if(selectedIndex[menuState] >= menuLabels[menuState].length)
				{
					selectedIndex[menuState] = 0;
				}
			}
		} else
		if( (gamekey == FIRE|| keyCode == KEY_NUM5))
		{
			// Fire or key 5 selects like the left soft key and returns early, as selectCurrent
			// repaints on its own.
			if(!this.showingError)
			{
				selectCurrent();
			}
			return;
		}
		else
		{
			// Any other key returns without a repaint.
			return;
		}
		
		
		// Only up and down reach this repaint.
		this.repaint();
	}

	/**
	 * Returns the cursor of the game-type menu, row 2, which stays set after moving on to the
	 * setup menu; by the labels, 0 is Classic Game and 1 is Salvo Game.
	 */
	public final int getSelectedMode()
	{
		return selectedIndex[2];
	}
}
