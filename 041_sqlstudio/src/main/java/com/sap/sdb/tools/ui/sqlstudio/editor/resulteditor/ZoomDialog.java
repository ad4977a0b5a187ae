/*
 * Shows a cell value read-only in a resizable dialog with an offset readout. When raw bytes are
 * given, it adds a checkbox that shows a hex dump below the text. The hex string is built on the
 * first selection under a busy cursor with progress, then kept. Layout is set only in the
 * container's resize handler, so selecting the checkbox nudges the shell height to force a new
 * layout. Moving the cursor in the text, by mouse or navigation keys, selects the matching part of
 * the hex text, at three hex characters per position.
 */
package com.sap.sdb.tools.ui.sqlstudio.editor.resulteditor;

import com.sap.sdb.tools.ui.sqlstudio.Resources;
import com.sap.sdb.tools.ui.sqlstudio.SQLStudioLog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ZoomDialog extends Dialog {

	private Text m_textHex;
	private Text m_textZoom;
	private String m_zoomData;
	private String m_zoomHexData;
	/**
	 * Null means no checkbox and no hex view.
	 */
	private byte[] m_binaryData;
	private Composite m_container;
	private Button m_buttonHex;
	private Text m_offset;
	private ResultContainer m_resultContainer;

	private static final String OFFSET = "Offset: ";

	public ZoomDialog(ResultContainer container, String data, byte[] binaryData) {
		super(container.getShell());
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		m_zoomData = data;
		m_binaryData = binaryData;
		// Null marks the hex text as not yet built.
		m_zoomHexData = null;
		m_resultContainer = container;
	}

	protected Control createDialogArea(Composite parent) {
		m_container = (Composite) super.createDialogArea(parent);
		m_container.setLayout(new FormLayout());
		// drawHexText turns redraw off first, so the error path turns it back on before showing
		// the message.
		m_container.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent e) {
				try {
					drawHexText();
				} catch(Exception ex) {
					m_container.setRedraw(true);
					MessageDialog.openError(getShell(), Resources.getString("Error"), ex.toString()); //$NON-NLS-1$
				}
			}
		});
		m_textZoom = new Text(m_container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		m_textZoom.setEditable(false);
		m_textZoom.addMouseListener(new MouseListener() {
			
			public void mouseDoubleClick(MouseEvent e) {
				//not needed
			}
			
			public void mouseDown(MouseEvent e) {
				//not needed
			}
			
			public void mouseUp(MouseEvent e) {
				// Caret at character 10 maps to hex position 30, and a 4-character selection marks
				// 30 to 42. With no selection the minimum of 2 marks one byte's two digits. The
				// offset then shows 10.
				final int sel = m_textZoom.getSelection().x*3;
				if(m_buttonHex != null && m_buttonHex.getSelection()) {
					m_textHex.setSelection(sel, sel + Math.max(2, m_textZoom.getSelectionCount()*3));
				}
				m_offset.setText(OFFSET + String.valueOf(sel/3));
			}
		});
		
		m_textZoom.addKeyListener(new KeyListener() {
			
			public void keyPressed(KeyEvent e) {
				//not needed
			}
			
			// Handled on release so the caret has already moved.
			public void keyReleased(KeyEvent e) {
				//just react on the keys that move the cursor
				if(e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT
						|| e.keyCode == SWT.PAGE_UP || e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.HOME || e.keyCode == SWT.END ) {
					final int sel = m_textZoom.getSelection().x*3;
					if(m_buttonHex != null && m_buttonHex.getSelection()) {
						m_textHex.setSelection(sel, sel + Math.max(2, m_textZoom.getSelectionCount()*3));
					}
					m_offset.setText(OFFSET + String.valueOf(sel/3));
				}
			}
		});
		
		m_textHex = new Text(m_container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		m_textHex.setEditable(false);
		m_textHex.setVisible(false);
		// Disabled, so it serves only as a display.
		m_offset = new Text(m_container, SWT.FLAT);
		m_offset.setEnabled(false);
		m_offset.setText("Offset:  0"); //$NON-NLS-1$
		FormData formData = new FormData();
		// The top edge sits at 95% of the container height.
		formData.top = new FormAttachment(95, 0);
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(50,0);
		m_offset.setLayoutData(formData);

		if(m_binaryData != null) {
			m_buttonHex = new Button(m_container, SWT.CHECK);
			m_buttonHex.setText(Resources.getString("ZoomDialog.Display_Hex_Values")); //$NON-NLS-1$
			formData = new FormData();
			formData.top = new FormAttachment(95, 0);
			formData.left = new FormAttachment(75, 5);
			m_buttonHex.setLayoutData(formData);		
			m_buttonHex.addSelectionListener(new SelectionAdapter() {
	
				public void widgetSelected(SelectionEvent e) {
					try {
						// Conversion runs only once. An empty byte array gives an empty string,
						// which leaves the hex text blank.
						if(m_zoomHexData == null) {
							doConversion();
							if(m_zoomHexData != null && m_zoomHexData.length() > 0) {
								m_textHex.setText(m_zoomHexData);
							}
						}
	
						//now enforce a redraw 
						Rectangle tmp = m_buttonHex.getParent().getShell().getBounds();
						// Shrinking by one pixel and restoring fires a resize, which runs
						// drawHexText with the new checkbox state.
						tmp.height -=1;
						m_buttonHex.getParent().getShell().setBounds(tmp);
						tmp.height +=1;
						m_buttonHex.getParent().getShell().setBounds(tmp);
					} catch(Exception ex) {
							MessageDialog.openError(getShell(), Resources.getString("ZoomDialog.Error"), ex.toString()); //$NON-NLS-1$
					}
				}
			});
		}
		// Text is set after all widgets exist, so the first resize lays them out.
		m_textZoom.setText(m_zoomData);
		return m_container;
	}

	// only an OK button
	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Fixed opening size of 500 by 375 pixels.
	 */
	protected Point getInitialSize() {
		return new Point(500, 375);
	}

	private void drawHexText() {
		// Redraw stays off while layout data change, to avoid flicker between steps.
		m_container.setRedraw(false);
		
		FormData formData = null;
		// With the box checked, the text takes the top half and the hex view runs to 25 pixels
		// above the bottom. Unchecked, the text takes that whole area and the hex view is hidden.
		// Without bytes, the text ends at 90% of the height.
		if(m_buttonHex != null ) { //only if we have a button this can happen
			if(m_buttonHex.getSelection() ) {
				formData = new FormData();
				formData.top = new FormAttachment(0, 5);
				formData.left = new FormAttachment(0, 5);
				formData.right = new FormAttachment(100, -5);
				formData.bottom = new FormAttachment(50, 0);
				m_textZoom.setLayoutData(formData);
	
				formData = new FormData();
				formData.top = new FormAttachment(m_textZoom, 15);
				formData.left = new FormAttachment(0, 5);
				formData.right = new FormAttachment(100, -5);
				formData.bottom = new FormAttachment(100, -25);
				m_textHex.setLayoutData(formData);
				m_textHex.setVisible(true);
			} else {
				formData = new FormData();
				formData.top = new FormAttachment(0, 5);
				formData.left = new FormAttachment(0, 5);
				formData.right = new FormAttachment(100, -5);
				formData.bottom = new FormAttachment(100, -25);
				m_textZoom.setLayoutData(formData);
				
				formData = new FormData();
				formData.top = new FormAttachment(m_textZoom, 5);
				formData.left = new FormAttachment(0, 5);
				formData.right = new FormAttachment(100, -5);
				formData.bottom = new FormAttachment(0, 0);
				m_textHex.setLayoutData(formData);
				m_textHex.setVisible(false);
			}
		} else { //only occurs in the non binary case
			formData = new FormData();
			formData.top = new FormAttachment(0, 5);
			formData.left = new FormAttachment(0, 5);
			formData.right = new FormAttachment(100, -5);
			formData.bottom = new FormAttachment(90, 0);
			m_textZoom.setLayoutData(formData);
		}
		
		m_container.setRedraw(true);
	}
	
	/**
	 * Each byte becomes two uppercase hex digits and a space, so bytes 10 and -1 give "0A FF ".
	 * Masking with 0xFF maps negative bytes to 128 to 255. The 1 ms sleep per byte makes 1000
	 * bytes take at least about a second.
	 */
	private String byteArrayToHexStr(final byte[] bytes, IProgressMonitor monitor) {
		long sleep = (long)1;
	    final int bytesToDo = bytes.length;

		monitor.beginTask("Convert to Hex", bytesToDo); //$NON-NLS-1$
		monitor.setTaskName("Convert to Hex"); //$NON-NLS-1$

		StringBuffer strBuf = new StringBuffer();
		
	    for (int i = 0; i < bytesToDo; i++) {
	      monitor.subTask("Processing byte " + i + "/" + bytesToDo); //$NON-NLS-1$
	      int unsignedByte = bytes[i] & 0xFF;
	      // Pads single digits, so 10 becomes "0A" rather than "A".
	      if (unsignedByte < 16)
	        strBuf.append('0');
	      strBuf.append(Integer.toHexString(unsignedByte).toUpperCase() + " "); //$NON-NLS-1$

	      // Cancelling returns the digits so far, and doConversion keeps that partial text.
	      if (monitor.isCanceled())
	    	  return strBuf.toString();
	      
	      try {
	    	  Thread.sleep(sleep);	
	      } catch(InterruptedException e) {
	    	  //do nothing
	      }
	      monitor.worked(1);
	    }
	    return strBuf.toString();
	}
	
	/**
	 * Runs the conversion under a busy cursor. A failure is logged to the console and the logger
	 * and leaves m_zoomHexData null, so the next checkbox selection tries again.
	 */
	protected void doConversion() {
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
	
				public void run(IProgressMonitor monitor) throws InterruptedException {
					m_zoomHexData = byteArrayToHexStr(m_binaryData, monitor);
				}
	
			});
		} catch(Exception ex) {
			m_resultContainer.logConsoleError(Resources.getString("ErrorText_1")); //$NON-NLS-1$
			SQLStudioLog.getLogger().error(Resources.getString("ErrorText_1"), ex); //$NON-NLS-1$
		}
	}
}
