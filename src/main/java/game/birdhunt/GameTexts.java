/*
 * Holds the about and instructions strings that the game shows; both are filled in only when an
 * instance is constructed.
 */
package game.birdhunt;

/** 所有的文字都提取到这里供方便修改 */
public final class GameTexts {
    public GameTexts() {
        aboutText = "bird hunt v1.0.0\n" +
        		"Mobile Game\n" +
                "Copyright, 2013\n" +
                "Sample Games Studio\n" +
                "www.samplegames.example\n" +
                "All rights reserved.\n" +
                "For feedback:\n" +
                "tell_us@samplegames.example";
        // Paragraphs are split by blank lines, and each rule begins with " - " on its own line, so
        // any edit must keep the \n breaks.
        instructionsText =
                "It’s the season for Bird HUNT! Take AIM and " +
                "Shoot the Whacky BIRDS in this Hilarious game!\n" +
                "Go against time or by stages, but make sure you " +
                "don't shoot the WRONG birds, and please Don't MISS or " +
                "your bullets run OUT!\n\n" +
                "Instructions:\n\n"+
                " - Select the desired TIME or STAGE mode.\n"+
                " - Use game wheel to move target sight left, right, " +
                "up, down, and fire button to shoot. The desired RIGHT " +
                "bird to hunt is given on the top right hand corner of the screen.\n"+
                " - DON'T shoot the Wrong birds! Time will be lost " +
                "(penalised) for each wrong bird shot!\n" +
                " - Each missed shot will also make you lose a bullet.\n"+
                " Game is over when all bullets are lost, " +
                "or when time runs out.";
    }

    /**
     * Package-private and null until the constructor runs, so callers must read them through a
     * constructed instance.
     */
    String aboutText ;
    String instructionsText;
}
