/*
 * Shows one discovery post and its comments in a pull-to-refresh list, with a CommentFragment at
 * the bottom for writing comments and replies. The list's first entry is the post and later
 * entries are DiscoveryCommentInfo objects. The adapter and the fragment both receive the shared
 * handler and drive the screen by posting CODE_ values to it. Comments load in pages of PAGE_SIZE
 * through getCommentList, and the replies come back through the UICallBack methods, keyed by
 * token. Likes, new comments and deletions set isChange, which becomes RESULT_OK for a caller that
 * started this screen for a result.
 */
package com.belnenia.ui.discovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnenia.GApp;
import com.belnenia.R;
import com.belnenia.base.BaseActivity;
import com.belnenia.entity.DiscoveryCommentInfo;
import com.belnenia.entity.DiscoveryInfo;
import com.belnenia.entity.MUserInfo;
import com.belnenia.network.http.UICallBack;
import com.belnenia.network.http.packet.ResultData;
import com.belnenia.ui.activity.LoginActivity;
import com.belnenia.ui.adapter.DiscoveryDetailAdapter;
import com.belnenia.ui.view.CommentFragment;
import com.belnenia.ui.view.OptionDialog;
import com.belnenia.ui.view.face.EmojiconGridFragment;
import com.belnenia.ui.view.face.EmojiconsFragment;
import com.belnenia.ui.view.face.emoji.Emojicon;
import com.belnenia.ui.view.pulltorefresh.IPullToRefresh;
import com.belnenia.ui.view.pulltorefresh.PullToRefreshListView;
import com.belnenia.util.LogUtil;
import com.belnenia.util.ToastUtil;
import com.belnenia.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscoveryDetailActivity extends BaseActivity implements UICallBack, View.OnClickListener,View.OnTouchListener,
																EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener{

	/**
	 * These tokens travel with each HTTP request and are matched in onSuccessful and onNetError to
	 * tell a deletion reply from a comment-list reply.
	 */
	private static final int TOKEMN_DEL_REPLY = 578;
	
	private static final int TOKEN_GET_COMMENT = 563;
	
	/**
	 * These are message codes for the shared handler; CODE_LOGIN is also the request code passed
	 * to the login screen.
	 */
	public static int CODE_LOGIN=0x0D;
	public static int CODE_REPLY=0x0E;
	public static int CODE_LIKE=0x0C;
	public static int CODE_DEL=0x0B;
	public static int CODE_COMMENT_DONE = 0x01;
	public static int CODE_COMMENT = 0x02;
	public static int CODE_SCROLL_TO_BOTTOM = 0x0F;
	public static int CODE_SHOW_SOFT = 0x03;
	public static int CODE_HIDE_SOFT = 0x04;
	
	private PullToRefreshListView lv = null;
	private DiscoveryDetailAdapter adapter=null;
	/**
	 * Index 0 holds the post when it is known, followed by the comments in the order the pages
	 * arrive.
	 */
	private ArrayList<Object> list = new ArrayList<Object>();
	private DiscoveryInfo info;
	CommentFragment commentFg;
	FragmentTransaction fg;
	
	/**
	 * This is the paging cursor: 0 asks for the first page, and otherwise it holds the id of the
	 * last comment from the previous full page.
	 */
	private int lastid = 0;
	private int page = 1;
	private int PAGE_SIZE = 12;	
	private int pid = 0;
	/**
	 * Likes, new comments and deletions set this flag, and leaving the screen turns it into
	 * RESULT_OK.
	 */
	private boolean isChange=false;
	
	Dialog delDialog=null;
	View errorLayout = null,retryBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_comment);
		
		info = (DiscoveryInfo) this.getIntent().getSerializableExtra("info");
		// A full DiscoveryInfo takes priority, and its did replaces the bare id; the id stays 0
		// when neither extra is present.
		pid = this.getIntent().getIntExtra("pid", 0);
		if(info != null){
			pid = info.did;
		}
		
		initView();
	}
	

    private void initView() {

        TextView titleTv = (TextView) findViewById(R.id.include_top_title);
        titleTv.setText("评论");
        titleTv.setTextColor(Color.WHITE);
        RelativeLayout topLayout=(RelativeLayout) findViewById(R.id.include_top_relative_layout);
        topLayout.setBackgroundColor(getResources().getColor(R.color.color_top_bg));
        
        errorLayout = findViewById(R.id.errorLayout);
        retryBtn = findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(this);
        
        lv = (PullToRefreshListView) findViewById(R.id.list_discovery_comment);
        if(info != null){
        	list.add(info);
        }
        
        lv.setOnTouchListener(this);
        adapter = new DiscoveryDetailAdapter(this, list,handler);
        lv.setAdapter(adapter);
        lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,onScrollListener));
        lv.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh restarts paging from the first page by clearing the cursor.
						page = 1;
						lastid = 0;
						GApp.instance().getWtHttpManager().getCommentList(DiscoveryDetailActivity.this, pid, lastid, PAGE_SIZE, TOKEN_GET_COMMENT);
					} 
					@Override
					public void onLoadMore() {
							// page is advanced before the reply arrives, and onSuccessful steps it
							// back if the reply has no comment list.
							page++;
							GApp.instance().getWtHttpManager().getCommentList(DiscoveryDetailActivity.this, pid, lastid, PAGE_SIZE, TOKEN_GET_COMMENT);
							
					}
				});
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	// The row id is used as the index into list. Ids of 0 or less are ignored, and
            	// index 0 is the post. A tap does nothing when the user is not logged in.
            	int pos = (int)id;
            	if(pos>0){
            		if (GApp.instance().isLogin()) {
            			final DiscoveryCommentInfo comment = (DiscoveryCommentInfo) list.get(pos);
	                    MUserInfo u = GApp.instance().getUserInfo();
	                    String uid = String.valueOf(u.userId);
	                    // Tapping someone else's comment opens the reply input and shows the
	                    // keyboard, while tapping the user's own comment offers to delete it.
	                    if(uid != null && !"".equals(uid) && !uid.equals(comment.uid)) {
	                    	commentFg.setInput("回复"+comment.user_nickname+":", comment.content, comment.uid, comment.id);
	                    	handler.sendEmptyMessage(CODE_SHOW_SOFT);
	                    }else if(uid.equals(comment.uid)){
	                    	delDialog = OptionDialog.showSingleDialog(
									DiscoveryDetailActivity.this,
									"操作",
									"是否要删除自己的评论?",
									"确实",
									"取消",
									new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												delDialog.dismiss();
												showProgressDialog("删除...");
												// The result comes back to onSuccessful or
												// onNetError under TOKEMN_DEL_REPLY, and either one
												// closes the progress dialog.
												GApp.instance().getWtHttpManager().delReply(DiscoveryDetailActivity.this, comment.id, TOKEMN_DEL_REPLY);
												
											}
										},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											delDialog.dismiss();
										}
									});
	                    }
                    
					}
            	}
            }
        });
        lv.startRefreshing();
        
        commentFg=new CommentFragment();
		fg=getSupportFragmentManager().beginTransaction();
		commentFg.setHandler(handler);
		// When the intent carried only an id, the fragment gets its comment id later, once the
		// first page reports the post's did.
		if(info != null){
			commentFg.setCommentId(pid);
		}
		fg.replace(R.id.framelayout_discovery_comment, commentFg);
		fg.commit();
		
		ImageButton backBt = (ImageButton) findViewById(R.id.include_top_back);
        backBt.setOnClickListener(this);
    }
    
    /**
     * Passes the whole post and uses resultCode as the request code, so the fragment receives
     * RESULT_OK when isChange is set.
     */
    public static void startDiscoveryDetailActivity(Fragment f, DiscoveryInfo info, int resultCode){
    	Intent it = new Intent(f.getActivity(), DiscoveryDetailActivity.class);
    	it.putExtra("info", info);
    	f.startActivityForResult(it, resultCode);
    }
    
    /**
     * Passes only the id, so the post is fetched with the first page of comments; no result is
     * returned because startActivity is used.
     */
    public static void startDiscoveryDetailActivity(Context c, int discoveryId){
    	Intent it = new Intent(c, DiscoveryDetailActivity.class);
    	it.putExtra("pid", discoveryId);
    	c.startActivity(it);
    }
    
    /**
     * Hides the tagLayout of every visible row while the list moves. Once scrolling stops, it
     * brings the tagLayout back with a 300 ms fade from half to full opacity.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                for (int i = 0; i < lv.getChildCount(); i++) {
                    View v = lv.getChildAt(i);
                    View tagLayout = v.findViewById(R.id.tagLayout);
                    if (tagLayout != null && tagLayout.getVisibility() != View.GONE) {
                        tagLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                for (int i = 0; i < lv.getChildCount(); i++) {
                    View v = lv.getChildAt(i);
                    View tagLayout = v.findViewById(R.id.tagLayout);
                    if (tagLayout != null && tagLayout.getVisibility() != View.VISIBLE) {
                        tagLayout.setVisibility(View.VISIBLE);
                        AlphaAnimation anim = new AlphaAnimation(0.5f, 1);
                        anim.setDuration(300);
                        tagLayout.startAnimation(anim);
                    }
                }
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    
    private void showNoDiscoveryDialog(){
    	AlertDialog al=new AlertDialog.Builder(DiscoveryDetailActivity.this)
    	.setMessage("此帖已经删除啦~")
    	.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0,int arg1) {
					arg0.dismiss();
					DiscoveryDetailActivity.this.finish();
				}
			})
    	.create();
    	al.show();	
    }
	
	@Override
	public void onCacel(int arg0) {
	}

	@Override
	public void onSuccessful(ResultData resultData, int taskId, int token) {
		if(page > 1){
			lv.stopLoadMore();
		}else{
			lv.stopRefresh();
		}
		
		if (token == TOKEN_GET_COMMENT) {
			if (ResultData.hasSuccess(resultData)) {
				HashMap<String, Object> maps = resultData.getDiscoveryComment();
				// An empty or missing result map is taken to mean the post is gone.
				if(maps==null || maps.size()==0){
					showNoDiscoveryDialog();
					return;
				}
				DiscoveryInfo mdis = (DiscoveryInfo) maps.get("discovery");
				if(mdis!=null){
					this.info = mdis;
					// Only the first page rebuilds the list. It clears the old entries, puts the
					// post back at index 0, adopts the post's did as pid and scrolls to the end.
					if(page == 1){
						this.pid = this.info.did;
						if(pid > 0){
							commentFg.setCommentId(pid);
						}
						list.clear();
						list.add(info);
						handler.sendEmptyMessage(CODE_SCROLL_TO_BOTTOM);
					}
					lv.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}

				ArrayList<DiscoveryCommentInfo> m = (ArrayList<DiscoveryCommentInfo>) maps.get("comment");
				if (m!=null ) {
					list.addAll(m);
					int len = m.size();
							// Load-more is switched on only after a full page. With PAGE_SIZE 12,
							// a batch of 12 sets lastid to the twelfth comment's id and enables
							// load-more, while a batch of 7 leaves it off.
							lv.setPullLoadEnable(false);
						if(m.size() == PAGE_SIZE){
							this.lastid =  Integer.valueOf(m.get(len-1).id);
							lv.setPullLoadEnable(true);
						}
				}else{
					// A missing comment list undoes the page++ from onLoadMore, so page again
					// matches the number of pages actually loaded.
					if (page>1) {
						page--;
					}
					lv.setPullLoadEnable(false);
					
				}
				// Pulling down to refresh is switched off after each successful load, so later
				// reloads come only from startRefreshing calls.
				lv.setPullRefreshEnable(false);
				adapter.notifyDataSetChanged();
			}
		}else if(resultData!=null && token==TOKEMN_DEL_REPLY){
			dismissDialog();
			if(ResultData.hasSuccess(resultData)){
				ToastUtil.showLong("删除成功！");
				lv.startRefreshing();
			}else {
				ToastUtil.showLong("删除失败！");
			}
		}
	}

	@Override
	public void onNetError(int responseCode, String errorDesc, int taskId, int token) {
		// A failed comment request replaces the list with the retry layout; a failed deletion
		// only closes its progress dialog.
		if(token == TOKEMN_DEL_REPLY){
			dismissDialog();
			ToastUtil.showLong("删除失败！");
			return;
		}
		lv.stopRefresh();
		lv.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retryBtn:
			errorLayout.setVisibility(View.GONE);
			lv.startRefreshing();
			break;
		case R.id.include_top_back:
			// The top-bar back button and the system back key both turn isChange into RESULT_OK
			// before closing the screen.
			if(isChange)
				setResult(Activity.RESULT_OK);
			LogUtil.show("iSchange"+isChange);
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(isChange)
			setResult(Activity.RESULT_OK);
		
		// When btStatus is 1, a back press closes the fragment's panel through hideCommentCostom
		// and keeps the screen open.
		if(commentFg.btStatus==1)
			commentFg.hideCommentCostom();
		else
			finish();
	}

	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// After a comment is posted, the list jumps to its end, the post is marked as changed,
			// and everything reloads from the first page.
			if(msg.what==CODE_COMMENT_DONE){
				if(list != null && list.size() > 0){
					int size = list.size();
					lv.setSelection(size);
				}

				isChange=true;
				lv.startRefreshing();
			}else if(msg.what == CODE_COMMENT){
				if(list != null && list.size() > 0){
					int size = list.size();
					lv.setSelection(size);
				}
			}else if(msg.what==CODE_DEL){
				isChange=true;
				if(isChange)
					setResult(Activity.RESULT_OK);
				finish();
			}else if(msg.what==CODE_LIKE){
				isChange=true;
				lv.startRefreshing();
				if(isChange)
					setResult(Activity.RESULT_OK);
				
			}else if(msg.what==CODE_LOGIN){
				LoginActivity.startLoginActivity(DiscoveryDetailActivity.this, CODE_LOGIN);
			}else if(msg.what == CODE_SHOW_SOFT){
				Utils.showSoftInputMethod(getCurrentFocus());
			}else if(msg.what == CODE_HIDE_SOFT){
				Utils.hideSoftInputMethod(getCurrentFocus());
			}else if(msg.what == CODE_SCROLL_TO_BOTTOM){
				lv.setSelection(lv.getCount());
			}
		}
	};


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Any touch on the list hides the keyboard, the fragment's panel and its emoji layout.
		// Returning false lets the list still handle its own scrolling and clicks.
		if(arg0==lv){
			handler.sendEmptyMessage(CODE_HIDE_SOFT);
			if(commentFg!=null){
				commentFg.hideCommentCostom();
				commentFg.hideFaceLayout();
			}
		}
		return false;
	}


	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// The emoji callbacks edit the fragment's comment field and are skipped while commentFg is
		// null.
		if(commentFg!=null)
			EmojiconsFragment.backspace(commentFg.getCommentEditView());
	}


	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if(commentFg!=null)
			EmojiconsFragment.input(commentFg.getCommentEditView(), emojicon);
	}
}
