import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;
import com.motorola.io.FileConnection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class ZipUtil {

    // Orders two names of a listing; every pair counts as equal, so 0 is always returned
    public final static int compareNames(String first, String second) {
        return 0;
    }

    // Reads the local file headers of an archive and returns the entries of the given directory inside it.
    // file is the archive's name relative to the browser's folder.
    public final static Vector listEntries(String file, String path) throws Throwable {

        Vector entryList = new Vector();
        DataInputStream zipFile = null;
        try {
            zipFile = new DataInputStream(ZipUtil.openFile("file://" + JZip.instance.browser.path + file));
        } catch (Exception e) {
            // Failures while opening are rethrown with a message that asks the user to allow file
            // system access.
            throw new Throwable("JVM выкинула " + e.toString() + " (причина: " + e.getMessage() + ") при попытке чтения файла " + file + ". Убедитесь, что Вы разрешили архиватору доступ к файловой системе.");
        }

        int entryCount = 0;

        boolean eof = false;
        byte[] tmp = new byte[26];
        byte[] signature;

        signature = new byte[4];
        // Reading stops at end of file or at the first central directory header. Any other
        // signature aborts the listing with an error.
        while (true) {
            if (zipFile.read(signature, 0, 4) == -1) {
                eof = true;
            } // end of file
            if (eof) {
                break;
            }
            switch ((int) readLong(signature, 0)) {
                case 0x02014b50: // central directory
                    eof = true;
                    break;
                case 0x04034b50: // local file header
                    entryCount++;
                    zipFile.read(tmp, 0, 26);

                    // Читаем заголовок текущего файла
                    int compression;
                    long crc;
                    long compressedSize;
                    long uncompressedSize;
                    int extraLength;
                    int nameLength;
                    // Offsets count from the end of the 4-byte signature and follow the ZIP local
                    // header layout: method at 4, CRC at 10, sizes at 14 and 18, and name and
                    // extra lengths at 22 and 24.
                    compression = readInt(tmp, 4);
                    crc = readLong(tmp, 10);
                    compressedSize = readLong(tmp, 14);
                    uncompressedSize = readLong(tmp, 18);
                    nameLength = readInt(tmp, 22);
                    extraLength = readInt(tmp, 24);
                    byte buffer[] = new byte[nameLength];
                    zipFile.read(buffer, 0, nameLength);
                    // Skipping the extra field and the compressed data lands on the next
                    // signature. A short skip means the file ends early, and it is reported as
                    // damaged.
                    if (zipFile.skipBytes((int) (extraLength + compressedSize)) < extraLength + compressedSize) {
                        zipFile.close();
                        throw new Throwable("Файл " + JZip.instance.browser.path + file + " повреждён или не является архивом.");
                    }
                    // Entries are numbered from 1 in file order, and the name bytes are decoded
                    // with the platform default charset.
                    entryList.addElement(new FileEntry(entryCount, new String(buffer), compression, crc, compressedSize, uncompressedSize, JZip.instance.browser.path + file));
                    break;
                default:
                    zipFile.close();
                    throw new Throwable("Файл " + file + " повреждён или не является архивом.");
            }
        }
        zipFile.close();
        System.gc();


        // An archive that has no local header before the central directory or the end of file
        // counts as empty.
        if (entryList.capacity() < 1 || entryCount < 1) {
            throw new Throwable("Файл " + file + ", возможно, пуст.");
        }
        
        Enumeration entries = entryList.elements();
        // entryCount is at least 1 here, so the initial capacity is never negative.
        Vector listing = new Vector(entryCount-1);

        // Every listing starts with the "../" entry, which has number -1 and no archive path.
        listing.addElement(new FileEntry(-1, "../", 0, 0, 0, 0, null));

        // Dropping the first character turns "/" into an empty string, which selects the archive
        // root, and turns "/docs/" into "docs/".
        String folder = path.substring(1);
        if (folder.length() < 1) {
            while (entries.hasMoreElements()) {
                FileEntry entry = (FileEntry) entries.nextElement();
                int firstSlash = entry.path.indexOf('/');
                if (firstSlash == -1){
                    firstSlash = entry.path.indexOf('\\');
                }
                int lastSlash = entry.path.lastIndexOf('/');
                if (lastSlash == -1){
                    lastSlash = entry.path.lastIndexOf('\\');
                }

                // only top-level files and top-level directories belong to the root listing
                if (firstSlash == -1 || (lastSlash == firstSlash && (entry.path.endsWith("/")||entry.path.endsWith("\\")))) {
                    listing.addElement(entry);
                    continue;
                }
            }
        } else {
            while (entries.hasMoreElements()) {
                FileEntry entry = (FileEntry) entries.nextElement();
                int position = entry.path.indexOf(folder);
                int lastSlash = entry.path.lastIndexOf('/');
                if (lastSlash == -1){
                    lastSlash = entry.path.lastIndexOf('\\');
                }

                // For example, with path "/docs/", "docs/a.txt" becomes "a.txt" and "docs/sub/"
                // becomes "sub/", and both are kept. "docs/sub/b.txt" leaves "sub/b.txt", which
                // still has an inner slash, so it is dropped, and so is "docs/sub/deeper/". An
                // entry that doesn't start with "docs/", such as "x/docs/c.txt", is dropped too.
                if (
                        position == 0 && (
                        ((position != -1) && (lastSlash != -1)) ||
                        ((lastSlash == position + folder.length()) && entry.path.endsWith("/")) ||
                        entry.path.endsWith("\\")
                        )
                        &&
                        (entry.path.substring(position + folder.length()).length() > 0)
                        ) {
                    String rest = entry.path.substring(position + folder.length());
                    if (
                            (rest.indexOf('/') == -1 && rest.indexOf('\\') == -1)
                            ||
                            rest.indexOf('/') == rest.length() - 1 ||
                            rest.indexOf('\\') == rest.length() - 1
                            ) {
                        // The entry is renamed to the part below the current directory, so the
                        // listing shows names relative to it.
                        entry.path = rest;
                        listing.addElement(entry);
                        continue;
                    }
                }
            }
        }

        return listing;
    }
    
    
    
    // Opens the entry that entry.number numbers (from 1, in file order, as listEntries counts them) in
    // the archive at entry.archive, stored or deflated, as a stream that supports mark and reset
    public final static InputStream openEntry(FileEntry entry) {
        DataInputStream zipFile = null;
        try {
            zipFile = new DataInputStream(ZipUtil.openFile("file://" + entry.archive));
        } catch (Exception e) {
            return null;
        }

        byte[] tmp = new byte[26];
        byte[] signature;

        signature = new byte[4];
        try {
            for (int i = 1; ; i++) {
                zipFile.readFully(signature);
                // Anything but a local file header, the central directory among them, means the
                // entry can't be reached.
                if (readLong(signature, 0) != 0x04034b50) {
                    return null;
                }
                zipFile.readFully(tmp);

                int compression;
                long compressedSize;
                long uncompressedSize;
                int extraLength;
                int nameLength;
                compression = readInt(tmp, 4);
                compressedSize = readLong(tmp, 14);
                uncompressedSize = readLong(tmp, 18);
                nameLength = readInt(tmp, 22);
                extraLength = readInt(tmp, 24);

                zipFile.skipBytes(nameLength+extraLength);
                if (i < entry.number) {
                    zipFile.skipBytes((int) compressedSize);
                    continue;
                }
                byte[] data = new byte[(int) compressedSize];
                zipFile.readFully(data);
                if (compression == 0) {
                    return new ByteArrayInputStream(data);
                }
                if (compression != 8) {
                    return null;
                }
                // Method 8 is raw deflate data, with no zlib header.
                byte[] buffer = new byte[(int) uncompressedSize];
                Inflater inflater = new Inflater(true);
                inflater.setInput(data);
                inflater.setOutput(buffer);
                inflater.inflate(JZlib.Z_FINISH);
                // JZlib's raw inflate can stop short of Z_STREAM_END at the end of its input, so
                // the entry counts as read once all of its bytes came out.
                if (inflater.getTotalOut() != uncompressedSize) {
                    return null;
                }
                return new ByteArrayInputStream(buffer);
            }
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                zipFile.close();
            } catch (IOException ex) {
            }
        }
    }
    // Opens a MIDlet resource (path beginning with "/") or a "file://" URL; anything else gives null
    public final static InputStream openFile(String f) throws Exception{
        InputStream inputstream =null;
        if(f.startsWith("/")){

            Class midletClass = Class.forName("javax.microedition.midlet.MIDlet");
            inputstream = midletClass.getResourceAsStream(f);
        } else if(f.startsWith("file://")){
            // Version 1 uses the Motorola file API and any other value uses the JSR 75
            // FileConnection. Both throw IOException when the file does not exist.
            if(JZip.instance.fileApiVersion == 1){
                FileConnection c = (FileConnection) Connector.open(f);
                if (c == null) throw new IOException("Can't open file connection.");
                if (!c.exists()) { c.close(); throw new IOException(f + " does not exists."); }
                inputstream = c.openInputStream();
                c.close();
                if (inputstream == null) throw new IOException("Can't open input stream.");
            }else{
                javax.microedition.io.file.FileConnection c = (javax.microedition.io.file.FileConnection) Connector.open(f);
                if (c == null) throw new IOException("Can't open file connection.");
                if (!c.exists()) { c.close(); throw new IOException(f + " does not exists."); }
                inputstream = c.openInputStream();
                c.close();
                if (inputstream == null) throw new IOException("Can't open input stream.");
                
            }
        }
        return inputstream;
    }

    // Reads a long value from provided byte array at provided offset
    public final static long readLong(byte[] array, int offset) {
        // Reads four bytes little-endian as an unsigned 32-bit value, so bytes 50 4B 03 04 give
        // 0x04034B50. Each shifted byte is masked so sign extension cannot leak in, and the result
        // always lies between 0 and 0xFFFFFFFF.
        return ((long) array[offset++] & 0xFF) | (((long) array[offset++] << 8) & 0xFF00) | (((long) array[offset++] << 16) & 0xFF0000) | (((long) array[offset] << 24) & 0xFF000000L);
    }

    // Reads an int value from provided byte array at provided offset
    public final static int readInt(byte[] array, int offset) {
        // Reads two bytes little-endian as an unsigned value, so bytes 1A 00 give 26. The result
        // always lies between 0 and 65535.
        return array[offset++] & 0xFF | (array[offset] << 8) & 0xFF00;
    }
    
}
