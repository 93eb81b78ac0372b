/*
 * Runs a comment input bar: an edit box and send button, a toggle for a panel of preset phrase
 * chips, and a toggle for an emoji panel in face_view, with btStatus and isFace keeping the two
 * panels apart. The host sets the Handler, the comment id and optionally a reply target before
 * sending. send issues a reply or a plain comment tagged TOKEN_COMMENT, and the UICallBack methods
 * close the progress dialog and report to the host through that Handler. Keyboard changes go
 * through switchHander as STATUS_* messages.
 */
package com.belnenia.ui.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.Global;
import com.belnenia.R;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.discovery.DiscoveryDetailActivity;
import com.belnenia.ui.view.face.EmojiconsFragment;
import com.belnenia.util.DensityUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;

public class CommentFragment extends Fragment implements View.OnClickListener, UICallBack{
	/**
	 * Codes read by switchHander: 1 shows the soft keyboard, 0 and 3 hide it, and 2 only makes the
	 * phrase panel visible.
	 */
	public  static int STATUS_SHOW = 1;
	public  static int STATUS_HIDE = 0;
	public  static int STATUS_HIDE_SOFT = 2;
	public  static int STATUS_HIDE_ONLY_SOFT = 3;
	Button sendBt;
	EditText commentEt;
	Button commentPyBt;
	Button commentBqBt;
	LinearLayout pingyuLayout;
	/**
	 * Row width for the phrase chips, set to screen width minus 50 dp; for example, a 1080 px
	 * screen where 50 dp is 150 px gives 930.
	 */
	int cellsw = 0;
	ProgressDialog commentDialog = null;
	int commentId = 0;
	/**
	 * replyUid and mTid use "0" for no reply target; send takes the reply path only when both
	 * differ from "0".
	 */
	String replyUid = "0"; //被评论人UID
	String mTid = "0";
	String at_content = "";
	/**
	 * 1 while the phrase panel is open; the phrase button closes the panel when this is 1 and
	 * opens it otherwise.
	 */
	public int btStatus = 0;  //0 不显示 1 显示
	String[] pyList=null;
	private boolean isFace;
	private View FaceLayout = null;
	Handler handler;
	
	/**
	 * Requests carry this token; onSuccessful acts only on responses carrying it, apart from
	 * closing the dialog.
	 */
	private int TOKEN_COMMENT = 35; // 评论
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vs = inflater.inflate(R.layout.fragment_comment_layout, container, false);
		initView(vs);
		return vs;
	}
	
	private void initView(View v){
		int allPad = DensityUtil.dip2px(50);
		cellsw = Global.screenWidth - allPad;
		sendBt = (Button)v.findViewById(R.id.bt_comment_send);
		sendBt.setOnClickListener(this);
		commentEt = (EditText)v.findViewById(R.id.et_comment_text);
		commentEt.setOnClickListener(this);
		commentDialog = new ProgressDialog(getActivity());
		
		commentPyBt = (Button)v.findViewById(R.id.comment_pingyu_bt);
		commentPyBt.setOnClickListener(this);
		commentBqBt = (Button)v.findViewById(R.id.comment_biaoqing_bt);
		commentBqBt.setOnClickListener(this);
		pingyuLayout = (LinearLayout)v.findViewById(R.id.comment_pingyu_layout);
		
		FaceLayout = (View)v.findViewById(R.id.face_view);
		EmojiconsFragment emojiconsFragment = new EmojiconsFragment();
		// Each view creation puts a new EmojiconsFragment into face_view, replacing any earlier
		// one.
		getFragmentManager().beginTransaction().replace(R.id.face_view , emojiconsFragment).commit();
	}

	
	public void setCommentId(int pid){
		this.commentId  = pid;
	}
	
	public void setHandler(Handler h){
		this.handler = h;
	}
	
	public EditText getCommentEditView(){
		return this.commentEt;
	}

	/**
	 * Before onCreateView, commentEt is null and the call is ignored; afterwards it sets the hint
	 * and the reply target for the next send.
	 */
	public void setInput(String msg,String srcComment,String reid,String tid){
		if(commentEt != null){
			commentEt.setHint(msg);
			commentEt.setHintTextColor(getActivity().getResources().getColor(R.color.color_666666));
			replyUid = reid;
			mTid = tid;
			at_content = srcComment;
		}
	}
	
	
	@Override
	public void onCacel(int token) {
		if(commentDialog != null){
			commentDialog.dismiss();
		}
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if(commentDialog != null){
			commentDialog.dismiss();
		}
		if (token == TOKEN_COMMENT) {
			// An unsuccessful result only closes the dialog; the text, reply target and panels are
			// left as they were.
			if (ResultData.hasSuccess(resultData)) {
				commentEt.setText("");
				// Clearing the target makes the next send a plain comment unless setInput is
				// called again.
				mTid = "0";
				replyUid = "0";
				ToastUtil.showLong("评论成功！");
				hideCommentCostom();
				hideFaceLayout();
				handler.sendEmptyMessage(DiscoveryDetailActivity.CODE_COMMENT_DONE);
			}
        }
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId,
			int token) {
		if(commentDialog != null){
			commentDialog.dismiss();
		}
		// On a network error the host is sent an empty message with what 0.
		handler.sendEmptyMessage(0);
		ToastUtil.showLong("评论失败！");
		ToastUtil.showLong("网络连接失败！");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_pingyu_bt:
			if(btStatus == 0){
				showPingYuLayout();
			}else{
				hidePingYuLayout();
			}
			break;
		case R.id.comment_biaoqing_bt:
			if(!isFace){
				showFaceLayout();
				isFace = true;
			}else{
				hideFaceLayout();
				isFace = false;
			}
			break;
		case R.id.bt_comment_send:
			// Without a login, the login screen is opened with 28 and nothing is sent.
			if(GApp.instance().isLogin()){
				Utils.hideSoftInputMethod(v);
				send();
			}else{
				LoginActivity.startLoginActivity(getActivity(), 28);
			}
			break;
		case R.id.et_comment_text:
			handler.sendEmptyMessage(DiscoveryDetailActivity.CODE_COMMENT);
			hideCommentCostom();
			hideFaceLayout();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment, so each
	 * posted keyboard change runs on a later turn of that loop.
	 */
	public  Handler switchHander = new Handler(){  
        
        @Override  
        public void handleMessage(Message msg){
        	if(msg.what == STATUS_SHOW){
        		Utils.showSoftInputMethod(commentEt);
        	}else if(msg.what == STATUS_HIDE){
        		Utils.hideSoftInputMethod(commentEt);
        	}else if(msg.what == STATUS_HIDE_SOFT){
        		pingyuLayout.setVisibility(View.VISIBLE);
        	}else if(msg.what == STATUS_HIDE_ONLY_SOFT){
        		Utils.hideSoftInputMethod(commentEt);
        	}
        }  
    };
	
	private void showPingYuLayout(){
		initPingYu();
		btStatus = 1;
		isFace = false;
		hideFaceLayout();
		pingyuLayout.setVisibility(View.VISIBLE);
		FaceLayout.setVisibility(View.GONE);
		commentPyBt.setBackgroundResource(R.drawable.icon_jianpan);
		switchHander.sendEmptyMessage(STATUS_HIDE);
	}
	
	private void hidePingYuLayout(){
		btStatus = 0;
		isFace = false;
		pingyuLayout.setVisibility(View.GONE);
		commentPyBt.setBackgroundResource(R.drawable.icon_pingyu);
		switchHander.sendEmptyMessage(STATUS_HIDE);
	}
	
	/**
	 * Null-checked so the host can call it before the view exists; unlike hidePingYuLayout, it
	 * leaves the keyboard alone.
	 */
	public void hideCommentCostom(){
		btStatus = 0;
		isFace = false;
		if(pingyuLayout != null){
			pingyuLayout.setVisibility(View.GONE);
			commentPyBt.setBackgroundResource(R.drawable.icon_pingyu);
		}
	}
	
	
	/**
	 * Builds four rows: rows 0 to 2 take three phrases and row 3 takes four, so the index i*3+j
	 * runs from 0 to 12; the local named rows counts chips per row.
	 */
	private void initPingYu(){
		int margin = DensityUtil.dip2px(5);
		if(pyList == null)
			pyList= getResources().getStringArray(R.array.comment_strs);
		// Clearing first stops repeated openings from stacking duplicate rows.
		pingyuLayout.removeAllViews();
		for(int i = 0;i<4;i++){
			LinearLayout root = new LinearLayout(getActivity());
			LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
			wlp.setMargins(margin, margin, margin, margin);
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.setOrientation(LinearLayout.HORIZONTAL);
			int rows;
			if(i<3){
				rows = 3;
			}else{
				rows = 4;
			}
			int ws = 0;
			for(int f = 0;f<rows;f++){
				int cos = i*3+f;
				if(pyList.length>cos){
					String title = pyList[cos];
					ws+=DensityUtil.dip2px(17)*title.length();
				}
			}
			// Leftover width, with text estimated at 17 dp per character, is split into left and
			// right padding for each chip: cellsw 930 and three two-character phrases at 51 px per
			// character give ws 306 and pt (930-306)/6 = 104.
			int pt = (cellsw - ws)/(rows*2);
			for(int j = 0;j<rows;j++){
				TextView tv1 = new TextView(getActivity());
				tv1.setLayoutParams(wlp);
				tv1.setGravity(Gravity.CENTER);
				tv1.setTextSize(14);
				
				int cos = i*3+j;
				if(pyList.length>cos){
					String title = pyList[cos];
					tv1.setText(title);
				}
				tv1.setPadding(pt, 0, pt, 0);
				if(i<2){
					tv1.setTextColor(getResources().getColor(R.color.color_ef5088));
					tv1.setBackgroundResource(R.drawable.selector_pingyu_red);
				}else if(i == 2){
					tv1.setTextColor(getResources().getColor(R.color.color_ffb750));
					tv1.setBackgroundResource(R.drawable.selector_pingyu_yellow);
				}else if(i == 3){
					tv1.setTextColor(getResources().getColor(R.color.color_0098dd));
					tv1.setBackgroundResource(R.drawable.selector_pingyu_blue);
				}
				// The id is the phrase index and the tag is the phrase; a click appends the tag
				// text at the end of the edit box.
				tv1.setId(cos);
				tv1.setTag(pyList[cos]);
				tv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(v.getTag()!= null){
							commentEt.append(v.getTag().toString());
						}
					}
				});
				root.addView(tv1);
			}
			pingyuLayout.addView(root);
		}
	}
	
	
	private void showFaceLayout(){
		// Reset so the next phrase button press opens the phrase panel instead of closing it.
		btStatus = 0;
		switchHander.sendEmptyMessage(STATUS_HIDE);
		FaceLayout.setVisibility(View.VISIBLE);
		pingyuLayout.setVisibility(View.GONE);
		commentPyBt.setBackgroundResource(R.drawable.icon_pingyu);
	}
	
	public void hideFaceLayout(){
		FaceLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Empty text sends nothing; otherwise the dialog stays up until a UICallBack method dismisses
	 * it.
	 */
	private void send(){
		if(commentEt.getText() != null){
			String commentStr = commentEt.getText().toString();
			if(commentStr != null && !"".equals(commentStr)){
				commentDialog.setMessage("正在发送中...");
	        	commentDialog.show();
	        	if(!mTid.equals("0") && !replyUid.equals("0")){
	        		//评论某个人
	        		httpReComment(commentStr,at_content,commentId, replyUid, mTid);
	        	}else{
	        		httpComment(commentStr,commentId);
	        	}
			}
		}
	}
	
    /**
     * 发送评论
     */
    private void httpComment(String content,int fid) {
    	GApp.instance().getWtHttpManager().Comment(this,content,fid,TOKEN_COMMENT);
    }
    
    private void httpReComment(String content, String atcontent,int fid,String replyId,String tid) {
    	GApp.instance().getUserInfo();
    	GApp.instance().getWtHttpManager().ReplyComment(this,content,at_content,fid,replyId,tid,TOKEN_COMMENT);
    }
}
