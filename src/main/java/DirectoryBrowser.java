/*
 * Tracks the current folder and turns its contents into FileItem lists for a FileBrowser view.
 * listDirectory reads either a folder or, when path is "/", the file system roots. It goes through
 * the Motorola API when JZip.instance.fileApiVersion is 1 and through JSR-75 otherwise.
 * changeDirectory only rewrites path, so refresh has to be called afterwards to show the new
 * listing.
 */
import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class DirectoryBrowser {

    public FileBrowser view;

    /**
     * A length of 1 (just "/") is treated as the root, where the roots are listed instead of a
     * folder.
     */
    public String path = "/a/";

    // Returns directory listing for the current directory
    public final Vector listDirectory() {

        String path = this.path;
        Vector entries = new Vector();

        try {
            

            if (path.length() > 1) { // not in the root

                if(JZip.instance.fileApiVersion == 1){
                    FileConnection fc1 = (FileConnection) Connector.open("file://" + path);
                    String fileListing[] = fc1.list();
                    fc1.close();
                    // Every folder listing starts with "../", even inside a root, where "../"
                    // leads back to the root list.
                    entries.addElement(new FileItem("../", path));
                    FileItem item ;
                    for (int i = 0; i < fileListing.length; i++) {
                        // Motorola's list gives names with the folder prefix, which is cut off by
                        // the length of path, so "/a/x.txt" under "/a/" becomes "x.txt".
                        item = new FileItem(fileListing[i].substring(path.length()), path);
                        entries.addElement(item);
                    }

                }else{
                    javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection) Connector.open("file://" + path);
                    Enumeration fileListing = fc.list();
                    FileItem item ;
                    entries.addElement(new FileItem("../", path));
                    while (fileListing.hasMoreElements()) {
                        item = new FileItem((String) fileListing.nextElement(), path);
                        entries.addElement(item);
                    }
                    fc.close();
                }
                
            } else {

                if(JZip.instance.fileApiVersion == 1){
            
                    String str[] = FileSystemRegistry.listRoots();
                    FileItem item ;
                    for(int i = 0;i<str.length;i++){
                        // Motorola's roots come as "/a/": the first character is dropped before
                        // display. JSR-75's come as "a/" and are kept as they are.
                        item = new FileItem(str[i].substring(1), "/");
                        entries.addElement(item);
                    }
                }else{
                    Enumeration fileListing = javax.microedition.io.file.FileSystemRegistry.listRoots();
                    FileItem item ;
                    while (fileListing.hasMoreElements()) {
                        item = new FileItem((String)fileListing.nextElement(), "/");
                        entries.addElement(item);
                    }
                }

            }

            System.err.println("File listing of " + path + " received.");

        } catch (final Exception e) {
            // Any failure, even partway, discards the entries gathered so far, and the view then
            // gets an empty list.
            JZip.instance.showError("Невозможно получить листинг файлов папки «" + path + "». Убедитесь, что Вы залили соответствующий pat-файл.");
            return new Vector();
        }
        System.gc();


        return entries;
    }

        public final void refresh(){
        // The view is shown before the listing, so that an error form that the listing shows
        // stays in front of it.
        view.setPath(path);
        view.show();
        view.setItems(listDirectory());
    }

    public final void changeDirectory(String subpath){
        String nPath = path + subpath;

         if(nPath.endsWith("../")){
            // For example, "/a/b/" plus "../" gives "/a/b/../", which is cut to "/a/b" and then to
            // "/a/"; from "/a/" the same steps give "/", the root.
            nPath = nPath.substring(0,nPath.length()-4); // drop the trailing "/../"
            nPath = nPath.substring(0,nPath.lastIndexOf('/')+1); // till last slash
            this.path = nPath;
            return;
        }
        // Any other subpath is appended unchecked, so "docs/" under "/a/" gives "/a/docs/"; it
        // must end in "/" to keep path a folder.
        this.path = nPath;
    }

}
