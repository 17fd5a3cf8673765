import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends LoopCanvas{
	
	private BattleShips game = null;
	private Image splashImage = null;
	private Image overlayImage = null;
	
	public SplashScreen2(BattleShips game, Resources resources, int width, int height){
		setFullScreenMode(true);
		this.game = game;
	}

	public final void loadImages(){
		
		try{
			overlayImage = Image.createImage("/sprite_overlay.png");
		}catch(Exception e){return;}
		
		try{
			splashImage = Image.createImage("/splash.png");
		}catch(Exception e){return;}
		
	}
	
	//Release the local references to the images that this class has
	//It's anticipated that the caller of this function will also
	//release any sprites that have been loaded via this resource
	//manager.
	public final void unloadImages(){
		
		overlayImage = null;
		splashImage = null;
		
		System.gc();
	}
	
	//Game Loop Step 1 - Update
	public final void update(){
		
		
	}
	
	//Game Loop Step 2 - Paint
	public final void renderFrame(Graphics g, int screenWidth, int screenHeight){
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		int x = (screenWidth - splashImage.getWidth()) / 2;

		g.drawImage(splashImage, x, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(overlayImage, (screenWidth - overlayImage.getWidth()) / 2, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
	}
	
	//When any key recieved then get on with the game
	public final void keyReleased(int keyCode){game.loadMainMenu();}
	
}
