/*
 * JUnit tests of the client data model: request objects print their subscriber ids in
 * SubscriberId's type:value form, a Response takes its detail text from its code, and ids compare
 * by type and value.
 */
package com.pridavik.lst.client;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Requests built from SubscriberIds and responses read through their codes.
 */
public class DataModelTest
{
	@Test
	public void requestPrintsItsSubscribers()
	{
		SubscriberId[] ids = { new SubscriberId("MSISDN", "4670001"), new MLP300Msid("IMSI", "2400") };
		WMP10SmsRequest sms = new WMP10SmsRequest("hello", ids, ";");
		assertEquals("Recipients: MSISDN:4670001|IMSI:2400\nBody: hello\nDelimiter: ;", sms.toString());

		WLP10LocationRequest location = new WLP10LocationRequest(ids, 30, 60);
		assertEquals("timeout: 30\nmaxLocAge: 60\nSubscriberId[0]: MSISDN:4670001\nSubscriberId[1]: IMSI:2400\n",
			location.toString());
	}

	@Test
	public void codeSetsDefaultDetail()
	{
		Response response = new Response(Constants.SUBSCRIBER_NOT_FOUND);
		assertEquals("310: Subscriber not found", response.toString());
		assertFalse(response.isOk());
		response.setResponseCode(Constants.OK);
		assertEquals("OK", response.getResponseDetail());
		assertTrue(response.isOk());
		// A Response built without a code is not OK.
		assertFalse(new Response().isOk());
	}

	@Test
	public void subscriberIdsCompareByTypeAndValue()
	{
		// Passes because SubscriberId.equals tests instanceof rather than the exact class, so an
		// MLP300Msid with the same type and value is equal.
		assertEquals(new SubscriberId("MSISDN", "1"), new MLP300Msid("MSISDN", "1"));
		assertEquals(new SubscriberId("MSISDN", "1").hashCode(), new SubscriberId("MSISDN", "1").hashCode());
		assertFalse(new SubscriberId("MSISDN", "1").equals(new SubscriberId("IMSI", "1")));
	}
}
