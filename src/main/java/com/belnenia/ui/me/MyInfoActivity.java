/*
 * Lets the signed-in user edit their profile: name, sex, avatar, birth date, height, weight, the
 * colors they often wear and never wear, and five grid-based choice groups. At start it fills the
 * fixed fields from the cached user info and requests option data from the server. The
 * TOKEN_GET_SETTING callback then runs initSetting, which builds the grid adapters and seeds the
 * selections from the user's stored comma-separated keys. Edits set the isSetInfo flag, and save()
 * joins the selected keys into comma strings and sends one change request; on success it stores
 * the returned user info and finishes with RESULT_OK. Avatar changes are handled separately: the
 * picked image is re-encoded to a PNG and uploaded at once. The selected-key lists and the
 * current-view fields are static, so onDestroy clears them to keep them from leaking into the next
 * instance.
 */
package com.belnenia.ui.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.MUserInfo;
import com.belnenia.entity.MyInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.adapter.ColorSelectAdapter;
import com.belnenia.ui.adapter.ColorSelectAdapter.OnMyCheckedChangeListener;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.ui.view.RoundColorView;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyInfoActivity extends BaseActivity implements OnClickListener,
		OnTouchListener, UICallBack {

	/**
	 * Grids for the five choice groups. Each grid gets its adapter in initSetting, and only after
	 * the option data has arrived and cached user info exists; until then it stays empty.
	 */
	GridView bodyTypeGv;
	GridView clothesGv;
	GridView shoesGv;
	GridView singleGv;
	GridView hairTypeGv;

	TextView birthTv;
	TextView bodyHeightTv;
	TextView bodyWeightTv;

	/**
	 * Swatches for the two color choices. updateColor repaints each one from its selection list.
	 */
	RoundColorView colorView;
	RoundColorView notColorView;

	/**
	 * Text beside each swatch. It shows a placeholder only when the matching selection list is
	 * empty.
	 */
	TextView colorTag;
	TextView notColorTag;

	private ImageButton moreBt;
	ImageView headIv;

	EditText editUname;
	TextView unameTv;

	RadioButton boyButton;
	RadioButton girlButton;

	/**
	 * Read from GApp in initView. It is replaced by the server's copy after a successful save.
	 */
	MUserInfo userinfo;
	/**
	 * The name currently shown. onTouch compares the edited text against it to decide whether the
	 * name changed.
	 */
	String uname = "";

	int[] colors;

	TextView errorTv;

	/**
	 * Set only after a successful avatar upload. onBackPressed uses it to choose RESULT_OK over
	 * RESULT_CANCELED.
	 */
	boolean isChange = false;

	/**
	 * Chosen MyInfo entries for the favoured and refused color dialogs. They are seeded by
	 * getListFromDB and edited live while a dialog is open.
	 */
	ArrayList<MyInfo> offenSelectList = new ArrayList<MyInfo>();
	ArrayList<MyInfo> notOffenSelectList = new ArrayList<MyInfo>();
	ArrayList<MyInfo> myColorList = new ArrayList<MyInfo>();
	ArrayList<MyInfo> myNotColorList = new ArrayList<MyInfo>();

	/**
	 * Starts at 25 and is replaced in initView by 25dp converted to pixels. It is the height given
	 * to both swatches.
	 */
	int cellHieght = 25;

	/**
	 * Limit on selections per group, read from each option map's "max" entry. A value of 1
	 * switches that group's listener to single-choice mode.
	 */
	int physiqueSize = 1;
	int shoesSize = 1;
	int hairTypeSize = 1;
	int clothesSize = 1;
	int singleSize = 1;

	SetttingGridAdapter physiqueAdapter = null;
	SetttingGridAdapter shoesAdapter = null;
	SetttingGridAdapter hairTypeAdapter = null;
	SetttingGridAdapter clothesAdapter = null;
	SetttingGridAdapter singleAdapter = null;

	/**
	 * Option lists copied from the server maps' "list" entries. The position an adapter reports
	 * indexes into the matching list, so a list must not change while its grid is shown.
	 */
	private ArrayList<MyInfo> physiquelist = new ArrayList<MyInfo>();
	private ArrayList<MyInfo> shoeslist = new ArrayList<MyInfo>();
	private ArrayList<MyInfo> hairTypelist = new ArrayList<MyInfo>();
	private ArrayList<MyInfo> clotheslist = new ArrayList<MyInfo>();
	private ArrayList<MyInfo> singlelist = new ArrayList<MyInfo>();
	private ArrayList<MyInfo> offenlist = new ArrayList<MyInfo>();
	private ArrayList<MyInfo> notoffenlist = new ArrayList<MyInfo>();

	int sex = 0; // man :1 women:0
	/**
	 * True while the name editor is in use. A touch on another registered view then commits the
	 * edited name.
	 */
	boolean isSetting = false;

	/**
	 * Last checked button per group. In single-choice mode the listener unchecks it when a
	 * different button is picked. The fields are static, so onDestroy nulls them.
	 */
	protected static CompoundButton currentBodyView = null;
	protected static CompoundButton currentHairView = null;
	protected static CompoundButton currentShoseView = null;
	protected static CompoundButton currentPersonView = null;
	protected static CompoundButton currentSingleView = null;

	/**
	 * Selected keys per group; save() joins each list with commas. The lists are static and
	 * outlive the activity, so they are cleared in onDestroy and after a successful save.
	 */
	static ArrayList<String> physiqueSelected = new ArrayList<String>();
	static ArrayList<String> shoesSelected = new ArrayList<String>();
	static ArrayList<String> hairTypeSelected = new ArrayList<String>();
	static ArrayList<String> clothesSelected = new ArrayList<String>();
	static ArrayList<String> singleSelected = new ArrayList<String>();

	/**
	 * Sent on save as "male" or "female". It stays empty unless the sex radio group changes.
	 */
	private String sexStr = "";

	/**
	 * Output file handed to the camera. onActivityResult reads its path back.
	 */
	File upf = null;

	/**
	 * Tokens tell the network callbacks apart. Of these, onSuccessful checks only
	 * TOKEN_GET_SETTING, TOKEN_CHANGE_AVATAR and TOKEN_CHANGE_SELECT.
	 */
	private static int TOKEN_GET_SETTING = 564;
	private int TOKEN_CHANGE_NIKENAME = 35;
	private int TOKEN_CHANGE_SEX = 36;
	private int TOKEN_CHANGE_AVATAR = 37;
	private int TOKEN_CHANGE_BIRTH = 834;
	private int TOKEN_CHANGE_WEIGHT = 838;
	private int TOKEN_CHANGE_HEIGHT = 835;
	private int TOKEN_CHANGE_SELECT = 849;
	
	/**
	 * The color dialog currently open. Its dismiss listener sets this back to null.
	 */
	private Dialog pp = null;

	boolean isShow = false;
	/**
	 * Static dirty flag. It gates the save button and triggers the exit prompt, and initView
	 * resets it at start.
	 */
	protected static boolean isSetInfo = false;
	/**
	 * Default 3, overwritten from freq_colorMap's "max". The same limit applies to both color
	 * dialogs.
	 */
	private int colorSize = 3;
	/**
	 * Snapshot of a color selection taken when its dialog opens. It is copied back if the dialog
	 * closes without confirm.
	 */
	ArrayList<MyInfo> currentSelectList = new ArrayList<MyInfo>();
	ArrayList<MyInfo> currentNotOfftenSelectList = new ArrayList<MyInfo>();

	/**
	 * True only between a press on the dialog's confirm button and the dismiss that follows. This
	 * lets the dismiss listener keep the edits instead of restoring the snapshot.
	 */
	boolean isColorSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		initView();
	}

	/**
	 * Binds the views and fills them from the cached user info, then starts the option-data
	 * request; the grids and color choices are filled later by the callback.
	 */
	public void initView() {
		userinfo = GApp.instance().getUserInfo();
		TextView titleTv = (TextView) findViewById(R.id.include_top_title);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setText("我的档案");
		findViewById(R.id.include_top_back).setOnClickListener(this);
		moreBt = (ImageButton) findViewById(R.id.include_top_more_bt);
		moreBt.setBackgroundResource(R.drawable.selector_save_right_btn);
		moreBt.setVisibility(View.VISIBLE);
		moreBt.setOnClickListener(this);

		TextView utype = (TextView) findViewById(R.id.tv_seting_tag);
		// userTitle falls back to a string resource when it is null or empty.
		if (userinfo != null) {
			String typeStr = userinfo.userTitle;
			if (typeStr == null || "".equals(typeStr)) {
				utype.setText(getResources().getString(R.string.user_type));
			} else {
				utype.setText(typeStr);
			}
		}

		errorTv = (TextView) findViewById(R.id.my_info_tag);
		errorTv.setVisibility(View.VISIBLE);

		editUname = (EditText) findViewById(R.id.et_setting_edit_name);
		editUname.setOnTouchListener(this);
		headIv = (ImageView) findViewById(R.id.iv_setting_header);
		headIv.setOnClickListener(this);
		headIv.setOnTouchListener(this);
		// The avatar and name label are bound only when user info exists.
		if (userinfo != null) {
			ImageLoader.getInstance().displayImage(userinfo.headUrl, headIv,
					GApp.instance().getCircleDisplayImageOptions(0, 0, 0));
			unameTv = (TextView) findViewById(R.id.tv_setting_uname);
			unameTv.setOnClickListener(this);
			uname = userinfo.userName;
			unameTv.setText(uname);

		}

		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.header_setting_layout);
		headerLayout.setOnTouchListener(this);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.include_top_relative_layout);
		topLayout.setOnTouchListener(this);

		RadioGroup sexGroup = (RadioGroup) findViewById(R.id.bt_setting_sex);
		sexGroup.setOnTouchListener(this);

		boyButton = (RadioButton) findViewById(R.id.bt_setting_boy_sex);
		girlButton = (RadioButton) findViewById(R.id.bt_setting_girl_sex);
		// initSex sets the drawables and sex from the stored value without going through
		// setSexSelected, so the start-up state is not marked as changed.
		initSex();
		sexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup button, int checkid) {
				// The boy button maps to 1 and the girl button to 0, matching the convention of
				// the sex field.
				if (checkid == R.id.bt_setting_boy_sex) {
					setSexSelected(1);
					sex = 1;
				} else if (checkid == R.id.bt_setting_girl_sex) {
					setSexSelected(0);
					sex = 0;
				}
			}
		});

		birthTv = (TextView) findViewById(R.id.info_item_birth);
		bodyHeightTv = (TextView) findViewById(R.id.info_item_height);
		bodyWeightTv = (TextView) findViewById(R.id.info_item_weight);
		// Height and weight are shown with units but kept bare in the fields, which save() sends
		// as they are.
		if (userinfo != null) {
			birth = userinfo.getBirthDay();
			birthTv.setText(birth);
			height = String.valueOf(userinfo.getHeight());
			bodyHeightTv.setText(height + "cm");
			weight = String.valueOf(userinfo.getWeight());
			bodyWeightTv.setText(weight + "kg");
		}

		findViewById(R.id.info_item_birth_layout).setOnClickListener(this);
		findViewById(R.id.info_item_height_layout).setOnClickListener(this);
		findViewById(R.id.info_item_weight_layout).setOnClickListener(this);
		findViewById(R.id.info_item_offten_color_layout)
				.setOnClickListener(this);
		findViewById(R.id.info_item_not_offten_color_layout)
				.setOnClickListener(this);

		colorView = (RoundColorView) findViewById(R.id.offten_color_view);
		notColorView = (RoundColorView) findViewById(R.id.not_offten_view);

		colorTag = (TextView) findViewById(R.id.off_color_tag);
		notColorTag = (TextView) findViewById(R.id.not_offten_color_tag);

		// Converts 25dp to pixels with DensityUtil. Both swatches use this value for their layout
		// height and their init call.
		cellHieght = DensityUtil.dip2px(25);

		LayoutParams lp = colorView.getLayoutParams();
		lp.height = cellHieght;
		colorView.setLayoutParams(lp);
		colorView.init(cellHieght);
		// Starts with all-zero colors and the placeholder text; getListFromDB repaints the swatch
		// once stored choices resolve.
		colorView.setColor(0, 0, 0, 0);
		colorTag.setText("无");

		LayoutParams notlp = notColorView.getLayoutParams();
		notlp.height = cellHieght;
		notColorView.setLayoutParams(notlp);
		notColorView.init(cellHieght);
		notColorView.setColor(0, 0, 0, 0);
		notColorTag.setText("无");

		colorView.show();
		notColorView.show();

		bodyTypeGv = (GridView) findViewById(R.id.gv_body);
		hairTypeGv = (GridView) findViewById(R.id.gv_hair);
		clothesGv = (GridView) findViewById(R.id.gv_clothes);
		shoesGv = (GridView) findViewById(R.id.gv_shoes);
		singleGv = (GridView) findViewById(R.id.gv_single);

		// Emptied here because getListFromDB only appends to these lists.
		offenSelectList.clear();
		notOffenSelectList.clear();
		// The progress dialog is dismissed in whichever callback answers the request: success,
		// cancel or network error.
		showProgressDialog("加载配置数据...");
		httpGetSetting();

		isSetInfo = false;

	}

	/**
	 * Joins each entry's key with commas, then cuts at the last comma to drop the trailing one.
	 * For example, keys "a" and "b" give "a,b," and then "a,b". A null or empty list gives "".
	 */
	private String parserListToString(List<MyInfo> ml) {
		String dest = "";
		if (ml != null && ml.size() > 0) {
			int z = ml.size();
			for (int i = 0; i < z; i++) {
				dest += ml.get(i).key.toString() + ",";
			}
			dest = dest.substring(0, dest.lastIndexOf(","));
		}
		return dest;
	}

	/**
	 * Same join as parserListToString but over plain strings. save() uses it to turn each static
	 * selection list into the value sent to the server.
	 */
	public String parserToArray(ArrayList<String> ml) {
		String dest = "";
		if (ml != null && ml.size() > 0) {
			int z = ml.size();
			for (int i = 0; i < z; i++) {
				dest += ml.get(i).toString() + ",";
			}
			dest = dest.substring(0, dest.lastIndexOf(","));
		}
		return dest;
	}

	/**
	 * Splits a comma-separated string into keys. Null or empty input gives null, and a string
	 * without a comma gives a one-element array. For example, "a,b" gives ["a","b"]; String.split
	 * drops trailing empty parts, so "a,b," gives the same result.
	 */
	private String[] parserToStrArray(String sb) {
		String[] keys = null;
		if (sb != null && !"".equals(sb)) {
			if (sb.contains(",")) {
				keys = sb.split(",");
			} else {
				keys = new String[] { sb };
			}
		}

		return keys;
	}

	/**
	 * Linear search by key that returns the first matching index, or -1 for an empty or null list
	 * and for a missing key.
	 */
	private int isHas(ArrayList<MyInfo> m, String key) {
		if (m == null || m.size() == 0) {
			return -1;
		}
		for (int j = 0; j < m.size(); j++) {
			if (m.get(j).key.equals(key)) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * 解析可穿和不可穿接口
	 */
	private void getListFromDB(ArrayList<MyInfo> m, int flag) {
		// With flag 1 this resolves the stored frequent-color keys against m into offenSelectList;
		// with flag 0 it resolves the never-worn keys into notOffenSelectList. Keys absent from m
		// are skipped and the stored order is kept. For example, a stored "k1,k9" where only k1 is
		// offered yields one entry. The swatch is repainted only when something was stored.
		if (userinfo != null) {
			if (flag == 1) {
				String[] offten_arr = parserToStrArray(userinfo
						.getFreq_color());
				if (offten_arr != null && offten_arr.length != 0) {
					for (int i = 0; i < offten_arr.length; i++) {
						String colorName = offten_arr[i];
						int index = isHas(m, colorName);
						if (index != -1) {
							offenSelectList.add(m.get(index));
						}
					}
					updateColor(flag);
				}
			} else if (flag == 0) {
				String[] not_offten_arr = parserToStrArray(userinfo
						.getNot_color());
				if (not_offten_arr != null && not_offten_arr.length != 0) {
					for (int i = 0; i < not_offten_arr.length; i++) {
						String colorName = not_offten_arr[i];
						int index = isHas(m, colorName);
						if (index != -1) {
							notOffenSelectList.add(m.get(index));
						}
					}
					updateColor(flag);
				}
			}
		}

	}

	/**
	 * 初始化各种配置数据
	 */
	private void initSetting(HashMap<String, Object> notColorMap,
			HashMap<String, Object> freq_colorMap,
			HashMap<String, Object> freq_itemMap,
			HashMap<String, Object> freq_shoesMap,
			HashMap<String, Object> person_keywordMap,
			HashMap<String, Object> physiqueMap,
			HashMap<String, Object> hair_lengthMap) {
		// All six limits are read before the null checks below, so each of these maps must be
		// present with a numeric "max" entry. notColorMap has no limit read, and colorSize governs
		// both color dialogs.
		physiqueSize = Integer.valueOf(physiqueMap.get("max").toString());
		hairTypeSize = Integer.valueOf(hair_lengthMap.get("max").toString());
		shoesSize = Integer.valueOf(freq_shoesMap.get("max").toString());
		clothesSize = Integer.valueOf(person_keywordMap.get("max").toString());
		singleSize = Integer.valueOf(freq_itemMap.get("max").toString()); // 选择单品数量
		colorSize = Integer.valueOf(freq_colorMap.get("max").toString()); // 选择颜色数量

		if (freq_colorMap != null) { // 经常穿的颜色
			// Option lists are refreshed before getListFromDB runs, so stored choices resolve
			// against the fresh entries.
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) freq_colorMap
					.get("list");
			if (mlist != null) {
				offenlist.clear();
				offenlist.addAll(mlist);
				getListFromDB(mlist, 1);
			}
		}

		if (notColorMap != null) { // 绝对不会穿的颜色
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) notColorMap
					.get("list");
			if (mlist != null) {
				notoffenlist.clear();
				notoffenlist.addAll(mlist);
				getListFromDB(mlist, 0);
			}
		}

		if (physiqueMap != null) { // 体型
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) physiqueMap
					.get("list");
			if (mlist != null) {
				physiquelist.clear();
				physiquelist.addAll(mlist);
			}
		}

		if (freq_shoesMap != null) { // 鞋子
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) freq_shoesMap
					.get("list");
			if (mlist != null) {
				shoeslist.clear();
				shoeslist.addAll(mlist);
			}

		}

		if (person_keywordMap != null) { // 衣统风格
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) person_keywordMap
					.get("list");
			if (mlist != null) {
				clotheslist.clear();
				clotheslist.addAll(mlist);
			}

		}

		if (hair_lengthMap != null) { // 头发
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) hair_lengthMap
					.get("list");
			if (mlist != null) {
				hairTypelist.clear();
				hairTypelist.addAll(mlist);
			}

		}

		if (freq_itemMap != null) { // 单品
			ArrayList<MyInfo> mlist = (ArrayList<MyInfo>) freq_itemMap
					.get("list");
			if (mlist != null) {
				singlelist.clear();
				singlelist.addAll(mlist);
			}

		}

		// In single-choice mode, a different earlier pick is unchecked; otherwise initCheckBox
		// clears every checkbox in the grid. The selection is then reset to the tapped key alone.
		// In multi-choice mode, below the limit a check adds and an uncheck removes. At the limit
		// a new check is reverted with a toast, while an uncheck still removes.
		physiqueAdapter = new SetttingGridAdapter(this, physiquelist);
		physiqueAdapter.setFrom(1);
		physiqueAdapter
				.setOnMyCheckedChangeListener(new OnMyCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							int pos, boolean check, View last) {
						if (physiqueSize == 1) { // 单选

							if (button != currentBodyView
									&& currentBodyView != null) {
								currentBodyView.setChecked(false);

							} else {
								initCheckBox(last);
							}
							physiqueSelected.clear();
							isSetInfo = true;
							if (check) {
								currentBodyView = button;
								if (physiquelist != null
										&& physiquelist.size() > 0)
									physiqueSelected.add(physiquelist.get(pos).key.toString());
							} else {
								if (physiquelist != null && physiquelist.size() > 0)
									physiqueSelected.remove(physiquelist.get(pos).key.toString());
							}
							// Reapplies the tapped state after initCheckBox may have cleared every
							// box, including this one.
							button.setChecked(check);
						} else { // 多选
							// The size is taken before the change. With a limit of 3, the third
							// check passes at size 2 and the fourth is refused at size 3.
							if (physiqueSelected.size() < physiqueSize) { // 小于特定数量可以继续选择
								isSetInfo = true;
								if (check) { // 选中

									currentBodyView = button;
									if (physiquelist != null
											&& physiquelist.size() > 0)
										physiqueSelected.add(physiquelist.get(pos).key.toString());
								} else { // 移除
									if (physiquelist != null && physiquelist.size() > 0)
										physiqueSelected.remove(physiquelist.get(pos).key.toString());

								}
							} else {
								// The revert calls setChecked(false), which may come back into
								// this listener as an uncheck; it then takes the remove branch.
								if (check) { // 选中
									button.setChecked(false);
									ToastUtil.showLong("您最多可以选" + physiqueSize + "样");
								} else { // 移除
									isSetInfo = true;

									if (physiquelist != null && physiquelist.size() > 0)
										physiqueSelected.remove(physiquelist.get(pos).key.toString());

								}

							}

						}

					}
				});

		// Same single-choice and multi-choice rules as the physique group, using the shoe list,
		// limit and selection.
		shoesAdapter = new SetttingGridAdapter(this, shoeslist);
		shoesAdapter.setOnMyCheckedChangeListener(new OnMyCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, int pos,
					boolean check, View last) {

				if (shoesSize == 1) {
					shoesSelected.clear();
					if (button != currentShoseView && currentShoseView != null) {
						currentShoseView.setChecked(false);
					} else {
						initCheckBox(last);
					}
					isSetInfo = true;
					if (check) {
						currentShoseView = button;
						if (shoeslist != null && shoeslist.size() > 0)
							shoesSelected.add(shoeslist.get(pos).key.toString());
					} else {
						if (shoeslist != null && shoeslist.size() > 0)
							shoesSelected.remove(shoeslist.get(pos).key.toString());

					}
					button.setChecked(check);
				} else {
					if (shoesSelected.size() < shoesSize) { // 小于特定数量可以继续选择
						isSetInfo = true;
						if (check) { // 选中
							currentShoseView = button;
							if (shoeslist != null && shoeslist.size() > 0)
								shoesSelected.add(shoeslist.get(pos).key.toString());
						} else { // 移除
							if (shoeslist != null && shoeslist.size() > 0)
								shoesSelected.remove(shoeslist.get(pos).key.toString());
						}

					} else {
						if (check) { // 选中
							button.setChecked(false);
							ToastUtil.showLong("您最多可以选" + shoesSize + "样");
						} else {
							isSetInfo = true;
							if (shoeslist != null && shoeslist.size() > 0)
								shoesSelected.remove(shoeslist.get(pos).key.toString());

						}

					}

				}

			}
		});

		// Same rules as the physique group, applied to hair options.
		hairTypeAdapter = new SetttingGridAdapter(this, hairTypelist);
		hairTypeAdapter.setFrom(2);
		hairTypeAdapter
				.setOnMyCheckedChangeListener(new OnMyCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							int pos, boolean check, View last) {

						if (hairTypeSize == 1) {
							hairTypeSelected.clear();
							if (button != currentHairView
									&& currentHairView != null) {
								currentHairView.setChecked(false);

							} else {
								initCheckBox(last);
							}
							isSetInfo = true;
							if (check) {
								currentHairView = button;
								if (hairTypelist != null
										&& hairTypelist.size() > 0)
									hairTypeSelected.add(hairTypelist.get(pos).key.toString());
							} else {
								if (hairTypelist != null && hairTypelist.size() > 0)
									hairTypeSelected.remove(hairTypelist.get(pos).key.toString());
							}
							button.setChecked(check);
						} else { // 多选
							if (hairTypeSelected.size() < hairTypeSize) { // 小于特定数量可以继续选择
								isSetInfo = true;
								if (check) { // 选中
									currentHairView = button;

									if (hairTypelist != null
											&& hairTypelist.size() > 0)
										hairTypeSelected.add(hairTypelist.get(pos).key.toString());
								} else { // 移除
									if (hairTypelist != null
											&& hairTypelist.size() > 0)
										hairTypeSelected.remove(hairTypelist.get(pos).key.toString());
								}

							} else {
								if (check) { // 选中
									button.setChecked(false);
									ToastUtil.showLong("您最多可以选" + hairTypeSize + "样");
								} else {
									isSetInfo = true;
									if (hairTypelist != null
											&& hairTypelist.size() > 0)
										hairTypeSelected.remove(hairTypelist.get(pos).key.toString());

								}

							}

						}

					}
				});

		// This adapter is built with an extra argument of 1. In single-choice mode it always
		// clears the grid's checkboxes first, then unchecks the previous pick if it is a different
		// button.
		clothesAdapter = new SetttingGridAdapter(this, clotheslist, 1);
		clothesAdapter.setOnMyCheckedChangeListener(new OnMyCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, int pos,
					boolean check, View last) {

				if (clothesSize == 1) {
					initCheckBox(last);
					clothesSelected.clear();
					if (button != currentPersonView && currentPersonView != null) {
						currentPersonView.setChecked(false);
					}
					isSetInfo = true;
					if (check) {
						currentPersonView = button;
						if (clotheslist != null && clotheslist.size() > 0)
							clothesSelected.add(clotheslist.get(pos).key.toString());
					} else {
						if (clotheslist != null && clotheslist.size() > 0)
							clothesSelected.remove(clotheslist.get(pos).key.toString());

					}
					button.setChecked(check);
				} else { // 多选
					if (clothesSelected.size() < clothesSize) { // 小于特定数量可以继续选择
						isSetInfo = true;
						if (check) { // 选中
							currentPersonView = button;
							if (clotheslist != null && clotheslist.size() > 0)
								clothesSelected.add(clotheslist.get(pos).key.toString());
						} else { // 移除
							if (clotheslist != null && clotheslist.size() > 0)
								clothesSelected.remove(clotheslist.get(pos).key.toString());
						}

					} else {
						if (check) { // 选中
							button.setChecked(false);
							ToastUtil.showLong("您最多可以选" + clothesSize + "样");
						} else {
							isSetInfo = true;
							if (clotheslist != null && clotheslist.size() > 0)
								clothesSelected.remove(clotheslist.get(pos).key.toString());

						}

					}

				}
			}
		});

		// Same rules as the clothes group, applied to the single-item options.
		singleAdapter = new SetttingGridAdapter(this, singlelist);
		singleAdapter
				.setOnMyCheckedChangeListener(new OnMyCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							int pos, boolean check, View last) {

						if (singleSize == 1) {
							singleSelected.clear();
							initCheckBox(last);

							if (button != currentSingleView
									&& currentSingleView != null) {
								currentSingleView.setChecked(false);
							}
							isSetInfo = true;
							if (check) {
								currentSingleView = button;
								if (hairTypelist != null
										&& singlelist.size() > 0)
									singleSelected.add(singlelist.get(pos).key.toString());
							} else {
								if (singlelist != null && singlelist.size() > 0)
									singleSelected.remove(singlelist.get(pos).key.toString());
							}

							button.setChecked(check);
						} else { // 多选
							if (singleSelected.size() < singleSize) { // 小于特定数量可以继续选择
								isSetInfo = true;
								if (check) { // 选中
									currentSingleView = button;
									if (singlelist != null
											&& singlelist.size() > 0)
										singleSelected.add(singlelist.get(pos).key.toString());
								} else { // 移除
									if (singlelist != null
											&& singlelist.size() > 0)
										singleSelected.remove(singlelist.get(pos).key.toString());
								}

							} else {
								if (check) { // 选中
									button.setChecked(false);
									ToastUtil.showLong("您最多可以选" + singleSize + "样");
								} else {
									isSetInfo = true;
									if (singlelist != null
											&& singlelist.size() > 0)
										singleSelected.remove(singlelist.get(pos).key.toString());
								}

							}

						}

					}
				});

		// For each group, a stored comma string becomes the selected keys and is also passed to
		// the adapter with setPreData. When nothing is stored, keys whose isDefault is "1" are
		// selected instead, and the adapter gets no pre-data. The default branch appends without
		// clearing, relying on the static lists having been emptied earlier.
		if (userinfo != null) {
			String phy = userinfo.getPhysique();
			// Each adapter is given its own number: physique 1, hair 2, clothes 3, shoes 4, single
			// 5.
			physiqueAdapter.setFrom(1);
			if (phy != null && !"".equals(phy)) {
				String[] phyArr = parserToStrArray(phy);
				if (phyArr != null && phyArr.length > 0) {
					physiqueSelected.clear();
					for (int i = 0; i < phyArr.length; i++) {
						physiqueSelected.add(phyArr[i]);
					}
				}
				physiqueAdapter.setPreData(phyArr);
			} else {
				if (physiquelist != null) {
					for (int i = 0; i < physiquelist.size(); i++) {
						if ("1".equals(physiquelist.get(i).isDefault)) {
							physiqueSelected.add(physiquelist.get(i).key);
						}
					}
				}
			}

			// =================单品

			String single = userinfo.getFreq_item();
			singleAdapter.setFrom(5);
			if (single != null && !"".equals(single)) {
				String[] singleArr = parserToStrArray(single);
				if (singleArr != null && singleArr.length > 0) {
					singleSelected.clear();
					for (int i = 0; i < singleArr.length; i++) {
						singleSelected.add(singleArr[i]);
					}
				}
				singleAdapter.setPreData(singleArr);
			} else {
				if (singlelist != null) {
					for (int i = 0; i < singlelist.size(); i++) {
						if ("1".equals(singlelist.get(i).isDefault)) {
							singleSelected.add(singlelist.get(i).key);
						}
					}
				}
			}

			// =========preson

			String preson = userinfo.getPerson_keyword();
			clothesAdapter.setFrom(3);
			if (preson != null && !"".equals(preson)) {
				String[] clotherArr = parserToStrArray(preson);
				if (clotherArr != null && clotherArr.length > 0) {
					clothesSelected.clear();
					for (int i = 0; i < clotherArr.length; i++) {
						clothesSelected.add(clotherArr[i]);
					}
				}

				clothesAdapter.setPreData(clotherArr);

			} else {

				if (clotheslist != null) {
					for (int i = 0; i < clotheslist.size(); i++) {
						if ("1".equals(clotheslist.get(i).isDefault)) {
							clothesSelected.add(clotheslist.get(i).key);
						}
					}
				}
			}

			// =========shoes
			String shoes = userinfo.getFreq_shoes();
			shoesAdapter.setFrom(4);
			if (shoes != null && !"".equals(shoes)) {
				String[] shoesArr = parserToStrArray(shoes);
				if (shoesArr != null && shoesArr.length > 0) {
					shoesSelected.clear();
					for (int i = 0; i < shoesArr.length; i++) {
						shoesSelected.add(shoesArr[i]);
					}
				}
				shoesAdapter.setPreData(shoesArr);
			} else {
				if (shoeslist != null) {
					for (int i = 0; i < shoeslist.size(); i++) {
						if ("1".equals(shoeslist.get(i).isDefault)) {
							shoesSelected.add(shoeslist.get(i).key);
						}
					}
				}
			}

			// =========hair_length

			String hair = userinfo.getHair_length();
			hairTypeAdapter.setFrom(2);
			if (hair != null && !"".equals(hair)) {
				String[] hairArr = parserToStrArray(hair);
				if (hairArr != null && hairArr.length > 0) {
					hairTypeSelected.clear();
					for (int i = 0; i < hairArr.length; i++) {
						hairTypeSelected.add(hairArr[i]);
					}
				}
				hairTypeAdapter.setPreData(hairArr);

			} else {
				if (hairTypelist != null) {
					for (int i = 0; i < hairTypelist.size(); i++) {
						if ("1".equals(hairTypelist.get(i).isDefault)) {
							hairTypeSelected.add(hairTypelist.get(i).key);
						}
					}
				}

			}

			// Adapters are attached only here, inside the user-info check.
			bodyTypeGv.setAdapter(physiqueAdapter);
			shoesGv.setAdapter(shoesAdapter);
			hairTypeGv.setAdapter(hairTypeAdapter);
			clothesGv.setAdapter(clothesAdapter);
			singleGv.setAdapter(singleAdapter);

		}
		// Cleared last so the seeding above leaves the profile marked as unchanged.
		isSetInfo = false;
	}

	/**
	 * Parses each string with Color.parseColor. Null or empty input gives null, and an
	 * unrecognised color string makes parseColor throw IllegalArgumentException.
	 */
	private int[] parserColor(List<String> l) {
		int[] cs = null;
		if (l != null && l.size() > 0) {
			cs = new int[l.size()];
			for (int i = 0; i < l.size(); i++) {
				cs[i] = Color.parseColor(l.get(i));
			}
		}
		return cs;
	}

	/**
	 * Array overload with the same rules as the list version.
	 */
	private int[] parserColor(String[] l) {
		int[] cs = null;
		if (l != null && l.length > 0) {
			cs = new int[l.length];
			for (int i = 0; i < l.length; i++) {
				cs[i] = Color.parseColor(l[i]);
			}
		}
		return cs;
	}

	/**
	 * Treats last as a ViewGroup whose children each contain a checkbox with the id
	 * item_check_grid_setting, and unchecks every checked one. A null or childless view does
	 * nothing.
	 */
	private void initCheckBox(View last) {
		ViewGroup rootiew = (ViewGroup) last;
		if (rootiew != null && rootiew.getChildCount() > 0) {
			for (int i = 0; i < rootiew.getChildCount(); i++) {
				CheckBox ch = (CheckBox) rootiew.getChildAt(i).findViewById(
						R.id.item_check_grid_setting);
				if (ch.isChecked()) {
					ch.setChecked(false);
				}

			}
		}
	}

	/**
	 * 更新两种颜色
	 */
	private void updateColor(int flag) {
		// Flag 0 repaints the refused-color swatch and flag 1 the favoured one. Selected codes are
		// passed in order and padded with zeros; for example, two codes give setColor(c0, c1, 0,
		// 0). The placeholder appears only for an empty list. Above four entries no case matches,
		// so the earlier colors remain, but show() is still called.
		if (flag == 0) {
			int off = notOffenSelectList.size();
			notColorTag.setText("");
			switch (off) {
			case 0:
				notColorTag.setText("无");
				notColorView.setColor(0, 0, 0, 0);
				break;
			case 1:
				notColorView.setColor(
						Color.parseColor(notOffenSelectList.get(0).code), 0, 0,
						0);
				break;
			case 2:
				notColorView.setColor(
						Color.parseColor(notOffenSelectList.get(0).code),
						Color.parseColor(notOffenSelectList.get(1).code), 0, 0);
				break;
			case 3:
				notColorView.setColor(
						Color.parseColor(notOffenSelectList.get(0).code),
						Color.parseColor(notOffenSelectList.get(1).code),
						Color.parseColor(notOffenSelectList.get(2).code), 0);
				break;
			case 4:
				notColorView.setColor(
						Color.parseColor(notOffenSelectList.get(0).code),
						Color.parseColor(notOffenSelectList.get(1).code),
						Color.parseColor(notOffenSelectList.get(2).code),
						Color.parseColor(notOffenSelectList.get(3).code));
				break;
			default:
				break;
			}
			notColorView.show();
		}

		if (flag == 1) {
			int off = offenSelectList.size();
			colorTag.setText("");
			switch (off) {
			case 0:
				colorTag.setText("无");
				colorView.setColor(0, 0, 0, 0);
				break;
			case 1:

				// Logs the first code before parsing it.
				String colorStr = offenSelectList.get(0).code;
				LogUtil.show(colorStr);
				colorView.setColor(
						Color.parseColor(offenSelectList.get(0).code), 0, 0, 0);
				break;
			case 2:
				colorView.setColor(
						Color.parseColor(offenSelectList.get(0).code),
						Color.parseColor(offenSelectList.get(1).code), 0, 0);
				break;
			case 3:
				colorView.setColor(
						Color.parseColor(offenSelectList.get(0).code),
						Color.parseColor(offenSelectList.get(1).code),
						Color.parseColor(offenSelectList.get(2).code), 0);
				break;
			case 4:
				colorView.setColor(
						Color.parseColor(offenSelectList.get(0).code),
						Color.parseColor(offenSelectList.get(1).code),
						Color.parseColor(offenSelectList.get(2).code),
						Color.parseColor(offenSelectList.get(3).code));
				break;
			default:
				break;
			}

			colorView.show();
		}

	}

	/**
	 * 获取配置请求
	 */
	private void httpGetSetting() {
		// The result comes back through onSuccessful with TOKEN_GET_SETTING.
		GApp.instance().getWtHttpManager().getSettingData(this, TOKEN_GET_SETTING);
	}

	/**
	 * A missing, null or empty stored sex counts as female, and only the exact text "male" selects
	 * boy. The sex field is set to 1 or 0 to match.
	 */
	private void initSex() {
		String msexStr = "female";
		if (userinfo != null) {
			msexStr = userinfo.getSex();
		}

		if (msexStr == null || "".equals(msexStr)) {
			msexStr = "female";
		}

		if ("male".equals(msexStr)) {
			boyButton.setButtonDrawable(R.drawable.icon_boy_normal_checked);
			girlButton.setButtonDrawable(R.drawable.icon_girl_normal);
			sex = 1;
		} else {
			girlButton.setButtonDrawable(R.drawable.icon_girl_checked);
			boyButton.setButtonDrawable(R.drawable.icon_boy_normal);
			sex = 0;
		}
	}

	/**
	 * Swaps the drawables and sets sexStr. Both branches end with the profile marked as changed:
	 * the male branch sets the flag directly, and the female branch does it through a handler
	 * message handled later on the same thread.
	 */
	private void setSexSelected(int sexid) {
		if (sexid == 1) {
			boyButton.setButtonDrawable(R.drawable.icon_boy_normal_checked);
			girlButton.setButtonDrawable(R.drawable.icon_girl_normal);
			sexStr = "male";
			isSetInfo = true;

		} else {
			girlButton.setButtonDrawable(R.drawable.icon_girl_checked);
			boyButton.setButtonDrawable(R.drawable.icon_boy_normal);
			sexStr = "female";
			updateHandler.sendEmptyMessage(CODE_UPDATE_OK);
		}
	}

	/**
	 * Item 0 starts the camera, which writes to a new timestamped PNG under Global.PHOTO_PATH; the
	 * file is kept in upf for onActivityResult. Item 1 opens the image picker. The two request
	 * codes let onActivityResult tell the results apart.
	 */
	private void showSelectPicture() {
		AlertDialog.Builder alert = new Builder(this);

		ArrayList<String> list = new ArrayList<String>();
		list.add("调用摄像头");
		list.add("浏览本地");
		alert.setAdapter(
				new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, list),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							upf = new File(Global.PHOTO_PATH
									+ "/"
									+ String.valueOf(System.currentTimeMillis())
									+ ".png");
							Uri u = Uri.fromFile(upf);
							intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, CODE_SELECT_CAMERA);
						} else {
							Intent itIntent = new Intent();
							itIntent.setAction(Intent.ACTION_PICK);

							itIntent.setType("image/*");
							itIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(itIntent, CODE_SELECT_PHOTO);
						}

					}
				});

		alert.setTitle("修改头像");
		alert.create().show();

	}

	private void httpUserInfoChangeSetting(String uname, String sex,
			String birth, String height, String weight, String hair,
			String body, String person, String shoes, String single,
			String offColor, String notColor
			) {
		// The dialog is dismissed in onSuccessful, onCacel or onNetError.
		showProgressDialog("正在提交...");
		// Arguments are passed in changeInfo's order: body, hair, person, a null, single, shoes,
		// then the two color strings.
		GApp.instance().getWtHttpManager()
				.changeInfo(this, uname, sex, birth, height, weight, body, hair, person, 
						null, single, shoes,
						offColor, notColor, TOKEN_CHANGE_SELECT);
	}

	/**
	 * Uploads the given file as the avatar. A null or empty path, for example when re-encoding the
	 * photo failed, sends nothing. The progress dialog opened by the caller is then dismissed here.
	 */
	private void httpUserInfoChangeAvatar(String path) {
		if (path == null || "".equals(path)) {
			dismissDialog();
			return;
		}
		File f = new File(path);
		if (f != null) {
			// The upload answers with TOKEN_CHANGE_AVATAR; onSuccessful then dismisses the dialog
			// and shows the new image.
			GApp.instance().getWtHttpManager().changeAVATAR(this, f, TOKEN_CHANGE_AVATAR);
		}
	}

	/**
	 * Values sent by save(). They are seeded from userinfo and replaced by the pickers, with
	 * height and weight held as bare numbers.
	 */
	String birth;
	String height;
	String weight;

	private void showTimePicker() {
		// Defaults to 2000-1-1 when no date is shown. Otherwise the shown text must split on "-"
		// into year, month and day.
		int year = 2000;
		int month = 1;
		int day = 1;
		final String date = birthTv.getText().toString();
		if (date != null && !"".equals(date)) {
			String[] darray = date.split("-");
			year = Integer.valueOf(darray[0]);
			month = Integer.valueOf(darray[1]);
			day = Integer.valueOf(darray[2]);
		}
		// The shown month is 1-based and DatePicker's is 0-based, hence month - 1 here and m + 1
		// below. For example, "1995-07-03" opens at (1995, 6, 3), and picking it back yields
		// "1995-7-3" because %d does not pad.
		DatePickerDialog dp = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker arg0, int y, int m, int d) {
						birth = String.format("%d-%d-%d", y, (m + 1), d);
						if (birth != null && !"".equals(birth)) {
							// The profile is marked as changed only when the new text differs from
							// the date shown when the picker opened.
							if (!date.equals(birth)) {
								birthTv.setText(birth);
								updateHandler.sendEmptyMessage(CODE_UPDATE_OK);
							}
						}
					}
				}, year, month - 1, day);
		dp.show();
	}

	/**
	 * 设置身高
	 */
	private void showBodyHeight() {

		// Offers 150 to 200 cm, 51 entries, so index which maps to 150 + which. For example, 20
		// gives "170cm".
		AlertDialog.Builder alert = new Builder(this);

		final ArrayList<String> list = new ArrayList<String>();
		for (int i = 150; i <= 200; i++) {
			list.add(i + "cm");
		}
		alert.setAdapter(
				new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, list),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						height = list.get(which).toString();
						// Compared with the unit still attached, since the label also carries
						// "cm".
						if (!bodyHeightTv.getText().toString()
								.equals(height)) {
							isSetInfo = true;
						}
						// The unit is stripped so the field holds only the number that save()
						// sends.
						height = height.replace("cm", "");
						bodyHeightTv.setText(height + "cm");
					}

				});

		alert.setTitle("修改身高");
		alert.create().show();
	}

	private void showBodyWeight() {

		// Offers 40 to 80 kg, 41 entries. For example, index 25 gives "65kg", which is compared
		// with the label and then stored as "65".
		AlertDialog.Builder alert = new Builder(this);

		final ArrayList<String> list = new ArrayList<String>();
		for (int i = 40; i <= 80; i++) {
			list.add(i + "kg");
		}
		alert.setAdapter(
				new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, list),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						weight = list.get(which).toString();
						if (!bodyWeightTv.getText().toString()
								.equals(weight)) {
							isSetInfo = true;
						}
						weight = weight.replace("kg", "");
						bodyWeightTv.setText(weight + "kg");
					}

				});
		alert.setTitle("修改体重");
		alert.create().show();

	}

	/**
	 * Flag 0 edits the refused colors using notoffenlist, and any other flag edits the favoured
	 * colors using offenlist. The current selection is snapshotted, and the checkbox listener
	 * edits the live list. Confirm turns the list into a comma string, repaints and marks the
	 * profile as changed. Any other dismiss restores the snapshot.
	 */
	private void showSelectColorDialog(String title, View v,
			final int flag) {
		isColorSelect = false;
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.view_color_dialog, null);
		TextView titleTv = (TextView) contentView
				.findViewById(R.id.view_dialog_title);
		titleTv.setText(title);

		TextView okTv = (TextView) contentView.findViewById(R.id.view_dialog_ok);
		okTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set before the dismiss so that the dismiss listener keeps the edits.
				isColorSelect = true;
				if (pp != null && pp.isShowing()) {
					pp.dismiss();
				}
				if (flag == 0) {
					// This string, or offtenStr below, is what save() sends. It stays null until
					// the matching dialog is confirmed.
					notOfftenStr = parserListToString(notOffenSelectList);
					updateColor(flag);
					isSetInfo = true;
				} else {
					currentSelectList.addAll(offenSelectList);
					offtenStr = parserListToString(offenSelectList);
					updateColor(flag);
					isSetInfo = true;
				}
			}

		});

		GridView gv = (GridView) contentView.findViewById(R.id.gv_select);
		ColorSelectAdapter adapter = null;
		if (flag == 0) {
			adapter = new ColorSelectAdapter(this, notoffenlist);
			// Snapshot taken before setDefault so the open-time selection can be restored on
			// cancel.
			currentSelectList.clear();
			currentSelectList.addAll(notOffenSelectList);
			adapter.setDefault(notOffenSelectList);
		} else {
			adapter = new ColorSelectAdapter(this, offenlist);
			currentSelectList.clear();
			currentSelectList.addAll(offenSelectList);
			adapter.setDefault(offenSelectList);
		}
		adapter.setOnMyCheckedChangeListener(new OnMyCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton bt, int pos,
					boolean check, View last) {
				if (flag == 0) {
					// pos indexes the list the adapter was built with.
					MyInfo selectStr = notoffenlist.get(pos);
					// Same before-change limit as the grids: with colorSize 3, a fourth check is
					// refused and unchecked with a toast, while unchecks are always applied.
					if (notOffenSelectList.size() < colorSize) {
						if (check) {
							notOffenSelectList.add(selectStr);
						} else {
							notOffenSelectList.remove(selectStr);
						}
					} else {
						if (!check) {
							notOffenSelectList.remove(selectStr);
						} else {
							ToastUtil.showLong("只能选择少于或等于" + colorSize
									+ "种颜色");
							bt.setChecked(false);
						}

					}

				} else {
					MyInfo selectStr = offenlist.get(pos);
					if (offenSelectList.size() < colorSize) {
						if (check) {
							offenSelectList.add(selectStr);
						} else {
							offenSelectList.remove(selectStr);
						}
					} else {
						if (!check) {
							offenSelectList.remove(selectStr);
						} else {
							ToastUtil.showLong("只能选择少于或等于" + colorSize
									+ "种颜色");
							bt.setChecked(false);
						}

					}
				}
			}
		});
		gv.setAdapter(adapter);

		pp = OptionDialog.showMenu(this, contentView);
		pp.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				// Without confirm, the live list is replaced by the snapshot, undoing any checks
				// made in the dialog.
				if (!isColorSelect) {
					if (flag == 0) {
						notOffenSelectList.clear();
						notOffenSelectList.addAll(currentSelectList);
					} else {
						offenSelectList.clear();
						offenSelectList.addAll(currentSelectList);
					}
				} else {
					isColorSelect = false;
				}

				// Cleared so the confirm handler's isShowing check sees no open dialog.
				pp = null;

			}

		});
		isShow = true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_header:
			showSelectPicture();
			break;
		case R.id.tv_setting_uname:
			// Hides the label and shows the editor filled with the current name, fully selected.
			// The CODE_SHOW_OK message then focuses the editor and opens the keyboard through the
			// handler.
			editUname.setVisibility(View.VISIBLE);
			editUname.setText(uname);
			int index = uname.length();
			editUname.setSelection(0, index);
			editUname.setSelectAllOnFocus(true);
			isSetting = true;
			unameTv.setVisibility(View.GONE);
			updateHandler.sendEmptyMessageAtTime(CODE_SHOW_OK, 100);
			break;
		case R.id.info_item_birth_layout:
			showTimePicker();
			break;
		case R.id.info_item_height_layout:
			showBodyHeight();
			break;
		case R.id.info_item_weight_layout:
			showBodyWeight();
			break;
		case R.id.info_item_offten_color_layout:
			showSelectColorDialog("经常穿的颜色", v, 1);
			break;
		case R.id.info_item_not_offten_color_layout:
			showSelectColorDialog("从来不穿的颜色", v, 0);
			break;
		case R.id.include_top_back:
			onBackPressed();
			break;

		case R.id.include_top_more_bt:
			// Saves only when something changed; otherwise the button does nothing.
			if(isSetInfo){
				save();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the label or the editor starts editing. A touch on any other view this
		// activity listens to commits the edit, but only if a current name exists. An empty edit
		// is ignored and the editor stays open. Returning false lets each view still handle the
		// touch itself.
		if (v.getId() == R.id.tv_setting_uname) {
			isSetting = true;
			Utils.showSoftInputMethod(v);
		} else if (v.getId() == R.id.et_setting_edit_name) {
			isSetting = true;
		} else {
			if (isSetting && uname != null && !"".equals(uname)) {
				String newUname = editUname.getText().toString();
				Utils.hideSoftInputMethod(getCurrentFocus());
				if (newUname == null || "".equals(newUname)) {
					return false;
				} else if (!newUname.equals(uname)) {
					uname = newUname;
					// unameStr is the name save() sends. It stays empty unless the name was
					// changed here.
					unameStr = newUname;
					unameTv.setText(newUname);
					isSetInfo = true;
					updateHandler.sendEmptyMessage(CODE_UPDATE_OK);
					editUname.setVisibility(View.GONE);
					unameTv.setVisibility(View.VISIBLE);
				} else {
					unameTv.setVisibility(View.VISIBLE);
					editUname.setVisibility(View.GONE);
					unameTv.setText(newUname);
				}
			}

		}
		return false;
	}

	@Override
	public void onCacel(int token) {
		// The callback name is kept as declared; it dismisses the progress dialog.
		dismissDialog();
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		// Every success first closes the progress dialog, then dispatches on the token.
		dismissDialog();
		if (TOKEN_CHANGE_AVATAR == token) { // 更改头像
			if (ResultData.hasSuccess(resultData)) {
				ToastUtil.showLong("更新头像成功！");
				HashMap<String, Object> urlHash = resultData.getAvatarStatus();
				if (urlHash != null) {
					MUserInfo u = GApp.instance().getUserInfo();
					String url = String.valueOf(urlHash.get("avatar_url"));
					if (url != null && !"".equals(url)) {
						// Updates the cached user object in place and saves it, and sets isChange
						// so that leaving returns RESULT_OK.
						u.headUrl = url;
						this.isChange = true;
						ImageLoader.getInstance().displayImage(
								url,
								headIv,
								GApp.instance().getCircleDisplayImageOptions(0,
										0, 0));
					}

					GApp.instance().saveUserInfo(u);
				}
			}
		} else if (token == TOKEN_GET_SETTING) {
			if (resultData != null) {
				if (ResultData.hasSuccess(resultData)) {
					// The maps are kept in fields so onDestroy can clear them.
					notColorMap = resultData.getNotColorMap();
					freq_colorMap = resultData.getFreq_colorMap();
					freq_itemMap = resultData.getFreq_itemMap();
					freq_shoesMap = resultData.getFreq_shoesMap();
					person_keywordMap = resultData.getPerson_keywordMap();
					physiqueMap = resultData.getPhysiqueMap();
					hair_lengthMap = resultData.getHair_lengthMap();

					initSetting(notColorMap, freq_colorMap, freq_itemMap,
							freq_shoesMap, person_keywordMap, physiqueMap,
							hair_lengthMap);
				}

			}
		} else if (token == TOKEN_CHANGE_SELECT) {
			if (resultData != null && ResultData.hasSuccess(resultData)) {
				ToastUtil.showLong("更新成功！");
				// Static selections are cleared after success so the next instance starts empty.
				// The server's user info replaces the cache, and the activity finishes with
				// RESULT_OK.
				hairTypeSelected.clear();
				physiqueSelected.clear();
				shoesSelected.clear();
				singleSelected.clear();
				clothesSelected.clear();

				MUserInfo mUserInfo = resultData.getLoginInfo();
				if (mUserInfo != null) {
					userinfo = mUserInfo;
					GApp.instance().saveUserInfo(userinfo);
				}
				isSetInfo = false;
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		// All selection state is kept, so the user can press save again.
		dismissDialog();
		ToastUtil.showLong(getResources().getString(
				R.string.wtools_network_conn_fail));
	}

	/**
	 * Request codes for the camera and the gallery results.
	 */
	int CODE_SELECT_CAMERA = 23, CODE_SELECT_PHOTO = 24;

	/**
	 * Exit prompt shown by onBackPressed. save() dismisses it.
	 */
	Dialog dialog = null;

	@Override
	protected void onActivityResult(int responseCode, int resultCode, Intent data) {
		String path = "";
		// Re-encodes the camera photo from upf through Utils.getOptionBitmap(path, 120) into a new
		// timestamped PNG; the PNG format ignores the quality value. path is set only when
		// decoding succeeds. Otherwise it stays empty and httpUserInfoChangeAvatar just closes the
		// dialog. Exceptions are swallowed, and the upload step still runs.
		if (responseCode == CODE_SELECT_CAMERA && resultCode == RESULT_OK) {
			String paths = "";
			if (upf != null)
				paths = upf.getPath();
			if (paths != null && !"".equals(paths)) {
				try {
					LogUtil.show("tag", "path:" + paths);
					File foutFile = new File(Global.PHOTO_PATH
							+ "/"
							+ String.valueOf(System.currentTimeMillis())
							+ ".png");
					FileOutputStream outputStream = new FileOutputStream(foutFile);
					Bitmap bm = Utils.getOptionBitmap(paths, 120);
					if (bm != null) {
						bm.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
						outputStream.flush();
						path = foutFile.getPath();
						bm.recycle();
					}
					outputStream.close();
				} catch (Exception e) {
				}

				showProgressDialog("正在更新头像中..");
				httpUserInfoChangeAvatar(path);
			}
		} else if (responseCode == CODE_SELECT_PHOTO && resultCode == RESULT_OK) {
			// Resolves the picked image to a file path and re-encodes it like the camera branch.
			// If decoding returns null, path keeps the resolved original file, which is then
			// uploaded. An exception before the upload call leaves no dialog shown and sends
			// nothing.
			Uri uri = data.getData();
			if (uri != null) {
				path = Utils.getFilePath(this, uri);
				File pfile = new File(Global.PHOTO_PATH
						+ "/"
						+ String.valueOf(System.currentTimeMillis())
						+ ".png");
				try {
					FileOutputStream outputStream = new FileOutputStream(pfile);
					Bitmap bm = Utils.getOptionBitmap(path, 120);
					if (bm != null) {
						bm.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
						outputStream.flush();
						path = pfile.getPath();
						bm.recycle();
					}
					outputStream.close();
					showProgressDialog("正在更新头像中..");
					httpUserInfoChangeAvatar(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {

				}

			}

		}

		// The result is always passed on to the base class after handling.
		super.onActivityResult(responseCode, resultCode, data);
	}

	/**
	 * Message codes for updateHandler.
	 */
	private int CODE_UPDATE_OK = 3, CODE_SHOW_OK = 4;
	/**
	 * Created on the main thread, so messages run there after the current event. CODE_UPDATE_OK
	 * marks the profile as changed. CODE_SHOW_OK focuses the name editor, opens the keyboard and
	 * selects the whole name.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CODE_UPDATE_OK) {
				isSetInfo = true;
			} else if (msg.what == CODE_SHOW_OK) {
				int index = uname.length();
				editUname.requestFocus();
				Utils.showSoftInputMethod(getCurrentFocus());
				editUname.setSelection(0, index);
				editUname.setSelectAllOnFocus(true);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The result code is set before any prompt, so either exit path returns it.
		if (!isChange) {
			setResult(Activity.RESULT_CANCELED);
		} else {
			setResult(Activity.RESULT_OK);
		}
		// With unsaved edits, the exit prompt either saves, and the activity finishes later on a
		// successful save callback, or closes it and finishes without sending anything.
		if (isSetInfo) {
			dialog = OptionDialog.showSingleDialog(MyInfoActivity.this, "退出提醒",
					"您刚才修改了资料，是否要更新到服务器？", "更新", "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							save();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dialog.dismiss();
							finish();
						}
					});
		} else {

			// Finishes, then also runs the default back handling.
			finish();

			super.onBackPressed();
		}
	}
	
	private void save(){
		// Joins each static selection list with commas. The color strings stay null unless their
		// dialog was confirmed, sexStr stays empty unless sex was toggled, and unameStr stays
		// empty unless the name was changed.
		hairStr = parserToArray(hairTypeSelected);
		bodyStr = parserToArray(physiqueSelected);
		personStr = parserToArray(clothesSelected);
		shoseStr = parserToArray(shoesSelected);
		singleStr = parserToArray(singleSelected);
		// 保存资料
		httpUserInfoChangeSetting(unameStr, sexStr, birth, height,
				weight, hairStr, bodyStr, personStr, shoseStr, singleStr,
				offtenStr, notOfftenStr);
		
		// Closes the exit prompt when save was started from it.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Option maps from the settings response, filled in onSuccessful and cleared in onDestroy.
	 */
	HashMap<String, Object> notColorMap = new HashMap<String, Object>();
	HashMap<String, Object> freq_colorMap = new HashMap<String, Object>();
	HashMap<String, Object> freq_itemMap = new HashMap<String, Object>();
	HashMap<String, Object> freq_shoesMap = new HashMap<String, Object>();
	HashMap<String, Object> person_keywordMap = new HashMap<String, Object>();
	HashMap<String, Object> physiqueMap = new HashMap<String, Object>();
	HashMap<String, Object> hair_lengthMap = new HashMap<String, Object>();

	/**
	 * Name sent on save, set only when onTouch commits a changed name.
	 */
	String unameStr = "";
	private String bodyStr;
	private String hairStr;
	private String personStr;
	private String shoseStr ;
	private String singleStr;

	String offen1;
	String offen2;
	String offen3;
	String notOffen1;
	String notOffen2;
	String notOffen3;

	/**
	 * Comma string of the favoured color keys, set when that dialog is confirmed.
	 */
	private String offtenStr;

	private String notOfftenStr;

	@Override
	protected void onDestroy() {
		// Clears the static selections and current-view fields so the next instance does not
		// inherit them, and empties the option lists and maps.
		super.onDestroy();
		hairTypeSelected.clear();
		hairTypelist.clear();
		physiquelist.clear();
		physiqueSelected.clear();
		shoeslist.clear();
		shoesSelected.clear();
		singlelist.clear();
		singleSelected.clear();
		clotheslist.clear();
		clothesSelected.clear();
		
		currentBodyView = null;
		currentHairView = null;
		currentPersonView = null;
		currentShoseView = null;
		currentSingleView = null;
		physiqueMap.clear();
		notColorMap.clear();
		freq_colorMap.clear();
		freq_itemMap.clear();
		freq_shoesMap.clear();
		person_keywordMap.clear();
		hair_lengthMap.clear();

	}

}
