/*
 * Holds one process-wide FileSystem: init installs a given provider or builds an
 * ExtFileSystemProvider from base, and instance returns it, throwing CALLAVEL020001 before any
 * init.
 */
package com.callavel.filesystem;

import java.io.File;

/**
 * 文件系统包装类，对文件系统提供初始化访问，提供默认系统文件系统访问。
 */
public class FileSystemWrapper {
	private static FileSystem fileSystem = null;

	public static synchronized void init(String base) {
		init(base, null);
	}

	/**
	 * Normalizes backslashes and cuts at the last slash, so "a\b\c.w" gives "a/b"; a name with no
	 * separator throws CALLAVEL020000.
	 */
	public static String getParentFile(String file) {
		String parentFile = file;
		if (parentFile.contains("\\")) {
			parentFile = file.replaceAll("\\\\", "/");
		}
		if (parentFile.contains("/")) {
			parentFile = parentFile.substring(0,parentFile.lastIndexOf("/"));
		}else {
			throw FileSystemException.create("CALLAVEL020000", file);
		}
		return parentFile;
	}
	
	public static synchronized void init(String base, FileSystem provider) {
		if (provider == null) {
			fileSystem = new ExtFileSystemProvider(base);
		} else {
			fileSystem = provider;
		}
	}

	public static synchronized FileSystem instance() {
		if (fileSystem == null) {
			throw FileSystemException.create("CALLAVEL020001");
		}
		return fileSystem;
	}
	
	public static String getFilename(File file){
		String filename = file.getName();
		if(filename.contains("\\")){
			filename = filename.replaceAll("\\\\", "/");
		}
		if(filename.contains("/")){
			filename = filename.substring(filename.lastIndexOf("/") + 1);
		}
		return filename;
	}
}
