package com.sap.sdb.tools.ui.editors.toolseditor;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.Logger;
import com.sap.sdb.tools.ui.editors.ToolsTextEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.FastPartitioner;

/**
 * StatementParser
 */
public class StatementParser {

    /**
     * Length of the document's line break. It is added to each statement's position so the
     * position covers the break that follows. It stays 2 when the first line has no delimiter.
     */
    private int LINE_DELIMETER = 2;

    /**
     * Partitioner
     */
    private IDocumentPartitioner partitioner;

    /**
     * Document
     */
    private IDocument document;

    /**
     * MaxDBStatementSplitter
     */
    private MaxDBStatementSplitter splitter;

    /**
     * The skipComments var can be set on 'true' so that comments are not parsed
     */
    private boolean skipComments;

    /**
     * The global offset for adding and removing documents inside documents
     */
    private int globalOffset;

    /**
     * The current offset for displaying this text
     */
    private int currentOffset;

    /**
     * The current text that is to be parsed by the MaxDBStatementSplitter
     */
    private String currentText;

    /**
     * The current text length
     */
    private int currentLength;

    /**
     * Current array of partitions (comments and statements)
     */
    private ITypedRegion[] currentPartitions;

    /**
     * Current token that has been added by the MaxDBStatementSplitter
     */
    private int currentToken;

    public static final String LINE_SEP = System.getProperty("line.separator");

    /**
     * StatementParser constructor
     */
    public StatementParser() {
        partitioner =
            new FastPartitioner(ToolsTextEditor.getDefault().getPartitionScanner(),
                PartitionScanner.TOOLS_PARTITION_TYPES);
    }

    /**
     * StatementParser constructor
     * 
     * @param partitioner
     *            Partitioner
     */
    public StatementParser(IDocumentPartitioner partitioner) {
        this.partitioner = partitioner;
    }

    /**
     * parse
     * 
     * Parse the given document
     * 
     * @param document
     *            Document
     * @return List all statements
     */
    public List parse(IDocument document) {
        // The whole document is parsed with comments kept. The parent of every Statement is the
        // returned list.
        init(document, false, 0, document.getLength()); // Don't skip comments

        List model = new ArrayList();

        while (hasNextValidStatement()) {
            Statement[] statements = parseCurrentStatement(model);

            // Fill the model
            for (int i = 0; i < statements.length; i++) {
                if (statements[i] != null) {
                    model.add(statements[i]);
                }
            }

            // Advancing only here keeps the splitter on the current token while
            // parseCurrentStatement reads it.
            currentToken = splitter.nextToken();
        }

        return model;
    }

    /**
     * nextValidStatement
     * 
     * Return the next statement that is not a comment
     * 
     * @return Statement the next statement
     */
    public Statement nextValidStatement() {
        // Valid only after hasNextValidStatement returned true. Under initValidStatements the
        // middle entry is then non-null.
        Statement[] statements = parseCurrentStatement(null);

        // Fetch the next token
        currentToken = splitter.nextToken();

        return statements[1];
    }

    public boolean hasNextValidStatement() {
        // Returns true while sitting on a token with non-empty content. Under skipComments,
        // comment-only tokens also count as empty.
        while (currentToken != MaxDBStatementSplitter.MSS_EOF) {
            if ((currentToken == MaxDBStatementSplitter.MSS_STMT
                || currentToken == MaxDBStatementSplitter.MSS_SEP
                || currentToken == MaxDBStatementSplitter.MSS_STRLIT || currentToken == MaxDBStatementSplitter.MSS_SPIDENT)
                && !isEmptyStatement(splitter.sval)) {
                return true;
            }

            if (splitter == null) {
                break;
            }

            currentToken = splitter.nextToken();
        }

        // Deactivate the document partitioning
        document.setDocumentPartitioner(null);
        String[] fPositionCategory;

        if (partitioner instanceof FastPartitioner) {
            fPositionCategory = ((FastPartitioner) partitioner).getManagingPositionCategories();

            for (int i = 0; i < fPositionCategory.length; i++) {
                if (document.containsPositionCategory(fPositionCategory[i])) {
                    partitioner.disconnect();
                    return false;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * This method can be used to set the variables for working with the parser
     * 
     * @param doc
     *            the document
     * @param offset
     *            the start offset the parser is to start working from
     * @param length
     *            how long the parser is to run (from offset)
     */
    public void initValidStatements(IDocument doc, int offset, int length) {
        // Parses only the range [offset, offset + length). Comment statements are not produced.
        init(doc, true, offset, length); // Skip comments
    }

    public List createDisabledModel() {
        ArrayList list = new ArrayList(1);

        Statement s =
            new Statement("An outline is not availabe", new Position(0, 0), list, 0);
        s.setIconName("delete");
        list.add(s);

        return list;
    }

    /**
     * init
     * 
     * @param doc
     *            Document
     * @param skipComments
     *            whether comments are skipped
     * @param offset
     *            the start offset
     * @param length
     *            the length to parse
     */
    private void init(IDocument doc, boolean skipComments, int offset, int length) {
        // Resets all parse state and reads the first token, so it must run before any other
        // parsing call.
        this.document = doc;

        try {
            String delimeter = document.getLineDelimiter(0);

            if (delimeter != null) {
                LINE_DELIMETER = delimeter.length();
            }
        } catch (BadLocationException e1) {
            // do nothing
        }

        this.currentOffset = 0;
        this.globalOffset = offset;
        this.skipComments = skipComments;

        String[] fPositionCategory;

        if (partitioner instanceof FastPartitioner) {
            fPositionCategory = ((FastPartitioner) partitioner).getManagingPositionCategories();

            // Position categories left over from an earlier connect are removed, so the
            // partitioner starts from a fresh partitioning.
            for (int i = 0; i < fPositionCategory.length; i++) {
                if (doc.containsPositionCategory(fPositionCategory[i])) {
                    try {
                        doc.removePositionCategory(fPositionCategory[i]);
                    } catch (BadPositionCategoryException e) {
                        // do nothing
                    }
                }
            }
        }

        document.setDocumentPartitioner(partitioner);
        partitioner.connect(document);

        try {
            splitter = new MaxDBStatementSplitter(document.get(offset, length));
            currentToken = splitter.nextToken();
        } catch (Exception e) {
            Logger.log(e);
            // The cause is only logged. Callers see an unchecked exception with no message.
            throw new RuntimeException();
        }
    }

    private boolean isEmptyStatement(String s) {
        if (skipComments) {
            // Reuses the full statement analysis. A token whose only content is comments has no
            // middle entry and counts as empty.
            Statement[] statements = parseCurrentStatement(null);

            if (statements[1] == null) {
                // it is a comment
                return true;
            }
        }

        return s.trim().length() == 0;
    }

    /**
     * parseCurrentStatement
     * 
     * @param model
     *            List
     * @return Statement[] containing the leading comment, the statement and the trailing comment (if any)
     */
    private Statement[] parseCurrentStatement(List model) {
        // Returns { leading comment, statement, trailing comment }. Any entry may be null.
        Statement[] statements = new Statement[3];

        try {
            int leadingWhitespace = ParserUtil.amountOfLeadingWhitespace(splitter.sval);
            int trailingWhitespace = ParserUtil.amountOfTrailingWhitespace(splitter.sval);
            // the splitter position is 1-based
            currentOffset = (splitter.pos - 1) + leadingWhitespace;
            currentText = splitter.sval;
            currentLength = currentText.length() - leadingWhitespace - trailingWhitespace;

            if (currentLength < 0) {
                currentLength = 0;
            }

            // Needs the partitioner connected by init.
            currentPartitions = document.computePartitioning(currentOffset + globalOffset, currentLength);

            // The following is to handle the embedded comment and statements
            // When an embedded comment and statement occurs the comment is
            // marked
            // and added to the outline followed by the statement
            if (currentPartitions[0].getType().equals(PartitionScanner.TOOLS_MULTILINE_COMMENT)) {
                Statement s = getLeadingComment(model, leadingWhitespace);

                if (s != null && !skipComments) {
                    statements[0] = s;
                }
            }

            // Create trailing comments
            int lastPartition = currentPartitions.length - 1;

            if (currentPartitions[lastPartition].getType().equals(PartitionScanner.TOOLS_MULTILINE_COMMENT)) {
                // Cuts the comment off the statement text. The length loses the comment and the
                // whitespace before it.
                currentText = currentText.substring(0, currentPartitions[lastPartition].getOffset() - globalOffset - currentOffset);
                currentLength -=
                    currentPartitions[lastPartition].getLength()
                        + ParserUtil.amountOfTrailingWhitespace(currentText);

                if (!skipComments) {
                    statements[2] =
                        createStatement(model, "comment",
                            currentPartitions[lastPartition].getOffset() - globalOffset,
                            currentPartitions[lastPartition].getLength(), true);
                }
            }

            // Text left after removing comments becomes the statement, trimmed for display.
            if (currentText.trim().length() > 0) {
                statements[1] =
                    createStatement(model, currentText.trim(), currentOffset, currentLength, false);
            }
        } catch (BadLocationException ex) {
            CorePlugin.logConsoleError("Error parsing statements.");
            Logger.getLogger().error("Error parsing statements.", ex);
        }

        return statements;
    }

    private Statement getLeadingComment(List model, int leadingWhitespace) throws BadLocationException {
        Statement s =
            createStatement(model, "comment", currentPartitions[0].getOffset() - globalOffset,
                currentPartitions[0].getLength(), true);

        // When the comment is the token's only partition, it is returned once, as the trailing
        // comment, instead of being reported twice.
        if (currentPartitions.length == 1) {
            return null;
        } else {
            // make comment invisible to the MaxDBStatementSplitter
            currentText =
                currentText.substring(currentPartitions[0].getLength() + leadingWhitespace);

            // Check for extra whitespace
            int toAdd = 0;

            if (currentText.trim().length() > 0) {
                toAdd = ParserUtil.amountOfLeadingWhitespace(currentText);
                currentText = currentText.substring(toAdd);
            }

            // Moves the statement start past the comment and the whitespace that follows it.
            currentOffset = currentOffset + currentPartitions[0].getLength() + toAdd;
            currentLength = currentLength - currentPartitions[0].getLength() - toAdd;

            return s;
        }
    }

    private Statement createStatement(List model, String text, int offset, int length,
        boolean isComment) throws BadLocationException {
        int toAdd = 0;

        // A statement reaching the end of the document gets no line delimiter added.
        if ((globalOffset + offset + length) < document.getLength()) {
            toAdd = LINE_DELIMETER;
        }

        return new Statement(text, new Position(globalOffset + offset, length + toAdd), model,
            document.getNumberOfLines(globalOffset + offset, length), isComment);
    }
}
