/*
 * Drives the app's store tab end to end under Robolectric. Each test starts a local server, clears
 * the signed-in user and launches the main screen. Tests reach pages by tapping views on that main
 * screen, wait for slow loads with Wait.until, and read what is shown by walking view trees with
 * texts and find. Screens asked for through the main screen or the search screen are taken from a
 * shadow's started-activity queue and launched with Screens.start; their results are handed back
 * by hand through receiveResult. Several checks count server requests, or reopen a book page to
 * see that the server kept a change.
 */
package com.tormelin.zone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store tab's jobs, from the program's start with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	/**
	 * Started fresh in setUp and stopped in tearDown; tests compare its requests(...) counts
	 * against expected values.
	 */
	private StubServer server;
	/**
	 * The launched main screen. Tabs, the side menu and hosted pages are all reached through it,
	 * and getCurrentActivity gives the page it now shows.
	 */
	private Changdu home;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		// Each test starts signed out, so only tests that call signIn act as a user.
		SessionManager.setUserInfo(null);
		// Sets the first-gender flag in the "setting" preferences before launch. commit writes
		// synchronously, so the launch below already sees it.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		// Launch comes last, so the server and preferences set above are already in place.
		home = (Changdu) Screens.launch();
	}

	@After
	public void tearDown()
	{
		// Clears the user again so a signed-in session does not carry into the next test.
		SessionManager.setUserInfo(null);
		server.stop();
	}

	private static String text(View view)
	{
		// Casts without checking, so the view must be a TextView or a ClassCastException is
		// thrown.
		return ((TextView) view).getText().toString();
	}

	/** The store tab, once its page has come. */
	private BookStoreActivity openStore()
	{
		home.findViewById(R.id.tab_store).performClick();
		BookStoreActivity store = (BookStoreActivity) home.getCurrentActivity();
		// Waits until style_state is gone, which these tests take as the page having loaded;
		// returning earlier would give a store with no items yet.
		Wait.until(() -> store.findViewById(R.id.style_state).getVisibility() == View.GONE);
		return store;
	}

	/** The texts shown under an id, in order. */
	static List<String> texts(View root, int id)
	{
		List<String> found = new ArrayList<String>();
		// A view that is not VISIBLE is skipped together with its whole subtree, so texts in
		// hidden or collapsed parts never count.
		if (root.getVisibility() != View.VISIBLE)
		{
			return found;
		}
		// A matching view still has its children searched. The walk is depth-first and pre-order,
		// so texts come out in view-tree order.
		if (root.getId() == id && root instanceof TextView)
		{
			found.add(text(root));
		}
		// The loop condition checks instanceof on each pass, so for a plain View the body runs
		// zero times.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
		}
		return found;
	}

	@Test
	public void storePageShowsItsFormsAndPagesInMore()
	{
		BookStoreActivity store = openStore();
		View page = store.getStyleLayout();
		// Waits for the first batch of three titles before checking their order.
		Wait.until(() -> texts(page, R.id.title).size() == 3);
		assertEquals(Arrays.asList("山海行记", "长安月下", "星河彼岸"), texts(page, R.id.title));
		// The match includes the quote marks, so the heading must appear in the dump as a whole
		// text rather than as part of a longer one.
		assertTrue(Screens.dump(page).contains("\"精品推荐\""));
		View more = page.findViewById(R.id.style_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Tapping more loads the next batch: the titles grow from three to five, and the button is
		// gone afterwards.
		more.performClick();
		Wait.until(() -> texts(page, R.id.title).size() == 5);
		assertEquals(Arrays.asList("山海行记", "长安月下", "星河彼岸", "江南烟雨", "雪落北境"), texts(page, R.id.title));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void sideMenuTopicOpensItsPageAndLosesItsNewMark() throws Exception
	{
		home.findViewById(R.id.tab_menu).performClick();
		Wait.until(() -> home.findViewById(R.id.rl_item1).getVisibility() == View.VISIBLE);
		assertEquals("书单", text(home.findViewById(R.id.tv_head_menu_title1)));
		// Cut one character shorter on a screen 480 pixels wide or less.
		assertEquals("本周值得一读的十本..", text(home.findViewById(R.id.tv_head_menu_content1)));
		// The download topic (jumpsdk) is not shown.
		assertEquals(View.GONE, home.findViewById(R.id.rl_item3).getVisibility());
		// Kept across the tap so its background can be checked again after the topic has opened.
		View mark = home.findViewById(R.id.iv_head_menu_new1);
		// The mark is identified by the resource id its background drawable was created from.
		assertEquals(R.drawable.menu_icon_new, shadowOf(mark.getBackground()).getCreatedFromResId());
		home.findViewById(R.id.rl_item1).performClick();
		assertTrue(home.getCurrentActivity() instanceof ShowInfoBrowserActivity);
		WebView page = (WebView) home.getCurrentActivity().findViewById(R.id.web_view);
		// Only the end of the path is checked.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/topic/501.html"));
		// Fetches the loaded URL itself and checks that the served page holds the topic's text, so
		// the link leads to actual content.
		assertTrue(new String(new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8").contains("本周值得一读的十本好书"));
		// After the visit the mark's background comes from per_center_right_more_unsel, so the
		// topic no longer carries the new mark.
		assertEquals(R.drawable.per_center_right_more_unsel, shadowOf(mark.getBackground()).getCreatedFromResId());
		// The activity topic opens its store page.
		home.findViewById(R.id.tab_menu).performClick();
		home.findViewById(R.id.rl_item2).performClick();
		StyleActivity topic = (StyleActivity) home.getCurrentActivity();
		// The topic page loads books asynchronously; its header text is only checked once a known
		// title has arrived.
		Wait.until(() -> texts(topic.getStyleLayout(), R.id.title).contains("山海行记"));
		assertEquals("读书打卡领书币", text(topic.findViewById(R.id.style_title)));
	}

	/** Opens the first book of the store page: its detail page, hosted in the main screen. */
	private StyleActivity openFirstBook()
	{
		return openBook("山海行记");
	}

	/** Opens the store page's book of that title. */
	private StyleActivity openBook(String title)
	{
		BookStoreActivity store = openStore();
		// All three titles must be shown before tapItem searches for one; otherwise find returns
		// null and tapItem fails.
		Wait.until(() -> texts(store.getStyleLayout(), R.id.title).size() == 3);
		tapItem(store.getStyleLayout(), title);
		assertTrue(home.getCurrentActivity() instanceof StyleActivity);
		StyleActivity detail = (StyleActivity) home.getCurrentActivity();
		// The comment_zan bar becoming visible marks the detail page as loaded.
		Wait.until(() -> detail.findViewById(R.id.comment_zan).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void bookOpensItsDetailPageWhereAnUpVoteCountsAndIsTakenBack()
	{
		// Signs in first, because a signed-out up-vote is refused.
		signIn();
		StyleActivity detail = openFirstBook();
		assertEquals("山海行记", text(detail.findViewById(R.id.style_title)));
		// The detail page lists the book's own item again, under the same title id as the store
		// page.
		assertEquals(Arrays.asList("山海行记"), texts(detail.getStyleLayout(), R.id.title));
		assertEquals("12", text(detail.findViewById(R.id.up_vote_count)));
		assertEquals("2", text(detail.findViewById(R.id.comment_count)));
		assertEquals("评论", text(detail.findViewById(R.id.tab_text1)));
		Wait.until(() -> texts(detail.getStyleLayout(), R.id.content).size() == 2);
		assertEquals(Arrays.asList("书友甲", "书友乙"), texts(detail.getStyleLayout(), R.id.userName));
		assertEquals(Arrays.asList("好看，一口气读完！", "文笔细腻，推荐。"), texts(detail.getStyleLayout(), R.id.content));
		detail.findViewById(R.id.left_layout).performClick();
		Wait.until(() -> "13".equals(text(detail.findViewById(R.id.up_vote_count))));
		// One up-vote tap gives exactly one request of 30002 at the server.
		assertEquals(1, server.requests(30002));
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
		detail.findViewById(R.id.left_layout).performClick();
		Wait.until(() -> "12".equals(text(detail.findViewById(R.id.up_vote_count))));
		// A second tap on the same control takes the vote back: the count returns from 13 to 12,
		// and one 30003 request is counted.
		assertEquals(1, server.requests(30003));
	}

	/** Taps the page's book item of that title. */
	private static void tapItem(View page, String title)
	{
		// find returns null for a title that is not shown, and getId below then throws.
		View item = find(page, title);
		// Climbs parents from the matched text until it reaches the panel_info container, which is
		// the view that handles the item's tap.
		while (item.getId() != R.id.panel_info)
		{
			item = (View) item.getParent();
		}
		item.performClick();
	}

	/** The reader the main screen was asked to start, once it shows its first page. */
	private android.app.Activity reader()
	{
		// Reads the intent the main screen queued, not the application's queue, because pages
		// hosted in it start screens through it.
		Wait.until(() -> shadowOf((android.app.Activity) home).peekNextStartedActivity() != null);
		android.app.Activity reader = Screens.start(shadowOf((android.app.Activity) home).getNextStartedActivity());
		// The reader puts its page text in text_draw's content description; a non-empty value is
		// taken as the first page being drawn.
		Wait.until(() -> !android.text.TextUtils.isEmpty(reader.findViewById(R.id.text_draw).getContentDescription()));
		return reader;
	}

	@Test
	public void aBookItemOnItsPageOpensItsOwnBookInTheReader()
	{
		StyleActivity detail = openBook("星河彼岸");
		// Tapping the item on the book's own page, not the Read button, opens the reader.
		tapItem(detail.getStyleLayout(), "星河彼岸");
		assertTrue(reader().findViewById(R.id.text_draw).getContentDescription().toString().contains("飞船离开港口"));
		// Once the reader has been started, the main screen's current page is still the same
		// detail page.
		Wait.until(() -> home.getCurrentActivity() == detail);
	}

	@Test
	public void anOnlineBooksReadButtonOpensItsChaptersInTheReader()
	{
		openBook("长安月下").findViewById(R.id.btn_read).performClick();
		assertTrue(reader().findViewById(R.id.text_draw).getContentDescription().toString().contains("长安的月色"));
	}

	@Test
	public void aBookPageShowsInTheStoreTab()
	{
		openBook("长安月下");
		// Dumps the whole main window, so each text counts only if the page sits inside the host's
		// own views.
		String shown = Screens.dump(home.getWindow().getDecorView());
		for (String text : new String[] {"#style_title \"长安月下\"", "\"评论\"", "\"打赏\"", "\"月票\"", "#btn_read \"免费阅读\"", "\"好看，一口气读完！\""})
		{
			assertTrue(text, shown.contains(text));
		}
	}

	@Test
	public void readActionOpensTheBookInTheReaderAndPutsItOnTheShelf()
	{
		StyleActivity detail = openFirstBook();
		detail.findViewById(R.id.btn_read).performClick();
		// A page hosted in the main screen starts screens through it.
		Wait.until(() -> shadowOf((android.app.Activity) home).peekNextStartedActivity() != null);
		android.content.Intent reader = shadowOf((android.app.Activity) home).getNextStartedActivity();
		// Checked by class name, since the intent is only queued and not launched.
		assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
		// The absolutePath extra must name a file that already exists, so the book was fetched
		// before the reader was asked for.
		assertTrue(new java.io.File(reader.getStringExtra("absolutePath")).isFile());
		assertTrue(reader.getStringExtra("absolutePath").endsWith("/山海行记.txt"));
		// The book fetched stands on the shelf under its name.
		home.findViewById(R.id.tab_shelf).performClick();
		// The shelf tab must list the title under shelf_name once its items load.
		Wait.until(() -> texts(home.getCurrentActivity().getWindow().getDecorView(), R.id.shelf_name).contains("山海行记"));
	}

	@Test
	public void aPaidChapterStillAsksToBeBoughtOnceABookPageWasLeft()
	{
		openFirstBook();
		// Records the book as an online book with the shown values before leaving the tab.
		com.tormelin.bookread.record.BookIdUtils.addOnlineBook(false, "山海行记", "20001", 5, "ndaction:readbyte(?bookid=20001)", false);
		// leaving the store tab closes the page, and its data puller with it
		home.findViewById(R.id.tab_shelf).performClick();
		com.tormelin.bookshelf.BookShelfActivity shelf = (com.tormelin.bookshelf.BookShelfActivity) home.getCurrentActivity();
		Wait.until(() -> com.tormelin.bookshelf.ShelfSteps.cover(shelf, "山海行记.ndl") != null);
		com.tormelin.bookshelf.ShelfSteps.cover(shelf, "山海行记.ndl").performClick();
		// The shelf starts the reader through the application, so the intent is taken from the
		// application's shadow rather than the main screen's.
		android.app.Activity reader = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		View page = reader.findViewById(R.id.text_draw);
		// Waits for the page text to start with the first chapter before moving on, so each
		// next-chapter tap acts on a loaded chapter.
		Wait.until(() -> String.valueOf(page.getContentDescription()).startsWith("第一章"));
		reader.findViewById(R.id.menu_next_chapter).performClick();
		Wait.until(() -> String.valueOf(page.getContentDescription()).startsWith("第二章"));
		reader.findViewById(R.id.menu_next_chapter).performClick();
		// Going past the second chapter must bring up a dialog containing wml_buy: the paid
		// chapter still asks to be bought.
		Wait.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wml_buy) != null);
	}

	/** The search screen, opened with the store tab's search button. */
	private SearchActivity openSearch()
	{
		openStore().findViewById(R.id.search).performClick();
		// The search button asks through the main screen; its queued intent is launched by hand.
		return (SearchActivity) Screens.start(shadowOf((android.app.Activity) home).getNextStartedActivity());
	}

	/** The texts the search screen's suggestion rows show (titles and plain rows). */
	private static List<String> suggestions(SearchActivity search)
	{
		ListView list = (ListView) search.findViewById(R.id.search_list);
		List<String> shown = new ArrayList<String>();
		// Each row is built fresh from the adapter with no convertView, so the adapter's data is
		// read whether or not the list has laid out its rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			shown.addAll(texts(row, R.id.group_title));
			shown.addAll(texts(row, R.id.title));
			// Empty plain texts are dropped, so rows that only show a title add nothing extra.
			for (String text : texts(row, R.id.text))
			{
				if (!text.isEmpty())
				{
					shown.add(text);
				}
			}
		}
		return shown;
	}

	private static void type(SearchActivity search, String text)
	{
		((EditText) search.findViewById(R.id.search_input)).setText(text);
	}

	@Test
	public void suggestionsFollowTheTypedTextFromTheShelfAndTheStore() throws Exception
	{
		// A local book on the shelf lets shelf matches appear next to store matches.
		File book = new File(PathUtils.getBookPath(), "长安旧事.txt");
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), "长安城里".getBytes("UTF-8"));
		BookShelfItems.addBookFile(book);
		SearchActivity search = openSearch();
		type(search, "长安");
		Wait.until(() -> suggestions(search).contains("长安月下"));
		// Shelf results come first under their header, then store results under theirs.
		assertEquals(Arrays.asList("书架结果", "长安旧事.txt", "书城结果", "长安月下", "长安十二时辰"), suggestions(search));
		type(search, "星河");
		Wait.until(() -> suggestions(search).contains("星河彼岸"));
		// No shelf book matches 星河, so the shelf header is left out entirely.
		assertEquals(Arrays.asList("书城结果", "星河彼岸"), suggestions(search));
	}

	@Test
	public void searchHistoryIsKeptAndCleared()
	{
		SearchActivity search = openSearch();
		type(search, "长安");
		// Searching stores the text in history; clearing the input then shows that history, with a
		// clear row after it.
		search.findViewById(R.id.search_go).performClick();
		type(search, "");
		assertEquals(Arrays.asList("长安", "清除搜索记录"), suggestions(search));
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// Taps row 1, which is the clear row, and this leaves the list empty.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		assertEquals(Arrays.asList(), suggestions(search));
	}

	@Test
	public void searchShowsStoreHitsOrSaysThereIsNoneAndAHitOpensTheBook()
	{
		SearchActivity search = openSearch();
		type(search, "长安");
		search.findViewById(R.id.search_go).performClick();
		View results = search.findViewById(R.id.search_result);
		Wait.until(() -> texts(results, R.id.title).size() == 1);
		assertEquals(Arrays.asList("长安月下"), texts(results, R.id.title));
		results.findViewById(R.id.panel_info).performClick();
		// The hit is started from the search screen itself, so its shadow holds the intent.
		android.content.Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(StyleActivity.class.getName(), opened.getComponent().getClassName());
		// The book's visit URL extra ends with the book's id.
		assertTrue(opened.getStringExtra(StyleActivity.EXTRA_CODE_VISIT_URL).endsWith("id=10002"));
		type(search, "无此书");
		search.findViewById(R.id.search_go).performClick();
		// A query with no hits shows the empty-result text and no titles.
		Wait.until(() -> Screens.dump(results).contains("暂无相关内容"));
		assertTrue(texts(results, R.id.title).isEmpty());
	}

	/** The first view showing the text. */
	private static View find(View root, String text)
	{
		// Depth-first, and the first match wins. Unlike texts, it also searches hidden views. It
		// returns null when no view matches.
		if (root instanceof TextView && text.equals(text(root)))
		{
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test
	public void aFilterNarrowsTheResults()
	{
		SearchActivity search = openSearch();
		// A one-character query that two store books match gives results to narrow.
		type(search, "的");
		search.findViewById(R.id.search_go).performClick();
		View results = search.findViewById(R.id.search_result);
		Wait.until(() -> texts(results, R.id.title).size() == 2);
		search.findViewById(R.id.search_filter_btn).performClick();
		// The filter screen is asked for with a request for a result. The same request intent is
		// used again below to deliver that result.
		android.content.Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
		com.tormelin.zone.search.SearchFilterActivity filter = (com.tormelin.zone.search.SearchFilterActivity) Screens.start(asked);
		View screen = filter.getWindow().getDecorView();
		Wait.until(() -> find(screen, "历史") != null);
		find(screen, "历史").performClick();
		filter.findViewById(R.id.btn_confirm).performClick();
		// Confirming finishes the filter screen, leaving its result intent set.
		assertTrue(filter.isFinishing());
		// The result is handed to the search screen by hand, with the same request intent so it
		// matches its request.
		shadowOf(search).receiveResult(asked, android.app.Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		Wait.until(() -> texts(results, R.id.title).size() == 1);
		assertEquals(Arrays.asList("长安月下"), texts(results, R.id.title));
		// The chosen filter label is shown alongside the results.
		assertNotNull(find(results, "历史"));
	}

	private void signIn()
	{
		// The side menu's user entry asks for the login screen for a result. Its request intent is
		// kept so the answer can be matched to it.
		home.findViewById(R.id.side_user).performClick();
		android.content.Intent asked = shadowOf((android.app.Activity) home).getNextStartedActivityForResult().intent;
		com.tormelin.zone.sessionmanage.UserLoginActivity login = (com.tormelin.zone.sessionmanage.UserLoginActivity) Screens.start(asked);
		((EditText) login.findViewById(R.id.login_account)).setText("reader01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login has completed once the login screen is finishing; only then is RESULT_OK, with
		// no data, delivered to the main screen.
		Wait.until(login::isFinishing);
		shadowOf((android.app.Activity) home).receiveResult(asked, android.app.Activity.RESULT_OK, null);
	}

	@Test
	public void aCommentAndAVoteAreKeptAndShowOnTheBooksPageOpenedAgain()
	{
		signIn();
		StyleActivity detail = openFirstBook();
		Wait.until(() -> texts(detail.getStyleLayout(), R.id.content).size() == 2);
		detail.findViewById(R.id.tab_text1).performClick();
		// Tapping the comment tab opens a write dialog, which is taken as the latest alert dialog.
		android.app.AlertDialog write = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) write.findViewById(R.id.action_input)).setText("结尾出人意料");
		write.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> texts(detail.getStyleLayout(), R.id.content).contains("结尾出人意料"));
		// The new comment comes third, under the signed-in user's name.
		assertEquals("书虫小明", texts(detail.getStyleLayout(), R.id.userName).get(2));
		assertEquals("3", text(detail.findViewById(R.id.comment_count)));
		detail.findViewById(R.id.left_layout).performClick();
		Wait.until(() -> "13".equals(text(detail.findViewById(R.id.up_vote_count))));
		// The page opened again shows the comment, its count and the vote.
		StyleActivity again = openFirstBook();
		assertEquals("13", text(again.findViewById(R.id.up_vote_count)));
		// The reopened page shows the selected up-vote icon, so the vote state came back as well
		// as the count.
		assertEquals(R.drawable.icon_good_sel, shadowOf(again.findViewById(R.id.up_vote_icon).getBackground()).getCreatedFromResId());
		assertEquals("3", text(again.findViewById(R.id.comment_count)));
		Wait.until(() -> texts(again.getStyleLayout(), R.id.content).contains("结尾出人意料"));
	}

	@Test
	public void aReplyToACommentIsWrittenOnTheReplyScreenAndShowsUnderIt()
	{
		signIn();
		StyleActivity detail = openFirstBook();
		Wait.until(() -> texts(detail.getStyleLayout(), R.id.content).size() == 2);
		// The row tagged c100011 is the comment by 书友甲, as the reply text checked below shows.
		detail.getStyleLayout().findViewWithTag("c100011").performClick();
		android.content.Intent asked = shadowOf((android.app.Activity) home).getNextStartedActivityForResult().intent;
		// The reply screen is started through the main screen and launched by hand from its queued
		// intent.
		com.tormelin.bookread.text.ReplyCommentActivity reply = (com.tormelin.bookread.text.ReplyCommentActivity) Screens.start(asked);
		((EditText) reply.findViewById(R.id.editText_content)).setText("写得真好");
		reply.findViewById(R.id.tv_send).performClick();
		Wait.until(reply::isFinishing);
		// the result goes to the page that asked (the host hands it to its child on a device)
		shadowOf(detail).receiveResult(asked, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		// The reply appears under its comment straight away, prefixed with the commenter's name.
		assertTrue(text(detail.getStyleLayout().findViewWithTag("c100011").findViewById(R.id.commentTV1)).endsWith("回复书友甲: 写得真好"));
		// The server keeps it under its comment: the page opened again shows it.
		StyleActivity again = openFirstBook();
		Wait.until(() -> texts(again.getStyleLayout(), R.id.commentTV1).size() == 1);
		assertTrue(text(again.getStyleLayout().findViewWithTag("c100011").findViewById(R.id.commentTV1)).endsWith("回复书友甲: 写得真好"));
	}

	@Test
	public void aBookPageOpenedWithATitleShowsItAndItsCommentBar()
	{
		// Started directly with a visit URL and a title extra. The title is checked before any
		// wait, so it is shown without waiting for the load.
		StyleActivity titled = (StyleActivity) Screens.start(new android.content.Intent(home, StyleActivity.class)
				.putExtra(StyleActivity.EXTRA_CODE_VISIT_URL, "?actionid=9003&id=10001").putExtra(StyleActivity.EXTRA_TITLE, "山海行记"));
		assertEquals("山海行记", text(titled.findViewById(R.id.style_title)));
		// The comment bar appears only after the page has loaded.
		Wait.until(() -> titled.findViewById(R.id.comment_zan).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aReplyTheServerDoesNotTakeKeepsTheReplyScreenAndSaysWhy()
	{
		StyleActivity detail = openFirstBook();
		Wait.until(() -> texts(detail.getStyleLayout(), R.id.content).size() == 2);
		detail.getStyleLayout().findViewWithTag("c100011").performClick();
		com.tormelin.bookread.text.ReplyCommentActivity reply = (com.tormelin.bookread.text.ReplyCommentActivity) Screens.start(
				shadowOf((android.app.Activity) home).getNextStartedActivityForResult().intent);
		((EditText) reply.findViewById(R.id.editText_content)).setText("写得真好");
		// Signed out, the server asks for a sign-in; without the server, the network failed.
		for (String said : new String[] { "请先登录", reply.getString(R.string.network_error) })
		{
			// Each pass sends the same text. The reply screen must stay open and not waiting, with
			// the typed text kept.
			reply.findViewById(R.id.tv_send).performClick();
			Wait.until(() -> said.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
			assertFalse(reply.isFinishing());
			assertFalse(reply.isWaiting());
			assertEquals("写得真好", text(reply.findViewById(R.id.editText_content)));
			// Stopping the server at the end of the first pass makes the second send fail with a
			// network error.
			server.stop();
		}
	}

	@Test
	public void aRewardWhileSignedOutShowsTheServersWordAndKeepsThePage()
	{
		StyleActivity detail = openFirstBook();
		detail.findViewById(R.id.tab_text2).performClick();
		Wait.until(() -> "请先登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Signed out, the reward tab still sends one 40006 request, and the toast shown is the
		// server's answer.
		assertEquals(1, server.requests(40006));
		// The up-vote count is checked to stay at its loaded value of 12.
		assertEquals("12", text(detail.findViewById(R.id.up_vote_count)));
	}

	@Test
	public void aSignedOutUpVoteIsRefusedAndLeavesTheCount()
	{
		StyleActivity detail = openFirstBook();
		detail.findViewById(R.id.left_layout).performClick();
		Wait.until(() -> "请先登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// The refused vote leaves the count at 12.
		assertEquals("12", text(detail.findViewById(R.id.up_vote_count)));
	}

	@Test
	public void theTicketTabSendsAMonthlyTicketAndShowsTheServersWord()
	{
		signIn();
		// The ticket tab sends as soon as it is tapped, with no extra screen, and the toast shows
		// the server's success answer.
		openBook("长安月下").findViewById(R.id.tab_text3).performClick();
		Wait.until(() -> "赠送成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCommentsUpVoteFromItsControlsCountsTurnsToCancelAndIsKept()
	{
		signIn();
		StyleActivity detail = openFirstBook();
		Wait.until(() -> texts(detail.getStyleLayout(), R.id.content).size() == 2);
		// Opens the first comment's controls popup, which is read through the static
		// StyleCommentFormView.popupWindow.
		detail.getStyleLayout().findViewById(R.id.replyImageView).performClick();
		android.widget.PopupWindow controls = com.tormelin.zone.style.view.form.StyleCommentFormView.popupWindow;
		assertNotNull(find(controls.getContentView(), "回复"));
		find(controls.getContentView(), "赞").performClick();
		// The first comment's up-vote count becomes 4 after the vote.
		Wait.until(() -> "4".equals(texts(detail.getStyleLayout(), R.id.upCount).get(0)));
		assertEquals(1, server.requests(30002));
		detail.getStyleLayout().findViewById(R.id.replyImageView).performClick();
		// Opened again after the vote, the controls offer 取消 instead of 赞.
		assertNotNull(find(com.tormelin.zone.style.view.form.StyleCommentFormView.popupWindow.getContentView(), "取消"));
		// Dismissed before the page is opened again, so the next check reads the popup the new
		// page creates.
		com.tormelin.zone.style.view.form.StyleCommentFormView.popupWindow.dismiss();
		// The page opened again shows the count and the vote, which its controls take back.
		StyleActivity again = openFirstBook();
		// Waits for both comments' counts before reading the first one.
		Wait.until(() -> texts(again.getStyleLayout(), R.id.upCount).size() == 2);
		assertEquals("4", texts(again.getStyleLayout(), R.id.upCount).get(0));
		again.getStyleLayout().findViewById(R.id.replyImageView).performClick();
		assertNotNull(find(com.tormelin.zone.style.view.form.StyleCommentFormView.popupWindow.getContentView(), "取消"));
		// The controls (held in a static field) are not left showing for the next test's pages.
		com.tormelin.zone.style.view.form.StyleCommentFormView.popupWindow.dismiss();
	}
}
