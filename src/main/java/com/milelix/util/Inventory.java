package com.milelix.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// The purchases Google Play reports as owned (not yet consumed), by SKU.
public class Inventory {
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchases.put(p.getSku(), p);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}
}
