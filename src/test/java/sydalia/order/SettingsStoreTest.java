package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SettingsStoreTest {
	@Test
	void hasSettingNeedsEachJOfTheCodeInTheShopperStyle () {
		SettingsStore store = new SettingsStore();
		store.putSetting("3", "JNNNNN");
		assertTrue(store.hasSetting("JNN"));
		assertFalse(store.hasSetting("NJN"));
		store.putSetting("3", "NJNNNN");
		assertFalse(store.hasSetting("JNN"));
		assertTrue(store.hasSetting("NJN"));
		assertFalse(store.hasSetting(null));
	}
}
