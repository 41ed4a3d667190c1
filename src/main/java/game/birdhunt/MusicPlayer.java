/*
 * Wraps one MIDI Player read from a resource. The constructor realizes and prefetches the player,
 * sets a long loop count and keeps its VolumeControl. setVolume sets the level, stops playback at
 * level 0 and starts it for any other level. Errors are printed or swallowed, so a player that
 * failed to build leaves the object silent rather than failing.
 */
package game.birdhunt;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music player
 *
 */
public final class MusicPlayer implements PlayerListener {
    private Player player;
    private VolumeControl volumeControl;

    /**
     * Creates a new instance of MusicPlayer
     *
     * @param name music file name
     */
    public MusicPlayer( String name ) {
        InputStream inputStream = this.getClass().getResourceAsStream( name );
        if ( inputStream == null ) {
            System.out.println( "Error happens: InputStream not found " + name );
        }
        try {
            player = Manager.createPlayer( inputStream, "audio/midi" );

            player.realize();
            player.addPlayerListener( this );
            player.prefetch();
            // 9999 loops keep the track repeating for any realistic session.
            player.setLoopCount( 9999 );
            volumeControl = ( VolumeControl )player.getControl( "VolumeControl" );
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    public final void setVolume( int level ) {
        if ( volumeControl != null ) {
            volumeControl.setLevel( level );
        }
        try {
        	if(level==0){
        		player.stop();
        	}else{
        		// Starting only when not already STARTED means repeated volume changes do not
        		// restart the track.
        		if(player.getState()!=Player.STARTED){
        			try{
        				player.start();
                    }
        			catch(MediaException e){
        				e.printStackTrace();
        			}
        		}
        	}
        } catch ( Exception ex ) {
        }
    }

    /**
     * The player is registered as a listener, but its events are ignored.
     */
    public final void playerUpdate(Player player, String event, Object data) {
    }
}
