/*
 * Holds the assets and settings the screens share: background images, bitmap fonts, a sound
 * manager with its on/off flag, and static key codes and screen width. The constructor picks soft
 * key codes for deviceProfile and restores the sound flag from record storage. loadFonts must run
 * before drawLeftText or drawRightText, which use smallFont, and unloadImages and loadBackground
 * free and restore the background around battles.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Resources {

    public Image backgroundImage;
    public Image splashOverlay;
    public Image canvas2Image;

    public BitmapFont smallFont;
    public BitmapFont thinFont;
    public BitmapFont newFont12;
    public BitmapFont komikFont;
    public BitmapFont disabledFont;

    public SoundManager soundPlayer = null;
    public boolean soundEnabled = true;

    public String midiMimeType = "audio/midi";
    public String midiExtension = "mid";
    public String soundPath = "/sounds/";
    
    public int volume = 100;

    public static int DEVICE_TYPE = 0;
    /**
     * Copied from DEVICE_TYPE once at class initialization; later changes to DEVICE_TYPE don't
     * affect it.
     */
    public static int deviceProfile = DEVICE_TYPE;
   
    public static int softKeyLeft = -6;
    public static int softKeyRight = -7;
    
    public static int keyFire = 126;
    
    public static int screenWidth = 0;
    
    public Resources() {
        soundPlayer = new SoundManager();        
        // With the initial volume of 100, volume control stays off.
        if (volume < 100) {
            soundPlayer.volumeEnabled = true;
            soundPlayer.setVolume(volume);
        }        
        
        // Soft key codes depend on the device profile
        switch (deviceProfile) {
            // Profile 3 swaps the default pair, and any unlisted profile gets -6 and -7.
            case 1:                
                softKeyLeft = 21;
                softKeyRight = 22;
                break;
            case 2:
                softKeyLeft = -21;
                softKeyRight = -22;
                break;
            case 3:
                softKeyLeft = -7;
                softKeyRight = -6;
                break;
            default:
                softKeyLeft = -6;
                softKeyRight = -7;
                break;
        }
        
        try {
            // Without the record, or if reading it fails, sound stays enabled.
            if (RecordStorage.recordStoreExists("set_sound")) {
                soundEnabled = RecordStorage.decodeBoolean(RecordStorage.readRecord("set_sound"));
            }
        } catch (Exception e) {
            // Empty
        }        
    }

    public final void loadFonts() {
        try {
            // Any failure here skips the remaining loads and leaves those fields null.
            loadBackground();
            canvas2Image = Image.createImage("/canvas2.png");
            
            // Load fonts
            smallFont = new BitmapFont("/fonts/bwmini");
            thinFont = new BitmapFont("/fonts/komik_thin");
            komikFont = new BitmapFont("/fonts/komik");
            newFont12 = new BitmapFont("/fonts/komik_new_12pt");
            disabledFont = new BitmapFont("/fonts/komik_new_12pt_disabled");
        } catch (Exception e) {
            // Empty
        }
    }
    
    public final void unloadImages() {
        backgroundImage = null;
        splashOverlay = null;
        System.gc();        
    }    

    public final void loadBackground() {
        try {
            backgroundImage = Image.createImage("/bg.png");
            splashOverlay = Image.createImage("/splash_overlay.png");
        } catch (Exception e) {
            // Empty
        }
    }
    
    public final void drawLeftText(final Graphics g, final String text, final Canvas canvas) {
        // Draw text in bottom left corner
        String str = text.toUpperCase();
        // The text sits 2 pixels above the bottom edge: on a 320-high canvas with an 8-pixel line
        // height it is drawn at y 310.
        smallFont.drawString(g, str, 2, canvas.getHeight() - smallFont.lineHeight - 2);
    }
    
    public final void drawRightText(final Graphics g, final String text, final Canvas canvas) {
        // Draw text in bottom right corner
        String str = text.toUpperCase();
        smallFont.drawString(g, str, canvas.getWidth() - 2 - smallFont.getStringWidth(str), canvas.getHeight() - smallFont.lineHeight - 2);
    }
    
    public final void playSound(final String name) {
        if (soundEnabled) {
            // For example, playSound("hit") plays /sounds/hit.mid.
            soundPlayer.play(soundPath + name + "." + midiExtension, midiMimeType);
        }
    }
    
    public final void toggleSound() {
        soundEnabled = !soundEnabled;
        try {
            // The flag flips in memory even when saving it fails.
            RecordStorage.saveBoolean(soundEnabled, "set_sound");
        } catch (Exception e) {
            // Empty
        }
    }
}
