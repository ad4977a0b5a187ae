/*
 * Static helpers for the on-disk layout, in which the database folder holds one folder per schema
 * and each schema folder holds one folder per table. Rewrites use a ~-prefixed auxiliary file.
 * renameIntoAuxFileAndGetNewFile moves the current file aside and returns the normal path to
 * write. On the next open, getAuxFileOrNormalFile puts a non-empty ~ file back in place of the
 * normal file and drops an empty one. Other helpers copy the folder tree into a timestamped
 * backup, delete files and check stream version stamps. When a Console is given, drops, renames
 * and creates are logged to it.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

abstract class DataFile {
  static final String AUX_FILE_PREFIX = "~";

  private static final String TIMESTAMP_FORMAT = "_yyyyMMdd_HHmmss";

  /**
   * Rejects a name when either the normal file or its ~ file exists; both cases are reported as a
   * duplicate table name.
   */
  static void checkDuplFile(File folder, String fileName) throws IOException {
    File auxFile = new File(folder,
      (AUX_FILE_PREFIX + fileName));
    File normFile = new File(folder, fileName);
    if (normFile.exists()) {
      throw new IOException(DataErrorText.DUPLICATE_TABLE_NAME
        + normFile.getPath());
    }
    if (auxFile.exists()) {
      throw new IOException(DataErrorText.DUPLICATE_TABLE_NAME
        + auxFile.getPath());
    }
  }

  /**
   * Copies two levels deep: plain files in the root go to the backup root, and each table folder's
   * plain files go to backup/schema/table. Plain files sitting directly in a schema folder, and
   * deeper subfolders, are not copied. An unreadable root copies nothing.
   */
  static void copyDatabaseFolder(File folder, String backupFolderName)
    throws IOException {
    File file;
    SimpleDateFormat formatter = new SimpleDateFormat(TIMESTAMP_FORMAT);
    backupFolderName = backupFolderName + formatter.format(new Date());
    String dirName, schemaFolderPath;
    File[] schemaFolderList = folder.listFiles();
    if (schemaFolderList == null) {
      return;
    }
    File[] tableFolderList;
    for (int i = 0; i < schemaFolderList.length; ++i) {
      file = schemaFolderList[i];
      if (file.isDirectory()) {
        dirName = file.getName();
        tableFolderList = file.listFiles();
        if (tableFolderList != null) {
          schemaFolderPath = backupFolderName + File.separator + dirName;
          for (int j = 0; j < tableFolderList.length; ++j) {
            copyTableFolder(tableFolderList[j], schemaFolderPath);
          }
        }
      }
      else {
        copyFile(file, backupFolderName);
      }
    }
  }

  /**
   * Creates the target folder on demand, and wraps failures other than IOException in an
   * IOException.
   */
  private static void copyFile(File oldFile, String backupFolderName)
    throws IOException {
    try {
      File newFileFolder = new File(backupFolderName);
      if (!newFileFolder.exists()) {
        createFolder(newFileFolder);
      }
      File newFile = new File(newFileFolder, oldFile.getName());
      Utilities.copyFile(oldFile, newFile);
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IOException(e.toString());
    }
  }

  private static void copyTableFolder(File tableFolder, String schemaFolderPath)
    throws IOException {
    File[] fileList = tableFolder.listFiles();
    if (fileList == null) {
      return;
    }
    File file;
    String tablePath = (schemaFolderPath  + File.separator
      + tableFolder.getName());
    for (int i = 0; i < fileList.length; ++i) {
      file = fileList[i];
      if (!file.isDirectory()) {
        copyFile(file, tablePath);
      }
    }
  }

  /**
   * Exceptions thrown by mkdirs, such as SecurityException, are rethrown as IOException naming the
   * folder.
   */
  static void createFolder(File folder) throws IOException {
    try {
      folder.mkdirs();
    }
    catch (Exception e) {
      throw new IOException(DataErrorText.DATABASE_FOLDER_NOT_ACCESSIBLE
        + folder.getAbsolutePath() + " (" + e.toString() + ")");
    }
  }

  /**
   * Drops a table folder's plain files except those ending in .lob; subfolders are not touched.
   */
  static void deleteFilesWithoutLargeObj(File tableFolder, Console cons)
    throws IOException {
    File file;
    File[] fileList = tableFolder.listFiles();
    if (fileList == null) {
      return;
    }
    for (int i = 0; i < fileList.length; ++i) {
      file = fileList[i];
      if (!file.isDirectory()
        && !file.getName().endsWith(".lob")) {
        dropFile(file, cons);
      }
    }
  }

  /**
   * Empties each subfolder before dropping it, so File.delete meets an empty directory. Entries
   * named exceptFileName are kept at every depth, and a kept entry inside a subfolder makes that
   * subfolder's drop throw.
   */
  static void deleteFolderContents(File folder, String exceptFileName,
    Console cons)
    throws IOException {
    File[] fileList = folder.listFiles();
    if (fileList == null) {
      return;
    }
    File file;
    for (int i = 0; i < fileList.length; ++i) {
      file = fileList[i];
      if (file.isDirectory()) {
        deleteFolderContents(file, exceptFileName, cons);
      }
      if (!(exceptFileName != null && file.getName().equals(exceptFileName))) {
        dropFile(file, cons);
      }
    }
  }

  static void dropAuxFile(File folder, String fileName, Console cons)
    throws IOException {
    File auxFile = new File(folder,
      (AUX_FILE_PREFIX + fileName));
    dropFile(auxFile, cons);
  }

  /**
   * A missing file counts as deleted. The DROP line is logged even when delete returns false, and
   * a false result then throws with the absolute path.
   */
  static void dropFile(File file, Console cons) throws IOException {
    boolean isDelete = true;
    try {
      if (file.exists()) {
        isDelete = file.delete();
        if (cons != null) {
          cons.writeThreadAndLine("DROP   " + file.getPath());
        }
      }
    }
    catch (Exception e) {
      throw new IOException(e.toString());
    }
    if (!isDelete) {
      throw new IOException(DataErrorText.CANNOT_DELETE_FILE
        + file.getAbsolutePath());
    }
  }

  /**
   * Empties the schema folder and then deletes it; a missing folder is skipped.
   */
  static void dropSchemaFolder(File dbFolder, String schema, Console cons)
    throws IOException {
    File schemaFolder = new File(dbFolder, schema);
    if (schemaFolder.exists()) {
      deleteFolderContents(schemaFolder, null, cons);
      dropFile(schemaFolder, cons);
    }
  }

  /**
   * When a ~ file exists, the normal file is dropped first. The ~ file is then removed if empty or
   * renamed to the normal name. The normal path is returned in every case, and the file there may
   * not exist.
   */
  static File getAuxFileOrNormalFile(File folder, String fileName,
    Console cons) throws IOException{
    File auxFile = new File(folder,
      (AUX_FILE_PREFIX + fileName));
    File normFile = new File(folder, fileName);
    if (auxFile.exists()) {
      try {
        dropFile(normFile, cons);
        if (auxFile.length() == 0) {
          dropFile(auxFile, cons);
        }
        else {
          renameFile(auxFile, normFile, cons);
        }
      }
      catch (IOException e) {
        throw e;
      }
      catch (Exception e) {
        throw new IOException(e.toString());
      }
    }
    return normFile;
  }

  /**
   * Only builds tableFolder/identifier+suffix without touching the disk; getTableFileCheckAuxFile
   * resolves a leftover ~ file first.
   */
  static File getTableFile(TableImpl table, String fileSuffix)
    throws IOException {
    String fileName = (table.getTableIdentifier() + fileSuffix);
    File tableFolder = table.getTableFolder();
    return new File(tableFolder, fileName);
  }

  static File getTableFileCheckAuxFile(TableImpl table, String fileSuffix,
    Console cons) throws IOException {
    String fileName = (table.getTableIdentifier() + fileSuffix);
    File tableFolder = table.getTableFolder();
    return getAuxFileOrNormalFile(tableFolder, fileName, cons);
  }

  static File getTableFolder(File dbFolder, TableName tableName) {
    File schemaFolder = new File(dbFolder, tableName.getSchema());
    return new File(schemaFolder, tableName.getIdentifier());
  }

  /**
   * Reads one int and throws unless it equals validVersion, e.g. caption "end logentry", read 5,
   * expected 7 gives "... end logentry version 5 (expected 7)" plus " in path" when a file is
   * given.
   */
  static int getVersionFromStream(DatabaseInputStream stream,
    int validVersion, String tryCaption, File file) throws IOException {
    int version = stream.readInt();
    if (version != validVersion) {
      String path = "";
      if (file != null) {
        path = " in " + file.getAbsolutePath();
      }
      throw new IOException(DataErrorText.STREAM_VERSION_MISMATCH
        + tryCaption + " version " + version + " (expected " + validVersion
        + ")" + path);
    }
    return version;
  }

  /**
   * Prints a folder's contents after its own line, so nested entries appear above their folder;
   * the header is printed only at the top level. Errors are printed rather than thrown.
   */
  static void printFolderContents(String header, File folder, Console cons) {
    if (header != null) {
      cons.writeLineFeedAndLine(header + ": " + folder.getPath());
    }
    try {
      File[] fileList = folder.listFiles();
      if (fileList != null) {
        for (int i = 0; i < fileList.length; ++i) {
          File file = fileList[i];
          if (file.isDirectory()) {
            printFolderContents(null, file, cons);
          }
          cons.writeLine("   " + file.getPath());
        }
      }
    }
    catch (Exception e) {
      cons.writeLine(e.toString());
    }
  }


  /**
   * Logs before the attempt; renameTo returning false becomes an IOException naming both paths.
   */
  static void renameFile(File oldFile, File newFile, Console cons)
    throws IOException {
    boolean isRename = false;
    if (cons != null) {
      cons.writeThreadAndLine("RENAME " + oldFile.getPath() + " -> "
        + newFile.getName());
    }
    try {
      isRename = oldFile.renameTo(newFile);
    }
    catch (Exception e) {
      throw new IOException(e.toString());
    }
    if (!isRename) {
      throw new IOException(DataErrorText.CANNOT_RENAME_FILE
        + oldFile.getAbsolutePath()
        + " into "+ newFile.getAbsolutePath());
    }
  }


  /**
   * First resolves any leftover ~ file. It then renames the existing normal file to ~, or creates
   * an empty ~ file, and the folder if needed, when there is none. The returned normal path is
   * free for the caller to write; an empty ~ file is later dropped by getAuxFileOrNormalFile.
   */
  static File renameIntoAuxFileAndGetNewFile(File folder, String fileName,
    Console cons) throws IOException {
    File normFile = getAuxFileOrNormalFile(folder, fileName, cons);
    File auxFile = new File(folder, (AUX_FILE_PREFIX + fileName));
    try {
      if (normFile.exists()) {
        renameFile(normFile, auxFile, cons);
      }
      else {
        if (!folder.exists()) {
          createFolder(folder);
        }
        auxFile.createNewFile();
        if (cons != null) {
          cons.writeThreadAndLine("CREATE " + auxFile.getPath());
        }
      }
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e1) {
      throw new IOException(e1.toString());
    }
    return new File(folder, fileName);
  }
}
