// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking), which cannot be had here:
// keeps the conversions reported.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		reports.add(conversionId + " label=" + label + " value=" + value + " repeatable=" + isRepeatable);
	}
}
