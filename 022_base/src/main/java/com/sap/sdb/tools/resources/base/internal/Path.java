/*
 * Splits a path string at a separator character into a list of segments and builds new Path
 * objects from those segments for append, prefix and suffix operations; no operation changes the
 * receiver. computeSegments first counts the segments and then cuts them out one by one with
 * indexOf. Paths produced by append and the segment methods use the default slash separator
 * whatever the receiver's separator was. toString always starts with a slash.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.IPath;

import java.util.ArrayList;

/**
 * This class defines and implements a resource path object.
 */
@SuppressWarnings("unchecked")
public class Path
    implements IPath {

	/**
	 * Segments hold no separators; an empty list is the root.
	 */
	protected ArrayList<String> m_segments;
	private String m_emptyEntry = null;
	private char m_separatorChar = '/';


    public Path() {
    	this(null, '/');
    }

    public Path(String child) {
    	this(child, '/');
    }

    public Path(String child, char separator) {
    	m_separatorChar = separator;
		m_segments = new ArrayList<String>();
		// The doubled separator, "//" for the default, used by computeSegmentCount to find empty
		// entries.
		m_emptyEntry = new String(new char[] {m_separatorChar, m_separatorChar});
		if (child != null) {
			computeSegments(child);
		}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.resources.base.IPath#append(java.lang.String)
     */
    public IPath append(String tail) {
        return append(new Path(tail));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.resources.base.IPath#append(com.sap.sdb.tools.resources.base.IPath)
     */
    public IPath append(IPath tail) {
    	Path result = new Path();
    	result.m_segments.addAll(m_segments);
    	// The tail must be a Path, otherwise the cast throws ClassCastException.
    	result.m_segments.addAll(((Path) tail).m_segments);
    	
    	return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.resources.base.IPath#isRoot()
     */
    public boolean isRoot() {
        return (m_segments.size() == 0);
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IPath#removeFirstSegments(int)
	 */
	public IPath removeFirstSegments(int count) {
		Path result = new Path();
		for (int i = count; i < m_segments.size(); i++) {
			result.m_segments.add(m_segments.get(i));
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IPath#removeLastSegments(int)
	 */
	public IPath removeLastSegments(int count) {
		// Removing as many segments as exist or more gives the root; otherwise e.g. a/b/c minus 1
		// keeps a/b through uptoSegment(2).
		if (count >= m_segments.size()) {
			return new Path();
		}
		
		return uptoSegment(m_segments.size() - count);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IPath#segment(int)
	 */
	public String segment(int count) {
		// Out-of-range indexes yield an empty string instead of throwing.
		if ((count < 0) || (count >= m_segments.size())) {
			return "";
		}
		return m_segments.get(count);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IPath#segementCount()
	 */
	public int segementCount() {
		return m_segments.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IPath#toString()
	 */
	public String toString() {
		// Segments [a, b] print as /a/b and the root prints as /.
		String path = "/";
		for (int i = 0; i < m_segments.size(); i++) {
			if (i > 0) {
				path += m_separatorChar;
			}
			path += m_segments.get(i);
		}

		return path;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.IPath#uptoSegment(int)
	 */
	public IPath uptoSegment(int count) {
		Path result = new Path();
		if (count >= m_segments.size()) {
			result.m_segments.addAll(m_segments);
		} else {
			for (int i = 0; i < count; i++) {
				result.m_segments.add(m_segments.get(i));
			}
		}
		
		return result;
	}

	private void computeSegments(String path) {
		int firstPosition, lastPosition;

		int segmentCount = computeSegmentCount(path);
		int len = path.length();
		int next;
		// A leading separator is skipped, and lastPosition is the index of the last character of
		// the final segment; e.g. "/a/b/" gives firstPosition 1 and lastPosition 3, so the
		// segments are a and b.
		if (len > 0 && path.charAt(0) == m_separatorChar) {
			firstPosition = 1;
		} else {
			firstPosition = 0;
		}
		
		if (len > 0 && path.charAt(len - 1) != m_separatorChar) {
			lastPosition = len - 1;
		} else {
			lastPosition = len - 2;
		}
		
		next = firstPosition;
		for (int i = 0; i < segmentCount; i++) {
			int start = next;
			int end = path.indexOf(m_separatorChar, next);
			if (end == -1) {
				m_segments.add(path.substring(start, lastPosition + 1));
			} else {
				m_segments.add(path.substring(start, end));
			}
			
			next = end + 1;
		}
	}

	private int computeSegmentCount(String path) {
		int len = path.length();
		if (len == 0 || len == 1 && path.charAt(0) == m_separatorChar) {
			return 0;
		}
		
		int count = 1;
		int prev = -1;
		int i;
		
		// Each separator not directly after the previous one adds a segment; the second pass adds
		// one per doubled separator so an empty segment is kept, e.g. "a//b" counts 3 and splits
		// into a, empty, b, while a trailing separator takes one back.
		while ((i = path.indexOf(m_separatorChar, prev + 1)) != -1) {
			if (i != prev + 1 && i != len) {
				++count;
			}
			prev = i;
		}

		prev = -1;
		while ((i = path.indexOf(m_emptyEntry, prev + 1)) != -1) {
			if (i != prev + 1 && i != len) {
				++count;
			}
			prev = i;
		}
		if (path.charAt(len - 1) == m_separatorChar) {
			--count;
		}
		
		return count;
	}
}
