/*
 * Base class for the import wizard pages, adding a file-open dialog and helpers that guess default
 * catalog, data and package file names in a directory. Each guess helper first tries the given
 * base name with known extensions, and returns only a file name, or an empty string when nothing
 * matches.
 */
package com.sap.sdb.tools.ui.loader.wizards.load;

import com.sap.sdb.tools.ui.loader.ILoaderProperties;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public abstract class ImportWizardPage extends WizardPage {
	
	public ImportWizardPage (String pageName) {
		super(pageName);
	}

	public ImportWizardPage (String pageName, String title) {
		super(pageName,title,null);
	}

	protected String browseForFileName(String path, boolean isCatalogFile) {
		// Opens a system-modal open dialog on the active workbench window and returns the chosen
		// path, or null when the user cancels, as FileDialog.open does.
		FileDialog dlg = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.SYSTEM_MODAL);
		dlg.setFilterPath(path);
		if (true == isCatalogFile) {
			dlg.setText("Open catalog file");
			dlg.setFilterExtensions(ILoaderProperties.CATALOGFILE_EXTENSIONS);
		} else {
			dlg.setText("Open data file");
			// Table import pages get the table data-file filter; every other subclass gets the
			// schema filter.
			if (this instanceof TableImportWizardFilesPage) {
				dlg.setFilterExtensions(ILoaderProperties.DATAFILE_EXTENSIONS_TABLE);
			} else {
				dlg.setFilterExtensions(ILoaderProperties.DATAFILE_EXTENSIONS_SCHEMA); 
			}
		}
		return dlg.open();
	}
	
	protected String initCatalogFileName(String path, String filename) {
		String _catalogFileName = "";
		
		File _file = null;
		if ((null != filename) && (0 != filename.length())) {
			// Example: path /exp and filename SALES test /exp/SALES.CATALOG; if that file is
			// missing, the directory scan below takes over.
			_catalogFileName = filename + ".CATALOG";
			_file = new File(path + File.separator + _catalogFileName);
			if (false == _file.exists()) {
				_catalogFileName = "";
			}
		}
		if (0 == _catalogFileName.length()) {
			_file = new File(path);
			// Matches names ending in .CATALOG in any letter case. File.list gives no fixed order,
			// so with several matches the pick is whichever comes first, and a missing or
			// unreadable directory yields null and thus an empty result.
			String[] files = _file.list(new FilenameFilter() {
				  public boolean accept(File dir, String name) {
					  if (name.toUpperCase().endsWith(".CATALOG")) {
						  return true;
					  }
					  return false;
				  }
				});
			if ((null != files) && (0 != files.length)) {
				_catalogFileName = files[0];
			}
		}
		return _catalogFileName;
	}
	
	protected String initDataFileName(String path, String filename) {
		String _dataFileName = "";
		
		File _file = null;
		String[] _extensions = {".DATA0000", ".RECORDS0000", ".PAGES0000"};
		boolean _found = false;
		int i = 0;
		if ((null != filename) && (0 != filename.length())) {
			// Tries .DATA0000, .RECORDS0000 and .PAGES0000 in that order and stops at the first
			// existing file; the bound 3 is the array length.
			while ((false == _found) && (i < 3)) {
				_dataFileName = filename + _extensions[i];
				_file = new File(path + File.separator + _dataFileName);
				_found = _file.exists();
				i++;
			}
			if (false == _found) {
				_dataFileName = "";
			}
		}
		if (0 == _dataFileName.length()) {
			_file = new File(path);
			final String[] files = _file.list(new FilenameFilter() {
        		public boolean accept(File dir, String name) {
        			String _ucName = name.toUpperCase();
        			if (_ucName.endsWith(".DATA0000") || _ucName.endsWith(".RECORDS0000") || _ucName.endsWith(".PAGES0000")) {
        				return true;
        			}
        			return false;
        		}
        	});
			if ((null != files) && (0 != files.length)) {
				_dataFileName = files[0];
			}
		}
		return _dataFileName;
	}

	protected String initPackageFileName(String path, String filename) {
		String _packageFileName = "";

		File _file = null;
		if ((null != filename) && (0 != filename.length())) {
			String _extension = ".EXPORT";
			// Tries upper-case .EXPORT, then lower-case .export; unlike the other helpers there is
			// no directory scan, so a null or empty name gives an empty string.
			_packageFileName = filename + _extension;
			_file = new File(path + File.separator + _packageFileName);
			if (false == _file.exists()) {
				_packageFileName = filename + _extension.toLowerCase();
				_file = new File(path + File.separator + _packageFileName);
				if (false == _file.exists()) {
					_packageFileName = "";
				}
			}
		}
		return _packageFileName;
	}
	
}
