/*
 * Draws byte text onto an image using fixed 6×9 glyphs cut from one font sheet. The constructor
 * splits the sheet into cells through ImageStrip, getGlyph maps a byte to a cell, and drawText
 * places glyphs left to right, wrapping at the right edge and stopping once another line would not
 * fit, so a stream read partway can be continued by a later call.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public int charWidth;
	public int charHeight;
	private Image sheet;
	private ImageStrip glyphs;

	public BitmapFont( Image sheet ) {
		this.sheet = sheet;
		charWidth = 6;
		charHeight = 9;
		glyphs = new ImageStrip();
		glyphs.split( sheet, charWidth, charHeight );
	}

	/**
	 * Codes 33 to 126 map to frames 0 to 93, so 'A' (65) gives frame 32; codes 128 to 255 skip the
	 * 127 slot, so 128 gives frame 94.
	 */
	public final Image getGlyph( byte code ) {
		int valueCode = code & 0xff;
		if ( valueCode <= 32 || valueCode == 127 ) {
			// Space, control codes and 127 each get a new blank image of one cell.
			return Image.createImage( charWidth, charHeight );
		}
		if ( valueCode < 127 ) {
			return glyphs.getFrame( valueCode - 33 );
		}
		return glyphs.getFrame( valueCode - 34 );
	}

	/**
	 * Reading stops on end of stream, on an IOException, or when the next line would pass the
	 * image bottom, leaving the stream positioned after the last byte drawn.
	 */
	public final void drawText( Image what, InputStream stream ) {
		Graphics g = what.getGraphics();
		int x = 0, y = 0;
		while ( y + charHeight <= what.getHeight() ) {
			int q = 0;
			try {
				q = stream.read();
			} catch ( IOException ioe ) {
				return;
			}
			if ( q == -1 ) {
				break;
			}
			switch ( q ) {
			case 9:
				// a tab advances four cells if it still fits, otherwise wraps
				if ( x + charWidth * 4 <= what.getWidth() ) {
					x += charWidth * 4;
				} else {
					x = 0;
					y += charHeight;
				}
				break;
			case 10:
				x = 0;
				y += charHeight;
				break;
			case 13:
				break;
			default:
				g.drawImage( getGlyph( (byte) q ), x, y, Graphics.TOP | Graphics.LEFT );
				x += charWidth;
				if ( x + charWidth > what.getWidth() ) {
					x = 0;
					y += charHeight;
				}
				break;
			}
		}
	}

	public final void drawText( Image what, String text ) {
		ByteArrayInputStream stream = new ByteArrayInputStream( text.getBytes() );
		stream.reset();
		drawText( what, stream );
	}

}
