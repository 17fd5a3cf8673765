/*
 * Shows two images centred on a black full-screen canvas and ends the application on any key press
 * or once timeoutMillis has passed. showNotify starts a thread that repaints every 100 ms and
 * checks the elapsed time; hideNotify clears the thread field, which ends that loop because run
 * continues only while the field still holds its own thread. loadImages must be called before the
 * screen is shown, since paint uses both images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {

    private Image titleImage;
    private Image messageImage;
    
    private BattleShips owner = null;
    
    private long timeoutMillis = -1;
    
    private long startTime = 0;

    private Thread thread = null;
    
    private int width;
    private int height;

    public SplashScreen(final BattleShips app, final int timeout, final int canvasWidth, final int canvasHeight) {
        setFullScreenMode(true);
        
        owner = app;
        timeoutMillis = timeout;
        width = canvasWidth;
        height = canvasHeight;
    }
    
    public final void loadImages() {
        try {
            titleImage = Image.createImage("/handyx.png");
            messageImage = Image.createImage("/handyx_msg.png");
        } catch (Exception e) {
            // Empty
        }
    }

    public final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);

        final int BORDER = 20;
        // The pair plus a 20-pixel gap is centred vertically: at height 320 with images 100 and 40
        // high, startY is 80 and the message starts at 200.
        int startY = (height - (titleImage.getHeight() + messageImage.getHeight() + BORDER)) / 2;
        g.drawImage(titleImage, (width - titleImage.getWidth()) / 2, startY, Graphics.TOP | Graphics.LEFT);
        g.drawImage(messageImage, (width - messageImage.getWidth()) / 2, (startY + titleImage.getHeight() + BORDER), Graphics.TOP | Graphics.LEFT);
    }
    
    private void startThread() {
        if (thread == null) {
            // A restart after hideNotify resets startTime, so the timeout counts again from the
            // new showing.
            startTime = System.currentTimeMillis();
            thread = new Thread(this);
            thread.start();
        }
    }
    
    public final void run() {
        Thread myThread = Thread.currentThread();
        
        while (thread == myThread) {
            repaint();
            
            // A timeout of zero or less never expires, leaving only a key press to exit.
            if (timeoutMillis > 0) {
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    // Time out - exit the application
                    if (owner != null) {
                        owner.exitGame();
                    }
                    
                    thread = null;
                    return;
                }
            }
            
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                // Empty
            }
        }
    }
    
    public final void showNotify() {
        startThread();
    }
    
    public final void hideNotify() {
        thread = null;
    }
    
    public final void keyPressed(final int keyCode) {
        // Exit the application on key press
        if (owner != null) {
            owner.exitGame();
        }
    }
}
