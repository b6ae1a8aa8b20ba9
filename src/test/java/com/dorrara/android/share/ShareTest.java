/*
 * Calls `ShareListItem.sendMessage` for each channel and checks what it starts. Messaging apps get
 * a text/plain `ACTION_SEND` for result, aimed at the app's package, with the name as subject and
 * the description as text. Facebook, and Twitter when the last constructor argument is false, open
 * a web dialog whose page carries the message instead. whatsapp with that argument false opens
 * nothing.
 */
package com.dorrara.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends SdkTestBase
{
	/**
	 * Built fresh on each call, so no share sees changes another share made to the bundle.
	 */
	private Bundle message()
	{
		Bundle params = new Bundle();
		params.putString("name", "Level 3 cleared");
		params.putString("description", "Join me!");
		return params;
	}

	@Test
	public void appsGetAPlainTextSendForResult()
	{
		// The three arrays run in parallel: entry i of each belongs to the same channel. The names
		// must match exactly, spaces and case included, e.g. "We Chat".
		String[] channels = { "whatsapp", "Line", "We Chat", "Twitter" };
		String[] packages = { "com.whatsapp", "jp.naver.line.android", "com.tencent.mm", "com.twitter.android" };
		int[] requestCodes = { ShareListString.WHATSAPP_SHARE_MID, ShareListString.LINE_SHARE_MID,
				ShareListString.WECHAT_SHARE_MID, ShareListString.TWITTER_SHARE_MID };
		for (int i = 0; i < channels.length; i++)
		{
			new ShareListItem(activity, channels[i], dorrara, message(), listener).sendMessage();
			// Each `sendMessage` queues one intent, and this call takes it off the queue, so the
			// loop checks exactly the intent just sent.
			ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(requestCodes[i], sent.requestCode);
			assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
			assertEquals("text/plain", sent.intent.getType());
			assertEquals(packages[i], sent.intent.getPackage());
			assertEquals("Level 3 cleared", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("Join me!", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void anUnknownChannelSendsToAnyTextApp()
	{
		// Lower-case "line" does not match "Line", so no package is set and any app that takes
		// text can answer.
		new ShareListItem(activity, "line", dorrara, message(), listener).sendMessage();
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
		assertNull(sent.intent.getPackage());
	}

	@Test
	public void facebookSharesThroughTheFeedDialog()
	{
		new ShareListItem(activity, "Facebook", dorrara, message(), listener).sendMessage();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// The page gets name and description form-encoded, with a space as + and ! as %21.
		assertPage(DorraraBase.getBaseUrl() + "share/facebook", "name=Level+3+cleared", "description=Join+me%21");
		// Reaching payment/complete with only `post_id` reports complete with both values null.
		reach(DorraraBase.getBaseUrl() + "payment/complete?post_id=9");
		assertEquals("[complete null null]", heard.toString());
	}

	@Test
	public void withoutTheAppOnlyTwitterFallsBackToTheWeb()
	{
		new ShareListItem(activity, "whatsapp", dorrara, message(), listener, false).sendMessage();
		assertNull(ShadowDialog.getLatestDialog());
		new ShareListItem(activity, "Twitter", dorrara, message(), listener, false).sendMessage();
		// Only the description goes to Twitter's page, as text.
		assertPage(DorraraBase.getBaseUrl() + "share/twitter", "text=Join+me%21");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
