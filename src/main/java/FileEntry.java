import javax.microedition.lcdui.Image;

public final class FileEntry {
    public int kind;
    public String path;
    public String name;

    /**
     * Only kind, path and name are kept; year, size, time and platform are discarded.
     */
    public FileEntry(int kind, String path, int year, long size, long time, long platform, String name) {
        this.kind = kind;
        this.path = path;
        this.name = name;
    }

    public final Image icon() {
        // A trailing slash or backslash marks a directory.
        if (this.path.endsWith("/") || this.path.endsWith("\\")) {
            return FileItem.folderIcon;
        }
        return FileItem.fileIcon;
    }

    public final boolean isDirectory() {
        return this.path.endsWith("/") || this.path.endsWith("\\");
    }
}
