/*
 * Records a trace's name and the metadata of the views added to it, handing the views back as an
 * array in the order they were added.
 */
package com.sap.sdb.tools.analysis.trace.reader.dbstudio;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredViewMetaData;

import java.util.ArrayList;

public class DbstudioTraceMetaData implements IStructuredTraceMetaData {
    private String                  mName;
    private ArrayList               mDefinedViews = null;

    public DbstudioTraceMetaData(String name) {
         mName = name;
    }

    public void addView(IStructuredViewMetaData view) {
        // The list is created on the first addView, so a trace with no views keeps it null.
        if (mDefinedViews == null) {
            mDefinedViews = new ArrayList();
        }
        mDefinedViews.add(view);
    }

    public String getName() {
        return mName;
    }

    public IStructuredViewMetaData[] getDefinedViews() {
        // Returns null rather than an empty array when no view was ever added; otherwise a fresh
        // array on each call.
        IStructuredViewMetaData[] md = null;
        if (mDefinedViews != null) {
            md = new IStructuredViewMetaData[mDefinedViews.size()];
            for (int i=0; i < mDefinedViews.size(); i++)
                md[i] = (IStructuredViewMetaData)mDefinedViews.get(i);
        }
        return md;
    }
}
