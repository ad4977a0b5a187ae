/*
 * Passes token arrays to CommandLineArguments and checks each option's getter, including unknown
 * tokens, case, the local prefix, repeats and options lacking a value.
 */
package com.sap.sdb.tools.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The options of the application's command line.
 */
public class CommandLineArgumentsTest {

	@Test
	public void optionsTakeTheirValuesCaseInsensitivelyAndSkipUnknownTokens() {
		// -data and ws are skipped, -umdbnode matches despite its case, the "-." prefix fills the
		// local variant, and the repeated -u keeps its last value b.
		CommandLineArguments args = new CommandLineArguments(new String[] { "-data", "ws", "-umdbnode", "host1",
				"-UMDBName", "UM1", "-.UMDBName", "LOCAL1", "-ldf", "landscape.xml", "-L", "L1", "-u", "a", "-u", "b" });
		assertEquals("host1", args.getUMDBNode());
		assertEquals("UM1", args.getUMDBName());
		assertEquals("LOCAL1", args.getUMDBNameLocal());
		assertEquals("landscape.xml", args.getLandscapeDescriptionFile());
		assertEquals("L1", args.getLandscapeName());
		assertEquals("b", args.getUserName());
		assertNull(args.getDatabaseName());
	}

	@Test
	public void anOptionWithoutValueIsDroppedAndTheNextTokenReadAsOption() {
		// -d is followed by another option, so it gets no value and -n is read as the next option;
		// -a at the end has no value and is dropped.
		CommandLineArguments args = new CommandLineArguments(new String[] { "-d", "-n", "server1", "-a" });
		assertNull(args.getDatabaseName());
		assertEquals("server1", args.getServerName());
		assertNull(args.getAction());
	}
}
