package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Composite extension enabling to input volume information for a database volume size, optional device, and device type
 */
public class NewVolumeGroup extends Composite {
    
    /**
     * The validation flag is stored on each control via setData. A control is checked only after
     * its first modify event, so untouched fields report no error at start.
     */
    private static final String KEY_VALIDATE = "VALIDATE";
    private static final String VAL_OFF = "0";
    private static final String VAL_ON = "1";
	
	private SizeInput sizeSize;
	private TextInput textDevice;
	private Combo comboType;
	
	/**
	 * Constructor
	 * 
	 * @param parent Parent composite
	 * @param style SWT style bits
	 */
	public NewVolumeGroup(Composite parent, int style) {
		super(parent, style);
		createContent();
	}
	
	/**
	 * Add modify listener
	 * 
	 * @param listener Modify listener
	 */
	public void addModifyListener(ModifyListener listener) {
		// Registers the listener on all three controls; removeModifyListener must mirror this
		// exactly.
		this.sizeSize.addModifyListener(listener);
		this.textDevice.addModifyListener(listener);
		this.comboType.addModifyListener(listener);
	}
	
	/**
	 * Remove modify listener 
	 * 
	 * @param listener Modify listener
	 */
	public void removeModifyListener(ModifyListener listener) {
		this.sizeSize.removeModifyListener(listener);
		this.textDevice.removeModifyListener(listener);
		this.comboType.removeModifyListener(listener);
	}
	
	/**
	 * Set input parameters
	 * 
	 * @param dmSize Size
	 * @param device Device
	 * @param dmDeviceType File type
	 * @param forWindows Flag, indicating if Windows platform is used. For Windows only the device type FILE is offered.
	 */
	public void setInput(IDM_SizeValue dmSize, String device, IDM_Volumes.DM_VOLUME_DEVICE_TYPE dmDeviceType, boolean forWindows) {
		this.sizeSize.setSizeValue(dmSize);
		this.sizeSize.pack();

		this.textDevice.setText(device);

		// The combo is rebuilt on every call. Item order FILE, LINK, RAW must match the enum order
		// after its first constant, because of the offset of one here and in getDmDeviceType.
		this.comboType.removeAll();
		this.comboType.add(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.FILE.getName());
		if (!forWindows) {
			this.comboType.add(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.LINK.getName());
			this.comboType.add(IDM_Volumes.DM_VOLUME_DEVICE_TYPE.RAW.getName());
		}
		// On Windows only FILE is listed, so a LINK or RAW input gives an out-of-range index. SWT
		// ignores it and leaves no selection.
		this.comboType.select(dmDeviceType.ordinal() - 1);
		this.comboType.pack();
	}
	
	/**
	 * Get size for the database volume
	 * 
	 * @return Volume size
	 */
	public IDM_SizeValue getDMSize() {
		return this.sizeSize.getSizeValue();
	}
	
	/**
	 * Get device path
	 * 
	 * @return Trimmed device path
	 */
	public String getDevice() {
		return this.textDevice.getText().trim();
	}
	
	/**
	 * Get device file type
	 * 
	 * @return Selected device type
	 */
	public IDM_Volumes.DM_VOLUME_DEVICE_TYPE getDmDeviceType() {
		// With no selection the index is -1, so values()[-1 + 1] returns the enum's first
		// constant.
		return IDM_Volumes.DM_VOLUME_DEVICE_TYPE.values()[this.comboType.getSelectionIndex() + 1];
	}
	
	/**
	 * Validate NewVolumeGroup status
	 * 
	 * @see org.eclipse.core.runtime.IStatus
	 * @return Validation status
	 */
	public IStatus getStatus() {
		IStatus status = Status.OK_STATUS;
		
		// Validate Size
		String size = this.sizeSize.getSizeValue().getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES);
		// An empty size text counts as missing, but only once the size field has been modified.
		// Only the first failing check is reported.
		if (isValidate(this.sizeSize) && size.length() == 0) {
			return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, DBMUIMessages.getString("CreateDatabase.Easy.Volumes.NoSize.error"), null);
		}
		
		// Validate Device
		String device = this.textDevice.getText().trim();
		// The device is trimmed, so whitespace alone counts as empty.
		if (isValidate(this.textDevice) && device.length() == 0) {
			return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, DBMUIMessages.getString("CreateDatabase.Easy.Volumes.NoDevice.error"), null);
		}
		
		return status;
	}
	
	/**
	 * Check if group is complete, i.e. a device has been entered
	 * 
	 * @return True if complete
	 */
	public boolean isComplete() {
		// Only the device is checked here; the size and the validation flags are ignored.
		boolean complete = false;
		
		String device = this.textDevice.getText().trim();
		if (device.length() > 0) {
			complete = true;
		}
		
		return complete;
	}
	
	/**
	 * Create contents of composite
	 */
	private void createContent() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 2;
		setLayout(layout);
		
		// Size
		Label labelSize = new Label(this, SWT.NONE);
		labelSize.setText("Size:");
		this.sizeSize = new SizeInput(this, SWT.BORDER);
		// Without grouping or decimals, the size is entered as a plain whole number.
		this.sizeSize.setGrouping(false);
		this.sizeSize.setDecimals(false);
		GridData gd = new GridData(SWT.BEGINNING,SWT.CENTER, false,false);
		this.sizeSize.setLayoutData(gd);
		addSizeListener(this.sizeSize);
		
		// Device
		Label labelDevice = new Label(this, SWT.NONE);
		labelDevice.setText("Device/File:");
		this.textDevice = new TextInput(this, SWT.BORDER, "");
		this.textDevice.setLayoutData(new GridData(SWT.FILL,SWT.CENTER, true,false));
		addTextListener(this.textDevice);
		
		// Type
		Label labelType = new Label(this, SWT.NONE);
		labelType.setText("Type:");
		
		// Read-only, so only the listed device types can be chosen.
		this.comboType = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.comboType.setLayoutData(new GridData(SWT.NONE,SWT.CENTER, false,false));
	}
	
	/**
	 * Add modify listener to {@link SizeInput}
	 * 
	 * @param size
	 */
	private void addSizeListener(final SizeInput size) {
		size.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(size);
			}
		});
	}
	
	/**
	 * Add modify listener to {@link TextInput}
	 * 
	 * @param text
	 */
	private void addTextListener(final TextInput text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				handleModifyControl(text);
			}
		});
	}
    
    /**
     * Modify listener has been triggered on control, which needs to be validated
     * 
     * @param control
     */
    private void handleModifyControl(Control control) {
        setValidate(control, true);
    }
    
    /**
     * Check if control needs to be validated
     * 
     * @param control
     * @return True if the control is marked for validation
     */
    private boolean isValidate(Control control) {
        // A control without a flag has never been modified and is not validated.
        String validate = (String)control.getData(KEY_VALIDATE);
        if (validate != null) {
            return validate.equalsIgnoreCase(VAL_ON);
        } else {
            return false;
        }
    }
    
    /**
     * Set if control needs to be validated
     * 
     * @param control
     * @param validate
     */
    private void setValidate(Control control, boolean validate) {
        if (validate) {
            control.setData(KEY_VALIDATE, VAL_ON);
        } else {
            control.setData(KEY_VALIDATE, VAL_OFF);
        }
    }
}
