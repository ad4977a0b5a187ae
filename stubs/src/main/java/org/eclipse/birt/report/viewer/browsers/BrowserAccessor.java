// Stand-in for the report viewer's browser access (not served): shows a rendered report file
// in the desktop's browser, launched on the display's thread as SWT opens a document.
package org.eclipse.birt.report.viewer.browsers;

import java.io.File;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class BrowserAccessor {
    private static final BrowserAccessor PREVIEW = new BrowserAccessor();

    public static BrowserAccessor getPreviewBrowser(boolean external) {
        return PREVIEW;
    }

    public void displayURL(String url) throws Exception {
        boolean[] launched = new boolean[1];
        Display.getDefault().syncExec(() -> launched[0] = Program.launch(new File(url).getAbsolutePath()));
        if (!launched[0]) {
            throw new Exception("No program opens " + url);
        }
    }
}
