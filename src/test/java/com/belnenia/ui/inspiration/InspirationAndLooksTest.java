/*
 * Walks the inspiration, looks and category screens with Robolectric against the API server
 * replacement, and every test starts signed out. Each next screen is built from the intent the
 * previous one started, and next checks that intent's class first. Assertions mostly read the
 * bracketed texts of the views that are shown, collected depth-first by shown. After each action
 * the test waits for pending requests and delayed main-looper work through settle.
 */
package com.belnenia.ui.inspiration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.TestApi;
import com.belnenia.apiserver.ApiState;
import com.belnenia.entity.MUserInfo;
import com.belnenia.ui.activity.GoodsDetailActivity;
import com.belnenia.ui.activity.MainActivity2;
import com.belnenia.ui.category.CategoryDetailActivity;
import com.belnenia.ui.category.CategoryFragment;
import com.belnenia.ui.recommend.LookDetailActivity;
import com.belnenia.ui.recommend.RecommendActivity;
import com.belnenia.ui.recommend.SingleLookDetailActivity;
import com.belnenia.ui.view.BounceBackViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inspiration and looks (JOBS D1-D4), from the inspiration tab on, against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class InspirationAndLooksTest {

	private ApiState server;

	@Before
	public void setUp() {
		server = TestApi.start();
		// Starting signed out keeps a user saved elsewhere from changing what the screens load; D3
		// signs a user in on its own.
		GApp.instance().saveUserInfo(null);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle(0);
		return activity;
	}

	/** The requests, then what is due within ms. */
	private static void settle(long ms) {
		TestApi.settle();
		// idleFor advances Robolectric's clock so that work posted with a delay of up to ms runs;
		// the second settle waits for any requests that this work started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		TestApi.settle();
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void click(View view) {
		view.performClick();
		settle(0);
	}

	/** The texts that the views under root show, in order, each in [ ]. */
	private static String shown(View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden subtrees are skipped whole, so text under a gone or invisible parent never
		// appears. A view's own text is added before its children's.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			texts.append('[').append(((TextView) view).getText()).append(']');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The shown view with this text. */
	private static View find(View root, String text) {
		// Searches depth-first and returns the first match. contentEquals compares the
		// CharSequence without converting it. Callers take the match's parent to reach the item's
		// imageView.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Scrolls to the end of the list (its last item; the footer can't be selected) and pulls it up: load more. */
	private static void pullUpAtEnd(ListView list) {
		// count - 2 selects the last data item, since the last position is the footer.
		list.setSelection(list.getCount() - 2);
		settle(100);
		long t = SystemClock.uptimeMillis();
		// The touch starts at y 400 and moves up 30 px every 10 ms for ten steps, ending at y 100
		// after 120 ms: a 300 px drag upward at the end of the list. settle(1000) then lets the
		// page request finish.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 30 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 100, 0));
		settle(1000);
	}

	/** D1 */
	@Test
	public void theInspirationTabListsThePostsByCategoryAndPagesOn() {
		MainActivity2 main = open(MainActivity2.class, null);
		click(main.findViewById(R.id.tab_inspiration));
		ListView list = (ListView) main.findViewById(R.id.inspirationListview);
		// the first page: the newest of the first category, under its heading
		assertTrue(shown(list), shown(list).contains("[星座][更多 ›][编辑部][巨蟹座的温柔色系]"));
		// The wrapped adapter excludes headers and footers: it must hold 12 posts after the first
		// page and 14 after one load-more.
		assertEquals(12, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		pullUpAtEnd(list);
		assertEquals(14, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.setSelection(list.getCount() - 2);
		settle(100);
		assertTrue(shown(list), shown(list).contains("[通勤淡妆五分钟速成]"));

		list.setSelection(0);
		settle(100);
		// The heading's parent holds the category's imageView; tapping it must open the category
		// list with keyword horoscope.
		click(((View) find(list, "星座").getParent()).findViewById(R.id.imageView));
		Intent category = next(main, CategoryInspirationListActivity.class);
		assertEquals("horoscope", category.getStringExtra("keyword"));
	}

	/** D2: a category's posts, a post with its related goods and looks */
	@Test
	public void aCategoryOpensAPostWhoseRelatedGoodsAndLooksOpen() {
		CategoryInspirationListActivity category = open(CategoryInspirationListActivity.class, new Intent(GApp.instance(),
				CategoryInspirationListActivity.class).putExtra("title", "秀场").putExtra("keyword", "fashion_show"));
		ListView list = (ListView) category.findViewById(R.id.listView);
		assertTrue(shown(list), shown(category.getWindow().getDecorView()).startsWith("[返回][秀场]"));
		assertTrue(shown(list), shown(list).contains("[编辑部][伦敦时装周：格纹新说]"));
		// The view is null and the id is 0, so only the position matters: the fourth item after
		// the headers is tapped.
		list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);

		InspirationDetailActivity post = open(InspirationDetailActivity.class, next(category, InspirationDetailActivity.class));
		list = (ListView) post.findViewById(R.id.listView);
		assertTrue(shown(list), shown(list).contains("[米兰时装周：2026春夏五大流行趋势]"));
		// shown collects only visible views, so the list is moved to position 1 to bring the
		// related goods and looks into view.
		list.setSelection(1);
		settle(100);
		assertTrue(shown(list), shown(list).startsWith("[￥399.0][ZARA][缎面吊带连衣裙][￥699.0][Vero Moda][真丝印花衬衫][搭配][早春通勤]"));
		click(((View) find(list, "ZARA").getParent()).findViewById(R.id.imageView));
		assertEquals(3, next(post, GoodsDetailActivity.class).getLongExtra("goodsId", 0));
		click(((View) find(list, "早春通勤").getParent()).findViewById(R.id.imageView));
		SingleLookDetailActivity look = open(SingleLookDetailActivity.class, next(post, SingleLookDetailActivity.class));
		assertEquals("[返回][分享][早春通勤]", shown(look.getWindow().getDecorView()));
	}

	/** D3: the daily looks' cover, a look's pages, the snap look seen once */
	@Test
	public void theDailyLooksOpenALookAndTheSnapLookBurnsAfterReading() {
		MUserInfo user = new MUserInfo();
		user.userId = 10000002;
		// The server issues a token for user 10000002, which is saved with the user so that the
		// looks screens load as a signed-in user.
		user.setToken(server.signIn(user.userId));
		GApp.instance().saveUserInfo(user);
		RecommendActivity cover = open(RecommendActivity.class, null);
		settle(200);
		View screen = cover.getWindow().getDecorView();
		assertTrue(shown(screen), shown(screen).contains("[04][2026 Mar][基本款的高级感][Minimal]"));
		click(screen.findViewById(R.id.imageView1));
		// the tapped look grows to the full screen from the next frame on (Robolectric draws none)
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// With the decor view drawn once, the tapped look's growth can go on; 500 ms lets it
		// finish and start LookDetailActivity, which is checked by class.
		settle(500);
		Intent opened = shadowOf(cover).getNextStartedActivity();
		assertEquals(LookDetailActivity.class.getName(), opened.getComponent().getClassName());

		LookDetailActivity look = open(LookDetailActivity.class, opened);
		BounceBackViewPager pager = (BounceBackViewPager) look.findViewById(R.id.viewpager);
		// each look a page and a page of its goods, then the snap look
		assertEquals(11, pager.getAdapter().getCount());
		assertTrue(shown(pager), shown(pager).startsWith("[04][Mar][极简基本款][分享][基本款的高级感][Minimal][优衣库][Massimo Dutti][ZARA]"));
		pager.setCurrentItem(10);
		settle(100);
		assertTrue(shown(pager), shown(pager).endsWith("[阅][后][即][焚][今日限定：一眼心动的红裙]"));
		// Reaching the snap page must record a read for look 6 in the server's snap_reads table.
		assertTrue(server.table("snap_reads").stream().anyMatch(read -> read.optLong("look_id") == 6));
		// its four words shown, the snap look is gone
		settle(3500);
		assertEquals(10, pager.getAdapter().getCount());
		assertFalse(shown(pager), shown(pager).contains("今日限定"));
	}

	/** D4: the goods categories and a category's goods; nothing in the app hosts CategoryFragment, so a plain activity does */
	@Test
	public void theCategoriesOpenACategorysGoods() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit is asynchronous; settle(0) runs the main looper so that the fragment is attached
		// and its request answered.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CategoryFragment()).commit();
		settle(0);
		View screen = host.getWindow().getDecorView();
		assertTrue(shown(screen), shown(screen).startsWith("[搜索分类][T恤][衬衫][牛仔裤][连衣裙][西装][运动鞋][上装][下装]"));
		click(find(screen, "外套"));
		GridView grid = (GridView) host.findViewById(R.id.gridView);
		assertEquals("[风衣][西装][夹克][大衣]", shown(grid));
		// Tapping the grid's second item must start CategoryDetailActivity with id 42.
		grid.performItemClick(null, 1, 1);
		assertEquals(42, next(host, CategoryDetailActivity.class).getLongExtra("id", 0));

		click(host.findViewById(R.id.searchView));
		((EditText) host.findViewById(R.id.searchEditText)).setText("牛仔");
		// Typing into the search box filters the categories; 100 ms lets the result list update
		// before its single entry is read.
		settle(100);
		ListView results = (ListView) host.findViewById(R.id.searchListView);
		assertEquals("[牛仔裤]", shown(results));
		results.performItemClick(null, 0, 0);
		CategoryDetailActivity goods = open(CategoryDetailActivity.class, next(host, CategoryDetailActivity.class));
		assertTrue(shown(screen = goods.getWindow().getDecorView()), shown(screen).endsWith(
				"[￥499.0][ONLY][复古破洞阔腿牛仔裤][￥299.0][ZARA][高腰直筒牛仔裤][— 到底了 —]"));
		// The tapped item's imageView must open the goods detail with goodsId 8.
		click(((View) find(screen, "复古破洞阔腿牛仔裤").getParent()).findViewById(R.id.imageView));
		assertEquals(8, next(goods, GoodsDetailActivity.class).getLongExtra("goodsId", 0));
	}
}
