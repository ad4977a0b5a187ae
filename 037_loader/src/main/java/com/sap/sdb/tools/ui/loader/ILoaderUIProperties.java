package com.sap.sdb.tools.ui.loader;

/**
 * UI (SWT) and graphic specific properties for Loader Plug-in.
 * <p>
 * Properties are used to customize the workbench. The following is a list.<br>
 * </p>
 */
public interface ILoaderUIProperties
{
  /**
   * Base directory for importing schema/table metadata.
   * @see ILoaderUIProperties#SCHEMA_EXPORT_PATH
   */
  public static final String SCHEMA_IMPORT_PATH = "SchemaImportPath";  //$NON-NLS-1$

  /**
   * Base directory for exporting schema/table metadata.
   * @see ILoaderUIProperties#SCHEMA_IMPORT_PATH
   */
  public static final String SCHEMA_EXPORT_PATH = "SchemaExportPath";  //$NON-NLS-1$
}
