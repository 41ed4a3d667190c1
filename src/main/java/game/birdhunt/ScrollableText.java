package game.birdhunt;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Class for creating scrollable text
 *
 */
public final class ScrollableText {
    private String text; /*the whole text for display*/
    private Vector lines = new Vector(); /* text after transform*/
    private Font font;
    private int lineHeight;
    private int areaX;
    private int areaY;
    private int areaWidth;
    private int areaHeight;
    private int scrollOffset = 0;
    private int maxScroll = 0;

    /**
     * Creates a new instance of ScrollableText
     *
     * @param txt text content
     * @param x x position
     * @param y y position
     * @param width text area width
     * @param height text area height
     * @param f font
     */
    public ScrollableText(String txt, int x, int y, int width, int height, Font f) {
        this.text = txt;
        this.font = f;
        lineHeight = font.getHeight() + 2; //line spacing
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;

        //transform the text according to the area width
        lines = wrapText( text, font, areaWidth, " " );
        // Example: 10 lines at lineHeight 14 in a 100 px area give 140 - 100 = 40.
        maxScroll = lines.size() * lineHeight - areaHeight;//maximum scroll offset
        if (maxScroll < 0) {
            maxScroll = 0; //no scroll necessary
        }
    }

    /**
     * Draws the text area
     *
     * @param g graphics context
     */
    public final void paint(Graphics g) {
        g.setClip(areaX, areaY, areaWidth, areaHeight);

        if(scrollOffset > maxScroll){
            scrollOffset = maxScroll; //maximum scrolling
        }
        if (scrollOffset<0){
            scrollOffset = 0; //maximum back scrolling
        }

        Font oldfont = g.getFont();
        g.setFont(font);

        int y = areaY - scrollOffset;

        // Text shorter than the area is centred vertically and ignores the scroll offset; 3 lines
        // of 14 in 100 px start 29 px down.
        if (areaHeight > lineHeight * lines.size()) {
            y = areaY + ((areaHeight - lineHeight * lines.size()) >>1);
        }

        for (int i = 0; i < lines.size(); ++i) {
            // Lines above the area are skipped, and drawing stops once a line starts below it.
            if ( y + font.getHeight() > areaY) {
                String str = (String)lines.elementAt( i );
                // Each line is centred horizontally within the area width.
                g.drawString( str, areaX + ((areaWidth - font.stringWidth(str)) / 2), y, 0);
            }
            y += lineHeight;
            if (y > areaY + areaHeight) {
                break;
            }
        }

        g.setFont(oldfont);
    }

    /**
     * Helps scrolling the content
     * @param offset the scroll distance in pixels
     */
    public final void scroll(int offset) {
        scrollOffset += offset;

        if(scrollOffset > maxScroll){
            scrollOffset = maxScroll; //maximum scrolling
        }
        if (scrollOffset<0){
            scrollOffset = 0; //maximum back scrolling
        }
    }

    /**
     * This method breaks the text into lines.
     * @param text The string to wrap.
     * @param font The font to use.
     * @param width The width (in pixels) to wrap within.
     * @param delimiter The delimiter to wrap on. For wrapping on characters,
     * specify "". For wrapping on words, specify " ".
     * @return a Vector of Strings where each element contains one line.
     */
    private static Vector wrapText( String text, Font font, int width, String delimiter ) {
        Vector result = new Vector();

        // Each search starts from the previous line's length, and from 1 for the first line.
        int charPosLastDelim = 1;

        try {
            while ( !text.equals( "" ) ) {
                int charPos = text.indexOf( "\n" );
                //a new line char that lies beyond the width does not end the line
                if ( charPos > 0 && font.stringWidth( text.substring( 0, charPos ) ) > width ) {
                    charPos = -1;
                }

                if ( charPos == -1 ) {
                    //start searching at the length of the previous line
                    if ( charPosLastDelim > text.length() ) {
                        charPos = text.length();
                    } else {
                        charPos = charPosLastDelim;
                        // Steps back if the prefix is too wide and forward if it fits, stopping at
                        // the longest prefix that fits or at the end of the text.
                        int step = font.stringWidth( text.substring( 0, charPos ) ) > width ? -1 : 1;
                        if ( charPos < text.length() ) {
                            //move until the line fits but one more char would not
                            while ( ( font.stringWidth( text.substring( 0, charPos ) ) > width
                                    || font.stringWidth( text.substring( 0, charPos + 1 ) ) <= width )
                                    && ( charPos += step ) != text.length() ) {
                            }
                        }
                    }
                    //move the break back to the last delimiter, if there is one
                    if ( !delimiter.equals( "" ) && charPos < text.length() ) {
                        int fitPos = charPos;
                        boolean found = false;
                        do {
                            // The break goes just after the delimiter, so the delimiter stays at
                            // the end of this line. With none found, the break stays at the fitted
                            // width.
                            if ( delimiter.indexOf( text.substring( charPos - 1, charPos ) ) != -1 ) {
                                found = true;
                                break;
                            }
                        } while ( --charPos != 0 );
                        if ( !found ) {
                            charPos = fitPos;
                        }
                    }
                }

                //Finally, break and prepare for the next section
                charPosLastDelim = charPos;
                // Text starting with a newline gives charPos 0, so an empty line is added and the
                // newline is dropped below.
                result.addElement( text.substring( 0, charPos ) );
                if ( charPos == text.length() ) {
                    text = "";
                } else {
                    text = text.substring( charPos );

                    // Drops the newline that ended this line so the next line does not start with
                    // it.
                    if ( text.substring( 0, 1 ).equals( "\n" ) ) {
                        text = text.substring( 1 );
                    }
                }
            }

            return result;
        } catch ( Exception e ) {
            System.out.println( "getSubsection:" + e );
        }
        /* the lines found before the failure are returned */
        return result;
    }
}
