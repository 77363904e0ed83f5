/*
 * Static helpers for the search screens. The history calls wrap the database and log exceptions
 * instead of throwing. The builders turn strings, bookshelf items and portal forms into typed
 * SearchItem rows, each section led by a header. padItems fills a list with blank rows up to a
 * fixed count, and startSearch opens SearchActivity.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchUtils {

    private SearchUtils() {
    }

    public static void addHistory(String keyword) {
        try {
            CacheFactory.getDatabase().insertHistory(keyword);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public static void removeHistory(String keyword) {
        try {
            CacheFactory.getDatabase().deleteHistory(keyword);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 清除所有搜索历史
     */
    public static void clearHistory() {
        try {
            CacheFactory.getDatabase().clearAllHistory();
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Returns null when the query fails, and callers treat that the same as having no history.
     */
    public static String[] loadHistory(String keyword) {
        String[] history = null;
        try {
            history = CacheFactory.getDatabase().queryHistory(keyword);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return history;
    }

    /**
     * Every string becomes one item of the given type. Returns null, not an empty list, for a null
     * or empty array.
     */
    public static ArrayList<SearchItem> toSearchItems(int type, String[] strings) {
        ArrayList<SearchItem> list = null;
        if (strings != null && strings.length > 0) {
            int len = strings.length;
            list = new ArrayList<SearchItem>(len);
            for (int i = 0; i < len; i++) {
                list.add(new SearchItem(type, strings[i]));
            }
        }
        return list;
    }

    /**
     * 创建书架搜索结果
     *
     * @param items 书架数据
     */
    public static LinkedList<SearchItem> toBookshelfItems(List<BookShelfItems.BookItem> items) {
        LinkedList<SearchItem> result = null;
        // The header row is added as soon as the list is non-empty. Only file types 0 and 5
        // produce rows, as types 272 and 273, so a list with only other file types yields just the
        // header.
        if (items != null && items.size() > 0) {
            result = new LinkedList<SearchItem>();
            result.add(new SearchItem(16, "书架结果"));
            for (BookShelfItems.BookItem item : items) {
                if (item.fileType == 0) {
                    result.add(new SearchItem(272, item));
                } else if (item.fileType == 5) {
                    result.add(new SearchItem(273, item));
                }
            }
        }
        return result;
    }

    /**
     * 创建书城搜索结果
     *
     * @param history 搜索历史
     * @param names  书籍名称
     * @param styleF 一般匹配下，书城会返回相关关键词，直接使用数据即可
     */
    public static ArrayList<SearchItem> toPortalItems(String[] history, String[] names, ProtocolData.PortalForm styleF) {
        ArrayList<ProtocolData.PortalItem_BaseStyle> f_itemList = styleF != null ? styleF.dataItemList : null;
        ArrayList<SearchItem> result = null;
        // Returns null only when all three sources are empty. Otherwise the type-17 header comes
        // first, followed by style items (4352), history (4097) and names (4096), in that order.
        if ((f_itemList != null && f_itemList.size() > 0) || (history != null && history.length > 0)
                || (names != null && names.length > 0)) {
            result = new ArrayList<SearchItem>();
            result.add(new SearchItem(17, "书城结果"));
            //处理f_itemList数据
            if (f_itemList != null && f_itemList.size() > 0) {
                for (ProtocolData.PortalItem_BaseStyle item : f_itemList) {
                    result.add(new SearchItem(4352, item));
                }
            }
            //处理history数据
            if (history != null && history.length > 0) {
                for (String str : history) {
                    result.add(new SearchItem(4097, str));
                }
            }
            //处理names数据
            if (names != null && names.length > 0) {
                // Null slots in names still become rows, just with null data.
                for (String str : names) {
                    result.add(new SearchItem(4096, str));
                }
            }
        }
        return result;
    }

    /**
     * 获取空白条目
     */
    public static SearchItem emptyItem() {
        return new SearchItem(1, "");
    }

    /**
     * 获取清除历史记录条目
     */
    public static SearchItem clearHistoryItem() {
        // The label is read from the application context, so no activity is needed.
        return new SearchItem(0, ApplicationInit.appContext.getString(R.string.clear_search_history));
    }

    /**
     * 填充条目数据
     *
     * @param items           原始数据
     * @param targetItemCount 数据需要填充到的长度
     * @return 处理后数据
     */
    public static ArrayList<SearchItem> padItems(ArrayList<SearchItem> items, int targetItemCount) {
        // Changes and returns the list it was given, or a new list when it gets null. The list is
        // never shortened. For example, 3 items with a target of 8 gets 5 blank items appended,
        // while 9 items with a target of 8 stays at 9.
        if (items == null) {
            items = new ArrayList
                    <SearchItem>();
        }
        if (items.size() < targetItemCount) {
            int N = targetItemCount - items.size();
            for (int i = 0; i < N; i++) {
                items.add(emptyItem());
            }
        }
        return items;
    }

    /**
     * Copies any given extras onto the intent. Does nothing when context is null.
     */
    public static void startSearch(Activity context, Bundle bundle) {
        if (context != null) {
            Intent search = new Intent(context, SearchActivity.class);
            if (bundle != null) {
                search.putExtras(bundle);
            }
            context.startActivity(search);
        }
    }
}
