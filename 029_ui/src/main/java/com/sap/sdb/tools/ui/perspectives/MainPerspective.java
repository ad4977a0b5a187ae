/*
 * Builds the starting perspective layout from two empty placeholder folders placed around the
 * editor area. "left" takes a quarter of the width to the left of the editor area.
 */
package com.sap.sdb.tools.ui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class MainPerspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();

        layout.createPlaceholderFolder("left", IPageLayout.LEFT, 0.25f, editorArea);
        // A ratio of 0.75 leaves three quarters of the remaining editor space on top, so this
        // folder gets the lower quarter.
        layout.createPlaceholderFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea);
    }

}
