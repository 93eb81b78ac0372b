/*
 * Drives the discovery screens with Robolectric against the API server replacement. Each test
 * signs in through the app's own login request first and signs out afterwards. Each test opens an
 * activity, acts on its views and calls TestApi.settle so that requests and their main-looper
 * callbacks finish. It then checks both the server's tables and what the screen shows. Rows are
 * built straight from the list adapters rather than taken from laid-out children, so a row is
 * found whatever the scroll position.
 */
package com.belnenia.ui.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.MyDiscoveryAdpter;
import com.belnenia.ui.me.MyDiscoveryActivity;
import com.belnenia.ui.view.crop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Discovery, JOBS E1-E6, acting as 小美 (10000001) on the screens and asserting on the server's state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GApp.class)
public class DiscoveryJobsTest {

	/**
	 * Set anew by signIn for every test and read after each action to see what the app's requests
	 * changed.
	 */
	private ApiState server;

	@Before
	public void signIn() {
		server = TestApi.start();
		// A one-element array lets the anonymous callback store the answer, since an inner class
		// can only capture effectively final locals.
		final ResultData[] answer = new ResultData[1];
		GApp.instance().getWtHttpManager().login(new UICallBack() {
			public void onSuccessful(ResultData r, int taskId, int token) {
				answer[0] = r;
			}

			public void onCacel(int token) {
			}

			public void onNetError(int code, String msg, int taskId, int token) {
			}
		}, "xiaomei@mail.example", "xiaomei24", 1);
		// settle must run before answer[0] is read; until the login request has delivered
		// onSuccessful, answer[0] is still null.
		TestApi.settle();
		GApp.instance().saveUserInfo(answer[0].getLoginInfo());
	}

	@After
	public void signOut() {
		// Saving null clears the stored user, so each test starts only from its own signIn.
		GApp.instance().saveUserInfo(null);
	}

	/** The discovery screen, opened as the inspiration tab opens it, with its first page loaded. */
	private static DiscoveryActivity feed() {
		// setup runs the activity through create, start and resume; settle then lets its first
		// page request finish before the list is read.
		DiscoveryActivity feed = Robolectric.buildActivity(DiscoveryActivity.class,
				new Intent(GApp.instance(), DiscoveryActivity.class)).setup().get();
		TestApi.settle();
		return feed;
	}

	/** The row of the list's adapter that shows post pid, made as the list makes it. */
	private static View row(ListView list, int pid) {
		// Scans every adapter position, headers and footers included, and returns the first
		// DiscoveryInfo whose did equals pid. It returns null when none matches, which e1 uses to
		// show that a deleted post is gone.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DiscoveryInfo && ((DiscoveryInfo) item).did == pid) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/** A tap on row pos, as ListView reports it (with the adapter's id of the row). */
	private static void click(ListView list, int pos) {
		// performItemClick fires the list's OnItemClickListener with the row, position and adapter
		// id, as a tap would, without the row being laid out.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void e1FeedLikeAndDeleteOwnPost() throws Exception {
		ListView list = (ListView) feed().findViewById(R.id.listView);
		View post6 = row(list, 6);
		assertEquals("#春日穿搭# 碎花半裙出街，春天来啦", text(post6, R.id.tv_item_discory_content));
		assertEquals("阿花", text(post6, R.id.tv_item_discory_uname));

		// Liking post 6 must add the signed-in user's id, 10000001, to that post's likes on the
		// server, and a freshly built row must then show a count of 1.
		post6.findViewById(R.id.item_like_layout).performClick();
		TestApi.settle();
		assertEquals("[10000001]", server.find("posts", 6).getJSONArray("likes").toString());
		assertEquals("1", text(row(list, 6), R.id.tv_item_discory_like_num));

		// Post 5 belongs to the signed-in user, so its option button leads to a delete dialog
		// whose positive button confirms the deletion.
		row(list, 5).findViewById(R.id.tv_item_discovery_option).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApi.settle();
		assertNull(server.find("posts", 5));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(row(list, 5));
	}

	@Test
	public void e2CommentReplyAndDeleteReply() throws Exception {
		Intent it = new Intent(GApp.instance(), DiscoveryDetailActivity.class).putExtra("pid", 3);
		DiscoveryDetailActivity activity = Robolectric.buildActivity(DiscoveryDetailActivity.class, it).setup().get();
		TestApi.settle();
		ListView list = (ListView) activity.findViewById(R.id.list_discovery_comment);
		// Adapter positions count the header views, so every index below is offset by first.
		int first = list.getHeaderViewsCount();
		// the post, then its comments: 小美's own (4), then 林小北's (5)
		assertEquals("小个子福音", text(list.getAdapter().getView(first + 2, null, list), R.id.tv_item_comment_content));
		EditText input = (EditText) activity.findViewById(R.id.et_comment_text);
		input.setText("好看！");
		activity.findViewById(R.id.bt_comment_send).performClick();
		TestApi.settle();
		JSONObject comment = last(server.table("comments"));
		assertEquals("好看！", comment.getString("content"));
		assertEquals(3, comment.getLong("pid"));
		assertEquals("好看！", text(list.getAdapter().getView(first + 3, null, list), R.id.tv_item_comment_content));

		// a reply to 林小北's comment
		click(list, first + 2);
		// The tap on the comment at first + 2, written by another user, turns the input into a
		// reply. The hint names that comment's author, and the sent comment must carry at_id 5.
		assertEquals("回复林小北:", input.getHint().toString());
		input.setText("谢谢");
		activity.findViewById(R.id.bt_comment_send).performClick();
		TestApi.settle();
		JSONObject reply = last(server.table("comments"));
		assertEquals(5, reply.getLong("at_id"));
		// The reply lands after the comment sent just before (first + 3), shown with the reply
		// target as a prefix.
		assertEquals("回复林小北: 谢谢", text(list.getAdapter().getView(first + 4, null, list), R.id.tv_item_comment_content));

		// deleting it: tapping one's own comment
		click(list, first + 4);
		// Tapping one's own comment opens a dialog whose positiveButton deletes it; the server
		// must then no longer hold the reply's row.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		TestApi.settle();
		assertNull(server.find("comments", reply.getLong("id")));
		assertEquals(first + 4, list.getAdapter().getCount() - 1);
	}

	@Test
	public void emptyCommentIsNotSent() {
		Intent it = new Intent(GApp.instance(), DiscoveryDetailActivity.class).putExtra("pid", 2);
		DiscoveryDetailActivity activity = Robolectric.buildActivity(DiscoveryDetailActivity.class, it).setup().get();
		TestApi.settle();
		// Counts the rows before the tap, so the check after settle shows that an empty input
		// posted nothing and raised no toast.
		int comments = server.table("comments").size();
		activity.findViewById(R.id.bt_comment_send).performClick();
		TestApi.settle();
		assertEquals(comments, server.table("comments").size());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void e3PublishAPhotoFromTheAlbum() throws Exception {
		// One back-facing camera is registered so that TakePhotoActivity finds a camera when it
		// opens under Robolectric.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		camera.findViewById(R.id.bt_ablum).performClick();
		// A 600 by 400 JPEG is written to the app's files and returned as the result of the intent
		// the album button started.
		File picked = new File(GApp.instance().getFilesDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));

		// The album result leads to the crop screen. Confirming the crop starts the editor with
		// the cropped file's path, whose bytes are kept to compare with the upload.
		Intent crop = shadowOf(camera).getNextStartedActivity();
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.okBtn).performClick();
		Intent edit = shadowOf(cropper).getNextStartedActivity();
		byte[] photo = Files.readAllBytes(new File(edit.getStringExtra("path")).toPath());
		DiscoveryEditActivity editor = Robolectric.buildActivity(DiscoveryEditActivity.class, edit).setup().get();
		TestApi.settle();
		View content = editor.findViewById(R.id.contentImageView);
		// Polls up to 250 times, 20 ms apart (about 5 s), advancing the main looper until the
		// photo view is laid out taller than 100 px.
		for (int i = 0; i < 250 && content.getHeight() < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// the tags' layer covers the photo, so a tap on it places a tag there
		assertEquals(content.getHeight(), editor.findViewById(R.id.tagLayout).getHeight());
		((EditText) editor.findViewById(R.id.edit_photo_discovery)).setText("#春日穿搭# 新买的风衣");
		editor.findViewById(R.id.include_top_more_bt).performClick();
		TestApi.settle();

		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		JSONObject post = last(server.table("posts"));
		assertEquals("#春日穿搭# 新买的风衣", post.getString("content"));
		assertEquals(10000001, post.getLong("uid"));
		assertEquals(256, post.getInt("width"));
		// The upload row is linked to the post by pid, and its base64 data must decode to exactly
		// the cropped file's bytes.
		JSONObject upload = last(server.table("uploads"));
		assertEquals(post.getLong("id"), upload.getLong("pid"));
		assertArrayEquals(photo, Base64.getDecoder().decode(upload.getString("data")));
	}

	@Test
	public void e4TopicFromTheFeedsBanner() {
		DiscoveryActivity feed = feed();
		((ViewPager) feed.findViewById(R.id.viewPager)).getChildAt(0).performClick();
		DiscoveryTopicActivity topic = Robolectric.buildActivity(DiscoveryTopicActivity.class,
				shadowOf(feed).getNextStartedActivity()).setup().get();
		TestApi.settle();
		assertEquals("#春日穿搭#", text(topic.getWindow().getDecorView(), R.id.titleTextView));
		assertEquals("晒出你的春日穿搭，赢码币。", text(topic.getWindow().getDecorView(), R.id.topicDescTextView));
		ListView list = (ListView) topic.findViewById(R.id.listView);
		// The first item after the headers must be post 1, the most liked one, and every item up
		// to the footers must carry the topic's hashtag.
		DiscoveryInfo mostLiked = (DiscoveryInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(1, mostLiked.did);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			assertTrue(((DiscoveryInfo) list.getAdapter().getItem(i)).content.contains("#春日穿搭#"));
		}
	}

	@Test
	public void e5APersonsPostsAndMine() {
		DiscoveryActivity feed = feed();
		row((ListView) feed.findViewById(R.id.listView), 6).findViewById(R.id.tv_item_discory_uname).performClick();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		TestApi.settle();
		assertEquals("阿花", text(person.getWindow().getDecorView(), R.id.pro_name));
		// The person's March posts must be 6 then 2; further down, the signed-in user's own March
		// list holds only post 1.
		assertEquals(Arrays.asList(6, 2), months(person).get("2026-03"));

		MyDiscoveryActivity.startMydiscovery(feed);
		MyDiscoveryActivity mine = Robolectric.buildActivity(MyDiscoveryActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		TestApi.settle();
		assertEquals(Arrays.asList(1), months(mine).get("2026-03"));
	}

	/** The months that the screen's post list shows, with the ids of each month's photos. */
	private static Map<String, List<Integer>> months(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		Map<String, List<Integer>> months = new HashMap<String, List<Integer>>();
		// Each row between the headers and footers is one month. Its date text becomes the key,
		// and its grid's ids, read through PicAdapter.getDiscoveryId, become the value; a repeated
		// date would overwrite the earlier entry.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			GridView pics = (GridView) row.findViewById(R.id.gv_my_pics);
			List<Integer> ids = new ArrayList<Integer>();
			for (int j = 0; j < pics.getAdapter().getCount(); j++) {
				ids.add(((MyDiscoveryAdpter.PicAdapter) pics.getAdapter()).getDiscoveryId(j));
			}
			months.put(text(row, R.id.tv_my_date), ids);
		}
		return months;
	}

	@Test
	public void e6ReadAMessage() throws Exception {
		DiscoveryActivity feed = feed();
		feed.findViewById(R.id.goto_msgBtn).performClick();
		MyMsgActivity center = Robolectric.buildActivity(MyMsgActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		TestApi.settle();
		ListView list = (ListView) center.findViewById(R.id.listView);
		// newest first: 阿花's comment (read), then her like (new)
		View like = list.getAdapter().getView(1, null, list);
		assertEquals("阿花", text(like, R.id.titleTextView));
		assertEquals("喜欢了你的晒单", text(like, R.id.contentTextView));
		assertEquals(View.VISIBLE, like.findViewById(R.id.newImageView).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.noticePointIcon).getVisibility());

		// Opening the unread like must mark message 2 as read on the server, hide its new marker
		// and the notice dot, and start the post detail for pid 1.
		click(list, 1);
		TestApi.settle();
		assertEquals("read", server.find("messages", 2).getString("status"));
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.newImageView).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.noticePointIcon).getVisibility());
		assertEquals(1, shadowOf(center).getNextStartedActivity().getIntExtra("pid", 0));
	}

	private static JSONObject last(List<JSONObject> rows) {
		// Returns the newest row when the server appends rows in order; an empty table throws
		// IndexOutOfBoundsException.
		return rows.get(rows.size() - 1);
	}
}
