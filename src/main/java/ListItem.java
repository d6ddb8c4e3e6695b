/*
 * One folder-list row: icon, name, kind (0 folder, 1 archive, 2 file) and a failure flag.
 */
import javax.microedition.lcdui.Image;

public final class ListItem {

	public Image icon;
	public String name;
	public int kind;
	public boolean failed;

	public ListItem( Image i, String n, int k ) {
		icon = i;
		name = n;
		kind = k;
	}

}
