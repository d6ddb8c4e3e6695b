/*
 * Full-screen canvas that lists a folder, lists the entries inside an archive, or pages through
 * one file as text drawn with a bitmap font. setPath, setScheme and showStream set the mode that
 * paint, keyPressed and buildRows branch on, so the mode must be set before setItems builds the
 * rows. Key handlers call the shared JZip.instance browser and ZipUtil to load listings or open
 * streams, raising busy around each load so a centred busy icon is painted and keys are ignored.
 * In text mode each repaint reads further into the same stream.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowser
		extends Canvas {

	/**
	 * Values that paint, keyPressed and buildRows switch on; setPath, setScheme and showStream
	 * each set one of them.
	 */
	private static final int MODE_ROOT = 0;
	private static final int MODE_ROOT_SCHEME = 1;
	private static final int MODE_TEXT = 3;

	private String path;
	private String scheme;
	private Vector items;
	/**
	 * What paint draws and FIRE indexes: grouped folder rows in MODE_ROOT, or the items Vector
	 * itself in MODE_ROOT_SCHEME.
	 */
	private Vector rows;

	private InputStream stream;
	private String streamName;

	/**
	 * scrollTop counts rows scrolled above the screen and cursor is the highlighted row's position
	 * on screen, so the selected row is their sum.
	 */
	private int scrollTop;
	private int cursor;
	private int mode;
	/**
	 * List mode to return to when pound leaves text mode; it also chooses the prefix of the
	 * text-mode title.
	 */
	private int previousMode;

	private BitmapFont font;
	private Image busyIcon;
	/**
	 * While true, keys are ignored and paint overlays busyIcon in the centre.
	 */
	private boolean busy;
	/**
	 * Archive name picked from the folder list, kept so its entries can be listed again after
	 * moving inside it or leaving text view.
	 */
	private String selectedName;

	public FileBrowser() {
		setFullScreenMode( true );
		try {
			busyIcon = Image.createImage( "/w.png" );
		} catch ( Exception e ) {
			System.err.println( "Can't load /w.png: " + e.toString() + " ("
					+ e.getMessage() + ")" );
			// Falls back to FileItem.blankIcon so paint still has an image to measure for the busy
			// overlay.
			busyIcon = FileItem.blankIcon;
		}
		try {
			font = new BitmapFont(
					Image.createImage( "/fnt.png" ) );
		} catch ( Exception e ) {
			System.err.println(
					"Can't load graphical font (/fnt.png): " + e.toString() + ". Unable to continue." );
			// Without the font, busy stays set, so keyPressed ignores every key from then on.
			busy = true;
			JZip.instance.showMessage(
					"Невозможно загрузить графический шрифт. Придётся мне убить сибя )" );
		}
		scrollTop = 0;
		cursor = 0;
	}

	public final void setPath( String path ) {
		// Only mode and path change; rows stay until setItems runs, which must come afterwards
		// because buildRows branches on the mode.
		mode = MODE_ROOT;
		this.path = path;
	}

	public final void setScheme( String scheme ) {
		mode = MODE_ROOT_SCHEME;
		this.scheme = scheme;
	}

	public final void showStream( InputStream stream, String name ) {
		mode = MODE_TEXT;
		this.stream = stream;
		try {
			if ( this.stream.markSupported() ) {
				// Marks the start with the available byte count as read limit so UP can rewind; a
				// stream without mark support cannot be rewound.
				this.stream.mark( this.stream.available() );
			}
		} catch ( java.io.IOException ioe ) {}
		streamName = name;
	}

	public final void setItems( Vector items ) {
		this.items = items;
		buildRows();
	}

	public final void show() {
		JZip.instance.display.setCurrent( this );
	}

	public final int getSelectedIndex() {
		return cursor + scrollTop;
	}

	public final void paint( Graphics g ) {
		g.setColor( 0xe6, 0xe6, 0xff );
		g.fillRect( 0, 0, this.getWidth(), this.getHeight() );

		switch ( mode ) {
		case MODE_ROOT:
		case MODE_ROOT_SCHEME: {
			// Rows are counted from -scrollTop and row n is placed at n times lineHeight, so row
			// scrollTop lands just under the title bar, and the row drawn at y = 0 is hidden by
			// the bar painted afterwards.
			Enumeration ee = rows.elements();
			int itemsHandled = 0 - scrollTop;
			int lineHeight = g.getFont().getHeight();
			g.setFont( Font.getDefaultFont() );
			while ( ee.hasMoreElements() ) {
				try {
					itemsHandled++;
					// Rows from y = 0 to two lines past the bottom are drawn, rows above the
					// screen are only skipped, and the loop ends at the first row lower than that.
					if ( !( ( itemsHandled * lineHeight < 0 ) || ( itemsHandled * lineHeight > this.getHeight()
							+ ( lineHeight * 2 ) ) ) ) { // если мы на экране
						if ( mode == MODE_ROOT ) {
							ListItem item = (ListItem) ee.nextElement();
							g.setColor( 0, 0, 0 );
							g.drawImage( item.icon, 0, itemsHandled * lineHeight, Graphics.TOP | Graphics.LEFT );
							g.drawString( item.name, item.icon.getWidth(), itemsHandled * lineHeight, Graphics.TOP
									| Graphics.LEFT );
							if ( item.failed ) {
								g.setColor( 255, 0, 0 );
								g.setStrokeStyle( Graphics.SOLID );
								g.drawLine( this.getWidth() - item.icon.getWidth() - 2, itemsHandled * lineHeight, this
										.getWidth() - 2, ( itemsHandled + 1 ) * lineHeight );
								g.drawLine( this.getWidth() - 2, ( itemsHandled + 1 ) * lineHeight, this.getWidth()
										- item.icon.getWidth() - 2, itemsHandled * lineHeight );
							}
						} else {
							FileEntry item = (FileEntry) ee.nextElement();
							g.setColor( 0, 0, 0 );
							g.drawImage( item.icon(), 0, itemsHandled * lineHeight, Graphics.TOP | Graphics.LEFT );
							g.drawString( item.path, item.icon().getWidth(), itemsHandled * lineHeight, Graphics.TOP
									| Graphics.LEFT );
						}
					} else if ( !( itemsHandled * lineHeight <= this.getHeight() ) ) {
						break;
					} else {
						ee.nextElement(); // строка над экраном
					}
				} catch ( Exception ex ) {}
			}
			g.setColor( 0, 0, 0 );
			g.setStrokeStyle( Graphics.DOTTED );
			// The selected row has count cursor + 1, matching the layout above.
			g.drawRect( 0, ( cursor + 1 ) * lineHeight, this.getWidth(), lineHeight );

			g.setColor( 0, 64, 128 );
			g.setStrokeStyle( Graphics.SOLID );
			g.drawLine( 0, lineHeight, this.getWidth(), lineHeight );
			g.setColor( 0, 128, 255 );
			g.fillRect( 0, 0, this.getWidth(), lineHeight );
			g.setColor( 0xe6, 0xe6, 0xff ); // color of light blue text
			if ( mode == MODE_ROOT ) {
				g.drawString( path, this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER );
			} else if ( mode == MODE_ROOT_SCHEME ) {
				g.drawString( scheme + "://" + path, this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER );
			}
		}
			break;
		case MODE_TEXT:
			try {
				int lineHeight = font.charHeight;
				// Each paint reads onward from where the last paint stopped into a buffer below
				// the title line, so every repaint shows the next screenful.
				Image buf = Image.createImage( this.getWidth(), this.getHeight() - lineHeight );
				font.drawText( buf, stream );
				g.drawImage( buf, 0, lineHeight, Graphics.TOP | Graphics.LEFT );
				g.setColor( 0, 64, 128 );
				g.setStrokeStyle( Graphics.SOLID );
				g.drawLine( 0, lineHeight, this.getWidth(), lineHeight );
				g.setColor( 0, 128, 128 );
				g.fillRect( 0, 0, this.getWidth(), lineHeight );
				String str = "";
				if ( previousMode == MODE_ROOT ) {
					str = path;
				} else if ( previousMode == MODE_ROOT_SCHEME ) {
					str = scheme + "://" + path;
				}
				str += streamName;
				// The title is rendered into its own image, charWidth wide per character and
				// filled with the bar colour, then centred over the bar.
				Image buf1 = Image.createImage( str.length() * font.charWidth, font.charHeight );
				Graphics bufGraphics = buf1.getGraphics();
				bufGraphics.setColor( 0, 128, 128 );
				bufGraphics.fillRect( 0, 0, buf1.getWidth(), buf1.getHeight() );
				font.drawText( buf1, str );
				g.drawImage( buf1, this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER );
			} catch ( Exception e ) {
				JZip.instance.showError( e.toString() );
			}
			break;
		}
		if ( busy ) {
			g.setColor( 0xff, 0xff, 0xff );
			g.fillRect( this.getWidth() / 2 - busyIcon.getWidth() / 2 - 1, this.getHeight() / 2 - busyIcon
					.getHeight() / 2, busyIcon.getWidth() + 1, busyIcon.getHeight() );
			g.setColor( 0, 0, 0 );
			g.drawRect( this.getWidth() / 2 - busyIcon.getWidth() / 2 - 1, this.getHeight() / 2 - busyIcon
					.getHeight() / 2, busyIcon.getWidth() + 1, busyIcon.getHeight() );
			g.drawImage( busyIcon, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER );
		}
	}

	public final void keyPressed( int key ) {
		if ( busy ) {
			return;
		}
		if ( mode == MODE_TEXT ) {
			// DOWN only repaints; because paint continues reading the stream, this advances one
			// page.
			if ( this.getGameAction( key ) == Canvas.DOWN ) {
				this.repaint();
			} else if ( this.getGameAction( key ) == Canvas.UP ) {
				// UP rewinds to the mark set in showStream and redraws the first page.
				try {
					if ( stream.markSupported() ) {
						stream.reset();
						this.repaint();

					}
				} catch ( java.io.IOException ioe ) {}
			} else if ( key == Canvas.KEY_POUND ) {
				// Pound closes the stream and reloads the listing the text came from, setting the
				// mode before setItems so buildRows handles the items for it.
				try {
					stream.close();
				} catch ( java.io.IOException ioe ) {}
				busy = true;
				mode = previousMode;
				if ( mode == MODE_ROOT ) {
					setPath( JZip.instance.browser.path );
					this.repaint();
					setItems( JZip.instance.browser.listDirectory() );
					busy = false;
					this.repaint();
				} else if ( mode == MODE_ROOT_SCHEME ) {
					setScheme( selectedName );
					this.repaint();
					try {
						// path still holds the folder inside the archive that was being shown.
						setItems( ZipUtil.listEntries( selectedName, path ) );
						busy = false;
						this.repaint();
					} catch ( Throwable e ) {
						setPath( JZip.instance.browser.path );
						busy = false;
						JZip.instance.showError( e.getMessage() != null ? e.getMessage() : e.toString() );
					}
				}

			}
		} else {
			switch ( this.getGameAction( key ) ) {
			case Canvas.UP: {
				--cursor;
				// Moving above row 0 while rows are scrolled away scrolls up by one row and keeps the
				// cursor at 0.
				boolean boundary = ( cursor < 0 );
				boolean scrollable = ( scrollTop > 0 ); // естественно, не скроллится, когда список начинается с самого
														// верха
				if ( boundary || scrollable ) {
					if ( boundary ) {
						if ( scrollable ) {
							scrollTop--;
						}
					}
					if ( boundary ) {
						cursor = 0;
					}
				}
				this.repaint();
				return;
			}
			case Canvas.DOWN: {
				cursor++;
				// One line is the title, so the last usable screen row is (height − lineHeight) /
				// lineHeight; with a 320-pixel screen and 16-pixel lines that is 19, and moving to
				// 20 scrolls instead.
				boolean boundary = ( cursor >= ( this.getHeight() - Font.getDefaultFont().getHeight() )
						/ Font.getDefaultFont().getHeight() + 1 );
				boolean eof = ( cursor > rows.size() - scrollTop - 1 ); // показывая 3 файла, ожидаем курсор не ниже 2
																		// (нумерация с нуля),
																		// а учитывая сбитый скроллингом счётчик — не
																		// ниже 4—1—1.
				if ( boundary || eof ) {
					// Scrolling happens only while rows remain below; at the end of the list the
					// cursor is clamped to the last row, so 5 rows with scrollTop 0 leave it at 4.
					if ( boundary && !eof ) {
						scrollTop++;
						cursor--;
					}
					if ( eof ) {
						cursor = rows.size() - scrollTop - 1;
					}
				}
				this.repaint();
				return;
			}
			case Canvas.FIRE:
				if ( mode == MODE_ROOT ) {
					// A row whose archive already failed to open ignores FIRE.
					ListItem item = (ListItem) rows.elementAt( getSelectedIndex() );
					if ( item.failed ) {
						return;
					}
					switch ( item.kind ) {
					case 0: // directory
						busy = true;
						// Changes the shared browser's folder and lists it; setPath comes first so
						// buildRows groups the new items.
						JZip.instance.browser.changeDirectory( item.name );
						setPath( JZip.instance.browser.path );
						this.repaint();
						setItems( JZip.instance.browser.listDirectory() );
						busy = false;
						this.repaint();
						break;
					case 1: // archive
						busy = true;
						// Listing starts at the archive root; setScheme switches to archive mode
						// before setItems so the entries become rows directly.
						path = "/";
						setScheme( item.name );
						selectedName = item.name;
						this.repaint();
						try {
							setItems( ZipUtil.listEntries( item.name, path ) );
							busy = false;
							this.repaint();
						} catch ( Throwable e ) {
							setPath( JZip.instance.browser.path );
							// setItems never ran, so the folder rows remain; the failed flag makes
							// paint cross the row out in red and FIRE skip it.
							item.failed = true;
							busy = false;
							JZip.instance.showError( e.getMessage() != null ? e.getMessage() : e.toString() );
						}
						break;
					default: {
						previousMode = mode;
						try {
							busy = true;
							this.repaint();
							showStream( ZipUtil.openFile( "file://" + JZip.instance.browser.path + item.name ),
									item.name );
							busy = false;
							this.repaint();
						} catch ( Exception ex ) {
							JZip.instance.showError( ex.toString() );
							setPath( JZip.instance.browser.path );
							setItems( JZip.instance.browser.listDirectory() );
							busy = false;
						}
					}
					}
				} else if ( mode == MODE_ROOT_SCHEME ) {
					FileEntry item = (FileEntry) rows.elementAt( getSelectedIndex() );
					if ( item.isDirectory() ) {
						String name = item.path;
						String dest = path + name;
						if ( item.number == -1 ) { // entry leading to the parent directory
							// The last four characters of the joined path are removed, then
							// everything after the remaining last slash, leaving the parent
							// folder's path inside the archive.
							dest = dest.substring( 0, dest.length() - 4 );
							dest = dest.substring( 0, dest.lastIndexOf( '/' ) + 1 );
						}
						path = dest;
						busy = true;
						this.repaint();
						// An empty path means the archive root was left, so the plain folder
						// listing is restored.
						if ( path.length() < 1 ) {
							setPath( JZip.instance.browser.path );
							setItems( JZip.instance.browser.listDirectory() );
							busy = false;
							this.repaint();
							return;
						}
						try {
							// selectedName keeps the archive's name, relative to the browser's folder.
							setItems( ZipUtil.listEntries( selectedName, path ) );
							busy = false;
							this.repaint();
						} catch ( Throwable e ) {
							setPath( JZip.instance.browser.path );
							busy = false;
							JZip.instance.showError( e.getMessage() != null ? e.getMessage() : e.toString() );
						}
					} else {
						// Entries ending in .mp3, .amr or .mid are not opened; others are streamed
						// into text mode, and a null stream is reported as unreadable.
						previousMode = mode;
						String q = item.path.toLowerCase();
						if ( !( q.endsWith( ".mp3" ) || q.endsWith( ".amr" ) || q.endsWith( ".mid" ) ) ) {
							try {
								busy = true;
								this.repaint();
								InputStream entryStream = ZipUtil.openEntry( item );
								if ( entryStream == null ) {
									busy = false;
									JZip.instance.showError( "Невозможно прочитать файл из архива." );
								} else {
									showStream( entryStream, item.path );
									busy = false;
									this.repaint();
								}
							} catch ( Exception ex ) {
								busy = false;
								JZip.instance.showError( ex.toString() );
							}
						}
					}
				}
				// Every FIRE that does not return early restarts the list at its top row.
				scrollTop = 0;
				cursor = 0;
				return;
			}
			// Reached only for keys whose game action is not UP, DOWN or FIRE, since those cases
			// return; pound then opens the main menu.
			switch ( key ) {
			case Canvas.KEY_POUND:
				JZip.instance.menu.showMainMenu();
				break;
			}
		}
	}

	/**
	 * Held keys act as repeated presses, so holding DOWN keeps scrolling or paging.
	 */
	public final void keyRepeated( int key ) {
		keyPressed( key );
	}

	/** Построение списка элементов в зависимости от текущего каталога. */
	private void buildRows() {
		// Folder items are split into folders, archives and plain files with kinds 0, 1 and 2, and
		// the groups are joined in that order.
		Vector dirs = new Vector(), archives = new Vector(), files = new Vector();
		int count = 0;

		if ( mode == MODE_ROOT ) {
			Enumeration ee = items.elements();
			while ( ee.hasMoreElements() ) {
				count++;
				FileItem item = (FileItem) ee.nextElement();
				if ( item.directory ) {
					dirs.addElement( new ListItem( FileItem.folderIcon, item.name, 0 ) );
				} else if ( item.archive ) {
					archives.addElement( new ListItem( FileItem.archiveIcon, item.name, 1 ) );
				} else {
					files.addElement( new ListItem( FileItem.fileIcon, item.name, 2 ) );
				}
			}

			rows = new Vector( count );

			// Each group is ordered only pair by pair. Consecutive items are swapped when
			// compareNames returns -1, and an odd last item is appended alone.
			ee = dirs.elements();
			while ( ee.hasMoreElements() ) {
				ListItem i = (ListItem) ee.nextElement();
				ListItem j;
				try {
					j = (ListItem) ee.nextElement();
				} catch ( NoSuchElementException ex ) {
					rows.addElement( i );
					break;
				}
				int q = ZipUtil.compareNames( i.name, j.name );
				if ( q == 1 || q == 0 ) {
					rows.addElement( i );
					rows.addElement( j );
				} else if ( q == -1 ) {
					rows.addElement( j );
					rows.addElement( i );
				}
			}

			ee = archives.elements();
			while ( ee.hasMoreElements() ) {
				ListItem i = (ListItem) ee.nextElement();
				ListItem j;
				try {
					j = (ListItem) ee.nextElement();
				} catch ( NoSuchElementException ex ) {
					rows.addElement( i );
					break;
				}
				int q = ZipUtil.compareNames( i.name, j.name );
				if ( q == 1 || q == 0 ) {
					rows.addElement( i );
					rows.addElement( j );
				} else if ( q == -1 ) {
					rows.addElement( j );
					rows.addElement( i );
				}
			}

			ee = files.elements();
			while ( ee.hasMoreElements() ) {
				ListItem i = (ListItem) ee.nextElement();
				ListItem j;
				try {
					j = (ListItem) ee.nextElement();
				} catch ( NoSuchElementException ex ) {
					rows.addElement( i );
					break;
				}
				int q = ZipUtil.compareNames( i.name, j.name );
				if ( q == 1 || q == 0 ) {
					rows.addElement( i );
					rows.addElement( j );
				} else if ( q == -1 ) {
					rows.addElement( j );
					rows.addElement( i );
				}
			}
		} else if ( mode == MODE_ROOT_SCHEME ) {
			rows = items;
		}

		System.gc();
	}

}
