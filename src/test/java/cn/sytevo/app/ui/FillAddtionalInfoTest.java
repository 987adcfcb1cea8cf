/*
 * Tests FillAddtionalInfoActivity, the pickup form, opened either from a paid order's detail
 * screen or directly with the extras pickUp and orderNo. Orders are made with Tests.order and
 * marked paid on StandInServer, fields() gathers the form's EditTexts, and OrderDetailTest.server
 * reads the saved pickupInfo back from the server. Save is the header's right view: it checks the
 * fields in order, and the server then stores their texts joined by ";;", after which the order
 * needs no more pickup information.
 */
package cn.sytevo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sytevo.hk.R;

import cn.sytevo.app.Screens;
import cn.sytevo.app.SytevoApplication;
import cn.sytevo.app.Tests;
import cn.sytevo.app.standin.StandInServer;

/** 补填信息 (FillAddtionalInfoActivity): the pickup form of a paid order, by the order's pickup kind. */
@RunWith(RobolectricTestRunner.class)
public class FillAddtionalInfoTest {
	@Before
	public void setUp() {
		StandInServer.start();
	}

	@After
	public void settle() throws InterruptedException {
		Tests.settle();
	}

	static List<EditText> fields(FillAddtionalInfoActivity f) {
		// Only EditTexts that are direct children of the form layout count, in layout order, so
		// index 0 is the first field shown.
		LinearLayout ll = (LinearLayout) f.findViewById(R.id.act_fill_additiional_info_ll);
		List<EditText> out = new ArrayList<>();
		for (int k = 0; k < ll.getChildCount(); k++)
			if (ll.getChildAt(k) instanceof EditText) out.add((EditText) ll.getChildAt(k));
		return out;
	}

	static String error(EditText e) {
		// Returns null when no error is set, so a field that was never checked reads null.
		return e.getError() == null ? null : e.getError().toString();
	}

	@Test
	public void hotelPickupIsRefusedWhileEmptyThenStoredAndTheDetailAsksNoMore() throws Exception {
		Tests.login();
		String no = Tests.order(1004, 10041, 5, "260", true, null);
		StandInServer.markPaid(no);
		OrderDetailActivity d = OrderDetailTest.detail(true);
		View fill = d.findViewById(R.id.act_order_detail_operator1);
		assertEquals("补填信息", OrderDetailTest.op(d, R.id.act_order_detail_operator1));
		fill.performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		FillAddtionalInfoActivity f = Robolectric.buildActivity(FillAddtionalInfoActivity.class, open).setup().get();
		List<String> texts = Screens.visibleTexts(f);
		// The last two visible texts are the two field labels, which depend on the order's pickup
		// kind.
		assertEquals(List.of("接酒店名:", "接酒店地址:"), List.of(texts.get(texts.size() - 2), texts.get(texts.size() - 1)));
		List<EditText> in = fields(f);
		View save = f.findViewById(R.id.layout_header_2_right_view);
		// Each save flags only the first empty field, so the second field is flagged only once the
		// first is filled; pickupInfo stays empty until both are filled.
		save.performClick();
		assertEquals("该项不能为空", error(in.get(0)));
		in.get(0).setText("半岛酒店");
		save.performClick();
		assertEquals("该项不能为空", error(in.get(1)));
		assertEquals("", OrderDetailTest.server(no, "pickupInfo"));
		in.get(1).setText("尖沙咀梳士巴利道");
		save.performClick();
		Tests.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The two values are joined with ";;" in field order.
		assertEquals("半岛酒店;;尖沙咀梳士巴利道", OrderDetailTest.server(no, "pickupInfo"));
		Tests.idleUntil(f::isFinishing); // 1.5 s on
		// The form's result code is passed back to the detail screen, which then hides its 补填信息
		// button.
		shadowOf(d).receiveResult(open, shadowOf(f).getResultCode(), null);
		assertEquals(View.INVISIBLE, fill.getVisibility());
	}

	@Test
	public void flightPickupAndDropOffAskBothFlightsAndTheServersRefusalShows() throws Exception {
		Tests.login();
		String no = Tests.order(1012, 10121, 1, "3299", true, null);
		StandInServer.markPaid(no);
		// With pickUp 5 the form asks for the flight numbers of both the pickup and the drop-off.
		Intent open = new Intent().putExtra("pickUp", 5).putExtra("orderNo", no);
		FillAddtionalInfoActivity f = Robolectric.buildActivity(FillAddtionalInfoActivity.class, open).setup().get();
		List<String> texts = Screens.visibleTexts(f);
		assertEquals(List.of("接机航班号:", "送机航班号:"), List.of(texts.get(texts.size() - 2), texts.get(texts.size() - 1)));
		List<EditText> in = fields(f);
		in.get(0).setText("CA101");
		View save = f.findViewById(R.id.layout_header_2_right_view);
		save.performClick();
		assertEquals("该项不能为空", error(in.get(1)));
		in.get(1).setText("CA102");
		save.performClick();
		Tests.idleUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("CA101;;CA102", OrderDetailTest.server(no, "pickupInfo"));
		save.performClick(); // once more: the order needs nothing now
		Tests.idleUntil(() -> "处理失败 该订单不需要补填信息".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loggedOutTheFormSendsToLogin() throws Exception {
		Tests.login();
		String no = Tests.order(1004, 10041, 5, "260", true, null);
		StandInServer.markPaid(no);
		Intent open = new Intent().putExtra("pickUp", 2).putExtra("orderNo", no);
		FillAddtionalInfoActivity f = Robolectric.buildActivity(FillAddtionalInfoActivity.class, open).setup().get();
		SytevoApplication.getInstance().logout();
		// Logout happens after the form is built, so the login check is made at save time and
		// leads to LoginActivity before any field is checked.
		f.findViewById(R.id.layout_header_2_right_view).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录信息异常，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(error(fields(f).get(0))); // nothing checked or sent
	}
}
