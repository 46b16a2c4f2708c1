/*
 * Exercises the customer-service screen after a login done in setUp. The question box sends a
 * message that the backend records, and the screen finishes on success. The sales row and the call
 * dialogs depend on a stored sales phone. The second test stores the token and fetches that phone
 * through the application first, then builds a new screen that shows it.
 */
package com.velnonor.group.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnonor.group.MyApplication;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activityclient.ClientServiceActivity;
import com.velnonor.group.config.BasicSetting;
import com.velnonor.group.config.Global;
import com.velnonor.group.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientServiceActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.backend();
		TestSupport.login("zhangsan01", "123456");
	}

	@Test
	public void messageGoesToTheServiceDesk() throws Exception {
		final ClientServiceActivity activity = Robolectric.buildActivity(ClientServiceActivity.class).setup().get();
		activity.findViewById(R.id.service_buttonq).performClick();
		// An empty question is refused with a toast.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) activity.findViewById(R.id.service_contentq)).setText("请问到期续存怎么办理？");
		activity.findViewById(R.id.service_buttonq).performClick();
		// The screen finishes after a successful submit, so finishing is what the wait takes as
		// the reply having arrived.
		TestSupport.waitUntil(() -> activity.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		List<JSONObject> desk = TestSupport.backend().serviceMessages();
		// The newest recorded message is the last one in the list.
		JSONObject last = desk.get(desk.size() - 1);
		assertEquals("zhangsan01", last.getString("loginID"));
		assertEquals("请问到期续存怎么办理？", last.getString("content"));
	}

	@Test
	public void salesContactOnlyWhenAssignedAndEachCallDialogDialsItsNumber() throws Exception {
		ClientServiceActivity activity = Robolectric.buildActivity(ClientServiceActivity.class).setup().get();
		// No sales phone has been stored yet, so the sales row is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.sprintcontent).getVisibility());

		// the sales contact as the app fetches it for a stored session
		BasicSetting.getInstance(RuntimeEnvironment.getApplication()).storeToken(Global.loginToken);
		((MyApplication) RuntimeEnvironment.getApplication()).getSercivePhone();
		// getSercivePhone answers in the background, and SALE_PHONE appearing in preferences marks
		// the reply. A second screen is then built so it starts with the stored phone.
		TestSupport.waitUntil(() -> PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "SALE_PHONE") != null);
		activity = Robolectric.buildActivity(ClientServiceActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sprintcontent).getVisibility());
		assertEquals("销售电话：  13700137000", ((TextView) activity.findViewById(R.id.sprinttext)).getText().toString());

		// Each entry holds the dialog text and the tel URI that gets dialled. Dashes are dropped
		// from the number, so 4000-123-456 dials tel:4000123456.
		String[][] calls = { { "王经理\n13700137000\n", "tel:13700137000" }, { "服务员\n4000-123-456\n", "tel:4000123456" } };
		int[] icons = { R.id.today_mileage_image_q, R.id.today_mileage_image_q1 };
		for (int i = 0; i < 2; i++) {
			activity.findViewById(icons[i]).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(calls[i][0] + "取消\n呼叫\n", TestSupport.texts(dialog.getWindow().getDecorView()));
			// Confirm starts an ACTION_CALL intent, and cancel then dismisses the same dialog.
			dialog.findViewById(R.id.dialog_call_confirm_bt).performClick();
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(calls[i][1], call.getData().toString());
			dialog.findViewById(R.id.dialog_call_cancel_bt).performClick();
			assertFalse(dialog.isShowing());
		}
	}
}
