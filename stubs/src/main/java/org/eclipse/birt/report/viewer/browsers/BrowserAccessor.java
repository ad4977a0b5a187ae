// Stand-in for the report viewer's browser access (not served): shows a rendered report file
// in the desktop's browser.
package org.eclipse.birt.report.viewer.browsers;

import java.awt.Desktop;
import java.io.File;

public class BrowserAccessor {
    private static final BrowserAccessor PREVIEW = new BrowserAccessor();

    public static BrowserAccessor getPreviewBrowser(boolean external) {
        return PREVIEW;
    }

    public void displayURL(String url) throws Exception {
        Desktop.getDesktop().browse(new File(url).toURI());
    }
}
