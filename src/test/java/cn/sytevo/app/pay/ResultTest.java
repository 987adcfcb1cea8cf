/*
 * Parses raw payment result strings through Result and checks the code and status text it derives
 * from the resultStatus and memo fields. parseResult must run after construction and before the
 * getters are read, which the parse helper guarantees.
 */
package cn.sytevo.app.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultTest {

	private static Result parse(String raw) {
		Result result = new Result(raw);
		result.parseResult();
		return result;
	}

	@Test
	public void successIs9000AndCancelIs6001() {
		Result paid = parse("resultStatus={9000};memo={};result={partner=\"p\"&out_trade_no=\"P0001\"&success=\"true\"}");
		assertEquals("9000", paid.getResultCode());
		assertEquals("支付成功", paid.getResultStatus());

		Result cancelled = parse("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", cancelled.getResultCode());
		assertEquals("用户取消支付", cancelled.getResultStatus());
	}

	@Test
	public void otherCodesReportTheMemoAndNoCodeIsEmptyNotNull() {
		// For codes other than 9000 and 6001, the status text is taken from the memo field.
		Result failed = parse("resultStatus={4000};memo={系统繁忙，请稍后再试};result={}");
		assertEquals("4000", failed.getResultCode());
		assertEquals("系统繁忙，请稍后再试", failed.getResultStatus());

		// Null, empty and unparseable input all yield an empty code and the failure text, never
		// null.
		for (String raw : new String[] { null, "", "not a result" }) {
			Result none = parse(raw);
			assertEquals("", none.getResultCode());
			assertEquals("支付失败", none.getResultStatus());
		}
	}
}
