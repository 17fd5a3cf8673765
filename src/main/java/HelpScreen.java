/*
 * Shows a full-screen menu of four help topics, and once one is opened, its text as a scrollable
 * page. openTopic switches the mode: -1 draws the menu over the background, while any other value
 * draws wrappedLines from scrollOffset down. keyPressed changes this state and repaints, and
 * renderFrame draws it. drawTopicText also sets canScrollMore while painting, and the next Down
 * key reads it. loadImage supplies arrowsImage for long pages, and Back from the menu hands
 * control to game.showMainMenu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends LoopCanvas 
{
  private BattleShips game = null;
  private Resources assets = null;
  /**
   * Indexed in step with menuItems, so both arrays must keep the same order and count.
   */
  private static final String[] helpTexts = {
  "Arctic Frenzy is the ultimate Winter showdown. Find out where the other team is hiding and snowball them before they do the same to you.\n\nBefore play begins, each player arranges their team on the battle map, which takes the form of a grid. Each team member occupies a number of squares on the grid, the number of squares it takes up is determined by the type of the team member. The team member cannot overlap.\n\nAfter each player has positioned their team the game proceeds in a number of rounds. In each round each player has a turn, during a turn the player targets a square on the battle map to attack. If a team member occupies that square then it takes a hit and the player is given another go, once all the squares of a team member have been hit then it is beaten. If a player misses a team member on his turn then it is the other player's turn.\n\nOnce all of one player's team has been beaten the game ends and the other player wins.\n\nNew Game:\nClassic Game - The original style of play\n\nSalvo game - One shot per team for intense action!",
  "Manual Deployment -\nIn this game mode you deploy your team manually before you start. Team members are deployed one at a time, from the largest to the smallest. You will be shown the team member you are about to deploy with some background information. Select the deploy button to position it. Once you have selected deploy you are taken to the battle area, use the joystick or keys 2, 4, 6 and 8 to move the team member around, when you are happy with its positioning hit OK to deploy it. If the team member is red then you cannot deploy it in that position, if it is green then it is ok to deploy it there. The Swimmers have to be deployed on water and the rest of the team has to be deployed on land. The units cannot overlap.\n\nAuto Deployment -\nIf you want to jump straight into the game without having to deploy the team yourself select 'Auto Deployment'. The computer will deploy the team randomly on the battle map for you and you will be able to begin playing immediately.",
  "When it is your go, use the joystick or keys 2, 4, 6 and 8 to move the red crosshair to the square you want to attack and press the joystick or the 5 key to fire.\n\nIf you have hit a team member then the area will be highlighted in red and you will be awarded another shot.\n\nIf you miss then it will be your opponent's turn, during an opponents turn you will see your team and their red crosshair as they take their shot.\n\nWhen it is your turn the number of team members you have destroyed or shots fired is visible at the top of the screen.\n\nSelect ‘Info’ at any time to view more detailed statistics on your team or your opponent's.",
  "About\n\nThis game is brought to you by Example Games Ltd.\n\nFor more information visit www.games.example or contact us on support@games.example"
  };
  
  public static final String[] menuItems = {
  "Overview", 
  "New Game", 
  "Game Controls", 
  "About" };

  private Image arrowsImage;
  /**
   * Matches menuItems.length; the Up/Down wrap-around depends on it.
   */
  private int menuCount = menuItems.length;
  private int selectedItem = 0;
  private int openTopic = -1;
  /**
   * Set only by drawTopicText, so it reflects the last frame painted.
   */
  private boolean canScrollMore = false;
  private int scrollOffset = 0;
  private String[] wrappedLines = null;

  public HelpScreen(BattleShips aGame, Resources r) {
    this.game = aGame;
    this.assets = r;
    setFullScreenMode(true);
  }

  public final void loadImage() {
    try 
	{
      arrowsImage = Image.createImage("/arrows.png");
    } 
	catch (Exception e) 
	{
      e.printStackTrace();
    }
  }

  /**
   * Drops the image reference and requests a collection; loadImage must run again before a long
   * topic is drawn.
   */
  public final void unloadImage() {
    try 
	{
      arrowsImage = null;
      System.gc();
    } 
	catch (Exception e) 
	{
    }
  }

  public final void update() 
  {
  }

  public final void renderFrame(Graphics g, int w, int h) 
  {
    g.setColor(0x67c4fd);
    g.fillRect(0, 0, w, h);
    // The h terms cancel, so the background's top is always at 160 minus its height; for example,
    // a 120-pixel image starts at y 40 on any screen.
    int y = h - assets.backgroundImage.getHeight() + (160-h);
    int i;
	
    // Content starts 10 pixels below the splash overlay, which is drawn 3 pixels from the top.
    int y2 = assets.splashOverlay.getHeight() + 10;
	
    if (openTopic<0) 
	{
      g.drawImage(assets.backgroundImage, 0, y, Graphics.TOP | Graphics.LEFT);
    }
	
    g.drawImage(assets.splashOverlay, 
				(getWidth()-assets.splashOverlay.getWidth())/2, 
				3,
				Graphics.TOP | Graphics.LEFT);

    if (openTopic >= 0) 
	{
      // The text starts at x 7, inside the getWidth()-12 wrap width used when the topic opens, and
      // is limited to about 85 pixels of height.
      drawTopicText(g, 7, y2, 85);

      // The arrows appear whenever scrolling is possible in either direction.
      if (canScrollMore || scrollOffset > 0)
	  {
        g.drawImage(arrowsImage,
					(w-arrowsImage.getWidth())/2,
					getHeight()-arrowsImage.getHeight() - 3, 
					Graphics.TOP | Graphics.LEFT);
      }
    }
	else
	{
      for (i = 0; i < menuItems.length; i++) 
	  {
        if (selectedItem == i) 
		{
          // selected item is drawn twice, offset by one pixel
          assets.komikFont.drawString(g, 
						  menuItems[i], 
						  ((w - assets.komikFont.getStringWidth(menuItems[i]))/2)+1, 
						  (y2-1)+1);

          // The second pass sits one pixel left of and above the first.
          assets.komikFont.drawString(g, 
						  menuItems[i], 
						  (w - assets.komikFont.getStringWidth(menuItems[i]))/2,
						  (y2 - 1));
        } 
		else 
		{
          assets.newFont12.drawString(g,
							menuItems[i], 
							(w - assets.newFont12.getStringWidth(menuItems[i]))/2,
							y2);
        }
        // Row spacing always uses newFont12's line height, even after a row drawn in komikFont.
        y2 += assets.newFont12.lineHeight+1;
      }

      assets.drawLeftText(g, "Select", this);
    }
    assets.drawRightText(g, "Back", this);
  }

  /**
   * Skips the first scrollOffset lines, then steps lineHeight-2 pixels per line and stops once the
   * drawn height exceeds pixels. With a 12-pixel line height each step is 10, so the ninth line
   * brings the total to 90, past 85, and canScrollMore is set.
   */
  private void drawTopicText(Graphics g, int x, int y, int pixels) 
  {
    int i = 0;
    canScrollMore = false;
    for (int j = 0; j < wrappedLines.length; j++) 
	{
      if (j < scrollOffset) 
	  {
        continue;
      }
      assets.thinFont.drawString(g, wrappedLines[j], x, y);
      y += assets.thinFont.lineHeight-2;
      i += assets.thinFont.lineHeight-2;
      if (i > pixels) 
	  {
        canScrollMore = true;
        break;
      }
    }
  }

  private void openSelectedTopic()
  {
    openTopic = selectedItem;
    // The text is wrapped to the display width when the topic opens, then split on newlines
    // into the lines that drawTopicText shows.
    wrappedLines = BitmapFont.splitString("\n", assets.thinFont.wrapText(helpTexts[openTopic], getWidth()-12));
    scrollOffset = 0;
    repaint();
  }

  public final void keyPressed(int keyCode) 
  {
    // The left soft key acts only in the menu, opening the selected topic scrolled to the top.
    if (keyCode == Resources.softKeyLeft) 
	{
        if (openTopic == -1) 
		{
          openSelectedTopic();
        }
        return;
    }

    // keyCode -11 is handled like the right soft key: it closes an open topic, or from the menu
    // leaves through game.showMainMenu.
    if (keyCode == Resources.softKeyRight || keyCode == -11) 
	{
        if (openTopic >= 0) 
		{
          openTopic = -1;
          repaint();
          return;
        }
        game.showMainMenu();
        return;
    }

    int gameAction = getGameAction(keyCode);

    if (openTopic == -1) 
	{
      // Up and Down wrap around, so Up on entry 0 selects entry 3.
      if (gameAction == Canvas.UP || keyCode==KEY_NUM2) 
	  {
        selectedItem--;
        if (selectedItem < 0) 
		{
          selectedItem = menuCount-1;
        }
        repaint();
      } 
	  else if (gameAction == Canvas.DOWN || keyCode==KEY_NUM8) 
	  {
        selectedItem++;
        if (selectedItem >= menuCount) 
		{
          selectedItem = 0;
        }
        repaint();
      } 
	  else if ((gameAction == Canvas.FIRE) || (keyCode==KEY_NUM5)) 
	  {
        openSelectedTopic();
      }
    } 
	else 
	{
      if (gameAction == Canvas.UP || keyCode==KEY_NUM2) 
	  {
        // Scrolling stops at the first line going up, and going down it moves only while the last
        // frame reported more text below.
        if (scrollOffset > 0) 
		{
          scrollOffset--;
        }
        repaint();
      } 
	  else if ((gameAction == Canvas.DOWN) || (keyCode==KEY_NUM8)) 
	  {
        if (canScrollMore) 
		{
          scrollOffset++;
        }
        repaint();
      }
    }


  }
}
