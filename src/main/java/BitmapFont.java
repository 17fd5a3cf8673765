/*
 * A fixed-width bitmap font read from one PNG strip (the path plus ".png") that holds the 95
 * printable ASCII glyphs, space to '~', in cells of equal width; the strip's height is the line
 * height. Other characters take a cell's width and draw nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {

    private static final char FIRST_CHAR = ' ';
    private static final int GLYPH_COUNT = 95;

    private Image glyphs;
    private int charWidth;
    public int lineHeight;

    public BitmapFont(final String path) throws java.io.IOException {
        glyphs = Image.createImage(path + ".png");
        charWidth = glyphs.getWidth() / GLYPH_COUNT;
        lineHeight = glyphs.getHeight();
    }

    public final void drawString(final Graphics g, final String text, final int x, final int y) {
        for (int i = 0; i < text.length(); i++) {
            int index = text.charAt(i) - FIRST_CHAR;
            if (index > 0 && index < GLYPH_COUNT) {
                g.drawRegion(glyphs, index * charWidth, 0, charWidth, lineHeight, Sprite.TRANS_NONE,
                             x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final int getStringWidth(final String text) {
        return text.length() * charWidth;
    }

    // Breaks each line of the text between words so that no line is wider than width, unless a
    // single word is; returns the lines joined by "\n".
    public final String wrapText(final String text, final int width) {
        StringBuffer result = new StringBuffer();
        String[] paragraphs = splitString("\n", text);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                result.append('\n');
            }
            String[] words = splitString(" ", paragraphs[p]);
            String line = "";
            for (int w = 0; w < words.length; w++) {
                String candidate = (line.length() == 0) ? words[w] : line + " " + words[w];
                if (line.length() > 0 && getStringWidth(candidate) > width) {
                    result.append(line).append('\n');
                    line = words[w];
                } else {
                    line = candidate;
                }
            }
            result.append(line);
        }
        return result.toString();
    }

    // Splits the text at every delimiter; empty pieces are kept, so "a\n\nb" gives three.
    public static String[] splitString(final String delim, final String text) {
        Vector pieces = new Vector();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(delim, start)) >= 0) {
            pieces.addElement(text.substring(start, pos));
            start = pos + delim.length();
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
