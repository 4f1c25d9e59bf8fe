package com.milelix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.milelix.activity.FbActivity;
import com.milelix.activity.WebPagesTest;
import com.milelix.facebook.vo.UserInfoVo;
import com.milelix.listener.FacebookGameRequestListener;
import com.milelix.listener.FacebookGetInvitableFriendListener;
import com.milelix.listener.FacebookLikeListener;
import com.milelix.listener.FacebookShareListener;
import com.milelix.main.Funmilyframework;
import com.milelix.standin.MilelixStandInSocial;
import com.milelix.tools.FParame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.obranix.framework.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	static final String ME = "1000123";

	// What reached the game's listeners, oldest first
	static class Heard implements FacebookShareListener, FacebookLikeListener, FacebookGameRequestListener, FacebookGetInvitableFriendListener {
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());

		public void onSuccess(String postId) {
			results.add("success " + postId);
		}

		public void onSuccess(String requestId, ArrayList<String> to) {
			results.add("request " + requestId + " " + to);
		}

		public void onCompleted(String response) {
			results.add("friends " + response);
		}

		public void onCancel() {
			results.add("cancel");
		}

		public void onError(String error) {
			results.add("error " + error);
		}

		String next(String what) {
			return Player.waitFor(what, 10000, () -> results.isEmpty() ? null : results.remove(0));
		}
	}

	Heard heard = new Heard();

	@Before
	public void setUp() {
		Player.install();
		LoginManager.setStandInUser(ME, "Alice Example", "alice@example.com");
		MilelixStandInSocial.events.clear();
	}

	@After
	public void tearDown() {
		LoginManager.setStandInUser(null, null, null);
		FacebookCore.getInstance().logout();
		FacebookCore.isruning = false;
		MilelixStandInSocial.defaults();
	}

	// The game's screen after a guest login; it hands its results to the SDK, as the SDK asks of a game
	static Activity game() {
		Activity game = Robolectric.buildActivity(WebPagesTest.Host.class).setup().get();
		Player.Heard login = new Player.Heard();
		Player.guestLogin(Player.loginPage(game, login));
		Player.waitFor("onUserLogin", 10000, () -> login.openid);
		return game;
	}

	// The event the platform was told of: "uid type request_id [friends_num friends_ids]"
	static String reported(String part) {
		return Player.waitFor("the platform to hear " + part, 10000, () -> {
			synchronized (MilelixStandInSocial.events) {
				for (String e : MilelixStandInSocial.events)
					if (e.contains(part))
						return e;
			}
			return null;
		});
	}

	static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(part))
				return true;
		return false;
	}

	@Test
	public void shareOfTheConfiguredOrGivenContentReachesTheListenerAndThePlatform() {
		Activity game = game();
		Funmilyframework.FacebookShare(game, heard);
		String post = heard.next("the share").substring("success ".length());
		assertTrue(post, post.startsWith(ME + "_"));
		assertTrue(logged("ShareDialog", "http://apps.milelix.com/10010001 title:Obranix description:Play Obranix with me"));
		assertEquals(FParame._LoginData.get("user_id") + " 1 " + post, reported(" 1 " + post));
		// FacebookCore's user info, fetched with the login
		UserInfoVo me = Player.waitFor("the user info", 5000, () -> FacebookCore.getInstance().userInfoVo.email.isEmpty() ? null : FacebookCore.getInstance().userInfoVo);
		assertEquals("alice@example.com " + ME + " Alice Example", me.email + " " + me.user_id + " " + me.name);
		assertTrue(me.photo.endsWith("/" + ME + "/picture"));

		Funmilyframework.FacebookShare(game, "Event", "http://apps.milelix.com/event", "http://apps.milelix.com/event.png", "Join the event", heard);
		String other = heard.next("the second share").substring("success ".length());
		assertNotEquals(post, other);
		assertTrue(logged("ShareDialog", "http://apps.milelix.com/event title:Event description:Join the event"));
		reported(" 1 " + other);
		// a link without an image
		Funmilyframework.FacebookShare(game, "Event", "http://apps.milelix.com/event", null, "No image", heard);
		assertTrue(heard.next("the share without an image").startsWith("success "));
	}

	// The like screen opened from the game's screen, its like dialog up
	FBLikeButton likeDialog() {
		Funmilyframework.ShowLikeView(game(), heard);
		FBLikeButton like = Player.next("the like screen", 5000);
		Player.waitFor("the like dialog", 5000, () -> like.puppyDialog);
		return like;
	}

	@Test
	public void likeViewLikesTheConfiguredPage() {
		FBLikeButton like = likeDialog();
		WebView page = like.puppyDialog.findViewById(FParame.getId(like, "likewebView"));
		assertTrue(Player.loadedUrl(page).startsWith("http://verizoncdn.milelix.com/mobileconfig/10010001.html?tiem="));
		Button button = like.puppyDialog.findViewById(FParame.getId(like, "likeView"));
		button.performClick();
		Player.waitFor("the like screen to end", 5000, like::isFinishing);
		assertTrue(button.getText().toString().startsWith("Liked"));
		Player.controller.pause().stop().destroy();
		assertEquals("success ", heard.next("the like"));
	}

	@Test
	public void backingOutOfTheLikeScreenIsACancel() {
		FBLikeButton like = likeDialog();
		// Facebook's like screen closed with the back key: cancelled, no data
		like.onActivityResult(64209, Activity.RESULT_CANCELED, null);
		assertTrue(like.isFinishing());
		Player.controller.pause().stop().destroy();
		assertEquals("cancel", heard.next("the like's cancel"));
	}

	@Test
	public void gameRequestsToOneFriendOrAllAreReported() {
		Activity game = game();
		Funmilyframework.FacebookGameRequest(game, ME + "07", heard);
		String[] one = heard.next("the request to one friend").split(" ", 3);
		assertEquals("[" + ME + "07]", one[2]);
		reported(" 2 " + one[1] + " 1 " + ME + "07");

		Funmilyframework.FacebookGameRequest(game, heard);
		String[] all = heard.next("the request to all friends").split(" ", 3);
		assertTrue(all[2], all[2].startsWith("[" + ME + "01, " + ME + "02"));
		reported(" 2 " + all[1] + " 8 " + ME + "01," + ME + "02");
		assertTrue(logged("GameRequestDialog", "message:Come and play Obranix with me to:null title:Obranix"));
	}

	@Test
	public void gameRequestScreenSendsAndEnds() {
		Activity game = game();
		Funmilyframework.FacebookGameRequestUI(game, "http://apps.milelix.com/gift", heard);
		FbActivity screen = Player.next("the game request screen", 5000);
		String[] sent = heard.next("the request").split(" ", 3);
		assertTrue(sent[2].startsWith("[" + ME + "01"));
		assertTrue(screen.isFinishing());
		reported(" 2 " + sent[1] + " 8 ");
		assertTrue(logged("GameRequestDialog", "data:http://apps.milelix.com/gift"));
	}

	@Test
	public void invitableFriendsArePaged() throws Exception {
		Activity game = game();
		Funmilyframework.FacebookInvitableFriends(game, heard);
		JSONObject friends = new JSONObject(heard.next("the friends").substring("friends ".length()));
		assertEquals(5, friends.getJSONArray("data").length());
		assertEquals("invite_" + ME + "01", friends.getJSONArray("data").getJSONObject(0).getString("id"));
		assertTrue(friends.getJSONObject("paging").getString("next").contains("after=5"));
		// no network: the client's own error reaches the listener
		Player.network(false);
		Funmilyframework.FacebookInvitableFriends(game, heard);
		assertEquals(-1, new JSONObject(heard.next("the client error").substring("friends ".length())).getJSONObject("error").getInt("errorCode"));
		Player.network(true);
		// signed out of Facebook since: the Graph error reaches the listener
		LoginManager.setStandInUser(null, null, null);
		Funmilyframework.FacebookInvitableFriends(game, heard);
		JSONObject error = new JSONObject(heard.next("the error").substring("friends ".length())).getJSONObject("error");
		assertEquals(190, error.getInt("errorCode"));
	}

	@Test
	public void withoutFacebookOrItsSettingsNothingIsSent() {
		MilelixStandInSocial.appSettings.remove("fb_share_imageurl");
		LoginManager.setStandInUser(null, null, null);
		Activity game = game();
		Funmilyframework.FacebookShare(game, heard);
		assertEquals("請檢查後台設置！！！", ShadowToast.getTextOfLatestToast());
		// nobody signed in to Facebook: the login is cancelled
		Funmilyframework.FacebookGameRequestUI(game, heard);
		FbActivity screen = Player.next("the game request screen", 5000);
		assertEquals("cancel", heard.next("the request screen's cancel"));
		assertTrue(screen.isFinishing());
		Funmilyframework.FacebookInvitableFriends(game, heard);
		assertEquals("cancel", heard.next("the friends' cancel"));
		Funmilyframework.ShowLikeView(game, heard);
		FBLikeButton like = Player.next("the like screen", 5000);
		Player.waitFor("the like screen to end", 5000, like::isFinishing);
		Player.controller.pause().stop().destroy();
		assertEquals("cancel", heard.next("the like's cancel"));
		// no like page set up
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.remove("facebook_like_url");
		Funmilyframework.ShowLikeView(game, heard);
		like = Player.next("the like screen", 5000);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("功能尚未就緒！", shadowOf(message).getMessage().toString());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.waitFor("the like screen to end", 5000, like::isFinishing);
		Player.controller.pause().stop().destroy();
		assertEquals("cancel", heard.next("the like's cancel"));
		assertTrue(MilelixStandInSocial.events.isEmpty());
	}
}
