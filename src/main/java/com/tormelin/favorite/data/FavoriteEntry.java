/*
 * Plain data holder for one bookmark or note, stored and listed by the favorites screens; it also
 * carries the list's selection flag.
 */
package com.tormelin.favorite.data;

/**
 * One bookmark or note of a book: where it stands in the book, when it was made, and the
 * excerpt and note of a note.
 */
public class FavoriteEntry {
    private int id;
    /**
     * Path of the book file; its file name stands in as the title when bookName is empty.
     */
    private String absolutePath;
    private String archivePath;
    /**
     * Shown in list rows with any "db_web_book_" prefix removed.
     */
    private String bookName;
    /**
     * Passed to the reader when a note opens its book, and shown after the book name in the list.
     */
    private String chapterName;
    /**
     * Sent with chapterName when the reader opens this book's list.
     */
    private int chapterIndex;
    private int chapterCount;
    /**
     * Passed as the "bookID" extra when the reader opens the list.
     */
    private String serialNumber;
    private String webBookId;
    private String siteId;
    /**
     * Place in the book; passed with sectOffset and actualOffset so the reader reopens there.
     */
    private long location;
    private int sectOffset;
    /**
     * A long here, but handed to the reader as an int extra.
     */
    private long actualOffset;
    private long endOffset;
    /**
     * Shown after the time, followed by a percent sign.
     */
    private int percent;
    /**
     * Milliseconds from System.currentTimeMillis at creation; the list sorts on it, newest first.
     */
    private long markTime;
    /**
     * The page's first 60 trimmed characters, set for notes only.
     */
    private String excerpt;
    private String note;
    /**
     * List-only state: picked in check mode; a selected row shows a ticked box.
     */
    private boolean selected;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getAbsolutePath() { return absolutePath; }
    public void setAbsolutePath(String absolutePath) { this.absolutePath = absolutePath; }
    public String getArchivePath() { return archivePath; }
    public void setArchivePath(String archivePath) { this.archivePath = archivePath; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public int getChapterIndex() { return chapterIndex; }
    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }
    public int getChapterCount() { return chapterCount; }
    public void setChapterCount(int chapterCount) { this.chapterCount = chapterCount; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getWebBookId() { return webBookId; }
    public void setWebBookId(String webBookId) { this.webBookId = webBookId; }
    public String getSiteId() { return siteId; }
    public void setSiteId(String siteId) { this.siteId = siteId; }
    public long getLocation() { return location; }
    public void setLocation(long location) { this.location = location; }
    public int getSectOffset() { return sectOffset; }
    public void setSectOffset(int sectOffset) { this.sectOffset = sectOffset; }
    public long getActualOffset() { return actualOffset; }
    public void setActualOffset(long actualOffset) { this.actualOffset = actualOffset; }
    public long getEndOffset() { return endOffset; }
    public void setEndOffset(long endOffset) { this.endOffset = endOffset; }
    public int getPercent() { return percent; }
    public void setPercent(int percent) { this.percent = percent; }
    public long getMarkTime() { return markTime; }
    public void setMarkTime(long markTime) { this.markTime = markTime; }
    public String getExcerpt() { return excerpt; }
    public void setExcerpt(String excerpt) { this.excerpt = excerpt; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
