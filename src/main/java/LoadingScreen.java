/*
 * Full-screen canvas that paints a solid background and, if /loading.png loaded, the image near
 * the bottom-right corner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends LoopCanvas{
	
	private Image loadingImage = null;
	
	public LoadingScreen(Resources resources){
		
		setFullScreenMode(true);
		
		try{
			// If loading fails the image stays null and only the background is drawn.
			this.loadingImage = Image.createImage("/loading.png");
		}catch(Exception e){return;}
		
	}
	
	//There is no animation on this screen
	public final void update(){}
	
	public final void renderFrame(Graphics g, int screenWidth, int screenHeight){
		g.setColor(0x69beff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		if(loadingImage != null){
			// Image sits 20 pixels in from the right and bottom edges.
			g.drawImage(loadingImage, screenWidth - loadingImage.getWidth() - 20, screenHeight - loadingImage.getHeight() - 20, Graphics.TOP | Graphics.LEFT);
		}
	}
	
}
