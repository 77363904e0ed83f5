/*
 * Stores bookshelf entries in one SQLite table and converts between BookItem objects and rows,
 * using toContentValues to write a row and readItem to read one. Rows are matched by absolute path
 * in practice. Most writers update by path first and insert only when nothing matched, so repeated
 * saves of a path keep one row. Hidden entries stay in the table with del_flag 1, and many listing
 * queries filter on del_flag = 0. Lookups by path, or by class and name, also record path→bookId
 * in BookShelfItems.coverMap(). Most methods catch their own exceptions, log them through LogUtils
 * and return null, false or nothing.
 */
package com.tormelin.bookshelfdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookFileWriter;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelf.BookShelfItems.BookItemType;
import com.tormelin.changdulib.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BookShelfDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "book_shelf_item.db" ;
    private static final String TABLE_NAME = "book_shelf_items";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the device's stored version as
     * oldVersion. Each step there is tied to a version below this one.
     */
    private static final int DB_VERSION = 6;
    /**
     * The same statement serves a fresh install and the rebuild in onUpgrade, which is why it uses
     * if not exists. absolute_path has no unique constraint, so one row per path depends on
     * writers updating before they insert.
     */
    private static final String CREATE_TABLE_SQL =
            "create table if not exists " + TABLE_NAME + " (" +
                    "_id integer primary key autoincrement, " +
                    "absolute_path text, " +
                    "file_md5 text, " +
                    "create_time long, " +
                    "flag int, " +
                    "book_id text, " +
                    "book_cover text, " +
                    "book_class text, " +
                    "file_type int, " +
                    "read_time long, " +
                    "book_author text, " +
                    "img_url text, " +
                    "introduction text, " +
                    "file_name text, " +
                    "read_url text, " +
                    "res_type int, " +
                    "update_time long, " +
                    "chapter_num int, " +
                    "cover_type int, " +
                    "cover_index int, " +
                    "del_flag int," +
                    "custom_cover text)";

    /**
     * Positions in COLUMNS and in the create statement; readItem reads by these indexes, so a
     * new column must be appended at the end in all three places.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_ABSOLUTE_PATH = 1;
    private static final int COLUMN_FILE_MD5 = 2;
    private static final int COLUMN_CREATE_TIME = 3;
    private static final int COLUMN_FLAG = 4;
    private static final int COLUMN_BOOK_ID = 5;
    private static final int COLUMN_BOOK_COVER = 6;
    private static final int COLUMN_BOOK_CLASS = 7;
    private static final int COLUMN_FILE_TYPE = 8;
    private static final int COLUMN_READ_TIME = 9;
    private static final int COLUMN_BOOK_AUTHOR = 10;
    private static final int COLUMN_IMG_URL = 11;
    private static final int COLUMN_INTRODUCTION = 12;
    private static final int COLUMN_FILE_NAME = 13;
    private static final int COLUMN_READ_URL = 14;
    private static final int COLUMN_RES_TYPE = 15;
    private static final int COLUMN_UPDATE_TIME = 16;
    private static final int COLUMN_CHAPTER_NUM = 17;
    private static final int COLUMN_COVER_TYPE = 18;
    private static final int COLUMN_COVER_INDEX = 19;
    private static final int COLUMN_DEL_FLAG = 20;
    private static final int COLUMN_CUSTOM_COVER = 21;

    /**
     * Passed whole as the projection in full-row queries, which is what makes cursor positions
     * line up with the COLUMN_ constants. A narrower projection, as in getVisiblePaths, must be
     * read by its own positions.
     */
    private static final String[] COLUMNS = new String[] {
            "_id",
            "absolute_path",
            "file_md5",
            "create_time",
            "flag",
            "book_id",
            "book_cover",
            "book_class",
            "file_type",
            "read_time",
            "book_author",
            "img_url",
            "introduction",
            "file_name",
            "read_url",
            "res_type",
            "update_time",
            "chapter_num",
            "cover_type",
            "cover_index",
            "del_flag",
            "custom_cover"
    };

    /**
     * Uses the application context, so the helper is not tied to any screen. The database file
     * itself is opened lazily, on the first getWritableDatabase or getReadableDatabase call.
     */
    public BookShelfDbHelper() {
        super(ApplicationInit.appContext, DB_NAME, null, DB_VERSION);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when SQLiteOpenHelper finds no existing database. Failures are logged instead
        // of propagated.
        try {
            db.execSQL(CREATE_TABLE_SQL);
        }catch (Exception exc){
            LogUtils.e(exc);
        }
    }

    /**
     * Each condition tests oldVersion with <, so for a device several versions behind, every later
     * condition is also true. The whole body shares one try, so an exception logs and skips any
     * later step. Because the exception is caught, SQLiteOpenHelper still records the new version
     * afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Below version 3 the table is dropped and rebuilt, which discards every stored row.
            if(oldVersion < 3){
                db.execSQL("drop table if exists " + TABLE_NAME);
                db.execSQL(CREATE_TABLE_SQL);
            }
            if(oldVersion < 4) {
                // Version 4 adds custom_cover. SQLite gives a VARCHAR column text affinity,
                // matching the text type in CREATE_TABLE_SQL.
                db.execSQL("alter table " + TABLE_NAME +" add " +
                        COLUMNS[COLUMN_CUSTOM_COVER] + " VARCHAR");
            }

            // Version 5 deletes the files in the BookFileWriter directory that a ShelfFileFilter
            // built with this helper accepts. The directory's existence is checked first.
            if(oldVersion < 5){
                File dir = new File(BookFileWriter.getDir().getAbsolutePath());
                if(dir.exists()){
                    File[] subs = dir.listFiles(new ShelfFileFilter(this));
                    for(File fl:subs){
                        fl.delete();
                    }
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Updates every column of the row whose absolute_path equals item.path, and inserts a new row
     * only when no row matched. It does nothing for a null item or a null, closed or read-only
     * database. Exceptions are logged rather than thrown, despite the throws clause. Unlike
     * saveItemRecord and saveItemWithPath, it does not call BookShelfItems.prepare first.
     */
    public void saveItem(SQLiteDatabase db,BookItem item)throws Exception{
        try {
            if (item != null && db != null && db.isOpen() && !db.isReadOnly()) {
                String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ?" + " ";
                String[] selectionArgs = {item.path};
                ContentValues cv = toContentValues(item);
                // update returns the number of rows changed, so 0 means the path is not stored yet
                // and a full insert follows.
                if(db.update(TABLE_NAME, cv, selection, selectionArgs)<=0){
                    db.insert(TABLE_NAME, null, cv);
                }
            }
        }catch (Exception exc){
            LogUtils.e(exc);
        }
    }

    /**
     * Returns true only after the insert branch has run. Existence is checked through
     * getItemByPath, which gets its handle from this helper rather than using db. That lookup also
     * records path→bookId in the cover map when the row is found.
     */
    public boolean insertItemIfAbsent(SQLiteDatabase db,BookItem item)throws Exception{
        boolean ret = false;
        if(item != null && db != null){
            try {
                if (db.isOpen() && !db.isReadOnly()) {
                    // prepare runs before the values are built, so the inserted row reflects the
                    // item as prepare leaves it.
                    BookShelfItems.prepare(item);
                    ContentValues cv = toContentValues(item);
                    if(
                     getItemByPath(item.path) == null){
                        db.insert(TABLE_NAME, null, cv);
                        ret = true;
                    }
                }
            } catch (Exception exc) {
                LogUtils.e(exc);
            }
        }
        return ret;
    }

    /**
     * When a row with item.path exists, only its book_id changes and every other stored column is
     * kept. When no row exists, the full item is inserted instead.
     */
    public void upsertBookId(SQLiteDatabase db, BookItem item) throws Exception{
        BookShelfItems.prepare(item);
        if(item != null && db != null){
            try {
                if (db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ?" + " ";
                    String[] selectionArgs = {item.path};
                    ContentValues cv = new ContentValues();
                    cv.put(COLUMNS[COLUMN_BOOK_ID],item.bookId);
                    if(db.update(TABLE_NAME, cv, selection, selectionArgs)<=0){
                        db.insert(TABLE_NAME, null, toContentValues(item));
                    }
                }
            } catch (Exception exc) {
                LogUtils.e(exc);
            }
        }
    }

    /**
     * Fills every column except _id, which autoincrement assigns, and file_md5, which readItem
     * reads but this method never writes. The flag column gets type.ordinal(). Because every field
     * is written, values still at their defaults on the item overwrite stored ones in an update.
     * Returns null for a null item.
     */
    private ContentValues toContentValues(BookItem item){
        ContentValues cv = null;
        if(item != null) {
            cv = new ContentValues();
            cv.put(COLUMNS[COLUMN_ABSOLUTE_PATH], item.path);
            cv.put(COLUMNS[COLUMN_CREATE_TIME], item.createTime);
            cv.put(COLUMNS[COLUMN_FLAG], item.type.ordinal());
            cv.put(COLUMNS[COLUMN_BOOK_ID], item.bookId);
            cv.put(COLUMNS[COLUMN_BOOK_COVER], item.bookCover);
            cv.put(COLUMNS[COLUMN_BOOK_CLASS], item.bookClass);
            cv.put(COLUMNS[COLUMN_FILE_TYPE], item.fileType);
            cv.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
            cv.put(COLUMNS[COLUMN_BOOK_AUTHOR], item.bookAuthor);
            cv.put(COLUMNS[COLUMN_IMG_URL], item.imgUrl);
            cv.put(COLUMNS[COLUMN_INTRODUCTION], item.introduction);
            cv.put(COLUMNS[COLUMN_FILE_NAME], item.fileName);
            cv.put(COLUMNS[COLUMN_READ_URL], item.readUrl);
            cv.put(COLUMNS[COLUMN_RES_TYPE], item.resType);
            cv.put(COLUMNS[COLUMN_UPDATE_TIME], item.updateTime);
            cv.put(COLUMNS[COLUMN_CHAPTER_NUM], item.chapterNum);
            cv.put(COLUMNS[COLUMN_COVER_TYPE], item.coverType);
            cv.put(COLUMNS[COLUMN_COVER_INDEX],item.coverIndex);
            cv.put(COLUMNS[COLUMN_DEL_FLAG],item.delFlag);
            cv.put(COLUMNS[COLUMN_CUSTOM_COVER],item.customCover);
        }
        return cv;
    }

    /**
     * Same lookup as getItemByPath, but on a database the caller supplies. An empty path or a
     * closed handle returns null. When several rows share the path, only the first the cursor
     * returns is read.
     */
    public synchronized BookItem findItemByPath(String absolutePath,SQLiteDatabase db) {
        BookItem item = null;
        Cursor c = null;
        try {
            if (!TextUtils.isEmpty(absolutePath) && db != null && db.isOpen()){
                c = db.query(TABLE_NAME, COLUMNS, COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?",
                        new String[]{absolutePath}, null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    item = readItem(c);
                }
            }
        }catch (Exception exc){
            LogUtils.e(exc);
        }finally {
            closeCursor(c);
        }
        //加入BookItemCoverMap中
        if(item != null && !TextUtils.isEmpty(item.bookId)){
            BookShelfItems.coverMap().put(item.path,item.bookId);
        }
        return item;
    }

    /**
     * Gets its handle directly from SQLiteOpenHelper while holding this instance's lock, so
     * callers need no database of their own. An empty path returns null without opening anything.
     */
    public synchronized BookItem getItemByPath(String absolutePath){
        BookItem item = null;
        Cursor c = null;
        try {
            if (!TextUtils.isEmpty(absolutePath)){
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen()){
                    c = db.query(TABLE_NAME, COLUMNS, COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?",
                            new String[]{absolutePath}, null, null, null);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        item = readItem(c);
                    }
                }
            }
        }catch (Exception exc){
            LogUtils.e(exc);
        }finally {
            closeCursor(c);
        }
        //加入BookItemCoverMap中
        if(item != null && !TextUtils.isEmpty(item.bookId)){
            BookShelfItems.coverMap().put(item.path,item.bookId);
        }
        return item;
    }

    /**
     * Returns every row with this book_id, hidden rows included. It returns null when there are
     * none, the id is empty or the query fails, so callers must treat null as empty.
     */
    public synchronized ArrayList<BookItem> getItemsByBookId(String bookId){
        ArrayList<BookItem> versions = null;
        if(!TextUtils.isEmpty(bookId)) {
            Cursor c = null;
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen()) {
                    c = db.query(TABLE_NAME, COLUMNS, COLUMNS[COLUMN_BOOK_ID] + "=?",
                            new String[]{bookId}, null, null, null);
                    if (c != null) {
                        int count = c.getCount();
                        if (count > 0) {
                            versions = new ArrayList<>(count);
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                versions.add(readItem(c));
                                c.moveToNext();
                            }
                        }
                    }
                }
            } catch (Exception exc) {
                LogUtils.e(exc);
            } finally {
                closeCursor(c);
            }
        }
        return versions;
    }

    /**
     * Returns all rows, hidden ones included, or null when the table is empty. The !isReadOnly
     * check means nothing is read if getReadableDatabase fell back to a read-only open.
     */
    public synchronized ArrayList<BookItem> getAllItems(){
        ArrayList<BookItem> versions = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null && db.isOpen() && !db.isReadOnly()) {
                c = db.query(TABLE_NAME, COLUMNS, null,
                        null, null, null, null);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        // Capacity is sized to the row count, so the list never grows while it
                        // fills. Null items from readItem are skipped.
                        versions = new ArrayList<>(count);
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            BookItem item = readItem(c);
                            if(item != null)
                                versions.add(item);
                            c.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception exc) {
            LogUtils.e(exc);
        } finally {
            closeCursor(c);
        }
        return versions;
    }

    /**
     * Returns rows with file_type 0 that are not hidden, or null when there are none. createItem
     * writes file_type 1, so entries it makes are left out here and show up in getBookItemsByClass
     * instead.
     */
    public synchronized ArrayList<BookItem> getNormalFileItems(){
        ArrayList<BookItem> versions = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null && db.isOpen() && !db.isReadOnly()) {
                c = db.query(TABLE_NAME, COLUMNS, COLUMNS[COLUMN_FILE_TYPE] + " = 0  and "+
                                COLUMNS[COLUMN_DEL_FLAG]+"= 0",
                        null, null, null, null);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        versions = new ArrayList<>(count);
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            BookItem item = readItem(c);
                            if(item != null)
                                versions.add(item);
                            c.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception exc) {
            LogUtils.e(exc);
        } finally {
            closeCursor(c);
        }
        return versions;
    }

    /**
     * 返回数据库中可见的条目路径
     */
    public synchronized HashSet<String> getVisiblePaths(){
        HashSet<String> versions = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null && db.isOpen() && !db.isReadOnly()) {
                // Only absolute_path is projected, so the cursor has one column and is read at
                // index 0, not at COLUMN_ABSOLUTE_PATH.
                c = db.query(TABLE_NAME, new String[]{COLUMNS[COLUMN_ABSOLUTE_PATH]},
                        COLUMNS[COLUMN_DEL_FLAG] +"= 0",
                        null, null, null, null);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        versions = new HashSet<>(count);
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            String path = c.getString(0);
                            // Null paths are skipped, and the same path on several rows collapses
                            // to one set entry.
                            if(path != null){
                                versions.add(path);
                            }
                            c.moveToNext();
                        }
                    }
                }
            }
        } catch (Exception exc) {
            LogUtils.e(exc);
        } finally {
            closeCursor(c);
        }
        // When nothing is visible or the query fails, an empty set is returned instead of null, so
        // callers can test membership directly.
        return versions == null? new HashSet<String>(1):versions;
    }

    /**
     * Maps the current row to a BookItem by fixed positions, so the cursor must come from a query
     * with the full COLUMNS projection. With any other projection the positions point at the wrong
     * data or past the end. Returns null only for a null or closed cursor.
     */
    private BookItem readItem(Cursor c){
        BookItem item = null;
        if(c != null && !c.isClosed())
        {
            item = new BookItem(c.getString(COLUMN_ABSOLUTE_PATH));
            item.createTime = c.getLong(COLUMN_CREATE_TIME);
            item.type = BookItemType.fromCode(c.getInt(COLUMN_FLAG));
            item.bookId = c.getString(COLUMN_BOOK_ID);
            item.bookCover = c.getString(COLUMN_BOOK_COVER);
            item.bookClass = c.getString(COLUMN_BOOK_CLASS);
            item.fileType = c.getInt(COLUMN_FILE_TYPE);
            item.readTime = c.getLong(COLUMN_READ_TIME);
            item.bookAuthor = c.getString(COLUMN_BOOK_AUTHOR);
            item.imgUrl = c.getString(COLUMN_IMG_URL);
            item.introduction = c.getString(COLUMN_INTRODUCTION);
            item.fileName = c.getString(COLUMN_FILE_NAME);
            item.readUrl = c.getString(COLUMN_READ_URL);
            item.resType = c.getInt(COLUMN_RES_TYPE);
            item.updateTime = c.getLong(COLUMN_UPDATE_TIME);
            item.chapterNum = c.getInt(COLUMN_CHAPTER_NUM);
            item.coverType = c.getInt(COLUMN_COVER_TYPE);
            item.coverIndex = c.getInt(COLUMN_COVER_INDEX);
            item.delFlag = c.getInt(COLUMN_DEL_FLAG);
            item.fileMd5 =c.getString(COLUMN_FILE_MD5);
            item.customCover =c.getString(COLUMN_CUSTOM_COVER);
            // customCoverPath starts out equal to the stored custom_cover value.
            item.customCoverPath = item.customCover;
        }
        return item;
    }

    /**
     * Returns true when no row has this path with a flag equal to BookItemType.NEW.getCode(). It
     * returns false for an empty path, a closed or read-only database, or a query error.
     */
    public synchronized boolean isNewItem(String path) {
        if (!TextUtils.isEmpty(path)) {
            StringBuilder sql = new StringBuilder();
            sql.append("select t.").append(COLUMNS[COLUMN_ID]);
            sql.append(" from ").append(TABLE_NAME).append(" t where ");
            sql.append("t.").append(COLUMNS[COLUMN_ABSOLUTE_PATH]).append("=? and ");
            sql.append("t.").append(COLUMNS[COLUMN_FLAG]).append("=? ");
            String[] args = new String[]{path, BookItemType.NEW.getCode()};
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    cursor = db.rawQuery(sql.toString(), args);
                    // The return inside try still runs the finally block, so the cursor is closed
                    // after getCount has been read.
                    return cursor == null || cursor.getCount() <= 0;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return false;
    }

    /**
     * Returns true when no row stores this path, hidden rows included. An empty path or an error
     * also returns false, so false alone does not prove the path is stored.
     */
    public synchronized boolean isPathMissing(String path){
        if (!TextUtils.isEmpty(path)) {
            StringBuilder sql = new StringBuilder();
            sql.append("select t.").append(COLUMNS[COLUMN_ID]);
            sql.append(" from ").append(TABLE_NAME).append(" t where ");
            sql.append("t.").append(COLUMNS[COLUMN_ABSOLUTE_PATH]).append("=?");
            String[] args = new String[]{path};
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    cursor = db.rawQuery(sql.toString(), args);
                    return cursor == null || cursor.getCount() <= 0;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return false;
    }

    /**
     * Gives the opposite answer to isPathMissing only when the query succeeds. Both return false
     * on empty input or an error, so they are not exact complements.
     */
    public synchronized boolean hasPath(String path){
        if (!TextUtils.isEmpty(path)) {
            StringBuilder sql = new StringBuilder();
            sql.append("select t.").append(COLUMNS[COLUMN_ID]);
            sql.append(" from ").append(TABLE_NAME).append(" t where ");
            sql.append("t.").append(COLUMNS[COLUMN_ABSOLUTE_PATH]).append("=?");
            String[] args = new String[]{path};
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    cursor = db.rawQuery(sql.toString(), args);
                    return cursor != null && cursor.getCount() > 0;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return false;
    }

    /**
     * Calls prepare, then updates by item.path and inserts if nothing matched, on a handle
     * obtained here. Any exception from update or insert is logged.
     */
    public synchronized void saveItemRecord(BookItem item) {
        if(item != null) {
            BookShelfItems.prepare(item);
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                String whereClause = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                String[] whereArgs = new String[] { item.path };
                ContentValues values = toContentValues(item);
                if(db.update(TABLE_NAME, values, whereClause, whereArgs)<=0){
                    db.insert(TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

    }

    /**
     * Opens the database and hands off to saveItemWithPath. The nested synchronized call takes the
     * same lock again, which Java monitors allow because they are reentrant.
     */
    public synchronized void  saveItemAtPath(String path,BookItem item){
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            saveItemWithPath(db,path,item);
        }catch (Exception e){
            LogUtils.e(e);
        }
    }

    /**
     * Matches on path rather than item.path, so the row at path is overwritten with the item's
     * values, including its absolute_path. When no row matches, the inserted row carries
     * item.path. Example: path "/a.txt", item.path "/b.txt" and a stored /a.txt row: that row
     * becomes /b.txt. With no /a.txt row, a /b.txt row is inserted.
     */
    public synchronized void saveItemWithPath( SQLiteDatabase db,String path,BookItem item){
        if(db != null && !TextUtils.isEmpty(path) && item != null){
            BookShelfItems.prepare(item);
            try {
                String whereClause = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                String[] whereArgs = new String[] { path };
                ContentValues values = toContentValues(item);
                // values can be null only for a null item, and that case is already excluded by
                // the outer check.
                if (values != null && db.update(TABLE_NAME, values, whereClause, whereArgs) <= 0) {
                    db.insert(TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Sets flag to type.ordinal() on every row sharing bookId. If none matches, it inserts an item
     * built by BookShelfItems.createBookItem(path, type), so path is used only for that insert. An
     * empty bookId, the id "0", an empty path or a null type make the call do nothing.
     */
    public synchronized void updateItemState(String path, String bookId, BookItemType type)
    {
        try {
            if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(path) && type != null && !"0".equals(bookId)){
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly())
                {
                    String selection = COLUMNS[COLUMN_BOOK_ID]+"=?";
                    String[] selectionArgs = new String[] { bookId };
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_FLAG], type.ordinal());
                    if(db.update(TABLE_NAME, values, selection, selectionArgs) <= 0){
                        db.insert(TABLE_NAME,null,toContentValues(BookShelfItems.createBookItem(path, type)));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Removes every row whose absolute_path matches. markItemHidden, by contrast, keeps the row
     * and sets del_flag.
     */
    public synchronized void deleteItem(String path){
        try {
            if(!TextUtils.isEmpty(path)){
                SQLiteDatabase db = super.getWritableDatabase();
                if(db!=null&&db.isOpen()&&!db.isReadOnly()) {
                    String whereClause = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    db.delete(TABLE_NAME,whereClause, new String[] {path});
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
    }

    /**
     * Sets del_flag to 1 on rows at path. They drop out of the listings that filter del_flag = 0,
     * while lookups by path still find them. Exceptions are logged.
     */
    public void markItemHidden( String path ) {
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            String whereClause = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
            ContentValues values = new ContentValues();
            values.put(COLUMNS[COLUMN_DEL_FLAG], 1);
            db.update(TABLE_NAME, values, whereClause, new String[]{path});
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Same delete as deleteItem, but on a handle the caller already holds.
     */
    public synchronized void deleteItemByPath(SQLiteDatabase db, String path) {
        try {
            if(!TextUtils.isEmpty(path) && db != null) {
                if(db.isOpen() && !db.isReadOnly()) {
                    String whereClause = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    db.delete(TABLE_NAME, whereClause, new String[]{path});
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
    }

    /**
     * A close that tolerates null, used in every finally block here. A failure while closing is
     * logged and swallowed, so it cannot replace the surrounding method's return value.
     */
    public void closeCursor(Cursor c){
        if(c != null) {
            try {
                c.close();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Inserts one row per scan entry with only absolute_path set, all in one transaction, leaving
     * the other columns null. It does not look for existing rows first. A null or empty list
     * returns true without opening the database.
     */
    public boolean insertItems( ArrayList<ShelfScanner.ShelfScanEntry> items){
        if(items != null && items.size() > 0) {
            SQLiteDatabase db = null;
            try {
                db = super.getWritableDatabase();
                // The insert is compiled once and rebound for each entry, so SQLite does not parse
                // it per row.
                SQLiteStatement statement = db.compileStatement(" insert into " + TABLE_NAME + "(" +
                        COLUMNS[COLUMN_ABSOLUTE_PATH] + ") " + "values(?)");
                db.beginTransaction();
                for (ShelfScanner.ShelfScanEntry entry : items) {
                    statement.bindString(1, entry.filePath);
                    // A negative row id returns false at once. setTransactionSuccessful has not
                    // run yet, so endTransaction in finally rolls back every row from this call.
                    if (statement.executeInsert() < 0)
                        return false;
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
                return false;
            } finally {
                if (db != null)
                    db.endTransaction();
            }
        }
        return true;
    }

    /**
     * Deletes each listed path inside one transaction. An exception logs and rolls back every
     * delete from this call, because endTransaction then runs without setTransactionSuccessful.
     */
    public void deleteItemsByPath( ArrayList<String> items){
        if(items != null && items.size() > 0){
            SQLiteDatabase db = null;
            try{
                db = super.getWritableDatabase();
                SQLiteStatement statement = db.compileStatement(" delete from " + TABLE_NAME + " where " +
                        COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ?");
                db.beginTransaction();
                for(String path:items){
                    statement.bindString(1,path);
                    statement.execute();
                }
                db.setTransactionSuccessful();
            }catch (Exception e){
                LogUtils.e(e);
            }finally {
                if(db != null)
                    db.endTransaction();
            }
        }
    }

    /**
     * Returns the visible rows of the class with any file_type, or null when there are none or the
     * class is empty.
     */
    public ArrayList<BookItem> getItemsByClass(String bookClass){
        ArrayList<BookItem> versions = null;
        if(!TextUtils.isEmpty(bookClass)) {
            Cursor c = null;
            try{
                SQLiteDatabase db = getReadableDatabase();
                if(db != null && db.isOpen() && !db.isReadOnly()){
                    c = db.query(TABLE_NAME,COLUMNS,COLUMNS[COLUMN_BOOK_CLASS] + " = ? "+" and "+
                                    COLUMNS[COLUMN_DEL_FLAG]+"= 0",
                            new String[]{bookClass},null,null,null);
                    if(c != null){
                        int count = c.getCount();
                        if(count > 0){
                            versions = new ArrayList<>(count);
                            c.moveToFirst();
                            while(!c.isAfterLast()){
                                BookItem item = readItem(c);
                                if(item != null){
                                    versions.add(item);
                                }
                                c.moveToNext();
                            }
                        }
                    }
                }
            }catch (Exception e){
                LogUtils.e(e);
            }finally {
                closeCursor(c);
            }
        }
        return versions;
    }

    /**
     * Narrows the class lookup to file_type 1, the value createItem writes. Hidden rows are
     * excluded, and null means none.
     */
    public ArrayList<BookItem> getBookItemsByClass (String bookClass) {
        ArrayList<BookItem> versions = null;
        if(!TextUtils.isEmpty(bookClass)) {
            Cursor c = null;
            try{
                SQLiteDatabase db = getReadableDatabase();
                if(db != null && db.isOpen() && !db.isReadOnly()){
                    c = db.query(TABLE_NAME, COLUMNS,
                            COLUMNS[COLUMN_BOOK_CLASS] + " = ? and " + COLUMNS[COLUMN_FILE_TYPE] + "= 1 and " +

                                    COLUMNS[COLUMN_DEL_FLAG]+"= 0",
                            new String[]{bookClass}, null, null, null);
                    if(c != null){
                        int count = c.getCount();
                        if(count > 0){
                            versions = new ArrayList<>(count);
                            c.moveToFirst();
                            while(!c.isAfterLast()){
                                BookItem item = readItem(c);
                                if(item != null){
                                    versions.add(item);
                                }
                                c.moveToNext();
                            }
                        }
                    }
                }
            }catch (Exception e){
                LogUtils.e(e);
            }finally {
                closeCursor(c);
            }
        }
        return versions;
    }

    /**
     * getItemsByClass already returns null for an empty class, so this check only avoids the call.
     */
    public ArrayList<BookItem> getItemsByClassOrNull(String bookClass){
        ArrayList<BookItem> items = null;
        if(!TextUtils.isEmpty(bookClass)){
            items = getItemsByClass(bookClass);
        }
        return items;
    }

    /**
     * Sets book_cover on rows at path. No row is inserted when none match, and an empty cover is
     * ignored rather than clearing the field.
     */
    public void updateBookCover(String path,String cover){
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(cover)) {
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{path};
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_BOOK_COVER], cover);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Writes both cover columns exactly as given, without the index-to-type rule that
     * updateCoverIndex applies.
     */
    public void updateCoverState(String path,int index,int type){
        if(!TextUtils.isEmpty(path)) {
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{path};
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_COVER_TYPE], type);
                    values.put(COLUMNS[COLUMN_COVER_INDEX], index);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Derives cover_type from index: any index of 0 or more gives type 2, otherwise the type stays
     * 0. Example: index 3 stores cover_type 2 and cover_index 3. Index -1 stores cover_type 0 and
     * cover_index -1, the same pair createItem writes.
     */
    public void updateCoverIndex(String path,int index){
        if(!TextUtils.isEmpty(path)) {
            int type = 0;
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{path};
                    ContentValues values = new ContentValues();
                    if(index > -1)
                        type = 2;
                    values.put(COLUMNS[COLUMN_COVER_TYPE], type);
                    values.put(COLUMNS[COLUMN_COVER_INDEX], index);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Returns true when a visible row has both this file_name and this book_class. The args array
     * lists fileName first to match the placeholder order.
     */
    public boolean hasNamedFileInClass(String className,String fileName){
        if(!TextUtils.isEmpty(className) && !TextUtils.isEmpty(fileName)) {
            StringBuilder sql = new StringBuilder();
            sql.append("select t.").append(COLUMNS[COLUMN_ID]);
            sql.append(" from ").append(TABLE_NAME).append(" t where ");
            sql.append("t.").append(COLUMNS[COLUMN_FILE_NAME]).append("=? and ");
            sql.append("t.").append(COLUMNS[COLUMN_BOOK_CLASS]).append("=? and ");
            sql.append("t.").append(COLUMNS[COLUMN_DEL_FLAG]).append("= 0");
            String[] args = new String[]{fileName, className};
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    cursor = db.rawQuery(sql.toString(), args);
                    return cursor != null && cursor.getCount() > 0;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return false;
    }

    /**
     * Moves rows keyed by path to newPath in place, keeping every other column.
     */
    public void updateAbsolutePath(String path,String newPath){
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(newPath)) {
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{path};
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_ABSOLUTE_PATH], newPath);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Reassigns the class of rows at path. Other columns, including del_flag, are untouched.
     */
    public void updateItemClass(String path,String bookClass){
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(bookClass)) {
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{path};
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_BOOK_CLASS], bookClass);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Overwrites every column of rows at path with the item's values, absolute_path included, so
     * the row ends up keyed by item.path. Nothing is inserted when no row matches.
     */
    public void replaceItem(String path,BookItem item){
        if(!TextUtils.isEmpty(path)) {
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{path};
                    ContentValues values = toContentValues(item);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Runs only when item.customCover is non-empty. It then rewrites the whole row at item.path
     * from the item, not just custom_cover.
     */
    public void updateCustomCover(BookItem item){
        if(!TextUtils.isEmpty(item.customCover)){
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
                    String[] selectionArgs = new String[]{item.path};
                    ContentValues values = toContentValues(item);
                    values.put(COLUMNS[COLUMN_CUSTOM_COVER], item.customCover);
                    db.update(TABLE_NAME, values, selection, selectionArgs);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * The same test as hasNamedFileInClass, built with query() and the full projection. Arguments
     * bind in the order class, then file name, matching the placeholders.
     */
    public boolean isFileInClass(String bookClass,String fileName){
        Cursor c = null;
        try{
            if(!TextUtils.isEmpty(bookClass)){
                SQLiteDatabase db = getReadableDatabase();
                if(db != null && db.isOpen() && !db.isReadOnly()){
                    c = db.query(TABLE_NAME,COLUMNS,COLUMNS[COLUMN_BOOK_CLASS] + " = ? " + " and " +
                            COLUMNS[COLUMN_DEL_FLAG]+"= 0" + " and "+
                            COLUMNS[COLUMN_FILE_NAME] +" = ?",
                            new String[]{bookClass,fileName},null,null,null);
                    if(c != null){
                        int count = c.getCount();
                        if(count > 0)
                            return true;
                    }
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }finally {
            closeCursor(c);
        }
        return false;
    }

    /**
     * Reassigns every row in class src to target, hidden rows included. If target already has
     * rows, the two classes end up merged.
     */
    public void renameClass(String src,String target){
        try {
            if(!TextUtils.isEmpty(src) && !TextUtils.isEmpty(target)){
                SQLiteDatabase db = super.getWritableDatabase();
                if(db != null && db.isOpen() && !db.isReadOnly()) {
                    String whereClause = COLUMNS[COLUMN_BOOK_CLASS] + "=?";
                    String[] whereArgs = new String[] { src };
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_BOOK_CLASS], target);
                    db.update(TABLE_NAME, values, whereClause, whereArgs);
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
    }

    /**
     * Counts any row in the class, hidden ones included, unlike the class lookups that filter on
     * del_flag.
     */
    public boolean hasBookClass(String bookClass){
        if(!TextUtils.isEmpty(bookClass)) {
            StringBuilder sql = new StringBuilder();
            sql.append("select t.").append(COLUMNS[COLUMN_ID]);
            sql.append(" from ").append(TABLE_NAME).append(" t where ");
            sql.append("t.").append(COLUMNS[COLUMN_BOOK_CLASS]).append("=? ");
            String[] args = new String[]{bookClass};
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen() && !db.isReadOnly()) {
                    cursor = db.rawQuery(sql.toString(), args);
                    return cursor != null && cursor.getCount() > 0;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                closeCursor(cursor);
            }
        }
        return false;
    }

    /**
     * Builds and inserts a class entry stamped with the current time, type NONE, file_type 1,
     * cover_type 0 and cover_index -1. It returns that in-memory item once insert has been called.
     * Any empty argument returns null.
     */
    public synchronized BookItem createItem(String path,String fileName,String bookClass){
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(bookClass)){
            try{
                SQLiteDatabase db = super.getWritableDatabase();
                BookItem item = new BookItem(path);
                item.createTime = System.currentTimeMillis();
                item.type = BookItemType.NONE;
                item.fileType = 1;
                item.bookClass = bookClass;
                item.fileName = fileName;
                item.coverType = 0;
                item.coverIndex = -1;
                ContentValues values = toContentValues(item);
                if(values != null){
                    db.insert(TABLE_NAME,null,values);
                    return item;
                }
            }catch (Exception e){
                LogUtils.e(e);
            }
        }
        return null;
    }

    /*
    按作者及文件名模糊查询书籍
     */
    public synchronized List<BookItem> searchItems(String key) {
        List<BookItem> items = null;
        if (!TextUtils.isEmpty(key)) {
            Cursor c = null;
            try {
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen()) {
                    // distinct=true drops identical rows, and results come most recently read
                    // first, with the higher _id breaking ties. Example: key " Tom " becomes the
                    // pattern "%Tom%" for both author and file name.
                    c = db.query(true, TABLE_NAME, COLUMNS, " ( " + COLUMNS[COLUMN_BOOK_AUTHOR] + " like ? or " +
                                    COLUMNS[COLUMN_FILE_NAME] + " like ? ) and " + COLUMNS[COLUMN_DEL_FLAG] + " = 0  and " + COLUMNS[COLUMN_FILE_TYPE] + " = 0 ",
                            new String[]{"%" + key.trim() + "%", "%" + key.trim() + "%"}, null, null, COLUMNS[COLUMN_READ_TIME] + " desc," + COLUMNS[COLUMN_ID] + " desc ", null);
                    items = new ArrayList<>();
                    // Once the query has run, an empty list comes back instead of null. Null means
                    // an empty key, a closed database, or an exception before the list was
                    // created.
                    if (c == null)
                        return items;
                    // From its start position before the first row, moveToNext lands on the first
                    // row, so no moveToFirst is needed.
                    while (c.moveToNext()) {
                        BookItem item = readItem(c);
                        items.add(item);
                    }
                }
            } catch (Exception exc) {
                LogUtils.e(exc);
            } finally {
                closeCursor(c);
            }
        }
        return items;
    }

    /**
     * 根据类名及文件名查询图书
     */
    public synchronized BookItem getItemByClassAndName(String className,String fileName){
        BookItem item = null;
        Cursor c = null;
        try {
            if (!TextUtils.isEmpty(className) ){
                SQLiteDatabase db = super.getWritableDatabase();
                if (db != null && db.isOpen()){
                    c = db.query(TABLE_NAME, COLUMNS, COLUMNS[COLUMN_BOOK_CLASS] + "=?" + " and file_type = 1 and " +COLUMNS[COLUMN_FILE_NAME]+"=?",
                            new String[]{className,fileName}, null, null, null);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        item = readItem(c);
                    }
                }
            }
        }catch (Exception exc){
            LogUtils.e(exc);
        }finally {
            closeCursor(c);
        }
        //加入BookItemCoverMap中
        if(item != null && !TextUtils.isEmpty(item.bookId)){
            BookShelfItems.coverMap().put(item.path,item.bookId);
        }
        return item;
    }

    /**
     * 更新条目的阅读时间，本地不存在时按需插入记录
     */
    public void touchItem(String path,String bookId,boolean isCloudBook){
        try {
            if(!TextUtils.isEmpty(path) || !TextUtils.isEmpty(bookId)) {
                SQLiteDatabase db = super.getWritableDatabase();
                if(db != null && db.isOpen() && !db.isReadOnly()) {
                    int affected = 0;
                    // One of the branches below appends its match to this del_flag prefix, so
                    // hidden rows are left untouched. If both branches were skipped,
                    // the trailing "and" would make the statement fail.
                    String whereClause = COLUMNS[COLUMN_DEL_FLAG]+" = 0 and " ;
                    String[] whereArgs = null;
                     // bookId takes precedence over path whenever it is non-empty and not "0".
                     if(!TextUtils.isEmpty(bookId) && !"0".equals(bookId)){
                        whereClause += COLUMNS[COLUMN_BOOK_ID]+" = ?";
                        whereArgs = new String[]{bookId};
                    }else if(!TextUtils.isEmpty(path)){
                        whereClause += COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ? ";
                        whereArgs = new String[]{path};
                    }
                    ContentValues values = new ContentValues();
                    values.put(COLUMNS[COLUMN_READ_TIME],System.currentTimeMillis());
                    // The del_flag prefix excludes hidden rows, so a hidden row at this path does
                    // not count as affected.
                    affected = db.update(TABLE_NAME,values,whereClause,whereArgs);
                    //说明本地不存在该表项，那么插入记录
                    if(affected <= 0 && !TextUtils.isEmpty(path) && isCloudBook){
                        deleteItem(path);
                        BookItem item = BookShelfItems.createBookItem(path,BookItemType.NONE);
                        item.readTime = System.currentTimeMillis();
                        saveItemRecord(item);
                    }
                }
            }
        }catch (Exception e){
            LogUtils.e(e);
        }
    }

    /**
     * Joins the non-null book_ids with KINDRED_MARK and adds it at both ends as well. It returns
     * null when no row qualifies or anything fails. Example: ids a and b give ",a,b,", so every id
     * is enclosed by commas and ",a," cannot match an id that merely contains a. Duplicates and
     * hidden rows are kept.
     */
    public String getBookIdList(String excludedIds) {
        StringBuffer value = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = super.getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append(" Select book_id From ");
            sql.append(TABLE_NAME);
            sql.append(" Where book_id is not null ");
            if(!TextUtils.isEmpty(excludedIds)){
                sql.append(" And book_id  not in (");
                sql.append(excludedIds);
                sql.append(")");
            }
            cursor = db.rawQuery(sql.toString(),null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    value = new StringBuffer(KINDRED_MARK);
                    for (int i = 0; i < count; i++) {
                        String value_id = cursor.getString(0);
                        value.append(value_id).append(KINDRED_MARK);
                        cursor.moveToNext();
                    }
                }
            }
        }catch (Exception e){
          // Unlike the other methods, the exception is not logged here, and any partly built list
          // is discarded.
          value = null;
        }finally {
            closeCursor(cursor);
        }
        return value == null ? null : value.toString();
    }

    /**
     * The separator for getBookIdList, which also wraps both ends of the list it builds.
     */
    private static final String KINDRED_MARK = ",";
}
