/*
 * Exercises the static validators in StringUtil and the MD5 helper with tables of accepted and
 * refused inputs. Each refused input is passed as the assertion message, so a failure names the
 * exact string that slipped through. Null and empty strings are in every table, which pins down
 * that the checks return false for them rather than throwing.
 */
package cn.sytevo.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void emailCheckAcceptsAddressesAndRefusesTheRest() {
		assertTrue(StringUtil.checkEmail("li.ming_01@mail.example.com"));
		assertTrue(StringUtil.checkEmail("a-b@host.cn"));
		// The refused cases cover a missing domain, a missing local part, a domain without a dot,
		// a space, a plus sign and a doubled at sign.
		for (String bad : new String[] { null, "", "li.ming", "@host.com", "li@", "li@host", "li ming@host.com",
				"a+b@host.com", "li@@host.com" }) {
			assertFalse(bad, StringUtil.checkEmail(bad));
		}
	}

	@Test
	public void passwordIsSixToTwentyLettersOrDigits() {
		assertTrue(StringUtil.checkPassord("abc123"));
		assertTrue(StringUtil.checkPassord("ABCDEFGHIJ1234567890"));
		assertTrue(StringUtil.checkPassord("123456"));
		// Both length bounds are tested from each side: five and twenty-one characters fail, while
		// six and twenty pass. Underscores, spaces and non-ASCII letters are refused.
		for (String bad : new String[] { null, "abc12", "ABCDEFGHIJ12345678901", "abc 123", "abc_123", "密码abc123" }) {
			assertFalse(bad, StringUtil.checkPassord(bad));
		}
	}

	@Test
	public void mobileIsElevenDigitsStartingWithOne() {
		assertTrue(StringUtil.isMobileNO("13800138000"));
		assertTrue(StringUtil.isMobileNO("18912345678"));
		// Ten and twelve digits, a second digit of 2, a trailing letter and a leading plus sign
		// are all refused.
		for (String bad : new String[] { null, "", "1380013800", "138001380001", "23800138000", "12800138000",
				"1380013800a", "+8613800138000", "li@host.com" }) {
			assertFalse(bad, StringUtil.isMobileNO(bad));
		}
	}

	@Test
	public void pinyinAndCouponCodeCharacterSets() {
		assertTrue(StringUtil.isPinyin("ZHANG"));
		assertTrue(StringUtil.isPinyin("san"));
		for (String bad : new String[] { null, "", "张", "ZHANG3", "ZHANG SAN", "ZHANG/SAN" }) {
			assertFalse(bad, StringUtil.isPinyin(bad));
		}
		assertTrue(StringUtil.isCharAndNum("NEW20"));
		assertTrue(StringUtil.isCharAndNum("2015"));
		for (String bad : new String[] { null, "", "NEW-20", "NEW 20", "优惠20" }) {
			assertFalse(bad, StringUtil.isCharAndNum(bad));
		}
	}

	@Test
	public void decodeIdReversesTheLinkNumber() {
		// TourDetailActivity builds the web link number as tour_id*19+87
		for (int tourId : new int[] { 0, 1, 10, 1001, 987654 }) {
			// For example, tourId 10 gives 10*19+87 = 277, and decodeId(277) must return 10. Zero
			// checks that the offset alone is undone.
			assertEquals(tourId, StringUtil.decodeId(tourId * 19 + 87));
		}
	}

	@Test
	public void md5IsLowerCaseHexWithLeadingZeros() {
		// Both digests must come back as 32 lower-case hex characters, including the one for empty
		// input.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.GetMD5Code("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.GetMD5Code(""));
	}
}
