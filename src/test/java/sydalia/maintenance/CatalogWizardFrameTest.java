package sydalia.maintenance;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CatalogWizardFrameTest {
	@Test
	void anEmptyNameFallsBackToFile2AndANameIsTrimmedAlone () {
		assertEquals("file2\tfalse", CatalogWizardFrame.trimName(" \ttrue"));
		assertEquals("shoes\ttrue", CatalogWizardFrame.trimName(" shoes \ttrue"));
	}
}
