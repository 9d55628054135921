/*
 * Holds a file with a path and size set by the caller; getFileLength returns whatever
 * setFileLength stored, not the File's current length.
 */
package com.norsavan.rubbish.bean;

import java.io.File;

public class FileBean {
	/**
	 * 路径
	 */
	private String path;
	/**
	 * 文件大小
	 */
	private long size;
	/**
	 * 文件
	 */
	private File file;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileLength() {
		return size;
	}

	public void setFileLength(long size) {
		this.size = size;
	}
}
