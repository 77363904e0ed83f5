/*
 * Parses a buy address once, in the constructor, into fields that the payment code reads. Strings
 * are kept as given, or null when absent; numbers go through toInt. The address itself is kept
 * unchanged for sending the order. Every field is a String or an int, so the whole entity
 * serializes, and only payType can change afterwards.
 */
package com.tormelin.payment;

import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What is to be paid for: a chapter or a monthly plan of a book, as the server's buy address
 * names it. The address's parameters fill the entity: bookid, chapterid, restype (5/8 a chapter,
 * 6 a monthly plan, 12 a purchase to download), price, paytype, autopay, purchaseid, and the tip
 * (tipflag "true" with tiptemplate and tipargs, or customtip). A paytype of 5 means the server
 * already counts the resource as bought.
 */
public class PaymentEntity implements Serializable
{
	private final String url;
	private String bookId;
	private String chapterId;
	private String price;
	private String purchaseId;
	private String tipFlag;
	private String tipTemplate;
	private String tipArgs;
	private String customTip;
	private int resType;
	private int payType;
	private int autoPay;

	public PaymentEntity(String url)
	{
		this.url = url;
		// The values come back URI-decoded, so an encoded tip template is stored as plain text.
		HashMap<String, String> params = NetWriter.splitParameters(url);
		bookId = params.get("bookid");
		chapterId = params.get("chapterid");
		price = params.get("price");
		purchaseId = params.get("purchaseid");
		tipFlag = params.get("tipflag");
		tipTemplate = params.get("tiptemplate");
		tipArgs = params.get("tipargs");
		customTip = params.get("customtip");
		// Defaults to 0 when missing or not a whole number: "paytype=abc" gives 0 and "restype=6"
		// gives 6.
		resType = toInt(params.get("restype"));
		payType = toInt(params.get("paytype"));
		autoPay = toInt(params.get("autopay"));
	}

	/**
	 * Never throws: null and unparsable text both give 0, so a 0 cannot be told apart from a
	 * missing value.
	 */
	private static int toInt(String value)
	{
		try
		{
			return value == null ? 0 : Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The buy address the entity was read from; orders and purchases are sent to it. */
	public String getUrl()
	{
		return url;
	}

	public String getBookId()
	{
		return bookId;
	}

	public String getChapterId()
	{
		return chapterId;
	}

	public String getPrice()
	{
		return price;
	}

	public String getPurchaseId()
	{
		return purchaseId;
	}

	public String getTipFlag()
	{
		return tipFlag;
	}

	public String getTipTemplate()
	{
		return tipTemplate;
	}

	public String getTipArgs()
	{
		return tipArgs;
	}

	public String getCustomTip()
	{
		return customTip;
	}

	public int getResType()
	{
		return resType;
	}

	public int getPayType()
	{
		return payType;
	}

	/**
	 * The only field that can change after construction.
	 */
	public void setPayType(int payType)
	{
		this.payType = payType;
	}

	public int getAutoPay()
	{
		return autoPay;
	}
}
