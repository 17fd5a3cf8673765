/*
 * Plays a horizontal strip image one frame at a time: paint clips to a single frame and shifts the
 * strip left so that frame shows, and advance moves to the next frame on every second call. Once
 * frame reaches frameCount, finished is set and paint stops drawing; while frame is negative
 * nothing is drawn either.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    
    private Image image = null;
    private int offsetX = 0;
    private int offsetY = 0;
    public int frame = 0;
    public int frameCount = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    
    private int tickCount = 0;

    public boolean finished = false;
    
    public AnimatedSprite(final Image sprite, final int numFrames, final int x, final int y, final int startFrame) {
        setFrames(sprite, numFrames);
        finished = false;
        tickCount = 0;
        // A start frame of 3 makes frame -3, so the sprite stays hidden for six advance calls.
        frame = -startFrame;
        
        offsetX = x;
        offsetY = y;
    }
    
    private void setFrames(final Image sprite, final int numFrames) {
        image = sprite;
        frameCount = numFrames;

        frameWidth = sprite.getWidth() / numFrames;
        frameHeight = sprite.getHeight();

        frame = 0;
    }

    public final void paint(final Graphics g, final Canvas canvas, final int x, final int y) {
        if (frame >= 0) {
            if (!finished) {
                g.setClip(x + offsetX, y + offsetY, frameWidth, frameHeight);
                // With frame 2 and 16-pixel frames the strip is drawn 32 pixels left, putting the
                // third frame inside the clip.
                g.drawImage(image, x + offsetX - (frame * frameWidth), y + offsetY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());             
            }
        }
    }    
    
    public final void advance() {
        tickCount++;
        if (tickCount == 2) {
            tickCount = 0;
            frame++;
            if (frame >= frameCount) {
                finished = true;
            }
        }
    }    
}
