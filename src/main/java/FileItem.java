/*
 * Describes one listing entry by name, derives its directory and archive flags from that name, and
 * holds the shared icons.
 */
import javax.microedition.lcdui.Image;

public final class FileItem {

    public boolean directory;
    public boolean archive;

    public final static Image blankIcon = Image.createImage(16,16);
    public static Image folderIcon;
    public static Image archiveIcon;
    public static Image fileIcon;

    // Sets the icons used for file items
    public final static void setIcons(Image[] i) {
        // The array must hold at least three images, in the order folder, archive, file.
        folderIcon = i[0];
        archiveIcon = i[1];
        fileIcon = i[2];
    }


    public String name;
    // Constructs item for provided file name
    public FileItem(String name, String path) {

        if(name.endsWith("/")) directory = true;
        // The two checks are separate, so a name like "x.zip/" counts as both a directory and an
        // archive.
        if(name.toLowerCase().endsWith(".jar")||name.toLowerCase().endsWith(".zip")) archive = true;
        this.name = name;

    }

}
