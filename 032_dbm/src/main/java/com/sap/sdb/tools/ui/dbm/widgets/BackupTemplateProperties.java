/*
 * A form of labels and controls in two columns for a backup template (a backup medium) in one of
 * four modes. The constructor chooses the medium by mode. NEW creates a medium of the first backup
 * type allowed by the mask, COPY creates a new medium from the one passed in, and EDIT and VIEW
 * use the passed medium directly. createContent fills the controls from that medium and re-fires
 * every edit as an SWT.Modify event on this composite, so a host can listen once and call
 * getStatus to validate. performOK writes the control values back into the medium, which
 * getDMBackupMedium then returns.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.ui.UIPlugin;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

//TODO translate most strings
public class BackupTemplateProperties extends Composite {
    /**
     * NEW and COPY work on a freshly created medium, while EDIT and VIEW work on the caller's
     * medium. setFocus and getStatus also branch on this value.
     */
    public enum MODE {
        VIEW,
        NEW,
        COPY,
        EDIT
    }

	//DATA
    private IDM_Backup      dmBackup;
    /**
     * The medium shown and changed by this form. For NEW and COPY it is created in the constructor
     * rather than taken from the caller.
     */
    private IDM_BackupMedium    dmBackupMedium;
    
    //SETTINGS
    private int             backupTypeMask;
    /**
     * A bitmask of backup types that may be offered. It picks the initial type for NEW and fills
     * the type combo in NEW mode only.
     */
    private int             deviceTypeMask;
    /**
     * Fixed in the constructor to file, tape and pipe. It is not a constructor argument.
     */
    private MODE            mode;
    
    //CONTROLS
    private TextInput       textName;
    private Combo           comboBackupType;
    private Combo           comboDeviceType;
    private Combo           comboBackupTool;
    private TextInput       textDevice;
    private SizeInput       sizeInput;
    private Button          buttonOverwrite;
    /**
     * When checked, this enables a custom block size in numberBlockSize. When unchecked, the field
     * shows the default and is disabled.
     */
    private Button          buttonBlockSize;
    private NumberInput     numberBlockSize;
    private Button          buttonAutoloader;
    private TextInput       textOSCommand;
    
    //LABELS TO CHANGE ENABLEMENT
    private Label           labelAutoloader;
    /**
     * Kept as fields so that checkDeviceType can enable or disable them together with the controls
     * that apply only to tape.
     */
    private Label           labelOSCommand;

	
    /**
     * <p>
     * Create the backup template properties
     * @param parent the parent composite
     * @param style the style flags
     * @param mode the MODE item
     * @param dmBackup the dmBackup
     * @param backupTypeMask the selectable backup type mask
     */
    public BackupTemplateProperties(Composite parent, int style, MODE mode, IDM_Backup dmBackup, int backupTypeMask) {
    	// Passes a null medium. That suits NEW, which ignores the argument, whereas EDIT, VIEW and
    	// COPY read the medium.
    	this(parent, style, mode, dmBackup, backupTypeMask, null);
    }
	
    /**
     * <p>
     * Create the backup template properties
     * @param parent the parent composite
     * @param style the style flags
     * @param mode the MODE item
     * @param dmBackup the dm backup
     * @param backupTypeMask the backup typemask
     * @param dmBackupMedium the backup medium
     */
    public BackupTemplateProperties(Composite parent, int style, MODE mode, IDM_Backup dmBackup, int backupTypeMask, IDM_BackupMedium dmBackupMedium) {
		super(parent, style);
		
		this.mode                           = mode;
		this.dmBackup                       = dmBackup;
		switch (mode) {
		    case NEW    : this.dmBackupMedium   = dmBackup.getMedia().getNewBackupMedium(getBackupTypeFromMask(backupTypeMask));
		                  break;
		    case EDIT   :
		    case VIEW   : this.dmBackupMedium   = dmBackupMedium;
		                  break;
		    case COPY   : this.dmBackupMedium   = dmBackup.getMedia().getNewBackupMedium(dmBackupMedium);
		                  break;
		}
		this.backupTypeMask					= backupTypeMask;
		this.deviceTypeMask                 = IDM_Backup.DM_BACKUP_DEVICE_TYPE_FILE | IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE | IDM_Backup.DM_BACKUP_DEVICE_TYPE_PIPE;
		
		// Uses the parent's font.
		this.setFont(parent.getFont());
		
		createContent();
	}

    @Override
    public boolean setFocus() {
        // NEW and COPY focus the name field, and EDIT focuses the device field. VIEW falls through
        // to the default focus handling.
        switch (mode) {
            case NEW    :
            case COPY   : return textName.setFocus();
            case EDIT   : return textDevice.setFocus();
        }
        
        return super.setFocus();
    }

	/**
	 * Get the backup template
	 * @return the filled backup template
	 */
	public IDM_BackupMedium getDMBackupMedium() {
	    return dmBackupMedium;
	}

    /**
     * Check whether the input is complete
     * @return the validation status of the input
     */
    public IStatus validateInput() {
        // Same result as getStatus.
        return getStatus();
    }
	
	/**
	 * Get the validation status
	 * @return the validation status
	 */
	public IStatus getStatus() {
	    // The checks run in order and return the first failure, so at most one error is reported
	    // at a time.
	    IStatus	status = Status.OK_STATUS;
	    
	    //Name
		String name = textName.getText().trim();
	    if (name.length() == 0) {
	        return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Name is empty.", null);
	    }
        // && binds tighter than ||. The uniqueness check therefore runs for NEW and COPY, and for
        // EDIT only when the name changed ignoring case; VIEW never runs it. Renaming "Data" to
        // "DATA" in EDIT skips the check.
        if (mode == MODE.NEW || mode == MODE.COPY ||
                mode == MODE.EDIT && !name.equalsIgnoreCase(dmBackupMedium.getName())) {
            // The name is looked up as typed and then in upper case. For example, "data" is
            // rejected when "DATA" already exists.
            if (dmBackup.getMedia().containsKey(name)) {
                return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Name already exists.", null);
            }
            //check the uppercase name as well
            if (dmBackup.getMedia().containsKey(name.toUpperCase())) {
                return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Name already exists.", null);
            }
        }
	    
	    //PATH
	    if (textDevice.getText().trim().length() == 0) {
            return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Device/File is empty.", null);
	    }
	    
	    //Block Size
	    if (buttonBlockSize.getSelection() && numberBlockSize != null) { 
    		if(numberBlockSize.getText().trim().length()>0) {
			    String number = numberBlockSize.getText().trim();
    			
	    		//check if block size is a number
		    	try{
			    	// parseInt throws for values outside the int range, such as "3000000000", so
			    	// those also fail even though the result is held in a long.
			    	long i = Integer.parseInt(number);
			    	if (i<0)  {
			    	    return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, DBMUIMessages.getString("BackupTemplate.NoValidBlockSize.message"), null);
			    	}
			    }
			    catch (NumberFormatException e) {
                    return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, DBMUIMessages.getString("BackupTemplate.NoValidBlockSize.message"), null);
			    }
		    } else {
                return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, DBMUIMessages.getString("BackupTemplate.NoValidBlockSize.message"), null);
			}
	    }
	    
	    return status;
	}

	/**
	 * Perform OK
	 */
	public void performOK() {
	    String name = textName.getText().trim();
        // EDIT renames through setNewName, and only when the text differs. That comparison is
        // case-sensitive, unlike the uniqueness check. Other modes set the name directly.
        if (mode == MODE.EDIT) {
            if (!name.equals(dmBackupMedium.getName())) {
                dmBackupMedium.setNewName(name);
            }
        }else{
            dmBackupMedium.setName(name);
        }
		dmBackupMedium.setBackupTypeName(comboBackupType.getText());
		dmBackupMedium.setDeviceTypeString(comboDeviceType.getText());
		if (comboBackupTool != null)
			dmBackupMedium.setToolType(comboBackupTool.getText());
		// Only slot 0 of the devices and sizes is written, because the form edits only the first
		// device.
		dmBackupMedium.setDevice(0, textDevice.getText());
		dmBackupMedium.setSize(0, sizeInput.getSizeValue());
		dmBackupMedium.setOverwrite(buttonOverwrite.getSelection());
		// With the checkbox cleared, the block size is not written, so the medium keeps its
		// current value.
		if (buttonBlockSize.getSelection())
			dmBackupMedium.getBlocksize().setValue(numberBlockSize.getText().trim(),IDM_SizeValue.DM_SIZE_UNIT_PAGES);
		// Autoloader and OS command are written only for the literal "TAPE", the same test
		// checkDeviceType uses to enable those controls.
		if (comboDeviceType.getText().equals("TAPE")) {
		    dmBackupMedium.setAutoloader(buttonAutoloader.getSelection());
		    dmBackupMedium.setOSCommand(0, textOSCommand.getText().trim());
		}
	}

    public void performDefaults() {
    }

    /**
     * Picks the first set bit in the order complete, incremental, log. For example,
     * INCREMENTAL|LOG yields INCREMENTAL. A mask with none of these three bits, such as 0, falls
     * back to complete.
     */
    private int getBackupTypeFromMask(int backupTypeMask) {
        if ((backupTypeMask & IDM_Backup.DM_BACKUP_TYPE_COMPLETE) > 0) {
            return IDM_Backup.DM_BACKUP_TYPE_COMPLETE;
        }
        if ((backupTypeMask & IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL) > 0) {
            return IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL;
        }
        if ((backupTypeMask & IDM_Backup.DM_BACKUP_TYPE_LOG) > 0) {
            return IDM_Backup.DM_BACKUP_TYPE_LOG;
        }
        
        return IDM_Backup.DM_BACKUP_TYPE_COMPLETE;
    }

    /**
     * <p>
     * Create the content.
     */
	private void createContent() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth	= 0;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns   = 2;
		setLayout(gridLayout);
		
		CharsToPixels ctp = new CharsToPixels(this);
		
        //Label resource
        CLabel labelName = new CLabel(this, SWT.NONE);
        labelName.setImage(UIPlugin.getLabelProvider().getImage(dmBackupMedium));
        labelName.setText("Name:");
        textName = new TextInput(this, SWT.BORDER, "");
        // Limits typed input to 64 characters. The width hint below is sized for the same count.
        textName.setTextLimit(64);
        textName.setText(dmBackupMedium.getName());
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint    = ctp.convertWidth(64);
        textName.setLayoutData(gd);

	    //ComboBox backup type
	    Label labelBackupType = new Label(this, SWT.NONE);
	    labelBackupType.setText("Backup Type:");
	    comboBackupType = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        // NEW offers the mask's types with AUTOLOG removed. Other modes ignore the mask: an
        // AUTOLOG medium is offered only AUTOLOG, and any other medium is offered complete,
        // incremental and log.
        if (mode == MODE.NEW) {
            comboBackupType.setItems(dmBackup.getBackupTypeNames(backupTypeMask & ~IDM_Backup.DM_BACKUP_TYPE_AUTOLOG));
        } else {
			if (dmBackupMedium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
				comboBackupType.setItems(dmBackup.getBackupTypeNames(IDM_Backup.DM_BACKUP_TYPE_AUTOLOG));
			else
				comboBackupType.setItems(dmBackup.getBackupTypeNames(IDM_Backup.DM_BACKUP_TYPE_COMPLETE | IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL | IDM_Backup.DM_BACKUP_TYPE_LOG));
		}
	    comboBackupType.setText(dmBackupMedium.getBackupTypeName());
	    gd 	= new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    gd.widthHint =  ctp.convertWidth(20);
	    comboBackupType.setLayoutData(gd);

	    //ComboBox device type 
	    Label labelDeviceType = new Label(this, SWT.NONE);
	    labelDeviceType.setText("Device Type:");
	    comboDeviceType = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
	    comboDeviceType.setItems(dmBackup.getDeviceTypeNames(deviceTypeMask));
	    comboDeviceType.setText(dmBackupMedium.getDeviceTypeName());
	    gd  = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    gd.widthHint = ctp.convertWidth(20);
	    comboDeviceType.setLayoutData(gd);

	    //ComboBox backup tool
	    if (dmBackup.getBackupToolNames().length > 0) {
		    Label labelBackupTool = new Label(this, SWT.NONE);
		    labelBackupTool.setText("Backup Tool:");
		    comboBackupTool     = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		    comboBackupTool.setItems(dmBackup.getBackupToolNames());
		    comboBackupTool.setText(dmBackupMedium.getToolType());
		    gd   = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		    gd.widthHint = ctp.convertWidth(20);
		    comboBackupTool.setLayoutData(gd);
	    }

	    Label labelDevice = new Label(this, SWT.NONE);
	    labelDevice.setText("Device/File:");
	    textDevice = new TextInput(this, SWT.BORDER, "");
		// Only the first device, size and OS command of the medium are shown and edited.
		textDevice.setText(dmBackupMedium.getDevices()[0]);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textDevice.setLayoutData(gd);

	    Label labelSize = new Label(this, SWT.NONE);
	    labelSize.setText("Size:");
		sizeInput = new SizeInput(this, SWT.BORDER);
		sizeInput.setGrouping(false);
		sizeInput.setDecimals(false);
		sizeInput.setSizeValue(dmBackupMedium.getSizes()[0]);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		sizeInput.setLayoutData(gd);

	    Label labelOverwrite = new Label(this, SWT.NONE);
	    labelOverwrite.setText("Overwrite:");
	    buttonOverwrite = new Button(this, SWT.CHECK);
	    buttonOverwrite.setSelection(dmBackupMedium.getOverwrite().getValue());
	    
	    Label labelBlockSize = new Label(this, SWT.NONE);
	    labelBlockSize.setText("Block Size:");
	    
	    Composite compositeBlockSize = new Composite(this, SWT.NONE);
	    GridLayout layoutBlockSize = new GridLayout();
	    layoutBlockSize.numColumns      = 2;
	    layoutBlockSize.marginWidth     = 0;
	    layoutBlockSize.marginHeight    = 0;
	    compositeBlockSize.setLayout(layoutBlockSize);
	    String blockSize = dmBackupMedium.getBlocksize().getTextWithoutUnit(IDM_SizeValue.DM_SIZE_UNIT_PAGES);
	    buttonBlockSize = new Button(compositeBlockSize, SWT.CHECK);
	    numberBlockSize = new NumberInput(compositeBlockSize, SWT.BORDER, blockSize);
	    // A stored block size of "0", or one equal to the default, counts as unset: the checkbox
	    // is cleared, and the field shows the default and is disabled. For example, with a default
	    // of "8", a stored "8" is unchecked and a stored "16" is checked.
	    if (blockSize.equals("0") || blockSize.equals(dmBackupMedium.getDatabase().getBackup().getMedia().getDefaultBlockSize()))
	    {
	    	buttonBlockSize.setSelection(false);
	    	numberBlockSize.setText(dmBackupMedium.getDatabase().getBackup().getMedia().getDefaultBlockSize());
	    	numberBlockSize.setEnabled(false);
	    }
	    else
	    {
	    	buttonBlockSize.setSelection(true);
	    	numberBlockSize.setText(blockSize);
	    	numberBlockSize.setEnabled(true);
	    }
	    gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    gd.widthHint = 50;
	    numberBlockSize.setLayoutData(gd);
	    gd = new GridData(SWT.FILL, SWT.NONE, true, false);
	    compositeBlockSize.setLayoutData(gd);
	    
	    labelAutoloader = new Label(this, SWT.NONE);
	    labelAutoloader.setText("Autoloader:");
	    buttonAutoloader = new Button(this, SWT.CHECK);
	    buttonAutoloader.setSelection(dmBackupMedium.getAutoloader().getValue());
	    // Initial enablement comes from the medium's device type ID. checkDeviceType below
	    // re-evaluates it from the combo text.
	    buttonAutoloader.setEnabled(dmBackupMedium.getDeviceTypeID() == IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE);
		
	    labelOSCommand = new Label(this, SWT.NONE);
	    labelOSCommand.setText("OS Command:");
	    textOSCommand = new TextInput(this, SWT.BORDER, "");
	    textOSCommand.setText(dmBackupMedium.getOSCommands()[0]);
	    textOSCommand.setEnabled(dmBackupMedium.getDeviceTypeID() == IDM_Backup.DM_BACKUP_DEVICE_TYPE_TAPE);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint    = ctp.convertWidth(64);
	    textOSCommand.setLayoutData(gd);

	    // Aligns the enablement of tape-only controls with the combo's selected text before any
	    // listeners are attached.
	    checkDeviceType();
	    
        // Each input change is re-fired as SWT.Modify on this composite with no event data, so a
        // single listener on the form sees every edit.
        ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
			    notifyListeners(SWT.Modify, null);
			}
		};
		textName.addModifyListener(modifyListener);
	    comboBackupType.addModifyListener(modifyListener);
	    // The device type combo reports through selection rather than modify, and it also updates
	    // the enablement of tape-only controls before notifying.
	    comboDeviceType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkDeviceType();
			    notifyListeners(SWT.Modify, null);
			}
		});
	    if (comboBackupTool != null)
	        comboBackupTool.addModifyListener(modifyListener);
	    textDevice.addModifyListener(modifyListener);
	    sizeInput.addModifyListener(modifyListener);
	    
	    buttonOverwrite.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    notifyListeners(SWT.Modify, null);
			}
		});
        buttonBlockSize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		    	// Enables the block-size field only while the checkbox is selected. The field
		    	// keeps its text either way.
		    	numberBlockSize.setEnabled(buttonBlockSize.getSelection());
			    notifyListeners(SWT.Modify, null);
			}
		});
	    numberBlockSize.addModifyListener(modifyListener);
	    buttonAutoloader.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			    notifyListeners(SWT.Modify, null);
			}
		});
        textOSCommand.addModifyListener(modifyListener);
	}
	
	private void checkDeviceType() {
	    // Compares against the literal "TAPE", so the tape-only controls are enabled only when the
	    // device type name matches that text exactly.
	    if (comboDeviceType.getText().equals("TAPE")) {
	        labelAutoloader.setEnabled(true);
	        buttonAutoloader.setEnabled(true);
	        labelOSCommand.setEnabled(true);
	        textOSCommand.setEnabled(true);
	    } else {
	        labelAutoloader.setEnabled(false);
	        buttonAutoloader.setEnabled(false);
	        labelOSCommand.setEnabled(false);
	        textOSCommand.setEnabled(false);
	    }
	}
	
}
