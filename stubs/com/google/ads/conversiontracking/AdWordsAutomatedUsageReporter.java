// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking), which cannot be had here:
// keeps the conversion ids for which automated usage reporting was enabled.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsAutomatedUsageReporter {
	public static final List<String> enabled = Collections.synchronizedList(new ArrayList<String>());

	public static void enableAutomatedUsageReporting(Context context, String conversionId) {
		enabled.add(conversionId);
	}
}
