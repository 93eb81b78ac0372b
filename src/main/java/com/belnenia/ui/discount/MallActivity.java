package com.belnenia.ui.discount;

import com.belnenia.base.BaseActivity;

/**
 * 商场列表
 */
public class MallActivity extends BaseActivity{


}
