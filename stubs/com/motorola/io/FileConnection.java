/*
 * Stand-in for Motorola's com.motorola.io.FileConnection, which no registry serves: the members
 * that JZip calls, over the folder that com.motorola.io.FileSystem serves.
 */
package com.motorola.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

public class FileConnection implements Connection {

	private final String path;
	private final File file;

	FileConnection(String path) {
		this.path = path;
		this.file = new File(FileSystem.root(), path);
	}

	public boolean exists() {
		return file.exists();
	}

	/** Full paths of the folder's entries, such as "/a/docs/" for a folder in "/a/". */
	public String[] list() throws IOException {
		File[] files = file.listFiles();
		if (files == null) {
			throw new IOException(path + " is not a folder");
		}
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = path + files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		return names;
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public void close() {
	}
}
