/*
 * Runs one scripted game session under Robolectric. GameActivity builds a DorraraBase, sets the
 * agent's vendor keys in onCreate, and forwards its lifecycle calls and activity results to the
 * SDK. play() points the SDK at a VendorServer and runs three flows: a web-page purchase, a
 * purchase through an activity result, and a share. It then prints every request the server
 * received. Async tasks run inline and the main looper is idled, so each SDK call's effects are
 * visible on the next line.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.cpi.DorraraAgentBase;
import com.dorrara.android.payment.chooser.PaymentOption;
import com.dorrara.android.share.ShareListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.VendorServer;

/**
 * A game wired to the SDK, run by Robolectric as the Android host against the server stand-in:
 * mvn -B -q test -Dtest=ExampleGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame
{
	public static class GameActivity extends Activity
	{
		DorraraBase dorrara;
		/**
		 * One listener serves every buy and share, and it only prints, so the run is judged from
		 * the console output.
		 */
		final DorraraBase.DialogListener listener = new DorraraBase.DialogListener()
		{
			public void onComplete(Bundle values)
			{
				System.out.println("listener.onComplete " + values);
			}

			public void onError(DorraraError e)
			{
				System.out.println("listener.onError " + e.getMessage());
			}

			public void onCancel()
			{
				System.out.println("listener.onCancel");
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The app id and secret given here are what the SDK later sends and signs with. The
			// player id set next makes isSessionValid true.
			dorrara = new DorraraBase(this, "game1", "s3cret");
			dorrara.setPlayerId("player7");
			// The locale selects the catalogue region, and zh_HK is the region in play() that
			// lists two channels for gem100.
			dorrara.setLocale("zh_HK");
			dorrara.setBase64PublicKey("MIIBIjANBgkq");
			// Vendor keys are static on DorraraAgentBase and must be set before register(this),
			// which starts only the vendors whose keys are set.
			DorraraAgentBase.setTapjoy("tj-app", "tj-secret");
			DorraraAgentBase.setInMobi("im-prop");
			DorraraAgentBase.setAppsFlyer("af-key");
			DorraraAgentBase.setSponsorPay("sp-app");
			DorraraAgentBase.register(this);
		}

		@Override
		protected void onResume()
		{
			super.onResume();
			DorraraAgentBase.onResume(this, dorrara);
		}

		@Override
		protected void onPause()
		{
			DorraraAgentBase.onPause(this);
			super.onPause();
		}

		@Override
		protected void onDestroy()
		{
			DorraraAgentBase.onDestroy(this);
			super.onDestroy();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// DorraraBase passes the result to its billing helper, if one is set; that is how the
			// purchase started from the chooser's first row finishes.
			dorrara.onActivityResult(requestCode, resultCode, data);
		}

		void buy(String itemId)
		{
			// The purchase is made for the user identity "guest", and showDialog leads to the
			// chooser of channels for the item.
			new PaymentOption(this, dorrara, "guest", itemId, listener).showDialog();
		}

		void share(String channel, String name, String description)
		{
			Bundle params = new Bundle();
			params.putString("name", name);
			params.putString("description", description);
			new ShareListItem(this, channel, dorrara, params, listener).sendMessage();
		}
	}

	@Test
	public void play() throws Exception
	{
		VendorServer server = new VendorServer("s3cret", "{\"items\":[{\"id\":\"gem100\",\"consumable\":1,\"regions\":"
				+ "[{\"locale\":\"zh_HK\",\"channels\":[\"googlewallet\",\"mycard\"]}]}]}");
		// While this property is set, Util.openUrl sends every SDK request to this base and keeps
		// the path of the SDK's own URL.
		System.setProperty("dorrara.server", server.base());
		// Async tasks now run on the calling thread, so each request has reached the server before
		// the call that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() runs create, start and resume, so register and the agent's onResume have already
		// run.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		// Posts event code 7 with info 3 to the server's event log.
		DorraraAgentBase.onEvent(game, 7, 3);

		game.buy("gem100");
		// The first chooser appears only after queued main-thread work has run; the later buy
		// reads chooserRows straight away.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = chooserRows();
		for (int i = 0; i < rows.getCount(); i++)
		{
			// Each row is a LinearLayout of icon then name, as ChooserAdapter builds it, so child
			// 1 is the name TextView.
			System.out.println("chooser row: " + ((TextView) ((LinearLayout) rows.getAdapter().getView(i, null, rows)).getChildAt(1)).getText());
		}
		// The second row opens a web payment dialog, which becomes the latest dialog read next.
		rows.performItemClick(null, 1, 1);
		Dialog page = ShadowDialog.getLatestDialog();
		// WebViewDialog sets its WebView as the content view, so the WebView is the content
		// frame's first child.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("payment page: " + shadowOf(web).getLastLoadedUrl());
		// If this URL contains Payment.mComplete, WebViewDialog dismisses itself and passes the
		// query, payment_sig and callback_type, to listener.onComplete.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://payment-m.sdkvendor.example/payment/complete?payment_sig=abc.def&callback_type=0", null);

		game.buy("gem100");
		// Row 0 instead starts an activity for result; receiveResult feeds RESULT_OK back through
		// onActivityResult to the SDK.
		chooserRows().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult billing = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(billing.intent, Activity.RESULT_OK, null);

		game.share("whatsapp", "Level 3 cleared", "Join me!");
		// Sharing also starts an activity for result, and its intent and extras are printed.
		Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
		System.out.println("share intent: " + sent + " " + sent.getExtras());

		// Pausing and destroying run the agent's onPause and onDestroy before the request log is
		// read.
		controller.pause().stop().destroy();
		for (VendorServer.Request request : server.requests())
		{
			System.out.println("server got " + request.path + " " + request.params);
		}
		server.stop();
	}

	/**
	 * Relies on the chooser layout: the ListView is the third child of the custom frame's first
	 * child. An index or cast failure follows if that layout changes, and a null pointer follows
	 * if no alert dialog has been shown.
	 */
	private static ListView chooserRows()
	{
		ViewGroup custom = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
		return (ListView) ((ViewGroup) custom.getChildAt(0)).getChildAt(2);
	}
}
