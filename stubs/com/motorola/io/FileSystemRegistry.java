/*
 * Stand-in for Motorola's com.motorola.io.FileSystemRegistry, which no registry serves: one root
 * for each subfolder of the folder that com.motorola.io.FileSystem serves.
 */
package com.motorola.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSystemRegistry {

	/** Roots as "/a/". */
	public static String[] listRoots() {
		List<String> roots = new ArrayList<String>();
		File[] files = FileSystem.root().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				roots.add("/" + files[i].getName() + "/");
			}
		}
		return roots.toArray(new String[0]);
	}
}
