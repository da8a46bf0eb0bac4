package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
	void onForeground(Activity activity);
	void onBackground();
}
