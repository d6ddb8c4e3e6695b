/*
 * Holds an archive listing entry's number, path and archive name. A path ending in a forward slash
 * or a backslash counts as a directory, which gets FileItem's folderIcon, while any other path
 * gets fileIcon.
 */
import javax.microedition.lcdui.Image;

public final class FileEntry {
    public int number;
    public String path;
    public String archive;

    /**
     * Only number, path and archive are kept; compression, crc and both sizes are discarded.
     */
    public FileEntry(int number, String path, int compression, long crc, long compressedSize, long uncompressedSize, String archive) {
        this.number = number;
        this.path = path;
        this.archive = archive;
    }

    public final Image icon() {
        if (this.path.endsWith("/") || this.path.endsWith("\\")) {
            return FileItem.folderIcon;
        }
        return FileItem.fileIcon;
    }

    public final boolean isDirectory() {
        return this.path.endsWith("/") || this.path.endsWith("\\");
    }
}
