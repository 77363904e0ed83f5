/*
 * Declares the data types of the server's answers as non-static inner classes of one shared
 * ProtocolData. NdDataHelper fills each by matching JSON keys to field names exactly, so a field's
 * spelling, odd or not, is its key, and renaming it silently stops it being filled. The items of a
 * form are typed PortalItem_BaseStyle, and the answer picks the concrete style through its
 * "_class" key. Every inner object refers to its enclosing ProtocolData, so serializing one writes
 * that object too, which is why the outer class is Serializable.
 */
package com.tormelin.netprotocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of the server's actions and the items they carry. Each one is filled by
 * {@link NdDataHelper} from a JSON object whose keys are its field names. The types are inner
 * classes: callers create them through {@code ProtocolData.getInstance().new X()}.
 */
public class ProtocolData implements Serializable
{
	/**
	 * The one enclosing object for every inner instance, used by NdDataHelper and by code that
	 * writes getInstance().new X(). It has no instance fields, so sharing it carries no state
	 * between objects.
	 */
	private static final ProtocolData instance = new ProtocolData();

	public static ProtocolData getInstance()
	{
		return instance;
	}

	/** A result with nothing but its state and message. */
	public class BaseResponse extends SuperByteNdData<BaseResponse>
	{
	}

	/** Search suggestions: forms of names (style 3) and books (style 4). */
	public class Response_8001 extends BaseResponse
	{
		/**
		 * Each item is parsed as PortalItem_BaseStyle, or as the subclass its "_class" key names.
		 */
		public ArrayList<PortalForm> formList;
	}

	/**
	 * A store page: its title and forms, its bottom menu (comment, reward, ticket, read), and its
	 * comment bar (the up-vote action and count, the comment action and count).
	 */
	public class Response_9002 extends BaseResponse
	{
		public String title;
		public ArrayList<PortalForm> formList;
		/**
		 * A single object, not a list; the menu entries are its items.
		 */
		public PortalItem_Style19 bottomMenu;
		public String upVoteAction;
		public int upVoteCount;
		/**
		 * Read as a number, so a JSON true or false here throws during parsing.
		 */
		public int hasUpVote;
		public String commentAction;
		public int commentCount;
	}

	/** Monthly pay information. */
	public class Response_10011 extends BaseResponse
	{
		/**
		 * Read as a number; text such as "1" is parsed too.
		 */
		public int isAutoPandaMulityWML;
	}

	/** Start-screen entries and adverts. */
	public class Response_1012 extends BaseResponse
	{
		/**
		 * Declared as List; NdDataHelper fills it with an ArrayList.
		 */
		public List<PandaRootInfo> pandaRootInfoList;
		public List<PandaAdvInfo> pandaAdvInfoList;
	}

	/** Push state of books. */
	public class Response_1014 extends BaseResponse
	{
		/**
		 * Each entry pairs a book id with its status number.
		 */
		public ArrayList<BookPushInfo> bookPushInfoList;
	}

	/** Shelf adverts. */
	public class Response_3009 extends BaseResponse
	{
		public List<Response_3009_Item> items;
	}

	public class Response_3009_Item implements Serializable
	{
		/**
		 * The items of Response_3009 and Response_40025 have the same fields but are separate
		 * types, each filled only through its own list.
		 */
		public String id;
		public String title;
		public String imgUrl;
	}

	/** Monthly-ticket result. */
	public class Response_40006 extends BaseResponse
	{
	}

	/** The gift catalogue. */
	public class Response_40018 extends BaseResponse
	{
		/**
		 * Each gift carries its coin price, the count left and the discount as numbers. noTicket
		 * is read as true from true or "1".
		 */
		public ArrayList<BookGiftInfo> gifts;
		public int sendGiftBase;
	}

	/** Gifts given to a book. */
	public class Response_40021 extends BaseResponse
	{
		public ArrayList<GiftUserItem> items;
	}

	/** Fans or followed users. */
	public class Response_40022 extends BaseResponse
	{
		/**
		 * The key read is "frients", spelled as the field.
		 */
		public List<FriendInfo> frients;
	}

	/** Shelf adverts of the store. */
	public class Response_40025 extends BaseResponse
	{
		public List<Response_40025_Item> items;
	}

	public class Response_40025_Item implements Serializable
	{
		public String id;
		public String title;
		public String imgUrl;
	}

	/** Recommendations and actions around a book's comments. */
	public class Response_40026 extends BaseResponse
	{
		public List<BookInfo> books;
		public String commentAction;
		public String rewardAction;
		public String giftAction;
		public int unReadNum;
	}

	/** Advert settings: the app advert's image, link, time window ("yyyy-MM-dd hh:mm:ss") and kind. */
	public class Response_40034 extends BaseResponse
	{
		/**
		 * Stored as the text received, in the format above, and not parsed into a time by
		 * NdDataHelper.
		 */
		public String begin;
		public String end;
		public String img;
		public String href;
		public String id;
		public int type;
		/**
		 * A boolean field, so "1" or true from the server sets it and anything else clears it.
		 */
		public boolean pop;
	}

	/** The push notice to post as a notification. */
	public class Response_1016 extends BaseResponse
	{
		/**
		 * PushNoticeTask posts content as the notification text and falls back to the app name
		 * when title is empty. An empty content means no notification at all.
		 */
		public String title;
		public String content;
	}

	/** Result of a page action (comment, reply). */
	public class Response_7001 extends BaseResponse
	{
	}

	/** Books recommended for the shelf. */
	public class Response_8002 extends BaseResponse
	{
		/**
		 * Each book is a BaseResponse too, so it carries the same base fields as an answer.
		 */
		public ArrayList<Response_8002_Book> books;
	}

	public class Response_8002_Book extends BaseResponse
	{
		public String bookId;
		public String bookName;
		public String readOnlineHref;
	}

	public class Response_8004_Book extends BaseResponse
	{
		public String bookId;
		public String bookName;
		public String readOnlineHref;
	}

	public class SendMessageResponse extends BaseResponse
	{
		/**
		 * ts is kept as the text received and ts2 as a number; a text ts2 is parsed with
		 * Long.parseLong.
		 */
		public String ts;
		public long ts2;
	}

	public class GetSignStatusResponse extends BaseResponse
	{
	}

	/** The signed-in user's profile. */
	public class Response_1002 extends BaseResponse
	{
		/**
		 * A nested JSON object, built by parse as a UserProfile through the shared enclosing
		 * instance.
		 */
		public UserProfile user;
	}

	public class UserProfile implements Serializable
	{
		public String account;
		public String nickname;
		public String avatarUrl;
		public String phone;
		/**
		 * The keys are these names exactly, such as "eMail".
		 */
		public String eMail;
		public int gender;
		public String birthday;
		public String country;
		public String province;
		public String city;
		public int changduCoin;
		public int giftCoin;
		public int vipscore;
		public int viplv;
		public int explv;
		public String expImg;
		public String infoUrl;
		/**
		 * True only from true or "1"; any other value gives false.
		 */
		public boolean isAutoAccount;
	}

	/** A list of the user's records: gift money, presents received or sent. */
	public class Response_1008 extends BaseResponse
	{
		/**
		 * Each RecordItem keeps its ts as the text received.
		 */
		public List<RecordItem> items;
	}

	public class RecordItem implements Serializable
	{
		public String title;
		public String detail;
		public String ts;
	}

	/** The answer to the daily sign-in: the coins it gives. */
	public class SignGiftResponse extends BaseResponse
	{
		public int getGiftNum;
	}

	/** One form of a page: a caption and its items. */
	public class PortalForm implements Serializable
	{
		/**
		 * The server's style number for the form.
		 */
		public int style;
		/**
		 * Every item is parsed into PortalItem_BaseStyle unless it names a subclass under
		 * "_class", such as "PortalItem_Style9" for a comment. An unknown name fails the whole
		 * parse.
		 */
		public ArrayList<PortalItem_BaseStyle> dataItemList;
		public String caption;
		public String subCaption;
		public String tabButtonCaption;
		public String listButtonAction;
		/**
		 * Bit flags that NdDataConst.ShowFormName.is tests against a filter group's showFormName.
		 */
		public int formName;
		/**
		 * A long, so counts beyond the int range still parse.
		 */
		public long recordCount;
	}

	public class PortalItem_BaseStyle implements Serializable
	{
		/**
		 * Inherited by every style, and filled for each one because parse walks up the
		 * superclasses.
		 */
		public String actionUrl;
	}

	public class PortalItem_Style3 extends PortalItem_BaseStyle
	{
		public String left;
	}

	public class PortalItem_Style4 extends PortalItem_BaseStyle
	{
		public String href;
		public String img;
		public String maskImg;
		public String title;
		public String subTitle;
		public String subTitleIcon;
		public String star;
		public String statInfo;
		public String introduce;
		public String updateInfo;
		public String rightInfo;
		public String rightIcon;
		public String rightAction;
		public String rightImg;
		public String msgCount;
		public String upCount;
		public String rewardCoin;
		public int imgType;
	}

	public class PortalItem_Style7 extends PortalItem_BaseStyle
	{
		public String caption;
		public String href;
		public String img;
		public String maskImg;
		public int mockType;
	}

	/** A comment. */
	public class PortalItem_Style9 extends PortalItem_BaseStyle
	{
		public String commentID;
		public String userName;
		public String userNameHref;
		public String subTitle;
		public String levelImgUrl;
		public String commentTitle;
		public String content;
		public String href;
		public String replyHref;
		public String bookHref;
		public String img;
		public String giftImgUrl;
		public String statInfo;
		public String rightInfo;
		public String msgCount;
		public String upCount;
		public String rewardCoin;
		public String supportList;
		public int imgType;
		public int giftNum;
		public int maxRows;
		public int score;
		public int isCommentDetail;
		public int hasUpVote;
		public int isClub;
		public int isUp;
		/**
		 * Nested lists are parsed item by item: childList into replies, controlList into
		 * PortalItem_Style7 entries.
		 */
		public ArrayList<PortalItem_Style9_Child> childList;
		public ArrayList<PortalItem_Style7> controlList;
	}

	/** A reply to a comment. */
	public class PortalItem_Style9_Child extends PortalItem_BaseStyle implements Parcelable
	{
		public String commentID;
		public String userName;
		public String content;
		public String replyHref;

		@Override
		public int describeContents()
		{
			// 0 means the parcel carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Writes five strings in a fixed order that createFromParcel must read back in the
			// same order. A new field has to be added to both, at the same place.
			dest.writeString(actionUrl);
			dest.writeString(commentID);
			dest.writeString(userName);
			dest.writeString(content);
			dest.writeString(replyHref);
		}

		public static final Parcelable.Creator<PortalItem_Style9_Child> CREATOR = new Parcelable.Creator<PortalItem_Style9_Child>()
		{
			@Override
			public PortalItem_Style9_Child createFromParcel(Parcel source)
			{
				// An inner class needs the shared enclosing instance, so it is built with
				// getInstance().new rather than a plain constructor.
				PortalItem_Style9_Child child = getInstance().new PortalItem_Style9_Child();
				child.actionUrl = source.readString();
				child.commentID = source.readString();
				child.userName = source.readString();
				child.content = source.readString();
				child.replyHref = source.readString();
				return child;
			}

			@Override
			public PortalItem_Style9_Child[] newArray(int size)
			{
				return new PortalItem_Style9_Child[size];
			}
		};
	}

	/** A bottom menu of a page. */
	public class PortalItem_Style19 extends PortalItem_BaseStyle
	{
		public List<PortalItem_Style19_Item> items;
	}

	/** An item of a bottom menu: an item's action, and how many new things it has. */
	public class PortalItem_Style19_Item extends PortalItem_BaseStyle
	{
		public int newCount;
	}

	public class BaseItem implements Serializable
	{
		/**
		 * Static and final, so NdDataHelper never touches it while filling an item.
		 */
		public static final int ACTION_ID_40502 = 40502;

		public String actionUrl;
		public int actionId;
	}

	public class BookItem extends BaseItem
	{
	}

	public class BookInfo implements Serializable
	{
		public String bookId;
		public String bookName;
		public String restypecaption;
		public String imgUrl;
		public String readOnlineHref;
		public String authorName;
		public String introduce;
		public String extMsg;
		/**
		 * An int rather than a boolean, so it must come as a number or as numeric text.
		 */
		public int sameAuthor;
	}

	public class BookGiftInfo implements Serializable
	{
		public int id;
		public int coin;
		public int leftCount;
		public int discount;
		public String msg;
		public String imgSrc;
		public String name;
		public String desc;
		public boolean noTicket;
	}

	/** A gift someone gave a book: who, which gift, how many, and what they said. */
	public class GiftUserItem implements Serializable
	{
		public String nickName;
		public int giftId;
		public String giftName;
		public int num;
		public String msg;
	}

	public class FriendInfo implements Serializable
	{
		public String userId;
		public String img;
		public String nickName;
		public String vIPImg;
		public boolean isNewFans;
		public int sex;
	}

	public class BookPushInfo implements Serializable
	{
		public String bookID;
		public int status;
	}

	public class BookPair implements Serializable
	{
		public String bookId;
		public String bookName;
		public String imgUrl;
	}

	public class PandaAdvInfo implements Serializable
	{
		/**
		 * Kept as text; no time is parsed from it here.
		 */
		public String beginTime;
		public String endTime;
		public int duration;
		public String imgSrc;
	}

	public class PandaRootInfo implements Serializable
	{
		public String name;
		public String version;
		/**
		 * The key is "iD", matched case for case.
		 */
		public String iD;
		public String imgSrc;
	}

	/** The side menu's topics. */
	public class Response_1017 extends BaseResponse
	{
		public ArrayList<TopicQuickItem> topicList;
	}
	public class TopicQuickItem implements Serializable
	{
		public int topicId;
		public String detailActionUrl;
		public String icon;
		public String topicName;
		public String title;
	}

	public class FontInfo implements Serializable
	{
		public String fontName;
	}

	/** A purchase choice of a paid chapter: what it buys, its price in coins, and the address that buys it. */
	public class MulityWMLInfo implements Serializable
	{
		public String name;
		/**
		 * A whole coin amount; a fractional JSON number is cut down by toValue.
		 */
		public int price;
		public String href;
	}

	/** A book's chapters (reader): each chapter's name, text file, price and purchase addresses. */
	public class Response_1100 extends BaseResponse
	{
		public ArrayList<ChapterInfo> chapters;
	}

	/** A chapter of an online book; price 0 is free, payHref asks the pay information (10011). */
	public class ChapterInfo implements Serializable
	{
		public String bookId;
		public String chapterName;
		public String url;
		public int price;
		public String payHref;
		public String buyHref;
	}

	public class Favorite implements Serializable
	{
		public String imageUrl;
		public String bookName;
		public String authorName;
		public String cName;
		public String actionUrl;
	}

	public class AutoBuyItem implements Serializable
	{
		public String bookName;
		public String introduce;
		public String bookImg;
		public String statInfo;
		public String closeUrl;
		/**
		 * A float, read from a JSON number or from text through Float.parseFloat.
		 */
		public float score;
	}
}
