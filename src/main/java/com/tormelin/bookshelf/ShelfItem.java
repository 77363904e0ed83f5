package com.tormelin.bookshelf;

/**
 * 书架项目信息结构
 * 
 */
public class ShelfItem {

	public static final String LIB = "lib";// 书架

	// 阅读时间
	public long lastReadTime;
	// 名称
	public String name;
	// 路径
	public String filePath;
	// 文件类型
	public int fileType;
	//
	public String url;
	// 封面路径
	public String cover;
	// 简介
	public String summary;
	// 阅读进度
	public int progress;

	// 来源标签
	public String source;

	// 用于表示位标志
	public int flag;

	// 用于指示书籍状态
	public BookShelfItems.BookItemType state;

	// 用于显示额外信息
	public String extra;

	// 构造函数（默认项，避免多处初始化）
	public ShelfItem() {
		// These defaults keep summary and extra non-null, set source to LIB and state to NONE.
		// name, filePath, url and cover stay null.
		this.lastReadTime = 0;
		this.summary = "";
		this.progress = 0;
		this.source = LIB;
		this.flag = 0;
		this.state = BookShelfItems.BookItemType.NONE;
		this.extra = "";
	}
}
