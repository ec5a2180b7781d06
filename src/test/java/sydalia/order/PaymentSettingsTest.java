package sydalia.order;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import sydalia.io.MessageBundle;

class PaymentSettingsTest {
	@Test
	void cardFormatsComeFromTheConfigAndNamesAreLowerCase () {
		MessageBundle config = new MessageBundle();
		config.putEntry("V_CARD TYPE", "visa", "4###");
		config.putEntry("V_CARD TYPE", "cash", "");
		PaymentSettings payment = new PaymentSettings(config);
		payment.putEntry("Visa", "1", "account");
		payment.putEntry("cash", "1", "");

		Vector names = new Vector();
		names.addElement("visa");
		names.addElement("cash");
		assertEquals(names, payment.listLowerCase());
		assertEquals("4###", payment.getCardFormat("visa"));
		assertEquals("", payment.getCardFormat("cash"));
		assertEquals("", payment.getCardFormat(null));
		assertEquals("account", payment.getPaymentField1("Visa"));
		assertEquals("", payment.getPaymentField4("Visa"));
	}
}
