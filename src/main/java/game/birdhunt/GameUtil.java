package game.birdhunt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Static class for useful tools and functions
 *
 */
public final class GameUtil {
	private static int seed=0;

    /**
     * Returns a random value from 0 to 15; the parameters are not used.
     * @return the random value
     */
    public static int randomOffset(int offsetLeft,int offsetRight) {
    	// seed grows by 3 per call, so calls within the same millisecond get different seeds. The
    	// first call adds 4 to the time, the second 10.
    	seed+=2;
        Random random = new Random(System.currentTimeMillis()+(seed<<1));
        // The remainder is -15 to 15, and negating folds it into 0 to 15.
        int offset=random.nextInt()%16;
        if(offset<0)
        	offset=-offset;
        seed++;
        return offset;  
    }

    /**
     * Sleeps some time; stops early when interrupted
     */
    public static void sleep(long value) {
        try {
        	long startTime=System.currentTimeMillis();
            // Waits in steps of GameConfig.sleepStep, and an interrupt ends the whole wait.
            while((System.currentTimeMillis()-startTime)<value){
            	Thread.sleep(GameConfig.sleepStep);
            }
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * Loads an image stored in reverse byte order from the file named
     * without the last four characters of the given name
     *
     * @param filename image name
     * @return the image, or null if reading failed
     */
    public static Image loadImage( String filename ) {
        Image image = null;
        // The name must be at least four characters long; "/back_1.png" reads the resource
        // "/back_1".
        String newFilename = filename.substring( 0, filename.length() - 4 );

        try {
            InputStream inputStream = new Object().getClass().getResourceAsStream( newFilename );
            if ( inputStream == null ) {
                // A missing resource gives null, as does an IOException below.
                return null;
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[ 1024 ];
                for ( int length = inputStream.read( chunk ); length != -1; length = inputStream.read( chunk ) ) {
                    buffer.write( chunk, 0, length );
                }
            } finally {
                inputStream.close();
            }
            byte[] bytes = buffer.toByteArray();

            byte[] newBytes = new byte[ bytes.length ];
            // The stored bytes are reversed to get the image data.
            for ( int count = 0; count < bytes.length; ++count ) {
                newBytes[ count ] = bytes[ bytes.length - 1 - count ];
            }
            image = Image.createImage( new ByteArrayInputStream( newBytes ) );
        } catch ( IOException ex ) {
            ex.printStackTrace();
        }

        return image;
    }

    public static boolean isInside( int x, int y, int rectX, int rectY, int width, int height ) {
        // Left and top edges are outside, right and bottom inside. For a rectangle at 0,0 of width
        // 10, x = 0 misses and x = 10 hits.
        if ( x > rectX && y > rectY && x <= ( rectX + width ) && y <= ( rectY + height ) ) {
            return true;
        }
        return false;
    }
}
