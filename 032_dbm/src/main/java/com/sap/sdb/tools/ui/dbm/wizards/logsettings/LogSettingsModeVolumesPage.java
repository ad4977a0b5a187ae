/*
 * Collects a mirror device and a device type for every log volume before the log mode is switched
 * to mirrored. One row of controls is built per volume, in the order the database's log volume map
 * returns them, and the three parallel arrays hold each row's controls at the same index. Every
 * edit of a mirror field re-runs setPage, which blocks completion while any mirror is empty,
 * repeats another mirror, or equals an existing device. On finish, handelFinishPressed walks the
 * volumes again in the same order and writes each row's values into that volume's mirror.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import java.util.Iterator;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class LogSettingsModeVolumesPage extends LogSettingsWizardPage {

	/**
	 * These are parallel arrays indexed by each volume's position in getLogVolumes().values().
	 * textDevice holds the read-only original devices that setPage checks mirrors against.
	 */
	private Text   textDevice[];
	private Text   textMirroredDevice[];
	private Combo  comboMirroredType[];
	/**
	 * Number of log volumes when the page was built; every loop over the arrays stops here.
	 */
	private int    volumesCount;

	public LogSettingsModeVolumesPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text"));
		setDescription(DBMUIMessages.getString("LogSetting.Type.Mode.Title.text"));
	}

	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
		
		FormTextExtension text;
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("LogSetting.Type.Mode.Volumes.text1"));
		text.finishText();
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		text.setLayoutData(gd);
		
		Group volumes = new Group(parent, SWT.NONE);
		volumes.setText("Log Volumes");
		GridLayout layoutVolumes = new GridLayout();
		layoutVolumes.marginWidth = 0;
		layoutVolumes.marginHeight = 0;
		volumes.setLayout(layoutVolumes);
		ScrolledForm form = new ScrolledForm(volumes);
		form.setExpandHorizontal(true);
		form.getBody().setLayout(new GridLayout());
		
		// The arrays are sized from the count taken here. With no volumes they are empty, setPage
		// finds nothing to reject, and the page can complete.
		volumesCount = getDMDatabase().getLogVolumes().values().size();
		textDevice = new Text[volumesCount];
		textMirroredDevice = new Text[volumesCount];
		comboMirroredType = new Combo[volumesCount];
		
		int n=0;
		for (Iterator i=getDMDatabase().getLogVolumes().values().iterator(); i.hasNext();) {
			IDM_LogVolume dmLogVolume = (IDM_LogVolume)i.next();
			
			Composite compositeLogVolume = createLogVolumeGroup(form.getBody(), dmLogVolume, n);
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			compositeLogVolume.setLayoutData(gd);
			
			// Separators go only between rows: with 3 volumes, rows n = 0 and n = 1 get one and
			// the last row gets none.
			if (n < volumesCount-1) {
				Label labelLogVolume = new Label(form.getBody(), SWT.SEPARATOR | SWT.HORIZONTAL);
				gd = new GridData(GridData.FILL_HORIZONTAL|GridData.VERTICAL_ALIGN_CENTER);
				labelLogVolume.setLayoutData(gd);
			}
			n++;
		}

		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
	    form.setLayoutData(new GridData(GridData.FILL_BOTH));
	    volumes.setLayoutData(new GridData(GridData.FILL_BOTH));

	    text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		text.append(DBMUIMessages.getString("LogSetting.Type.Mode.Volumes.text2"));
		text.finishText();
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		text.setLayoutData(gd);
		
		// Starts incomplete; setVisible runs the validation when the page is shown.
		setPageComplete(false);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// Validating on show checks the prefilled mirror names before the user edits anything.
			setPage();
		} else {
			setPageComplete(false);
		}
		super.setVisible(visible);
	}

	/**
	 * Row n of the arrays is paired with the n-th volume, so this relies on
	 * getLogVolumes().values() iterating in the same order as in createPageContent. The combo text
	 * is turned back into a device type with valueOf.
	 */
	public boolean handelFinishPressed() {
		getLogSettingsWizard().setNewLogMode(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED);
		int n=0;
		for (Iterator i=getDMDatabase().getLogVolumes().values().iterator(); i.hasNext();) {
			IDM_LogVolume dmLogVolume = (IDM_LogVolume)i.next();
			dmLogVolume.getMirror().setDevice(textMirroredDevice[n].getText());
			dmLogVolume.getMirror().setDeviceType(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.valueOf(comboMirroredType[n].getText()));
			n++;
		}
		
		return true;
	}

	public IWizardPage getNextPage() {
		return null;
	}
	
	/**
	 * Builds a four-column row for one volume: name and size, then device and type, then the
	 * editable mirror device and its type. The row's device, mirror and mirror-type controls are
	 * stored at index in the parallel arrays.
	 */
	private Composite createLogVolumeGroup(Composite parent, IDM_LogVolume dmLogVolume, int index) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 4;
		container.setLayout(layout);

		Label labelName = new Label(container, SWT.NONE);
		labelName.setText("Name:");
		Text textName = new Text(container, SWT.READ_ONLY);
		textName.setText(dmLogVolume.getName());
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 20;
		textName.setLayoutData(gd);
		
		Label labelSize = new Label(container, SWT.NONE);
		labelSize.setText("Size:");
		Text textSize = new Text(container, SWT.READ_ONLY);
		textSize.setText(dmLogVolume.getSize().getText());

		Label labelDevice = new Label(container, SWT.NONE);
		labelDevice.setText("Device:");
		textDevice[index] = new Text(container, SWT.READ_ONLY);
		textDevice[index].setText(dmLogVolume.getDevice());
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 20;
		textDevice[index].setLayoutData(gd);
		
		Label labelType = new Label(container, SWT.NONE);
		labelType.setText("Type:");
		Text textType = new Text(container, SWT.READ_ONLY);
		textType.setText(dmLogVolume.getDeviceType().getName());

		Label labelMirroredDevice = new Label(container, SWT.NONE);
		labelMirroredDevice.setText("Mirror:");
		textMirroredDevice[index] = new Text(container, SWT.BORDER);
		// Prefills the mirror with a name derived from the original device. The modify listener is
		// added after this call, so the prefill does not run setPage.
		textMirroredDevice[index].setText(getDefaultMirroredDevice(dmLogVolume.getDevice()));
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 20;
		textMirroredDevice[index].setLayoutData(gd);
		textMirroredDevice[index].addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	setPage();
            }
        });
		
		Label labelMirroredType = new Label(container, SWT.NONE);
		labelMirroredType.setText("Type:");
		comboMirroredType[index] = new Combo(container, SWT.READ_ONLY);
		comboMirroredType[index].add(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE.getName());
		// FILE is always offered; LINK and RAW are offered only when the database is not on
		// Windows.
		if (!dmLogVolume.getDatabase().isOSTypeWindows()) {
			comboMirroredType[index].add(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.LINK.getName());
			comboMirroredType[index].add(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.RAW.getName());
		}
		// Preselects the original volume's device type for its mirror, or FILE when that type is
		// not offered (the read-only combo ignores a text that is not in its list).
		comboMirroredType[index].setText(dmLogVolume.getDeviceType().getName());
		if (comboMirroredType[index].getSelectionIndex() < 0) {
			comboMirroredType[index].select(0);
		}
		
		return container;
	}
	
	// Builds a mirror device name by inserting an "M" marker before the trailing volume number.
	private String getDefaultMirroredDevice(String device) {
		// Splits the device after its last '/' or '\\' into path and name, then splits the name
		// before its trailing run of digits. Example: "/log/DISKL001" gives path "/log/", left
		// "DISKL" and right "001". Left does not end in '_', so "_M" and then "_" are added,
		// giving "/log/DISKL_M_001". Likewise "LOG_001" gives "LOG_M_001", "LOG" gives "LOG_M",
		// and "001" gives "M_001".
		try {
			int pos = 0;
			// pos stays 0 when there is no separator, so the whole device becomes the name.
			for (int i=device.length()-1; i>=0; i--) {
				if (device.charAt(i) == '/' || device.charAt(i) == '\\') {
					pos = i+1;
					break;
				}
			}
			String path = device.substring(0, pos);
			String name = device.substring(pos);
			
			pos = 0;
			// pos stays 0 when the name is empty or all digits, which leaves left empty.
			for (int i=name.length()-1; i>=0; i--) {
				if (name.charAt(i)<'0' || name.charAt(i)>'9') {
					pos = i+1;
					break;
				}
			}
			String left = name.substring(0, pos);
			String right = name.substring(pos);
			
			StringBuffer s = new StringBuffer();
			s.append(path);
			if (left.length() > 0) {
				s.append(left);
				if (left.charAt(left.length()-1) == '_') {
					s.append("M");
				} else {
					s.append("_M");
				}
			} else {
				s.append("M");
			}
			if (right.length() > 0) {
				if (right.charAt(0) != '_') {
					s.append("_");
				}
				s.append(right);
			}
			return s.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Runs three checks in order and reports only the first failure: any empty mirror, then two
	 * mirrors with the same text, then a mirror equal to any volume's original device, its own
	 * included. String.equals makes every comparison exact and case-sensitive. Example: mirrors
	 * "A" and "A" fail the second check, and mirror "B" next to an original device "B" fails the
	 * third.
	 */
	private void setPage() {
		for (int i=0; i<volumesCount; i++) {
			if (textMirroredDevice[i].getText().length() == 0) {
				setErrorMessage(DBMUIMessages.getString("LogSetting.Type.Mode.Volumes.error1"));
				setPageComplete(false);
				return;
			}
		}

		for (int i=0; i<volumesCount; i++) {
			String device = textMirroredDevice[i].getText();
			for (int j=0; j<volumesCount; j++) {
				// Skips comparing a field with itself; each pair is visited twice, which only
				// repeats the same result.
				if (j == i) continue;
				if (textMirroredDevice[j].getText().equals(device)) {
					setErrorMessage(DBMUIMessages.getString("LogSetting.Type.Mode.Volumes.error2"));
					setPageComplete(false);
					return;
				}
			}
		}

		for (int i=0; i<volumesCount; i++) {
			String device = textMirroredDevice[i].getText();
			for (int j=0; j<volumesCount; j++) {
				if (textDevice[j].getText().equals(device)) {
					setErrorMessage(DBMUIMessages.getString("LogSetting.Type.Mode.Volumes.error3"));
					setPageComplete(false);
					return;
				}
			}
		}

		setErrorMessage(null);
		setPageComplete(true);
	}

}
