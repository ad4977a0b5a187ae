/*
 * Shows how full a database's data area, log area and user sessions are, as three labelled gauges
 * with an optional line of size figures under each. setLayoutType disposes the current widgets
 * through clear and rebuilds them in either the three-column bar form, which has no info labels,
 * or the default two-column form. It then refills them from the last database given to refresh.
 * refresh reads the three usage objects on the calling thread and hands them to doRefresh on the
 * display thread, which sets each gauge percent and info text from the database state.
 */
package com.sap.sdb.tools.ui.dbm.widgets;

import com.sap.sdb.tools.databasemanagement.IDM_DataAreaUsage;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaUsage;
import com.sap.sdb.tools.databasemanagement.IDM_UserSessionsUsage;
import com.sap.sdb.tools.ui.dbm.DBMUIConfiguration;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DatabaseStateFilling extends Composite {

	/** indices of the data, log and sessions gauges */
	private static final int FILLING_DATA = 0;
	private static final int FILLING_LOG = 1;
	private static final int FILLING_SESSIONS = 2;

	/** text for label */
	private static final String[] GAUGE_LABEL = new String[] {"Data:", "Log:", "Sessions:"};

	/**
	 * Starts at -1 so that the constructor's setLayoutType call differs from it and builds the
	 * widgets; passing -1 itself would return early and leave the composite empty.
	 */
	private int layoutType = -1;
	/**
	 * Each array holds one widget per gauge, indexed by FILLING_DATA, FILLING_LOG and
	 * FILLING_SESSIONS; containerGauge is filled only by the bar layout, labelDummy and labelInfo
	 * only by the default layout, and clear nulls every slot.
	 */
	private Composite containerGauge[] = new Composite[3];
	private Label labelGauge[] = new Label[3];
	private GaugeControl controlGauge[] = new GaugeControl[3];
	//only for default view
	private Label labelDummy[] = new Label[3];
	private Label labelInfo[] = new Label[3];

	/**
	 * small font for label
	 */
	private Font smallFont;

	/**
	 * Last database passed to refresh, kept so that a layout change can refill the newly built
	 * gauges; null until the first refresh.
	 */
	private IDM_Database dmDatabase;

	public DatabaseStateFilling(Composite parent, int layoutType) {
		super(parent, SWT.NONE);
		setBackground(parent.getBackground());
		// Builds the initial widgets; the refresh that setLayoutType ends with changes nothing yet
		// because dmDatabase is still null.
		setLayoutType(layoutType);
	}

	public void refresh(final IDM_Database dmDatabase) {
		if (isDisposed()) {
			return;
		}
		if (dmDatabase != null) {
			// The usage objects are fetched here, on the caller's thread, so a deferred update
			// works on these objects rather than going back to dmDatabase later.
			final IDM_DataAreaUsage dmDataAreaUsage = dmDatabase.getDataArea().getDataAreaUsage();
			final IDM_LogAreaUsage dmLogAreaUsage = dmDatabase.getLogArea().getLogAreaUsage();
			final IDM_UserSessionsUsage dmUserSessionsUsage = dmDatabase.getUserSessions().getUserSessionsUsage();
			// SWT widgets may only be touched on the display's thread: doRefresh runs directly
			// when already on it, otherwise it is queued with asyncExec, which returns before the
			// gauges change.
			if (getDisplay().getThread() == Thread.currentThread()) {
				doRefresh(dmDataAreaUsage, dmLogAreaUsage, dmUserSessionsUsage);
			} else {
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						doRefresh(dmDataAreaUsage, dmLogAreaUsage, dmUserSessionsUsage);
					}
				});
			}
		}
		// Stored even when null, so a later setLayoutType with no database rebuilds the gauges
		// without filling them.
		this.dmDatabase = dmDatabase;
	}

	public void setLayoutType(int layoutType) {
		if (this.layoutType == layoutType) {
			return;
		}
		this.layoutType = layoutType;
		// The old widgets must go before new ones are created, because both layouts add their
		// children to this composite and reuse the same arrays.
		clear();
		switch (this.layoutType) {
		// Only LAYOUT_TYPE_BAR picks the bar form; any other value, including LAYOUT_TYPE_NONE,
		// gets the default layout with info lines.
		case DatabaseStateLayout.LAYOUT_TYPE_BAR:
			createBarLayoutType(this);
			break;
		default:
			createDefaultLayout(this);
			break;
		}
		// Freshly built gauges start empty, so they are filled from the stored database.
		refresh(this.dmDatabase);
	}

	public void dispose() {
		// The font was created with new Font in this class, so it must be freed here; disposing
		// the labels that use it does not free it.
		if (smallFont != null) {
			smallFont.dispose();
			smallFont = null;
		}
		super.dispose();
	}

	private void createDefaultLayout(Composite parent) {
		GridLayout layout = new GridLayout();
		// Two columns: each loop pass adds a row of name label and gauge, then a row of empty
		// filler and info label, so the size figures sit under their gauge.
		layout.numColumns = 2;
		parent.setLayout(layout);
		// Created once and kept across layout rebuilds; it copies the current font's first
		// FontData with its height set to 7.
		if (smallFont == null) {
			FontData fontData = getFont().getFontData()[0];
			fontData.setHeight(7);
			smallFont = new Font(getDisplay(), fontData);
		}
		for (int i = 0; i < 3; i++) {

			/** label gauge */
			labelGauge[i] = new Label(parent, SWT.NULL);
			labelGauge[i].setBackground(parent.getBackground());
			labelGauge[i].setText(GAUGE_LABEL[i]);
			labelGauge[i].setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));

			/** gauge */
			controlGauge[i] = new GaugeControl(parent, SWT.NONE);
			controlGauge[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			/** fill dummy label space*/
			labelDummy[i] = new Label(parent, SWT.NULL);
			labelDummy[i].setBackground(parent.getBackground());
			labelDummy[i].setText("");
			labelDummy[i].setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));

			/** fill info label */
			labelInfo[i] = new Label(this, SWT.NULL);
			labelInfo[i].setBackground(parent.getBackground());
			labelInfo[i].setText("Total:");
			labelInfo[i].setFont(smallFont);
			labelInfo[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	private void createBarLayoutType(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);

		for (int i = 0; i < 3; i++) {
			containerGauge[i] = new Composite(parent, SWT.NONE);
			containerGauge[i].setBackground(parent.getBackground());
			GridLayout layoutContainerGauge = new GridLayout();
			layoutContainerGauge.marginWidth = 0;
			layoutContainerGauge.marginHeight = 0;
			layoutContainerGauge.numColumns = 2;
			containerGauge[i].setLayout(layoutContainerGauge);

			/** label gauge */
			labelGauge[i] = new Label(containerGauge[i], SWT.NULL);
			labelGauge[i].setBackground(parent.getBackground());
			labelGauge[i].setText(GAUGE_LABEL[i]);
			labelGauge[i].setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));

			/** gauge */
			controlGauge[i] = new GaugeControl(containerGauge[i], SWT.NONE);
			controlGauge[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			containerGauge[i].setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
	}

	/**
	 * Refresh the Fill level of the Database
	 */
	public void doRefresh(IDM_DataAreaUsage dmDataAreaUsage, IDM_LogAreaUsage dmLogAreaUsage,
			IDM_UserSessionsUsage dmUserSessionsUsage) {
		if (isDisposed()) {
			return;
		}
		// Unit chosen in the preferences, used to render every size figure below.
		int unit = DBMUIConfiguration.getPreferredUnit();
		/** data area info **/
		if (dmDataAreaUsage.getDatabase().getState().isDataFull()) {
			controlGauge[FILLING_DATA].setPercent(100);
			// labelInfo slots are null in the bar layout, so text is only set where the default
			// layout made info labels.
			if (labelInfo[FILLING_DATA] != null) {
				labelInfo[FILLING_DATA].setText(DBMUIMessages.getString("DatabaseFull.DataAreaFull.text"));
			}
		} else if (dmDataAreaUsage.getDatabase().getState().isOnline()) {
			if (!dmDataAreaUsage.getUsedSize().getPercentage().isUnknown()) {
				controlGauge[FILLING_DATA].setPercent(dmDataAreaUsage.getUsedSize().getPercentage().getValue());
			} else {
				// -1 is passed whenever no percentage is known.
				controlGauge[FILLING_DATA].setPercent(-1);
			}
			// Fills the five placeholders of the pattern in order: usable, permanent, temporary,
			// used and free size.
			Object[] dataValues = new Object[] {
					new String(dmDataAreaUsage.getUsableSize().getSize().getText(unit)),
					new String(dmDataAreaUsage.getUsedPermanentSize().getSize().getText(unit)),
					new String(dmDataAreaUsage.getUsedTemporarySize().getSize().getText(unit)),
					new String(dmDataAreaUsage.getUsedSize().getSize().getText(unit)),
					new String(dmDataAreaUsage.getFreeSize().getSize().getText(unit)) };
			if (labelInfo[FILLING_DATA] != null) {
				labelInfo[FILLING_DATA].setText(MessageFormat.format("Total: {0} Perm: {1} Temp: {2} Used: {3} Free: {4}", dataValues));
			}
		} else {
			controlGauge[FILLING_DATA].setPercent(-1);
			if (labelInfo[FILLING_DATA] != null) {
				labelInfo[FILLING_DATA].setText("");
			}
		}
		/** log area info **/
		if (dmLogAreaUsage.getDatabase().getState().isLogFull()) {
			controlGauge[FILLING_LOG].setPercent(100);
			if (labelInfo[FILLING_LOG] != null) {
				labelInfo[FILLING_LOG].setText(DBMUIMessages.getString("DatabaseFull.LogAreaFull.text"));
			}
		} else if (dmLogAreaUsage.getDatabase().getState().isOnline()) {
			if (!dmLogAreaUsage.getUsedSize().getPercentage().isUnknown()) {
				controlGauge[FILLING_LOG].setPercent(dmLogAreaUsage.getUsedSize().getPercentage().getValue());
			} else {
				controlGauge[FILLING_LOG].setPercent(-1);
			}
			Object[] logValues = new Object[] {
					new String(dmLogAreaUsage.getUsableSize().getSize().getText(unit)),
					new String(dmLogAreaUsage.getUsedSize().getSize().getText(unit)),
					new String(dmLogAreaUsage.getFreeSize().getSize().getText(unit)) };
			if (labelInfo[FILLING_LOG] != null) {
				labelInfo[FILLING_LOG].setText(MessageFormat.format("Total: {0} Used: {1} Free: {2}", logValues));
			}
		} else {
			controlGauge[FILLING_LOG].setPercent(-1);
			if (labelInfo[FILLING_LOG] != null) {
				labelInfo[FILLING_LOG].setText("");
			}
		}
		/** user sessions area info **/
		if (dmUserSessionsUsage.getDatabase().getState().isOnline()) {
			if (!dmUserSessionsUsage.getUsedSessions().isUnknown()) {
				controlGauge[FILLING_SESSIONS].setPercent(dmUserSessionsUsage.getUsedSessions().getPercentage(dmUserSessionsUsage.getUsableSessions()).getValue());
			} else {
				controlGauge[FILLING_SESSIONS].setPercent(-1);
			}
			Object[] sessionsValues = new Object[] {
					new String(dmUserSessionsUsage.getUsableSessions().getText()),
					new String(dmUserSessionsUsage.getUsedSessions().getText()),
					new String(dmUserSessionsUsage.getFreeSessions().getText()) };
			if (labelInfo[FILLING_SESSIONS] != null) {
				labelInfo[FILLING_SESSIONS].setText(MessageFormat.format("Max: {0} Used: {1} Free: {2}", sessionsValues));
			}
		} else {
			controlGauge[FILLING_SESSIONS].setPercent(-1);
			if (labelInfo[FILLING_SESSIONS] != null) {
				labelInfo[FILLING_SESSIONS].setText("");
			}
		}

		// layout(true) discards cached sizes so that changed info texts are measured again.
		layout(true);
	}

	private void clear() {
		// Disposes every widget the previous layout made and nulls its slot, so doRefresh's null
		// checks on labelInfo tell which layout is active.
		for (int i = 0; i < 3; i++) {
			if (containerGauge[i] != null) {
				containerGauge[i].dispose();
				containerGauge[i] = null;
			}
			if (labelGauge[i] != null) {
				labelGauge[i].dispose();
				labelGauge[i] = null;
			}
			if (controlGauge[i] != null) {
				controlGauge[i].dispose();
				controlGauge[i] = null;
			}
			if (labelDummy[i] != null) {
				labelDummy[i].dispose();
				labelDummy[i] = null;
			}
			if (labelInfo[i] != null) {
				labelInfo[i].dispose();
				labelInfo[i] = null;
			}
		}
	}
}
