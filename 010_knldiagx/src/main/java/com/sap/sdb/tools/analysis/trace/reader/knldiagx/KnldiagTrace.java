package com.sap.sdb.tools.analysis.trace.reader.knldiagx;

import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTrace;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceLineIterator;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceMetaData;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredTraceReader;
import com.sap.sdb.tools.analysis.trace.model.api.IStructuredView;
import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.analysis.trace.model.api.TMInternalException;
import com.sap.sdb.tools.analysis.trace.model.api.TMWrongTraceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.PlatformObject;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A knldiag XML trace. The constructor parses the file once and writes its message lists, messages,
 * message arguments and message details into the reader's index; texts are read back from the file
 * by their byte offsets. The file looks like this:
 * <pre>
 * &lt;MessageLists&gt;
 *   &lt;MSGL PROCESS="4711" THREAD="0x1A" TASK="T12"&gt;
 *     &lt;MSG COMP="DBM" ID="1" VERSION="1" SEVERITY="Info" TEXT="State changed to $STATE$"
 *          _TIME="2024-05-01 10:00:00.000000" _FILE="dbm.cpp" _LINE="42" STATE="ONLINE"&gt;
 *       &lt;MSG .../&gt;   (details of the enclosing message)
 *     &lt;/MSG&gt;
 *   &lt;/MSGL&gt;
 * &lt;/MessageLists&gt;
 * </pre>
 * Every MSG attribute besides COMP, ID, VERSION, SEVERITY and TEXT is stored as an argument, which
 * fills the $name$ tags of the texts; _TIME must be given. A list is numbered in file order and
 * takes its time and severity from its first message.
 */
public class KnldiagTrace extends PlatformObject implements IStructuredTrace {
	private String                mName;
	private String                mFilename;
	private RandomAccessFile      mFile;
	private int                   mId;
	private KnldiagTraceReader    mTraceReader;
	private KnldiagTraceMetaData  mMetaData = null;
	private KnldiagStructuredView mStructuredView;

	public KnldiagTrace(int id, String name, String filename, KnldiagTraceReader traceReader, boolean verbose)
			throws TMFileNotFoundException, TMWrongTraceException, TMInternalException {

		if (name == null || filename == null) {
			throw new TMInternalException("Invalid parameter. [name='" + name + "'][filename='" + filename + "']");
		}

		mName = name;
		mFilename = filename;
		mId = id;
		mTraceReader = traceReader;

		try {
			mFile = new RandomAccessFile(mFilename, "r");
		}
		catch (FileNotFoundException e) {
			throw new TMFileNotFoundException("Could not find file '" + mFilename + "'.", e);
		}

		mMetaData = new KnldiagTraceMetaData(mName);
		mStructuredView = new KnldiagStructuredView(this);
		mMetaData.addView(mStructuredView.getMetaData());

		boolean parsed = false;
		try {
			new ParserKnldiagX().parse();
			parsed = true;
		}
		finally {
			if (!parsed) {
				try {
					mFile.close();
				}
				catch (IOException e) {
					// the parse error is the one reported
				}
			}
		}
	}

	/**
	 * This removes the trace's data from the reader and closes the file.
	 */
	public void close() throws TMInternalException {
		mTraceReader.removeTraceData(this);
		try {
			mFile.close();
		}
		catch (IOException e) {
			throw new TMInternalException("Could not close file '" + mFilename + "'. [close]", e);
		}
	}

	/**
	 * Iteration over all trace lines is not supported; the list elements offer it per list and message.
	 *
	 * @return always null.
	 */
	public IStructuredTraceLineIterator getTraceIterator() {
		return null;
	}

	public IStructuredTraceMetaData getMetaData() {
		return mMetaData;
	}

	public IStructuredView getStructuredView(String viewId) {
		if (viewId.equals("com.sap.sdb.tools.analysis.trace.reader.knldiagx.KnldiagStructuredView"))
			return mStructuredView;
		return null;
	}

	public IStructuredTraceReader getTraceReader() {
		return mTraceReader;
	}

	public int getId() {
		return mId;
	}

	/**
	 * end is inclusive. A read at end of file gives an empty array, and a range past the end gives
	 * only the bytes the file holds.
	 */
	public byte[] getChunkFromFile(RandomAccessFile file, long start, long end) throws TMInternalException {
		byte[] chunk = new byte[(int)(end - start + 1)];

		try {
			file.seek(start);
			int bytesread = file.read(chunk);
			if (bytesread > 0) {
				int n;
				while (bytesread < chunk.length && (n = file.read(chunk, bytesread, chunk.length - bytesread)) > 0) {
					bytesread += n;
				}
				return bytesread < chunk.length ? Arrays.copyOf(chunk, bytesread) : chunk;
			}
			return new byte[0];
		}
		catch (IOException e) {
			throw new TMInternalException("Could not read from file '" + mFilename + "'. [getChunkFromFile]", e);
		}
	}

	public byte[] getChunkFromFile(long start, long end) throws TMInternalException {
		return getChunkFromFile(mFile, start, end);
	}

	public String getLineFromFile(long start) throws TMInternalException {
		try {
			mFile.seek(start);
			return mFile.readLine();
		}
		catch (IOException e) {
			throw new TMInternalException("Could not read from file '" + mFilename + "'. [getLineFromFile]", e);
		}
	}

	/* A MSG element whose end tag is not read yet */
	private static class OpenMessage {
		Attributes attributes;
		String     number;
		long       start;
		String     detailId;
	}

	/* Parses the trace file and stores the byte offsets of its message lists and messages */
	private class ParserKnldiagX extends DefaultHandler {
		private String    mTraceId = Integer.toString(mId);
		private RandomAccessFile mRAFFile;
		private Locator   mLocator;
		private long      mBytepos;
		private long      mLinesRead;

		private String    mMsglId;
		private int       mMsglNumber;
		private long      mMsglStart;
		private Attributes mMsglAttributes;
		private String    mMsglTime;
		private String    mMsglSeverity;
		private int       mMsgNumber;
		private ArrayList mOpenMessages = new ArrayList();

		/**
		 * A file that is no well-formed XML is reported as TMWrongTraceException; index errors are
		 * passed on as they are.
		 */
		public void parse() throws TMWrongTraceException, TMInternalException {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// a handle of its own, which follows the parser line by line
				mRAFFile = new RandomAccessFile(mFilename, "r");
				try {
					factory.newSAXParser().parse(new File(mFilename), this);
				}
				finally {
					mRAFFile.close();
				}
			}
			catch (SAXException e) {
				if (e.getException() instanceof TMInternalException)
					throw (TMInternalException) e.getException();
				throw new TMWrongTraceException("File '" + mFilename + "' is no knldiag XML trace. [" + e.getMessage() + "]");
			}
			catch (ParserConfigurationException e) {
				throw new TMInternalException("Could not create sax parser (ParserConfigurationException). [parse]", e);
			}
			catch (IOException e) {
				throw new TMInternalException("Could not parse file. [ParserKnldiagX.parse.IOException][" + mFilename + "]", e);
			}
		}

		public void setDocumentLocator(Locator locator) {
			mLocator = locator;
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			long previous = mBytepos;
			updatePosition();
			try {
				// The start tag ends at the current position; its '<' is the last one since the
				// previous event ended, which the locator may report one byte late.
				long from = Math.max(previous - 1, 0);
				long start = from + new String(getChunkFromFile(from, mBytepos - 1), StandardCharsets.ISO_8859_1).lastIndexOf('<');
				if (qName.equals("MSGL")) {
					mMsglId = mTraceReader.getMessageListId();
					mMsglNumber++;
					mMsglStart = start;
					mMsglAttributes = new AttributesImpl(attributes);
					mMsglTime = null;
					mMsglSeverity = null;
					mMsgNumber = 0;
				}
				else if (qName.equals("MSG")) {
					// A message inside another one is a detail of it; the enclosing message draws
					// the detail id with its first detail.
					if (!mOpenMessages.isEmpty()) {
						OpenMessage parent = (OpenMessage) mOpenMessages.get(mOpenMessages.size() - 1);
						if (parent.detailId == null)
							parent.detailId = mTraceReader.getMessageDetailId();
					}
					if (mMsglTime == null) {
						mMsglTime = attributes.getValue("_TIME");
						mMsglSeverity = attributes.getValue("SEVERITY");
					}
					OpenMessage msg = new OpenMessage();
					msg.attributes = new AttributesImpl(attributes);
					msg.number = Integer.toString(++mMsgNumber);
					msg.start = start;
					mOpenMessages.add(msg);
				}
			}
			catch (TMInternalException e) {
				throw new SAXException(e);
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			updatePosition();
			// the end offset is inclusive
			long end = mBytepos - 1;
			try {
				if (qName.equals("MSGL")) {
					mTraceReader.insertMessageList(mTraceId, mMsglId, Integer.toString(mMsglNumber),
							mMsglAttributes.getValue("PROCESS"), mMsglAttributes.getValue("THREAD"), mMsglAttributes.getValue("TASK"),
							mMsglTime, mMsglSeverity, mMsglStart, end);
				}
				else if (qName.equals("MSG")) {
					OpenMessage msg = (OpenMessage) mOpenMessages.remove(mOpenMessages.size() - 1);
					// top-level messages have detail id 0
					String msgdId = "0";
					if (!mOpenMessages.isEmpty())
						msgdId = ((OpenMessage) mOpenMessages.get(mOpenMessages.size() - 1)).detailId;

					Attributes attributes = msg.attributes;
					Properties args = new Properties();
					for (int i = 0; i < attributes.getLength(); i++) {
						String name = attributes.getQName(i);
						if (!(name.equals("COMP") || name.equals("ID") || name.equals("VERSION") || name.equals("SEVERITY") || name.equals("TEXT")))
							args.setProperty(name, attributes.getValue(i));
					}
					String msgId = mTraceReader.insertMessage(mTraceId, mMsglId, msgdId,
							attributes.getValue("COMP"), attributes.getValue("ID"), attributes.getValue("VERSION"), msg.number,
							attributes.getValue("SEVERITY"), attributes.getValue("TEXT"), args, msg.start, end);
					if (msg.detailId != null)
						mTraceReader.insertMessageDetail(mTraceId, mMsglId, msgId, msg.detailId, msg.start, end);
				}
			}
			catch (TMInternalException e) {
				throw new SAXException(e);
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			updatePosition();
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			updatePosition();
		}

		/**
		 * Moves the file handle line by line to the start of the locator's line and adds the
		 * column, which gives a byte offset while the line holds one-byte characters only.
		 */
		private void updatePosition() throws SAXException {
			try {
				for (long i = mLinesRead; i < mLocator.getLineNumber() - 1; i++) {
					mRAFFile.readLine();
					mLinesRead++;
				}
				mBytepos = mRAFFile.getFilePointer() + mLocator.getColumnNumber() - 1L;
			}
			catch (IOException e) {
				throw new SAXException(new TMInternalException("Could not read from file '" + mFilename + "'. [updatePosition]", e));
			}
		}
	}
}
