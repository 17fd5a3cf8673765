import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class LoopCanvas extends Canvas implements Runnable{
	
	//Constructor
	public LoopCanvas(){
		super();
		setFullScreenMode(true);
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
	}
	
	//When this item is displayed the game loop starts.  When it is hidden the loop stops
	public final void showNotify(){this.startLoop();}
	public final void hideNotify(){this.stopLoop();}
	
	//Start the game loop
	public final void startLoop(){
		if(loopThread == null){
			loopThread = new java.lang.Thread(this);
			loopThread.start();
		}
	}
	
	//Stop the game loop
	public final void stopLoop(){
		loopThread = null;
	}
	
	//This method runs in a separate thread and is the game loop
	public final void run(){
		try{
			//The loop keeps running until another thread replaces or clears loopThread
			Thread thisThread = Thread.currentThread();
			long renderTime = 0;
			
			//Do any required initialization
			this.initialize();
			
			while(loopThread == thisThread){
				//Record when this frame started
				renderTime = System.currentTimeMillis();
				
				//Call the game code to update the state of the game
				//and then affect a repaint
				this.update();
				this.frameDone = false;
				repaint();
				
				//Requests a synchronous flush of the off-screen buffer to the display.
				serviceRepaints();
				
				//Wait for the framedone notification to come in
				while (this.frameDone == false)
				{
					java.lang.Thread.sleep(5);
				}
				
				//Calculate how long it took to do this frame, and sleep for any spare time
				renderTime = System.currentTimeMillis() - renderTime;
				if(renderTime < this.frameMillis){
					java.lang.Thread.sleep(this.frameMillis - renderTime);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	//Override this method to update the state of the game and also override the
	//renderFrame method to draw the state out to the canvas.
	public void initialize(){return;}
	public abstract void update();
	public abstract void renderFrame(Graphics g, int screenWidth, int screenHeight);
	
	//Inherited paint method that lays this tile out
	public final void paint(Graphics g)
	{
		setFullScreenMode(true);
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		this.renderFrame(g, canvasWidth, canvasHeight);
		this.frameDone = true;
	}
	
	//Tracks the Game Loop Thread
	public Thread loopThread = null;
	private boolean frameDone = false;
	private int frameMillis = 40;

	//Width & Height
	private int canvasWidth;
	private int canvasHeight;
	
}
