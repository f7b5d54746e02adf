package com.welritra.quhao.util.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welritra.quhao.vo.MerchantDetailVO;

public class ParseJsonTest {

	@Test
	public void bodiesThatAreNoListGiveEmptyLists() {
		// AllCategoriesTask's failure runnable parses task.result: null without a connection, the
		// server's message after a refusal
		assertTrue(ParseJson.getCategorys(null).isEmpty());
		assertTrue(ParseJson.getCategorys("城市不存在").isEmpty());
		assertTrue(ParseJson.getMerchants("[]").isEmpty());
		assertNull(ParseJson.getErrorVO("false"));
	}

	@Test
	public void merchantDetailNeedsAMerchantAndKeepsAMissingCommentNull() {
		// the detail screens show "merchant not operating" for null and the comment row only when
		// commentContent and commentDate are not null
		assertNull(ParseJson.getMerchantDetail("{\"rvos\":[]}"));
		MerchantDetailVO detail = ParseJson.getMerchantDetail(
				"{\"merchant\":{\"id\":\"200001\",\"commentContent\":\"\"},\"haoma\":{\"paiduiList\":[{\"seatNo\":\"2\",\"maxNumber\":5}]}}");
		assertEquals("200001", detail.merchant.id);
		assertNull(detail.merchant.commentContent);
		assertNull(detail.merchant.commentDate);
		assertEquals(5, detail.haoma.paiduiList.get(0).maxNumber.intValue());
		assertEquals(0, detail.haoma.paiduiList.get(0).currentNumber.intValue());
		assertTrue(detail.rvos.isEmpty());
	}
}
