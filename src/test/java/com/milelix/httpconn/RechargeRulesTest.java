package com.milelix.httpconn;

import static com.milelix.httpconn.RequestHandleTest.signed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milelix.iap.IapClass;
import com.milelix.iap.MilelixIAP;
import com.milelix.main.Funmilyframework;
import com.milelix.tools.FParame;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The order-number and receipt rules the payments rest on.
@RunWith(RobolectricTestRunner.class)
public class RechargeRulesTest {

	@Before
	public void setUp() throws Exception {
		Class.forName(Funmilyframework.class.getName()); // loads the RunupUserKey library, as the app does
		FParame._appData = new HashMap<String, String>();
		FParame._appData.put("cooper_key", FParame.defCooperKey);
	}

	@Test
	public void orderNumberIsSignedAnd16To25CharactersLong() throws Exception {
		MilelixIAP webPay = new MilelixIAP();
		for (String no : new String[] { "1234567890123456", "1234567890123456789012345" }) {
			String answer = signed("orderno", no, "pay_amount", "120", "time", "1796932276");
			assertTrue(RequestHandle.RequestInvoiceNumHandleDo(answer));
			assertEquals(no, IapClass.FunmilyorderNo);
			assertEquals("120", IapClass._Price);
			assertTrue(webPay.RequestInvoiceNumHandleDo(answer));
			assertEquals(no, MilelixIAP.FunmilyorderNo);
		}
		for (String no : new String[] { "123456789012345", "12345678901234567890123456" }) {
			assertFalse(RequestHandle.RequestInvoiceNumHandleDo(signed("orderno", no)));
			assertEquals("Invoice Num Length Error", FParame.ErrorString);
			assertFalse(webPay.RequestInvoiceNumHandleDo(signed("orderno", no)));
			assertEquals("Invoice Num Length Error", FParame.ErrorString);
		}
		assertFalse(RequestHandle.RequestInvoiceNumHandleDo(signed("orderno", "1234567890123456").replace("123456\"", "123457\"")));
		assertEquals("Invoice Num Clint Key Error", FParame.ErrorString);
		assertFalse(RequestHandle.RequestInvoiceNumHandleDo(signed("pay_amount", "120")));
		assertEquals("Invoice Num System Error", FParame.ErrorString);
		assertFalse(webPay.RequestInvoiceNumHandleDo("{\"error\":\"Product error\"}"));
		assertEquals("Product error", FParame.ErrorString);
	}

	@Test
	public void receiptCheckPassesOnSignedStatus1Or10101() throws Exception {
		assertTrue(RequestHandle.RequestWebVerifyHandleDo(signed("status", "1", "orderno", "MX17969322761000010001")));
		assertTrue(RequestHandle.RequestWebVerifyHandleDo(signed("status", "10101")));
		assertFalse(RequestHandle.RequestWebVerifyHandleDo(signed("status", "0")));
		assertFalse(RequestHandle.RequestWebVerifyHandleDo(signed("status", "1", "uid", "7").replace("\"7\"", "\"8\"")));
		assertEquals("Verify Clint Key Error", FParame.ErrorString);
		assertFalse(RequestHandle.RequestWebVerifyHandleDo(signed("error", "Receipt error")));
		assertEquals("Receipt error", FParame.ErrorString);
	}
}
