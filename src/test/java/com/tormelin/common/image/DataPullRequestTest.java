/*
 * Exercises the network data layer against a local stub server, covering cached pulls, error
 * delivery to the callback, JSON parsing into nested protocol objects, and image loading into a
 * view. Each test starts a fresh StubServer and stops it afterwards. The pull helpers block on
 * Wait.until until the callback has recorded a status, so every assertion sees a finished request.
 */
package com.tormelin.common.image;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tormelin.ServerConfig;
import com.tormelin.Wait;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdSearchFilterData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataPullRequestTest
{
	private StubServer server;

	/**
	 * Records the outcome of one pull: status stays null while the request is pending, becomes 0
	 * when onPulled runs, and otherwise holds the status code passed to onError.
	 */
	private static class Result<T> implements LoadCallback<T>
	{
		T data;
		Integer status;

		@Override
		public void onPulled(int requestCode, T data, DataPullRequest.CacheEntry entry)
		{
			this.data = data;
			status = 0;
		}

		@Override
		public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
		{
			status = statusCode;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * Passes a null cache key, leaving the key choice to DataPullRequest.
	 */
	private static <T> Result<T> pull(Class<T> type, int action, boolean useCache)
	{
		return pull(type, action, null, useCache);
	}

	private static <T> Result<T> pull(Class<T> type, int action, String cacheKey, boolean useCache)
	{
		Result<T> result = new Result<T>();
		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, action, new NetWriter().url(action), type, null, cacheKey,
				result, useCache);
		// Either callback sets status, so this wait ends on success and on failure alike.
		Wait.until(() -> result.status != null);
		return result;
	}

	@Test
	public void cachedResultIsServedWhileFreshOrWhenTheServerFails()
	{
		assertEquals(1, pull(ProtocolData.Response_1012.class, 1012, true).data.pandaAdvInfoList.size());
		ProtocolData.Response_1012 cached = pull(ProtocolData.Response_1012.class, 1012, true).data;
		assertEquals("/img/splash.png", cached.pandaAdvInfoList.get(0).imgSrc);
		// Two pulls but one server request: the second pull was answered from the cache.
		assertEquals(1, server.requests(1012));
		// when the server fails, the cached result stands in for the answer
		server.stop();
		// Passes the request URL as an explicit cache key with useCache false, and still expects
		// the earlier stored response once the server is down.
		assertEquals(1, pull(ProtocolData.Response_1012.class, 1012, new NetWriter().url(1012), false).data.pandaAdvInfoList.size());
	}

	@Test
	public void failuresReachTheCallback()
	{
		// a refusal reaches onPulled with its state, and is not cached
		Result<ProtocolData.BaseResponse> refused = pull(ProtocolData.BaseResponse.class, 40019, true);
		// A refused request still arrives through onPulled, so status is 0 while resultState
		// differs from 10000.
		assertEquals(0, (int) refused.status);
		assertNotEquals(10000, refused.data.resultState);
		pull(ProtocolData.BaseResponse.class, 40019, true);
		// Both pulls reached the server, which shows the refused answer was not stored.
		assertEquals(2, server.requests(40019));
		// an unknown action and an unreachable server reach onError
		assertEquals(404, (int) pull(ProtocolData.BaseResponse.class, 99999, false).status);
		server.stop();
		assertEquals(-1, (int) pull(ProtocolData.BaseResponse.class, 50016, false).status);
	}

	@Test
	public void parserFillsNestedObjectsAndLists() throws Exception
	{
		// The _class field picks the PortalItem_Style4 subclass for the list item, the string '2'
		// is read into the int imgType, and recordCount 3 becomes the long 3L.
		ProtocolData.Response_8001 page = NdDataHelper.parse(new JSONObject("{resultState:10000, formList:[{style:4, recordCount:3,"
				+ " dataItemList:[{_class:'PortalItem_Style4', title:'山海行记', imgType:'2'}]}]}"), ProtocolData.Response_8001.class);
		ProtocolData.PortalItem_Style4 book = (ProtocolData.PortalItem_Style4) page.formList.get(0).dataItemList.get(0);
		assertEquals("山海行记", book.title);
		assertEquals(2, book.imgType);
		assertEquals(3L, page.formList.get(0).recordCount);
		// The string 'RADIO' is mapped onto the matching SelectModel enum constant, which
		// assertSame checks by identity.
		NdSearchFilterData filters = NdDataHelper.parse(new JSONObject("{searchFilters:[{selectModel:'RADIO',"
				+ " searchFilterInfos:[{name:'完结', isSelected:true}]}]}"), NdSearchFilterData.class);
		assertSame(NdDataConst.SelectModel.RADIO, filters.searchFilters.get(0).selectModel);
		assertTrue(filters.searchFilters.get(0).searchFilterInfos.get(0).isSelected);
	}

	@Test
	public void imageLoadsFromTheServerIntoAnImageView()
	{
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		DrawableLib.getInstance().loadImage(ServerConfig.IMAGE_URL + "cover.png", view);
		Wait.until(() -> view.getDrawable() != null);
		// 60 is the width the stub server's cover.png is expected to decode to.
		assertEquals(60, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
