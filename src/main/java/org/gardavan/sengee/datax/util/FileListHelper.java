/*
 * Converts between the brackets UniformFile and FileType types and the opa FileEntry and
 * FileSearchType types: file listings are copied field by field into new FileEntry objects, and a
 * search type is mapped to a FileType.
 */
package org.gardavan.sengee.datax.util;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.gardavan.brackets.ufl.FileType;
import org.gardavan.brackets.ufl.UniformFile;
import org.gardavan.sengee.opa.FileEntry;
import org.gardavan.sengee.opa.FileSearchType;

public abstract class FileListHelper {
	
	/**
	 * Keeps the input order; an IOException from any file's attributes aborts the whole
	 * conversion.
	 */
	public static List<FileEntry> toFileEntires(List<UniformFile> uniformFiles) throws IOException {
		List<FileEntry> fileEntries = new LinkedList<FileEntry>();
		for(UniformFile uniformFile:uniformFiles) {
			fileEntries.add(toFileEntry(uniformFile));
		}
		return fileEntries;
	}

	public static FileEntry toFileEntry(UniformFile uniformFile) throws IOException {
		FileEntry fileEntry = new FileEntry();
		fileEntry.setName(uniformFile.getUfl().getName());
		fileEntry.setPath(uniformFile.getUfl().getPath());
		fileEntry.setDirectory(uniformFile.isDirectory());
		fileEntry.setGroup(uniformFile.getGroup());
		fileEntry.setOwner(uniformFile.getOwner());
		fileEntry.setPermissions(uniformFile.getPermissions());
		return fileEntry;
	}
	
	public static FileType toBracketFileType(FileSearchType searchType) {
		if(searchType == FileSearchType.FILE) {
			return FileType.FILE;
		}
		if(searchType == FileSearchType.DIRECTORY) {
			return FileType.DIRECTORY;
		}
		// Any other search type, including null, falls back to ALL.
		return FileType.ALL;
	}
}
