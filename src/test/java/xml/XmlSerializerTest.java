package xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XmlSerializerTest {

	/** The comparison that decides a download: 1 when the second (the server's) version is newer. */
	@Test
	void compareVersionsOrdersPartsNumericallyAndReleasesAfterCandidates() {
		assertEquals(1, XmlSerializer.compareVersions("0.0.0", "1.0.0"));
		assertEquals(1, XmlSerializer.compareVersions("1.2.0", "1.10.0"));
		assertEquals(1, XmlSerializer.compareVersions("1.0.0-rc2", "1.0.0"));
		assertEquals(-1, XmlSerializer.compareVersions("2.0.0", "1.9.9"));
		assertEquals(0, XmlSerializer.compareVersions("1.0.0", "1.0.0"));
	}

	/** A serializer made without arguments writes full documents, and each call adds to its text. */
	@Test
	void serializerKeepsWritingAfterADocument() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element portal = document.createElement("Portal");
		portal.setAttribute("code", "0");
		document.appendChild(portal);
		XmlSerializer serializer = new XmlSerializer();
		String once = serializer.serialize(document);
		assertTrue(once.startsWith("<?xml") && once.contains("<Portal code=\"0\"/>"), once);
		assertEquals(once + once, serializer.serialize(document));
	}
}
