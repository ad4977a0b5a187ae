/*
 * Copies the file at source to target through NIO, replacing a target that exists; failures
 * surface as IOException.
 */
package com.sap.sdb.tools.loader.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file, replacing an existing target.
 */
public class LoaderFileCopy {

	public static void copyFiles(String source, String target) throws IOException {
		Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
