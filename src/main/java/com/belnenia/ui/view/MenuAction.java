/*
 * ActionProvider whose onCreateActionView returns null, so it supplies no custom action view.
 */
package com.belnenia.ui.view;

import android.content.Context;
import android.view.ActionProvider;
import android.view.View;

public class MenuAction extends ActionProvider {
	public MenuAction (Context context) {
		super(context);
	}

	@Override
	public View onCreateActionView() {
		return null;
	}
}
