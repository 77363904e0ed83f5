/*
 * The stored purchase record that NdDataHelper.getPurchaseData parses; it adds the download
 * address.
 */
package com.tormelin.netprotocol;

/**
 * A bought resource as stored on this device.
 */
public class NdPurchaseData extends SuperByteNdData<NdPurchaseData>
{
	public String downloadUrl;
}
