// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking), which cannot be had here:
// keeps the remarketing reports.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdWordsRemarketingReporter {
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
		reports.add(conversionId + " " + customParameters);
	}
}
