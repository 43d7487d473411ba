package xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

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
}
