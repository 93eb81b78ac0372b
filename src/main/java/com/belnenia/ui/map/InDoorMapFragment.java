package com.belnenia.ui.map;

import com.belnenia.base.BaseFragment;

/**
 * 室内地图
 */
public class InDoorMapFragment extends BaseFragment {
}
