/*
 * Cuts one image into equal frames in reading order and hands them back by index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageStrip {

	private Vector frames;

	public ImageStrip() {
		frames = new Vector();
	}

	public final Image getFrame( int index ) {
		return (Image) frames.elementAt( index );
	}

	public final void split( Image buffer, int frameWidth, int frameHeight ) {
		int height = buffer.getHeight();
		int width = buffer.getWidth();
		if ( frameWidth == -1 ) {
			frameWidth = height;
		}
		if ( frameHeight == -1 ) {
			frameHeight = height;
		}
		// A size of -1 takes the image height; a frame reaching past the edge makes
		// Image.createImage throw, so sizes must divide the image evenly.
		for ( int y = 0; y < height; y += frameHeight ) {
			for ( int x = 0; x < width; x += frameWidth ) {
				frames.addElement( Image.createImage( buffer, x, y, frameWidth, frameHeight, Sprite.TRANS_NONE ) );
			}
		}
	}

}
