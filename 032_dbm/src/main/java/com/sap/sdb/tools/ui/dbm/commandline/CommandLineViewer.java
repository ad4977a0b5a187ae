/*
 * Turns a text viewer into an interactive console: text before inputPos is earlier output, and
 * text from inputPos to the end is the command being typed. Key handling keeps the caret and edits
 * inside that input area, and Enter locks the viewer and passes the trimmed command to a single
 * registered listener. The listener, possibly from a non-UI thread, reports back through setDone
 * or setError. These append the output, write a fresh prompt, move inputPos behind it and unlock
 * editing. The same listener supplies history entries for the arrow and page keys.
 */
package com.sap.sdb.tools.ui.dbm.commandline;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;

public class CommandLineViewer extends TextViewer {
	/**
	 * Typed alone, in any letter case, it empties the console locally and never reaches the
	 * listener.
	 */
	private static final String INTERNAL_COMMAND_CLS = "cls";

	private static final String PREF_COMMANDLINE_FONT = "com.sap.sdb.tools.ui.dbm.commandline.font";

	/**
	 * Each entry is compared case-insensitively with the whole trimmed command, so "exit" is
	 * refused but "exit now" is not.
	 */
	private static final String[] FORBIDDEN_COMMANDS = { "bye", "exit", "quit", "release" };

	private CommandLineColorProvider colorProvider;
	private String linePrefix = ">";
	/**
	 * Offset of the first editable character, just after the latest prompt; cut, paste, delete and
	 * the key handling keep edits from reaching text before it.
	 */
	private int inputPos = 0;
	/**
	 * The first prompt is written on the first focus gain, not in the constructor.
	 */
	private boolean firstFocus = true;
	private ICommandLineListener listener = null;

	public CommandLineViewer(Composite parent, int styles, String linePrefix) {
		super(parent, styles | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.linePrefix = linePrefix;
		colorProvider = new CommandLineColorProvider();
		getTextWidget().setFont(JFaceResources.getFont(PREF_COMMANDLINE_FONT));
		initListeners();
	}

	/**
	 * Example: with inputPos 10 and a selection starting at 4, cut, paste and delete are refused,
	 * so the prompt and the output stay intact.
	 */
	public boolean canDoOperation(int operation) {
		switch (operation) {
		case ITextOperationTarget.CUT:
		case ITextOperationTarget.PASTE:
		case ITextOperationTarget.DELETE:
			// modifying operations are only allowed within the input area
			ITextSelection selection = (ITextSelection) getSelection();
			return (selection.getOffset() >= inputPos);
		default:
			return super.canDoOperation(operation);
		}
	}

	/**
	 * While a listener is set, a second one is ignored and the first stays.
	 */
	public void addCommandLineListener(ICommandLineListener listener) {
		if (this.listener == null) {
			this.listener = listener;
		}
	}

	/**
	 * Clears the slot, whichever listener is passed in.
	 */
	public void removeCommandLineListener(ICommandLineListener listener) {
		this.listener = null;
	}

	/**
	 * SWT widgets may only be touched on the display thread, so a call from another thread is
	 * queued with asyncExec and returns before the text changes; setError and clear follow the
	 * same pattern.
	 */
	public void setDone(final String text) {
		Thread t = Thread.currentThread();
		Thread dt = getControl().getDisplay().getThread();
		if (t.equals(dt)) {
			doSetDone(text);
		} else {
			getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					doSetDone(text);
				}
			});
		}
	}

	public void setError(final String text) {
		Thread t = Thread.currentThread();
		Thread dt = getControl().getDisplay().getThread();
		if (t.equals(dt)) {
			doSetError(text);
		} else {
			getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					doSetError(text);
				}
			});
		}
	}

	public void clear() {
		Thread t = Thread.currentThread();
		Thread dt = getControl().getDisplay().getThread();
		if (t.equals(dt)) {
			doClear();
		} else {
			getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					doClear();
				}
			});
		}
	}

	/**
	 * Replaces the current input with the command; with execute true it then goes through the same
	 * path as Enter, but editing is not locked first.
	 */
	public void postCommand(String command, boolean execute) {
		setCommand(command);
		if (execute) {
			executeCommand();
		}
	}

	private void initListeners() {
		getTextWidget().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				handleFocusGained(e);
			}

			public void focusLost(FocusEvent e) {
			}
		});
		appendVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				handleVerifyKey(event);
			}
		});
	}

	protected void handleFocusGained(FocusEvent e) {
		if (firstFocus) {
			appendLinePrefix();
			firstFocus = false;
		}
	}

	/**
	 * While the viewer is not editable, for example after Enter and until a result arrives, every
	 * key is swallowed.
	 */
	protected void handleVerifyKey(VerifyEvent event) {
		if (!isEditable()) {
			event.doit = false;
			return;
		}
		switch (event.keyCode) {
		case SWT.ARROW_UP: {
			getPreviousCommand();
			event.doit = false;
			return;
		}
		case SWT.ARROW_DOWN: {
			getNextCommand();
			event.doit = false;
			break;
		}
		case SWT.PAGE_UP: {
			getFirstCommand();
			event.doit = false;
			break;
		}
		case SWT.PAGE_DOWN: {
			getLastCommand();
			event.doit = false;
			break;
		}
		// Editing stays locked until an empty or cls command, or the listener's setDone or
		// setError call, unlocks it.
		case SWT.CR: {
			setEditable(false);
			executeCommand();
			event.doit = false;
			break;
		}
		// Deletes only from the input start to the caret, not to the end. With text ">abcd",
		// inputPos 1 and the caret at 3, "ab" is removed and "cd" remains.
		case SWT.ESC: {
			ITextSelection selection = (ITextSelection) getSelection();
			int currentPos = selection.getOffset();
			if (currentPos > inputPos) {
				try {
					getDocument().replace(inputPos, currentPos - inputPos, "");
				} catch (BadLocationException ble) {
				}
			} else {
				this.setSelection(new TextSelection(inputPos, 0));
			}
			revealInputPos();
			event.doit = false;
			return;
		}
		// With Shift held, the selection spans from the input start to the caret: caret 6 and
		// inputPos 2 give offset 2, length 4.
		case SWT.HOME: {
			int length = 0;
			if ((event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
				ITextSelection currentSelection = (ITextSelection) getSelection();
				length = currentSelection.getOffset() - inputPos;
			}
			this.setSelection(new TextSelection(inputPos, length));
			revealInputPos();
			event.doit = false;
			return;
		}
		// Stops backspace and left arrow at the prompt so it can't be deleted or crossed; a caret
		// still inside older text is pulled back to the input start.
		case SWT.BS:
		case SWT.ARROW_LEFT: {
			if (getTextWidget().getCaretOffset() == inputPos) {
				event.doit = false;
				return;
			}
			if (getTextWidget().getCaretOffset() < inputPos) {
				getTextWidget().setCaretOffset(inputPos);
				event.doit = false;
				return;
			}
			break;
		}
		case SWT.CTRL:
		case SWT.ARROW_RIGHT: {
			break;
		}
		// If the selection lies in protected text, the caret first moves to the input start, and
		// the key is then allowed, so it lands in the command.
		default: {
			ITextSelection selection = (ITextSelection) getSelection();
			int currentPos = selection.getOffset();
			if (currentPos < inputPos) {
				this.setSelection(new TextSelection(inputPos, 0));
			}
		}
		}
	}

	/**
	 * The command runs from inputPos to the document end and is trimmed; an empty one only unlocks
	 * editing and writes no new prompt.
	 */
	private void executeCommand() {
		int currentPos = getDocument().getLength();
		try {
			String command = getDocument().get(inputPos, currentPos - inputPos).trim();
			if (command.length() > 0) {
				if (!isForbiddenCommand(command)) {
					if (command.equalsIgnoreCase(INTERNAL_COMMAND_CLS)) {
						clear();
						setEditable(true);
					} else if (listener != null) {
						listener.executeCommand(command);
					}
				} else {
					setError("Command \"" + command + "\" not allowed");
				}
			} else {
				setEditable(true);
			}
		} catch (BadLocationException ble) {
			setEditable(true);
		}
	}

	protected void appendResult(final String text) {
		getTextWidget().append("\n");
		if (text != null) {
			getTextWidget().append(text);
		}
	}

	/**
	 * The start offset is taken after the line break is appended, so only the message is coloured.
	 * With 20 characters present and a 9-character message, offsets 20 to 28 turn red.
	 */
	protected void appendError(final String text) {
		getTextWidget().append("\n");
		if (text != null) {
			int currentPos = getTextWidget().getCharCount();
			getTextWidget().append(text);
			StyleRange styleRange = new StyleRange(currentPos, text.length(), colorProvider.getColor(
					CommandLineColorProvider.ERROR), null, SWT.NORMAL);
			getTextWidget().setStyleRange(styleRange);
		}
	}

	/**
	 * Writes the prompt only if the text does not already end with it, so repeated calls don't
	 * stack prompts. A line break comes first only when text exists: empty text with prefix ">"
	 * becomes ">" with inputPos 1.
	 */
	private void appendLinePrefix() {
		boolean append = false;
		int currentPos = getTextWidget().getCharCount();
		if (currentPos >= linePrefix.length()) {
			String s = getTextWidget().getTextRange(currentPos - linePrefix.length(), linePrefix.length());
			if (s.compareTo(linePrefix) != 0) {
				append = true;
			}
		} else {
			append = true;
		}
		if (append) {
			if (currentPos > 0) {
				getTextWidget().append("\n");
			}
			currentPos = getTextWidget().getCharCount();
			getTextWidget().append(linePrefix);
			StyleRange styleRange = new StyleRange(currentPos, linePrefix.length(), colorProvider
					.getColor(CommandLineColorProvider.PREFIX), null, SWT.BOLD);
			getTextWidget().setStyleRange(styleRange);
		}
		// inputPos moves to the end in both cases, which puts any output just written behind the
		// protected boundary.
		inputPos = getTextWidget().getCharCount();
		this.setSelection(new TextSelection(inputPos, 0));
	}

	private void getNextCommand() {
		if (listener != null) {
			setCommand(listener.getNextCommand());
		}
	}

	private void getPreviousCommand() {
		if (listener != null) {
			setCommand(listener.getPreviousCommand());
		}
	}

	private void getFirstCommand() {
		if (listener != null) {
			setCommand(listener.getFirstCommand());
		}
	}

	private void getLastCommand() {
		if (listener != null) {
			setCommand(listener.getLastCommand());
		}
	}

	/**
	 * Replaces everything after inputPos with the command, or appends it when the input is empty,
	 * then moves the caret to the end.
	 */
	protected void setCommand(String command) {
		int currentPos = getDocument().getLength();
		if (currentPos > inputPos) {
			try {
				getDocument().replace(inputPos, currentPos - inputPos, command);
			} catch (BadLocationException ble) {
			}
		} else {
			getTextWidget().append(command);
		}
		this.setSelection(new TextSelection(getDocument().getLength(), 0));
		revealRange(getDocument().getLength(), 0);
	}

	private void doSetDone(final String text) {
		appendResult(text);
		appendLinePrefix();
		revealInputPos();
		setEditable(true);
	}

	private void doSetError(final String text) {
		appendError(text);
		appendLinePrefix();
		revealInputPos();
		setEditable(true);
	}

	private void doClear() {
		getTextWidget().setText("");
		appendLinePrefix();
		revealInputPos();
	}

	private boolean isForbiddenCommand(String command) {
		for (int i = 0; i < FORBIDDEN_COMMANDS.length; i++) {
			if (FORBIDDEN_COMMANDS[i].equalsIgnoreCase(command)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scrolls to the start of the prompt, which sits linePrefix.length() characters before
	 * inputPos.
	 */
	private void revealInputPos() {
		revealRange(inputPos - linePrefix.length(), 0);
	}
}
