/*
 * Robolectric test for ClientFeedBackActivity, where both the content and the contact field must
 * be filled. A blank content is rejected first, then an empty contact, and the screen stays open
 * after both. A valid pair is posted, and the test waits for the screen to finish. It then reads
 * the newest entry from the feedback list that TestSupport.backend() returns and checks it under
 * the "contents" and "links" keys.
 */
package com.velnonor.group.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.activityclient.ClientFeedBackActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientFeedBackActivityTest {

	/** Both fields are required; the feedback is posted and stored, and the screen closes. */
	@Test
	public void feedbackIsPostedWithItsContact() throws Exception {
		TestSupport.reset();
		TestSupport.backend();
		final ClientFeedBackActivity feedback = Robolectric.buildActivity(ClientFeedBackActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.client_content);
		EditText tel = (EditText) feedback.findViewById(R.id.client_content_tel);
		View submit = feedback.findViewById(R.id.feed_in_button);

		// A single space counts as empty content even though the contact is filled.
		content.setText(" ");
		tel.setText("13800138001");
		submit.performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("希望增加短期理财产品");
		tel.setText("");
		submit.performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		// Failed checks leave the screen open; only a successful post closes it.
		assertFalse(feedback.isFinishing());

		tel.setText("13800138001");
		submit.performClick();
		// The post completes off the test thread, so the test polls for finishing before it reads
		// the toast or the stored list.
		TestSupport.waitUntil(() -> feedback.isFinishing());
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		List<JSONObject> stored = TestSupport.backend().feedback();
		// The newest entry is taken, so this check does not depend on how many entries the list
		// already holds.
		JSONObject last = stored.get(stored.size() - 1);
		assertEquals("希望增加短期理财产品", last.getString("contents"));
		assertEquals("13800138001", last.getString("links"));
	}
}
