/*
 * Robolectric tests for CheckInfoActivity, the form that collects a name and phone before the chat
 * opens. The first test submits a blank name and then a blank phone, checking each toast and that
 * no screen starts, then checks the trimmed values sent as the "name" and "phone" extras of the
 * ChatRoomActivity intent. The second test checks that BaseActivity.activityHolder holds the
 * activity while it lives and drops it after destroy. Each test calls TestSupport.reset() and then
 * TestSupport.backend() before building its activity.
 */
package com.velnonor.group.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velnonor.group.BaseActivity;
import com.velnonor.group.R;
import com.velnonor.group.TestSupport;
import com.velnonor.group.onlineservice.ChatRoomActivity;
import com.velnonor.group.onlineservice.CheckInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInfoActivityTest {

	/** Name and phone are both needed (blanks count as empty) and go on to the chat trimmed. */
	@Test
	public void asksNameAndPhoneBeforeTheChat() {
		TestSupport.reset();
		TestSupport.backend();
		CheckInfoActivity check = Robolectric.buildActivity(CheckInfoActivity.class).setup().get();
		EditText name = (EditText) check.findViewById(R.id.chat_f_name);
		EditText phone = (EditText) check.findViewById(R.id.chat_f_phone);
		View next = check.findViewById(R.id.register_next);

		// Two spaces with a valid phone still fail on the name, so the name is judged after
		// trimming.
		name.setText("  ");
		phone.setText("13700137000");
		next.performClick();
		assertEquals("姓名不用为空", ShadowToast.getTextOfLatestToast());
		name.setText(" 王五 ");
		// The name is now valid, so a lone space in the phone gives the phone toast instead.
		phone.setText(" ");
		next.performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		// Neither failed submit queued an activity, so the next started activity is still empty
		// here.
		assertNull(shadowOf(check).getNextStartedActivity());

		// The trailing space here and the spaces around the name are cut off, so the extras read
		// "王五" and "13700137000".
		phone.setText("13700137000 ");
		next.performClick();
		Intent chat = shadowOf(check).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("王五", chat.getStringExtra("name"));
		assertEquals("13700137000", chat.getStringExtra("phone"));
	}

	/** A closed screen is no longer held in the list of open ones. */
	@Test
	public void closedScreenIsLetGo() {
		TestSupport.reset();
		TestSupport.backend();
		ActivityController<CheckInfoActivity> controller = Robolectric.buildActivity(CheckInfoActivity.class).setup();
		assertTrue(BaseActivity.activityHolder.contains(controller.get()));
		// Only the full pause, stop and destroy sequence is driven before the check;
		// controller.get() still returns the same instance afterwards.
		controller.pause().stop().destroy();
		assertFalse(BaseActivity.activityHolder.contains(controller.get()));
	}
}
