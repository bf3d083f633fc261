/*
 * Holds one purchasable product's fields, filled from JSON by from(). from() returns null both for
 * empty input and when ValueObject.fromJson throws, so callers cannot tell malformed JSON from
 * absent JSON.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.utils.StringUtil;

/**
 * 결제 가능한 상품 정보
 */
public class PurchasableItem extends ValueObject {
	public long itemSeq;
	public String itemName;
	public String gamebaseProductId;
	public String marketItemId;
	public float price;
	public String currency;
	public String productType;
	public boolean isActive;
	public String localizedPrice;
	public String localizedTitle;
	public String localizedDescription;

	public static PurchasableItem from(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}

		try {
			return ValueObject.fromJson(json, PurchasableItem.class);
		} catch (Exception ignore) {
		}

		return null;
	}
}
