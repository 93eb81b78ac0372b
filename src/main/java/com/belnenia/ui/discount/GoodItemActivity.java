/*
 * Declares an activity that adds no members beyond those of BaseActivity.
 */
package com.belnenia.ui.discount;

import com.belnenia.base.BaseActivity;

public class GoodItemActivity extends BaseActivity {
}
