/*
 * Lists saved video drafts from a local database in a pull-to-refresh swipe list, twenty at a
 * time. The user can reopen an unfinished draft in the video editor or swipe to delete it. refresh
 * loads the first page each time the screen starts or is pulled down, loadMore appends the next
 * page when the list is pulled up, and deleteDraft removes a draft's rows and template file. Each
 * runs its database work in readText of an AsyncTasks.ProgressTask and applies the outcome to
 * draftItems and the views in onStart. isLoading is checked before each task starts, and
 * totalCount compared with the loaded size decides which pull directions stay enabled.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshBase;
import com.iflytek.mea.vbgvideo.pulltorefresh.library.PullToRefreshSwipeMemuListView;
import com.iflytek.mea.vbgvideo.swipemenulist.SwipeMenuListView;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;
import com.iflytek.qxul.vbgvideo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.AsyncTasks;
import unnamed.DraftBoxDao;
import unnamed.DraftBoxListAdapter;
import unnamed.MenuCreator;
import unnamed.SessionUtils;
import unnamed.StatusBarUtil;
import unnamed.SwipeMenu;
import unnamed.SwipeMenuItem;
import unnamed.TaskCallback;
import com.bumptech.glide.Glide;

public class DraftBoxActvitiy extends VBGBaseActivity{
	private PullToRefreshSwipeMemuListView refreshListView;
    private SwipeMenuListView listView;
    private DraftBoxListAdapter adapter;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TitleHeaderView titleHeader;
    private TextView hasDataHint;
    private ImageView loadingImage;
    /**
     * Page size for both loaders: refresh asks for rows 0 to 20, and loadMore for the 20 after
     * those already shown.
     */
    private int pageSize = 20;
    private boolean isLoading = false;
    private boolean pendingRefresh = false;
    /**
     * Number of matching drafts in the database, set by each load and decremented on delete; when
     * it differs from draftItems.size(), more pages remain.
     */
    private int totalCount = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private ArrayList<DraftBoxItem> draftItems = new ArrayList<DraftBoxItem>();
    private final static String logTag = DraftBoxActvitiy.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_draftbox);
    	 // Dark status bar icons on a white status bar, to match the white title header set in
    	 // initViews.
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
             getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
             StatusBarUtil.setStatusBarColor(this, R.color.white);
             StatusBarUtil.getStatusBarType(this);
         }  
    	initViews();
    	setupListeners();
    	showLoading();
    }
    @Override
	protected void onStart() {
		super.onStart();
		// Reloads every time the screen comes back, so drafts saved or changed in the editor show
		// up without a manual pull.
		refresh();
	}
    private void initViews(){
    	loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
    	loadingImage = (ImageView) findViewById(R.id.loading_img);
    	emptyLayout = (LinearLayout) findViewById(R.id.dragempty_layout);
    	titleHeader = (TitleHeaderView) findViewById(R.id.title_layout);
    	hasDataHint = (TextView) findViewById(R.id.hasdatahint_tv);
    	refreshListView = (PullToRefreshSwipeMemuListView) findViewById(R.id.draftbox_lv);
        listView = refreshListView.getRefreshableView();
        adapter = new DraftBoxListAdapter(this, 1, draftItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AppConfig.isDebug) {
					Log.d(logTag, "id:"+id + "\npos:" + position);
				}
				// position counts the pull-to-refresh header row
				DraftBoxItem item = draftItems.get(position - 1);
				// Only unfinished drafts (isDone 0) open; the editor gets the template path,
				// cover, ids and from = 1, plus the dubbing settings when the customize level is
				// 1.
				if (item.getIsDone() == 0) {
					Intent intent = new Intent(DraftBoxActvitiy.this, ViedoMakeActivity.class);
					intent.putExtra("filepath", item.getTmPath());
					intent.putExtra("cover",item.getCover());
					intent.putExtra("id",item.getTemplateId());
					intent.putExtra("title", item.getTilte());
					intent.putExtra("from", 1);
					intent.putExtra("draftboxId", item.getId());
					if (item.getmCustomizeLlevel() == 1) {
						intent.putExtra("dubbingpath", item.getDubbingpath());
						intent.putExtra("dubIndex", item.getDubIndex());
						intent.putExtra("dubbing", item.getDubbing());
						intent.putExtra("max", item.getMax());
						intent.putExtra("min", item.getMin());
					}
					intent.putExtra("mCustomizeLlevel", item.getmCustomizeLlevel());
					Log.d(logTag, "mCustomizeLlevel dragbox= "+ item.getmCustomizeLlevel());
					startActivity(intent);
				}
			}
		});
        titleHeader.setTitle("草稿箱");
        titleHeader.setMenuText("");
        titleHeader.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    private void showHasDataHint(){
    	hasDataHint.setVisibility(View.VISIBLE);
    }
    private void hideHasDataHint(){
    	hasDataHint.setVisibility(View.GONE);
    }
    private void showEmptyLayout(){
    	emptyLayout.setVisibility(View.VISIBLE);
    }
    private void hideEmptyLayout(){
    	emptyLayout.setVisibility(View.INVISIBLE);
    }
    private void hideLoading(){
    	loadingLayout.setVisibility(View.GONE);
    }
    private void showLoading(){
    	loadingLayout.setVisibility(View.VISIBLE);
    	Glide
           .with(AppUtils.getApplication())
           .load(Integer.valueOf(R.drawable.home_loading))
           .asGif()
           .into(loadingImage);
    }
    private void setupListeners(){
    	listView.setSwipeDirection(1);
		MenuCreator creator = new MenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(DraftBoxActvitiy.this);
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				openItem.setWidth(SessionUtils.dpToPx(DraftBoxActvitiy.this, 90));
				openItem.setTitle("删除");
				float scale = getResources().getDisplayMetrics().density;
				openItem.setTitleSize(14);
				// This width replaces the 90dp set above: 60dp times the screen density, plus 0.5
				// to round, so a density of 2.75 gives 165.5 and becomes 165 pixels.
				openItem.setWidth((int) (60 * scale + 0.5f));
                openItem.setTitleColor(0xffffffff);
				menu.addMenuItem(openItem);
				
				
			}
		};
		listView.setMenuCreator(creator);
    	refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            	 refresh();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            	 loadMore();

            }

        });
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                if (AppConfig.isDebug) {
                    Log.d(logTag, "onMenuItemClick:" + index + ",pos:" + position);
				}

                // Index 0 is the only item the creator adds, the delete button; only drafts with
                // isDone 0 are deleted, and a swipe on any other draft does nothing.
                switch (index) {
                        case 0:
                            switch (draftItems.get(position).getIsDone()) {
                                case 0:
                                    deleteDraft(position);
                                    break;
                            }
                            break;
                    }
                return false;
            }
		});
		
    }
    private void deleteDraft(final int position){
    	// Ignored while isLoading is set; the flag is raised here, before the task starts, so a
    	// second swipe cannot delete by a position that is about to shift.
    	if (isLoading) {
    		return;
    	}
    	isLoading = true;
    	new AsyncTasks.ProgressTask(new TaskCallback() {
			@Override
			public void onProgress(int progress) {
				
			}
			// Written in readText and read in onStart: the number of draftbox rows deleted, with
			// zero meaning nothing was removed and the list stays as it is.
			int result = 0;
			@Override
			public String readText(String id) {
				DraftBoxItem draftBoxItem = draftItems.get(position);
				DraftBoxDao dao = DraftBoxDao.getInstance(DraftBoxActvitiy.this);
				if (AppConfig.isDebug) {
					Log.d(logTag, "draftbox id:" + draftBoxItem.getId());
				}
				// The template file and the material rows are removed only once the draftbox row
				// is gone; all are keyed by the same draft id.
				result = dao.deleteById("draftbox", draftBoxItem.getId());
				if (result!=0) {
					File file  = new File(draftBoxItem.getTmPath());
					if (file.exists()) {
						file.delete();
					}
					int result2 = dao.deleteById("material", draftBoxItem.getId());
					if (AppConfig.isDebug) {
						Log.d(logTag, "MATIRAL_ ret:"+result2);
					}
				}
				
				return null;
			}

			@Override
			public void onFinish() {
			}
			@Override
			public void onStart() {
				if (AppConfig.isDebug) {
					Log.d(logTag, "onPostExecute MATIRAL_ res:"+result);
				}
				isLoading = false;
				// Example: with 25 drafts and 20 shown, deleting one leaves totalCount at 24 and
				// 19 rows, so the hint shows and both pull directions stay on.
				if (result!=0) {
					draftItems.remove(position);
                    if (totalCount != 0) {
                        totalCount--;
                    }
                    if (draftItems.size() == 0) {
                        // An emptied page while totalCount is still above zero means unloaded
                        // drafts remain, so the first page is fetched again instead of showing the
                        // empty view.
                        if (totalCount != 0) {
                            refresh();
                        }else{
                            showEmptyLayout();
                            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }else{
                        hideEmptyLayout();
                        if(totalCount == draftItems.size()){
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            showHasDataHint();
                            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
					
					
					adapter.notifyDataSetChanged();
				}
			}
		}).execute("1");
    }
    private void loadMore() {
    	if (!isLoading) {
    		new AsyncTasks.ProgressTask(new TaskCallback() {
				// Filled off the main thread, then shown in onStart.
				ArrayList<DraftBoxItem> loaded = new ArrayList<DraftBoxItem>(draftItems);
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public String readText(String id) {
				 // Counts again on every page, so totalCount reflects deletions made since the
				 // last load.
				 totalCount  = DraftBoxDao.getInstance(DraftBoxActvitiy.this).countDrafts(AppConfig.pendingShareId);
                    if(totalCount == 0){
                        loaded.clear();
                    }else {

                        // Continues after what is already shown: with 20 rows loaded, queryDrafts
                        // gets start 20 and end 40.
                        int startIndex = loaded.size();//制定查询起点
                        int endIndex = startIndex + pageSize;//制定查询结束点
                        //执行查询并返回结果数据
                        ArrayList<DraftBoxItem> draftItems2 = DraftBoxDao.getInstance(DraftBoxActvitiy.this).queryDrafts(startIndex, endIndex, AppConfig.pendingShareId);
                        // A null page leaves the copied rows as they were, so the list is just
                        // redrawn unchanged.
                        if (draftItems2 != null) {
                            loaded.addAll(draftItems2);
                        }
                    }
					return null;
				}
				
				@Override
				public void onFinish() {
					isLoading = true;
					
				}
				
				@Override
				public void onStart() {
					draftItems.clear();
					draftItems.addAll(loaded);
					hideLoading();
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
					// With no drafts at all, pulling is disabled and the empty view shows instead
					// of the list.
					if (draftItems.size() == 0) {
                        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        showEmptyLayout();
					}else {
                        // When every matching draft is loaded, only pull-down stays on; otherwise
                        // pull-up is also enabled to fetch the next page.
                        if(totalCount == draftItems.size()){
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						hideEmptyLayout();
					}

                    hideHasDataHint();

					isLoading = false;
				}
			}).execute("1");
		}
    	
    }
    private void refresh() {
    	if (!isLoading) {
    		new AsyncTasks.ProgressTask(new TaskCallback() {
				// Filled off the main thread, then shown in onStart.
				ArrayList<DraftBoxItem> loaded = new ArrayList<DraftBoxItem>(draftItems);
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public String readText(String id) {
                    totalCount  = DraftBoxDao.getInstance(DraftBoxActvitiy.this).countDrafts(AppConfig.pendingShareId);
					if(totalCount == 0){
						loaded.clear();
					}else{
						int startIndex = 0;//制定查询起点
						int endIndex = pageSize;//制定查询结束点
						//执行查询并返回结果数据
						ArrayList<DraftBoxItem> draftItems2 = DraftBoxDao.getInstance(DraftBoxActvitiy.this).queryDrafts(startIndex, endIndex, AppConfig.pendingShareId);
						// A null result keeps the copy of the current rows, while a zero count
						// above empties the list.
						if (draftItems2 != null) {
							loaded.clear();
							loaded.addAll(draftItems2);
						}
					}
					
					return null;
				}
				
				@Override
				public void onFinish() {
					isLoading = true;
					
				}
				
				@Override
				public void onStart() {
					// Replaces rather than appends, so a refresh after loadMore shrinks the list
					// back to the first page.
					draftItems.clear();
					draftItems.addAll(loaded);
					hideLoading();
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
					if (draftItems.size() == 0) {
						showEmptyLayout();
						refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}else {
						if(totalCount == draftItems.size()){
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						hideEmptyLayout();
					}
					// Clears the more-data hint that deleteDraft may have shown.
					hideHasDataHint();
					isLoading = false;
				}
			}).execute("1");
		}
    } 
}
