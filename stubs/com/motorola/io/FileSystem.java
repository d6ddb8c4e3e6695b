/*
 * Stand-in for the Motorola phone's own file system, which no registry serves. Started by
 * MicroEmulator as "--impl com.motorola.io.FileSystem", it serves "file://" URLs through
 * com.motorola.io.FileConnection over a folder of this machine: the system property
 * com.motorola.io.root, by default the folder that MicroEmulator's JSR-75 file system serves.
 */
package com.motorola.io;

import java.io.File;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class FileSystem extends ConnectorAdapter {

	public FileSystem() {
		ImplFactory.registerGCF("file", this);
	}

	static File root() {
		return new File(System.getProperty("com.motorola.io.root",
				System.getProperty("user.home") + "/.microemulator/filesystem"));
	}

	public Connection open(String name, int mode, boolean timeouts) {
		return new FileConnection(name.substring("file://".length()));
	}
}
