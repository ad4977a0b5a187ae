/*
 * A form that shows or edits one database volume: name, size, device path, device type and, when
 * the volume is mirrored, the mirror's device and type. The constructor picks the volume by mode,
 * builds controls whose kind depends on the mode, and then fills them through setDMVolume, which
 * needs the controls to exist already. In NEW mode, types are chosen in combos; in other modes
 * they appear as read-only text. Edits in the child inputs are passed on as SWT.Modify on this
 * composite, so a host can call getStatus and then performOK to write the values back into the
 * volume.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes.DM_VOLUME_DEVICE_TYPE;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_SizeValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;
import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VolumeProperties extends Composite
{
    public static final int VOLUME_PROPERTIES_MODE_NEW = 0;
    public static final int VOLUME_PROPERTIES_MODE_EDIT = 1;
    public static final int VOLUME_PROPERTIES_MODE_VIEW = 2;

    /**
     * Property mode for displaying the volume.
     */
    public static enum MODE
    {
        /**
         * VIEW shows everything read-only. NEW uses type combos and writes size, device and types
         * back. EDIT writes only the device paths back.
         */
        VIEW, NEW, EDIT
    };

    // Input
    private IDM_Volumes dmVolumes;
    /**
     * The volume being shown: in NEW mode it comes from dmVolumes.getNewVolume, otherwise from the
     * caller, and performOK writes into it.
     */
    private IDM_Volume dmVolume;
    private MODE mode;

    // Controls
    private Text textName;
    private SizeInput sizeInput;
    private TextInput textDevice;
    private Text textType;
    /**
     * Only one of each text/combo pair is created, the combo in NEW mode and the read-only text
     * otherwise; the other one stays null.
     */
    private Combo comboType;
    /**
     * Holds the mirror rows; its GridData exclude flag hides it for volumes without a mirror.
     */
    private Composite compositeMirror;
    private TextInput textMirrorDevice;
    private Text textMirrorType;
    private Combo comboMirrorType;
    
    /**
     * Shared by every editable child input, so all their changes are passed on through one path.
     */
    private ModifyListener modifyListener;

    public VolumeProperties(Composite parent, int style, MODE mode, IDM_Volumes dmVolumes)
    {
        // Without a volume argument, only NEW mode gets a volume (from dmVolumes); EDIT and VIEW
        // start with null and empty fields.
        this(parent, style, mode, dmVolumes, null);
    }

    public VolumeProperties(Composite parent, int style, MODE mode, IDM_Volumes dmVolumes, IDM_Volume dmVolume)
    {
        super(parent, style);

        this.mode = mode;
        this.dmVolumes = dmVolumes;

        // Get the input volume
        switch (mode)
        {
            // NEW ignores any volume passed in and asks the collection for a new one.
            case NEW:
            {
                this.dmVolume = dmVolumes.getNewVolume();
                break;
            }

            case EDIT:
            case VIEW:
            {
                this.dmVolume = dmVolume;
                break;
            }
        }

        // Create contents
        createContent();

        // Set the input
        setDMVolume(this.dmVolume);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setFocus()
     */
    @Override
    public boolean setFocus()
    {
        // NEW focuses the size and EDIT the device field, the first editable input in each mode;
        // VIEW falls back to the composite's default.
        switch (mode)
        {
            case NEW:
            {
                return sizeInput.setFocus();
            }

            case EDIT:
            {
                return textDevice.setFocus();
            }

            default:
                return super.setFocus();
        }

    }

    /**
     * Return the volume.
     * 
     * @return
     */
    public IDM_Volume getDMVolume()
    {
        return this.dmVolume;
    }

    /**
     * Set the volume
     * 
     * @param dmVolume
     */
    public void setDMVolume(IDM_Volume dmVolume)
    {
        this.dmVolume = dmVolume;

        // Set Controls
        textName.setText(dmVolume == null ? "" : dmVolume.getName());
        // A null volume shows empty texts, a size of 0 pages and the first combo entry.
        sizeInput.setSizeValue(dmVolume == null ? new DM_SizeValue(0L, IDM_SizeValue.DM_SIZE_UNIT_PAGES) : dmVolume.getSize());
        textDevice.setText(dmVolume == null ? "" : dmVolume.getDevice());
        if (mode == MODE.NEW)
        {
            // The combo index is the device type's ordinal minus one, so the combo entries must
            // follow the enum order starting from its second constant.
            comboType.select(dmVolume == null ? 0 : dmVolume.getDeviceType().ordinal() - 1);
        }
        else
        {
            textType.setText(dmVolume == null ? "" : dmVolume.getDeviceType().getName());
        }

        // The mirror section is filled and shown only for a mirrored volume; otherwise exclude
        // takes it out of the grid so it uses no space.
        if (dmVolume != null && dmVolume.isMirrored())
        {
            textMirrorDevice.setText(dmVolume == null ? "" : dmVolume.getMirror().getDevice());
            if (mode == MODE.NEW)
            {
                comboMirrorType.select(dmVolume == null ? 0 : dmVolume.getMirror().getDeviceType().ordinal() - 1);
            }
            else
            {
                textMirrorType.setText(dmVolume == null ? "" : dmVolume.getMirror().getDeviceType().getName());
            }

            ((GridData) compositeMirror.getLayoutData()).exclude = false;
        }
        else
        {
            ((GridData) compositeMirror.getLayoutData()).exclude = true;
        }

        // Lays out all descendants with changed set, so the new exclude flag and text lengths take
        // effect.
        layout(true, true);
    }

    /**
     * Validate the input
     * 
     * @return
     */
    public IStatus validateInput()
    {
        return getStatus();
    }

    /**
     * Get the Status
     * 
     * @return
     */
    public IStatus getStatus()
    {
        IStatus status = Status.OK_STATUS;

        // Stops at the first empty required field: the device first, then the mirror device when
        // the volume is mirrored. A field holding only blanks counts as empty.
        if (textDevice.getText().trim().length() == 0)
        {
            return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Device/File is empty.", null);
        }
        if (dmVolume.isMirrored() && textMirrorDevice.getText().trim().length() == 0)
        {
            return new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", 0, "Device/File for mirror is empty.", null);
        }

        return status;
    }

    /**
     * Perform the Ok button action
     */
    public void performOK()
    {
        // Copies the control values into dmVolume; VIEW has no case and changes nothing.
        switch (mode)
        {
            case NEW:
            {
                dmVolume.setSize(sizeInput.getSizeValue());
                dmVolume.setDevice(textDevice.getText());
                // valueOf finds the enum constant by its declared name, so the combo text, which
                // was filled from getName(), has to equal that name.
                dmVolume.setDeviceType(DM_VOLUME_DEVICE_TYPE.valueOf(comboType.getText()));

                if (dmVolume.isMirrored())
                {
                    dmVolume.getMirror().setDevice(textMirrorDevice.getText());
                    dmVolume.getMirror().setDeviceType(DM_VOLUME_DEVICE_TYPE.valueOf(comboMirrorType.getText()));
                }

                break;
            }

            case EDIT:
            {
                // Size and type are read-only in EDIT, so only the device paths are written back.
                dmVolume.setDevice(textDevice.getText());

                if (dmVolume.isMirrored())
                {
                    dmVolume.getMirror().setDevice(textMirrorDevice.getText());
                }

                break;
            }
        }
    }

    /**
     * Perform the Defaults button action
     */
    public void performDefaults()
    {
        // Set Controls
        textName.setText(dmVolume.getName());
        // Reloads every control from dmVolume and drops unsaved edits. Unlike setDMVolume, it
        // needs a non-null volume and neither toggles nor re-lays out the mirror section.
        sizeInput.setSizeValue(dmVolume.getSize());
        textDevice.setText(dmVolume.getDevice());
        if (mode == MODE.NEW)
        {
            comboType.select(dmVolume.getDeviceType().ordinal() - 1);
        }
        else
        {
            textType.setText(dmVolume.getDeviceType().getName());
        }

        if (dmVolume.isMirrored())
        {
            textMirrorDevice.setText(dmVolume.getMirror().getDevice());
            if (mode == MODE.NEW)
            {
                comboMirrorType.select(dmVolume.getMirror().getDeviceType().ordinal() - 1);
            }
            else
            {
                textMirrorType.setText(dmVolume.getMirror().getDeviceType().getName());
            }
        }
    }

    /*
     * Create contents
     */
    private void createContent()
    {
        // Main layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        setLayout(layout);

        GridData gd;
        // Helper
        int style = SWT.NONE;
        CharsToPixels ctp = new CharsToPixels(this);

        // Name
        if (mode != MODE.NEW)
        {
            CLabel labelName = new CLabel(this, SWT.NONE);
            // Outside NEW mode the name label gets an icon by the collection's type, DATA or LOG;
            // any other type leaves it without an image.
            switch (dmVolumes.getType())
            {
                case DATA:
                    labelName.setImage(ResourceImages.getImage("obj16/volume_dat"));
                    break;

                case LOG:
                    labelName.setImage(ResourceImages.getImage("obj16/volume_log"));
                    break;
            }
            labelName.setText("Name:");
        }
        else
        {
            Label labelName = new Label(this, SWT.NONE);
            labelName.setText("Name:");
        }
        textName = new Text(this, style);
        // The name is read-only in every mode.
        textName.setEditable(false);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
        textName.setLayoutData(gd);

        // Size
        Label labelSize = new Label(this, SWT.NONE);
        labelSize.setText("Size:");
        // The size input has a border in NEW and is read-only in EDIT and VIEW.
        style = SWT.BORDER;
        if (mode == MODE.EDIT || mode == MODE.VIEW)
        {
            style = SWT.READ_ONLY;
        }
        sizeInput = new SizeInput(this, style);
        sizeInput.setGrouping(false);
        sizeInput.setDecimals(false);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        sizeInput.setLayoutData(gd);

        // Device/File
        Label labelDevice = new Label(this, SWT.NONE);
        labelDevice.setText("Device/File:");
        // The device field can be edited in NEW and EDIT; VIEW shows it without a border and
        // read-only.
        if (mode == MODE.VIEW)
        {
            textDevice = new TextInput(this, SWT.NONE, "");
            textDevice.setEditable(false);
        }
        else
        {
            textDevice = new TextInput(this, SWT.BORDER, "");
        }
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = ctp.convertWidth(64);
        textDevice.setLayoutData(gd);

        // Type
        Label labelType = new Label(this, SWT.NONE);
        labelType.setText("Type:");
        if (mode == MODE.NEW)
        {
            comboType = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
            comboType.add(DM_VOLUME_DEVICE_TYPE.FILE.getName());
            // FILE is always offered; LINK and RAW are added only when the database's OS is not
            // Windows.
            if (!dmVolumes.getDatabase().isOSTypeWindows())
            {
                comboType.add(DM_VOLUME_DEVICE_TYPE.LINK.getName());
                comboType.add(DM_VOLUME_DEVICE_TYPE.RAW.getName());
            }
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            comboType.setLayoutData(gd);
        }
        else
        {
            textType = new Text(this, SWT.NONE);
            textType.setEditable(false);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            textType.setLayoutData(gd);
        }

        // Text modify listener
        modifyListener = new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Passes child changes on as an untyped SWT.Modify event on this composite, so
                // listeners added to it for that event see every edit.
                notifyListeners(SWT.Modify, null);
            }
        };
        textDevice.addModifyListener(modifyListener);
        sizeInput.addModifyListener(modifyListener);
        // comboType exists only in NEW mode.
        if (comboType != null)
            comboType.addModifyListener(modifyListener);

        // Mirror
        compositeMirror = new Composite(this, SWT.NONE);
        // createMirror runs after modifyListener is assigned because it attaches that listener to
        // the mirror inputs.
        createMirror(compositeMirror);
        gd = new GridData(SWT.FILL, SWT.NONE, true, false);
        compositeMirror.setLayoutData(gd);
    }

    /*
     * create mirror sections
     */
    private void createMirror(Composite parent)
    {
        // Main layout
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.numColumns = 2;
        parent.setLayout(layout);

        GridData gd;

        // Helper
        CharsToPixels ctp = new CharsToPixels(this);

        // Mirror
        Label labelMirror = new Label(parent, SWT.NONE);
        labelMirror.setText("Mirror:");
        // A horizontal separator fills the second column beside the Mirror label.
        Label seperatorMirror = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        seperatorMirror.setLayoutData(gd);

        // Mirror Device/File
        Label labelMirrorDevice = new Label(parent, SWT.NONE);
        labelMirrorDevice.setText("Device/File:");
        // Same editability rule as the main device field: read-only and without a border only in
        // VIEW.
        if (mode == MODE.VIEW)
        {
            textMirrorDevice = new TextInput(parent, SWT.NONE, "");
            textMirrorDevice.setEditable(false);
        }
        else
        {
            textMirrorDevice = new TextInput(parent, SWT.BORDER, "");
        }
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = ctp.convertWidth(64);
        textMirrorDevice.setLayoutData(gd);

        // Mirror Type
        Label labelMirrorType = new Label(parent, SWT.NONE);
        labelMirrorType.setText("Type:");
        if (mode == MODE.NEW)
        {
            comboMirrorType = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
            comboMirrorType.add(DM_VOLUME_DEVICE_TYPE.FILE.getName());
            // Same OS rule as the main type combo: LINK and RAW only when the database's OS is not
            // Windows.
            if (!dmVolumes.getDatabase().isOSTypeWindows())
            {
                comboMirrorType.add(DM_VOLUME_DEVICE_TYPE.LINK.getName());
                comboMirrorType.add(DM_VOLUME_DEVICE_TYPE.RAW.getName());
            }
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            comboMirrorType.setLayoutData(gd);
        }
        else
        {
            textMirrorType = new Text(parent, SWT.NONE);
            textMirrorType.setEditable(false);
            gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
            textMirrorType.setLayoutData(gd);
        }

        // Text modify listener
        textMirrorDevice.addModifyListener(modifyListener);
        // The mirror type combo exists only in NEW mode; its changes go to the same listener.
        if (comboMirrorType != null)
            comboMirrorType.addModifyListener(modifyListener);
    }
}
