package com.sap.sdb.tools.analysis.trace.reader.plaintext;

import static org.junit.Assert.assertArrayEquals;

import com.sap.sdb.tools.analysis.trace.model.TraceModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.Test;

/**
 * With an extension registry, as in the running platform, the trace model registers the readers
 * that the plugin.xml files contribute to its extension point (this test class runs in a JVM of its
 * own, so the model is built here).
 */
public class PlaintextReaderExtensionTest {

	@Test(timeout = 60000)
	public void registersReaderFromPluginXml() throws Exception {
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// the plugin.xml of the trace model (extension point) and of this reader (extension)
		Enumeration<URL> pluginXmls = getClass().getClassLoader().getResources("plugin.xml");
		while (pluginXmls.hasMoreElements()) {
			byte[] xml;
			try (InputStream in = pluginXmls.nextElement().openStream()) {
				xml = in.readAllBytes();
			}
			String id = new String(xml, StandardCharsets.UTF_8).contains("<extension-point")
					? "com.sap.sdb.tools.analysis.trace.model" : "com.sap.sdb.tools.analysis.trace.reader.plaintext";
			registry.addContribution(new ByteArrayInputStream(xml), ContributorFactorySimple.createContributor(id), false, id, null, token);
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		assertArrayEquals(new String[] { "Plaintext Trace Reader" }, TraceModel.getInstance().getReaderList("PLAINTEXT"));
	}
}
