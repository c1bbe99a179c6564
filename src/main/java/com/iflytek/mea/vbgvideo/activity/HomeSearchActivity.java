/*
 * Runs a search screen for categories and templates. On creation it paints the status bar area
 * white, binds views, builds a popup for results and wires listeners. It then shows search history
 * from a local SQLite "records" table and fetches a shuffled set of recommended tags. Submitting a
 * keyword (by button, the Enter key or a history row) makes it the newest history row, requests
 * matching categories and templates over HTTP and shows them in the popup. tagList, categoryList,
 * templateList and recordList are shared between network callbacks and adapters, so each change to
 * them is followed by notifyDataSetChanged. bindViews has to run before initPopup and
 * setListeners, because the listeners and queryRecords use the bound views.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.SortSearchBean;
import com.iflytek.mea.vbgvideo.bean.TagsBean;
import com.iflytek.mea.vbgvideo.bean.TemplateDetail;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BasePopup;
import unnamed.DraftBoxDbHelper;
import unnamed.FuzzySearchAdapter;
import unnamed.FuzzySearchAdapter2;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.LogoutDialog;
import unnamed.RangeListener;
import unnamed.RecordAdapter;
import unnamed.StatusBarUtil;
import unnamed.TagAdapter;
import unnamed.Logger;

//搜索界面
public class HomeSearchActivity extends VBGBaseActivity implements RangeListener {

    //标签列表（推荐）
    private List<TagsBean.ResultBean> tagList = new ArrayList<>();
    /**
     * Draws tagList in the staggered grid. loadTagList creates a new one on each call, and the
     * change button calls loadTagList again after clearing the tags.
     */
    private TagAdapter tagAdapter;
    private RecordAdapter recordAdapter;
    /**
     * Rebuilt as a new list on each queryRecords call. It holds at most the ten newest names that
     * match the filter, in the same order as the visible history rows, so row positions index
     * straight into it.
     */
    private ArrayList<String> recordList;
    /**
     * Holds the last writable handle opened by insertRecord, clearRecords or deleteRecord.
     * queryRecords and hasRecord use their own local handles instead.
     */
    private SQLiteDatabase database;
    private DraftBoxDbHelper dbHelper;
    private FuzzySearchAdapter categoryAdapter;
    private FuzzySearchAdapter2 templateAdapter;
    /**
     * Popup that holds the category list and the template list. It is created once in initPopup,
     * shown after each successful search response, and dismissed when the search text becomes
     * blank and in onDestroy.
     */
    private BasePopup popupWindow;
    private Random random = new Random();
    /**
     * Scratch list of positions for the change-tags click. It is filled with 0 to 7 and emptied
     * again within the same click.
     */
    private List<Integer> indexList = new ArrayList<>();
    /**
     * Created on the first request to clear history and then reused, so its listeners are set
     * again on each showing.
     */
    private LogoutDialog confirmDialog;
    /**
     * Orientation passed to the detail screen: 1 for landscape, square or unknown, 2 for portrait.
     * loadTemplateDetail sets it just before launching that screen.
     */
    private int resolutionIndex;

    private RecyclerView labelRecycler;//类标列表
    private ListView recordListView;//搜索记录listview
    private ListView searchListView;
    private ListView templateListView;
    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchButton;
    private TextView changeButton;//换一换
    private TextView clearButton;//清空历史记录
    private TextView historyLabel;//搜索历史
    private ImageView noResultImage;
    private TextView noTemplateText;
    private RelativeLayout clearLayout;
    private RelativeLayout noRecordLayout;
    private LinearLayout labelLayout;
    private ImageView clearEditButton;
    /**
     * View inside the popup. It is hidden when a search returns no categories and shown when at
     * least one category remains.
     */
    private View resultView;

    /**
     * Shared with categoryAdapter. Each search response clears it and refills it, so the popup
     * never mixes results from two keywords.
     */
    List<SortSearchBean.ResultBean.CategoryListBean> categoryList = new ArrayList<>();//分类列表
    List<SortSearchBean.ResultBean.TemplateListBean> templateList = new ArrayList<>();
    private List<String> historyNames = new ArrayList<>();
    private String logTag = "HomeSearchActivity";

    /**
     * Order matters here. dbHelper must exist before setListeners runs queryRecords, and bindViews
     * must run before everything else that touches views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        // On KitKat and above, asks for dark status bar icons and lets StatusBarUtil set the bar
        // colour to white.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window = this.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  //设置状态栏深色字体
            StatusBarUtil.setStatusBarColor(this ,R.color.white );
            StatusBarUtil.getStatusBarType(this);
        }
        //设置状态栏颜色是白色的
        Window maWindow = getWindow();
        // Adds a white View, as tall as the status bar, at the top of the decor view, so the
        // status bar area reads white on every version, not only those handled above.
        ViewGroup decorViews = (ViewGroup) maWindow.getDecorView();//获取decorView
        View statusView = new View(maWindow.getContext());
        int mStatusHeight = AppUtils.getStatusBarHeight(maWindow.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mStatusHeight);
        params.gravity = Gravity.TOP;
        statusView.setLayoutParams(params);
        statusView.setBackgroundColor(getResources().getColor(R.color.white));
        decorViews.addView(statusView);
        dbHelper = new DraftBoxDbHelper(HomeSearchActivity.this);
        bindViews();
        initPopup();
        setListeners();
        //加载首页的标签列表到搜索界面中
        loadTagList();
    }

    //加载首页的标签列表到搜索界面中
    private void loadTagList() {
        //设置标签的瀑布流布局
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
        // Four columns in a vertical staggered grid, so tags of different widths pack into rows.
        labelRecycler.setLayoutManager(staggeredGridLayoutManager);
        // The adapter wraps tagList itself, so tags added later by the response callback show up
        // once notifyDataSetChanged is called.
        tagAdapter = new TagAdapter(HomeSearchActivity.this, tagList);
        labelRecycler.setAdapter(tagAdapter);
        String url = AppConfig.videoTagsPath;
        HttpManager.getInstance(this).get(url, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Only logs. tagList keeps whatever it held before, so on a first load the grid
                // stays empty.
                Log.d(logTag, "onError: ");
            }

            @Override
            public void onResponse(Call call, String response) {
                if (response != null) {
                    // Parses the body and continues only when the response code equals the
                    // expected success code. Other codes leave the tags untouched.
                    TagsBean tagsBean = JsonUtils.jsonToObject(response, TagsBean.class);
                    if ("0000".equals(tagsBean.getCode())) {
                        List<TagsBean.ResultBean> tags = tagsBean.getResult();
                        // A missing result hides the whole tag section. Any non-null list, even an
                        // empty one, shows it.
                        if (tags == null) {
                            labelLayout.setVisibility(View.GONE);
                        }
                        if (tags != null) {
                            labelLayout.setVisibility(View.VISIBLE);
                            // Gets a random permutation of the indices and appends the tags in
                            // that order, so each tag is added once and the visible order changes
                            // on every load. For example, with 3 tags and the permutation [2,0,1],
                            // read backwards, the tags are added in the order 1, 0, 2.
                            List<Integer> list = randomIndices(tags.size());
                            for (int i = list.size() - 1; i >= 0; i--){
                                //按照随机序号把类标对象添加到列表中
                                tagList.add(tags.get(list.get(i)));
                            }
                        }
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //换一换的点击事件
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than 8 tags, drops the 8 now shown at the head so the next ones move
                // up. With 8 or fewer tags, including none, the else branch clears the list and
                // fetches a fresh shuffled set.
                if (tagList != null){
                    //标签多于8个时，移除当前显示的前8个标签
                    if (tagList != null && tagList.size() > 8) {
                        for (int i =0;i<8;i++){
                            indexList.add(i);
                        }
                        // Each pass removes the position at the head of indexList and then shifts
                        // every later position down by one. Starting from 0..7, every pass
                        // therefore removes index 0. For example, with 10 tags, eight head
                        // removals leave the last 2.
                        while(indexList.size() > 0) {
                            //从索引集合中取出第一个索引，移除标签列表中对应位置的标签
                            int temp = indexList.get(0);
                            tagList.remove(temp);
                            indexList.remove(0);
                            for (int i = 0; i < indexList.size(); i++) {
                                int temp2 = indexList.get(i);
                                //移除后，其后的索引前移一位
                                if (temp2 >= temp) {
                                    indexList.set(i, temp2 - 1);
                                }
                            }
                        }
                    } else if (tagList.size() < 8 || tagList.size() != 0) {
                        //在集合中把标签列表重新赋值
                        //1）清空集合
                        tagList.clear();
                        //2）再次调用加载标签的方法
                        loadTagList();
                    }
                }
                // Refreshes the grid after either branch. After a reload, the grid refreshes again
                // when the response arrives.
                tagAdapter.notifyDataSetChanged();
            }
        });
        // Opens the category result screen for the tapped tag. tagflag "2" marks a tag origin,
        // where category results send "1". Request code 1111 is the one onActivityResult checks.
        tagAdapter.setOnItemClickListener(new TagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(HomeSearchActivity.this, SearchCataResultActivity.class);
                if (tagList != null) {
                    intent.putExtra("tempname", tagList.get(pos).getName());
                    intent.putExtra("categoryId", tagList.get(pos).getId());
                    Log.d(logTag, "onItemClick: id=" + tagList.get(pos).getId() + ",pos=" + pos);
                    intent.putExtra("tagflag", "2");
                }
                startActivityForResult(intent, 1111);
            }
        });
    }

    /**
     * Builds a permutation of 0 to size-1 by drawing random values and keeping only unseen ones.
     * It uses its own Random, not the field. For a size of 0 it returns an empty list at once. The
     * list contains check and repeated draws grow in cost as the size grows.
     */
    public List<Integer> randomIndices(int size) {
        Random random = new Random();
        List<Integer> arr = new ArrayList<Integer>();
        while(arr.size() < size) {
            int val = random.nextInt(size);
            if(!arr.contains(val)) {
                arr.add(val);
            }
        }
        return arr;
    }
    /**
     * Looks up every view used by the listeners and queries. It must run before setListeners and
     * loadTagList.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.searckback);
        searchEdit = (EditText) findViewById(R.id.homesearch_et);
        searchEdit.setHintTextColor(Color.parseColor("#9a9a9a"));
        searchEdit.setFilters(new InputFilter[]{AppUtils.specialCharFilter});
        searchButton = (TextView) findViewById(R.id.search_tv);
        recordListView = (ListView) findViewById(R.id.rearchrecord_listview);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        clearEditButton = (ImageView) findViewById(R.id.clearedit);
        noRecordLayout = (RelativeLayout) findViewById(R.id.norecord_layout);
        clearLayout = ((RelativeLayout) findViewById(R.id.clear_layout));
        historyLabel = (TextView) findViewById(R.id.history);
        noResultImage = (ImageView) findViewById(R.id.noresultimage);
        noTemplateText = (TextView) findViewById(R.id.notemplatetv);
        labelLayout = (LinearLayout) findViewById(R.id.lable_layout);
        labelRecycler = (RecyclerView) findViewById(R.id.lable_recycleview);
        changeButton = (TextView) findViewById(R.id.change);
    }

    private void setListeners() {
        // The field is empty at creation, so the first call loads the whole history. An empty
        // filter becomes the pattern '%%', which matches every row.
        if (searchEdit.getText().toString().trim().isEmpty()) {
            queryRecords("");//默认查询全部内容
        } else {
            queryRecords(searchEdit.getText().toString());
        }
        //返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //EditText中删除按钮的实现
        clearEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.getText().clear();
                }
            }
        });
        //点击edittext获取焦点
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focusability is granted on touch-down, and the method returns false so the
                // EditText still does its own touch handling, such as placing the cursor and
                // opening the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(logTag, "onTouch: ");
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides any earlier no-result message as soon as the user starts editing.
                noResultImage.setVisibility(View.GONE);
                noTemplateText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text restores the start layout. Any other text hides
                // the tags and history so that only the popup shows results.
                if (s.toString().trim().isEmpty()) {
                    Log.d(logTag, "afterTextChanged: ");
                    //输入为空，关闭结果弹窗，将界面恢复原样，隐藏清除按钮
                    popupWindow.dismiss();
                    clearEditButton.setVisibility(View.GONE);
                    clearLayout.setVisibility(View.VISIBLE);
                    labelLayout.setVisibility(View.VISIBLE);
                    recordListView.setVisibility(View.VISIBLE);
                } else {
                    clearEditButton.setVisibility(View.VISIBLE);
                    clearLayout.setVisibility(View.GONE);
                    //输入非空，显示清除按钮，隐藏标签和历史记录
                    labelLayout.setVisibility(View.GONE);
                    recordListView.setVisibility(View.GONE);
                    String searchText = searchEdit.getText().toString();
                }
            }
        });
        //搜索按钮的点击事件
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = searchEdit.getText().toString().trim();
                // Blank keywords are ignored, so nothing is saved to history and no request is
                // sent.
                if (!TextUtils.isEmpty(name)) {
                    //不为空，就去查询这个数据
                    if (hasRecord(searchEdit.getText().toString().trim()) == false) {
                        //该数据库中不存在
                        insertRecord(searchEdit.getText().toString().trim());
                        queryRecords("");
                    } else {
                        //存在的话先把原来的数据删掉，然后刷新页面
                        Log.d(logTag, "onClick: hasData");
                        deleteRecord(name);
                        Log.d(logTag, "删除了此数据" + name);
                        // Finds the last visible row equal to the keyword. If the keyword is
                        // beyond the ten rows shown, position stays 0 and the head row is removed
                        // from the in-memory list. queryRecords then rebuilds the list from the
                        // table anyway.
                        int position = 0;
                        if (recordList.size() != 0) {
                            for (int i = 0; i < recordList.size(); i++) {
                                String tem = recordList.get(i);
                                if (name.equals(tem)) {
                                    position = i;
                                }
                            }
                        }
                        recordList.remove(position);
                        recordAdapter.notifyDataSetChanged();
                        insertRecord(searchEdit.getText().toString().trim());
                        queryRecords("");
                    }
                    //发送搜索关键词到搜索界面中
                    searchTemplates(name);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    clearLayout.setVisibility(View.GONE);
                    labelLayout.setVisibility(View.GONE);
                    recordListView.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //软键盘的搜索事件监听
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //先将数据插入到数据库中然后刷新列表，然后到模板列表中去查询数据
                    String tempName = "";
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        //不为空，就去查询这个数据
                        if (hasRecord(searchEdit.getText().toString().trim()) == false) {
                            //该数据库中不存在
                            insertRecord(searchEdit.getText().toString().trim());
                            queryRecords("");
                        } else {
                            //存在的话先把原来的数据删掉，然后刷新页面
                            tempName = searchEdit.getText().toString().trim();
                            Log.d(logTag, "onClick: hasData");
                            deleteRecord(tempName);
                            Log.d(logTag, "删除了此数据" + tempName);
                            int position = 0;
                            if (recordList.size() != 0) {
                                for (int i = 0; i < recordList.size(); i++) {
                                    String tem = recordList.get(i);
                                    if (tempName.equals(tem)) {
                                        position = i;
                                    }
                                }
                            }
                            recordList.remove(position);
                            recordAdapter.notifyDataSetChanged();
                            insertRecord(searchEdit.getText().toString().trim());
                            queryRecords("");
                        }
                        //发送搜索关键词到搜索界面中
                        searchTemplates(searchEdit.getText().toString().trim());
                        InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard again, this time through the popup view's window
                        // token.
                        imm2.hideSoftInputFromWindow(resultView.getWindowToken(), 0);
                        clearLayout.setVisibility(View.GONE);
                        labelLayout.setVisibility(View.GONE);
                        recordListView.setVisibility(View.GONE);
                    }

                }
                // Returning false lets the EditText still receive the key for its default
                // handling.
                return false;
            }
        });

        //历史记录清空按钮的点击事件
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        //历史记录查询到的模板的点击事件
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView recordTemplateTv = (TextView) view.findViewById(R.id.record_tv);
                ImageView deleteRecord = (ImageView)view.findViewById(R.id.delete_record);
                String name = recordTemplateTv.getText().toString();
                Log.d(logTag, "onItemClick: nme="+name);
                searchEdit.setText(name);
                searchTemplates(name);
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                clearLayout.setVisibility(View.GONE);
                labelLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The "save" button is labelled cancel and the "no save" button is labelled confirm, so the
     * no-save listener is the one that wipes the history.
     */
    private void showClearDialog() {
        if (confirmDialog == null) {
            confirmDialog = new LogoutDialog(HomeSearchActivity.this);
        }
        confirmDialog.setTitle("确认删除全部历史记录");
        confirmDialog.setSaveText("取消");
        confirmDialog.setNoSaveText("确定");
        //点击取消，关闭dialog
        confirmDialog.setSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        //点击确定，清空历史记录并刷新列表
        confirmDialog.setNoSaveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // Empties the table, then queries again so the adapter and the header views match
                // the empty table.
                clearRecords();
                queryRecords("");
            }
        });
        // Guards against showing the same dialog twice when the button is tapped again.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    //发送关键词搜索模板
    private void searchTemplates(String name) {
        String baseUrl = AppConfig.searchPath;
        // The keyword follows searchPath directly, then the fixed version, product, osId and
        // channel parameters.
        String url = baseUrl + name + "&version=0" + "&product=" + AppConfig.productId + "&osId=1" + "&channelName=" + AppConfig.yingyongbaoChannel;
        Log.d(logTag, "startSearch:" + name + "," + AppConfig.productId + "," + AppConfig.yingyongbaoChannel);
        Log.d(logTag, "startSearch: url=" + url);

        HttpManager.getInstance(HomeSearchActivity.this).get(url, new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Log.d(logTag, "onError: ");
                // On a network failure, both result lists are emptied so the popup cannot show
                // stale matches from an earlier keyword.
                templateList.clear();
                categoryList.clear();
                templateAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(Call call, String response) {
                Log.d(logTag, "onResponse: content= " + response);
                SortSearchBean searchBean = JsonUtils.jsonToObject(response, SortSearchBean.class);
                // Only a success code with a non-null result changes the lists. Any other response
                // leaves the previous results in place.
                if("0000".equals(searchBean.getCode())){
                    if (searchBean.getResult() != null) {
                        List<SortSearchBean.ResultBean.CategoryListBean> categoryResult = searchBean.getResult().getCategoryList();
                        List<SortSearchBean.ResultBean.TemplateListBean> templateResult = searchBean.getResult().getTemplateList();
                        categoryList.clear();
                        templateList.clear();
                        // When both lists are missing or empty, the popup content is hidden and
                        // the no-result image and message are shown instead.
                        if ((categoryResult == null || categoryResult.size() == 0) && (templateResult == null || templateResult.size() == 0)) {
                            Log.d(logTag, "onResponse: 查询为null");
                            resultView.setVisibility(View.GONE);
                            noResultImage.setVisibility(View.VISIBLE);
                            noTemplateText.setVisibility(View.VISIBLE);
                            String name = searchEdit.getText().toString().trim();
                            String template = "没有找到与" + name + "相关的栏目/模板";
                            SpannableStringBuilder builder = new SpannableStringBuilder(template);
                            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                            ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#00a3ff"));
                            // The fixed prefix before the keyword is 5 characters long, so the
                            // keyword spans indices 5 to 5 plus its length. For example, a
                            // 2-character keyword is coloured over indices 5 and 6.
                            builder.setSpan(yellowSpan, 5, name.length() + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            noTemplateText.setText(builder);
                        } else {
                            resultView.setVisibility(View.VISIBLE);
                            noResultImage.setVisibility(View.GONE);
                            noTemplateText.setVisibility(View.GONE);
                        }
                        // Without categories the result view stays hidden, even if templates came
                        // back.
                        if (categoryResult == null || categoryResult.size() == 0) {
                            resultView.setVisibility(View.GONE);
                        } else {
                            if (categoryResult != null) {
                                // Drops categories whose template count is 0. The i-- makes the
                                // loop check again the element that shifted into slot i. For
                                // example, counts [0,0,3] lose both zeros and keep the 3.
                                for(int i=0;i<categoryResult.size();i++){
                                    int mum = categoryResult.get(i).getTemplateCount();
                                    if (mum == 0){
                                        categoryResult.remove(i);
                                        i--;
                                    }
                                }
                            resultView.setVisibility(View.VISIBLE);
                            categoryList.addAll(categoryResult);
                            categoryAdapter.notifyDataSetChanged();
                            }
                        }
                        // Templates are added without any filtering.
                        if (templateResult != null) {
                            templateList.addAll(templateResult);
                            templateAdapter.notifyDataSetChanged();
                        }
                        // The popup is anchored under the search field at offset 0,0. It is shown
                        // on every successful response, including one with no matches.
                        if (popupWindow != null) {
                            popupWindow.show(searchEdit, 0, 0);
                        }
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    /**
     * Full width, content height, fully opaque. The lists and adapters below are wired once and
     * reused for every search.
     */
    private void initPopup() {
        popupWindow = new BasePopup.Builder(HomeSearchActivity.this)
                .setLayoutId(R.layout.pop_search)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAlpha(1.0f)
                .create();
        searchListView = (ListView) popupWindow.findViewById(R.id.search_list_lv);
        templateListView = (ListView) popupWindow.findViewById(R.id.template_search_lv);
        resultView = popupWindow.findViewById(R.id.view);
        // The adapters wrap the shared lists, so search callbacks only need to refill those lists
        // and notify.
        categoryAdapter = new FuzzySearchAdapter(HomeSearchActivity.this, categoryList);
        searchListView.setAdapter(categoryAdapter);
        templateAdapter = new FuzzySearchAdapter2(HomeSearchActivity.this, templateList);
        templateListView.setAdapter(templateAdapter);

        // Opens the category result screen with the category name and id. tagflag "1" marks a
        // search-result origin. Request code 1111 is handled in onActivityResult.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                Intent intent = new Intent(HomeSearchActivity.this, SearchCataResultActivity.class);
                if (historyNames != null) {
                    intent.putExtra("tempname", categoryList.get(position).getName());
                    intent.putExtra("categoryId", categoryList.get(position).getId());
                    intent.putExtra("tagflag", "1");
                    Log.d(logTag, "onItemClick: " + categoryList.get(position).getId());
                }
                startActivityForResult(intent, 1111);
            }
        });

        //模板列表的点击事件
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(logTag, "onItemClick: 模板点击事件"+position);
                String name = templateList.get(position).getTitle();
                String id2 = templateList.get(position).getId();
                loadTemplateDetail(id2);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume: ");

    }

    /**
     * 从搜索结果界面返回时，根据返回的name清空搜索框或重新设置搜索框的内容
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param intent      返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles results from both the tag clicks and the category clicks, since both use 1111.
        // The value "search" empties the field, which dismisses the popup through the text
        // watcher. Any other value sets the text to itself, which fires the watcher again with the
        // same text.
        if (requestCode == 1111) {
            if (intent != null) {
                String name = intent.getStringExtra("name");
                Log.d(logTag, "onActivityResult: name=" + name);
                if ("search".equals(name)) {
                    searchEdit.getText().clear();
                } else {
                    String text = searchEdit.getText().toString();
                    searchEdit.setText(text);
                }
            }
        }
    }

    //首次进入模板详情界面获取模板信息
    private void loadTemplateDetail(String templateId){
        //加载显示网络数据
        Log.d(logTag, "loadData: ");
        // A blank id sends no request, so the tap does nothing.
        if (!TextUtils.isEmpty(templateId)) {
            String url = AppConfig.templateDetailPath + templateId;
            Log.d(logTag, "loadTemplateData: url= " + url);
            HttpManager.getInstance(this).get(url, new StringCallback() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Failures are only logged, and only when debug is on. The user stays on this
                    // screen.
                    if (AppConfig.isDebug) {
                        Log.d(logTag, " onFailure");
                    }
                }

                @Override
                public void onResponse(Call call, String response) {
                    Log.d(logTag, "onResponse: ss=" + response);
                    // Launches the detail screen only when the body parses, the code matches and a
                    // result is present.
                    TemplateDetail detail = JsonUtils.jsonToObject(response, TemplateDetail.class);
                    if (detail != null) {
                        if("0000".equals(detail.getCode())){
                            if (detail.getResult() != null) {
                                int isVipTemplate = detail.getResult().getIs_vip_template();
                                detail.getResult().getCustomize_level();
                                detail.getResult().getTags();
                                detail.getResult().getTitle();
                                TemplateDetail.ResultBean result = detail.getResult();
                                String mataData = detail.getResult().getMetadata();
                                //如果为空，就默认分辨率为横屏
                                if (mataData != null) {
                                    MetaData metaData = JsonUtils.jsonToObject(mataData, MetaData.class);
                                    if (metaData != null) {
                                        String resolution = metaData.getResolution();
                                        if (resolution != null) {
                                            // Splits at the first '*'. For example, "1280*720"
                                            // gives a width of 1280 and a height of 720, which is
                                            // landscape, so the index is 1. "720*1280" gives 2,
                                            // and equal sides give 1.
                                            String substr1 = resolution.substring(0, resolution.indexOf("*"));
                                            String substr2 = resolution.substring(resolution.indexOf("*") + 1, resolution.length());
                                            int screenwidth = Integer.parseInt(substr1);
                                            int screenheight = Integer.parseInt(substr2);
                                            if (screenwidth > screenheight) {
                                                resolutionIndex = 1;
                                            } else if (screenwidth < screenheight) {
                                                resolutionIndex = 2;
                                            } else if (screenwidth == screenheight) {
                                                resolutionIndex = 1;
                                            }
                                        } else {
                                            resolutionIndex = 1;
                                        }
                                    } else {
                                        resolutionIndex = 1;
                                    }
                                } else {
                                    resolutionIndex = 1;
                                }

                                // The description is added only when present. The key
                                // "reoslutionIndex" is spelled as it stands, and the detail screen
                                // must read it under that same spelling.
                                Intent intent = new Intent(HomeSearchActivity.this, TemplateDetailActivity.class);
                                intent.putExtra("id", templateId);
                                intent.putExtra("cover", result.getCover());
                                intent.putExtra("preview", result.getPreview());
                                intent.putExtra("title", result.getTitle());
                                if(result.getDescription() != null){
                                    intent.putExtra("desc", result.getDescription());
                                }
                                intent.putExtra("tags", result.getTags());
                                intent.putExtra("getrender_times",result.getRender_times());
                                intent.putExtra("scene",50);
                                intent.putExtra("reoslutionIndex", resolutionIndex);
                                intent.putExtra("is_vip_template", isVipTemplate);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag,"onDestroy");
        // Dismisses the popup so its window does not outlive the activity.
        popupWindow.dismiss();
    }

    @Override
    public void onRangeChanged(int viewId, int position) {
        switch (viewId) {
            case R.id.delete_record:
                //在这可以进行数据库的数据修改。删除一个条目
                String name = recordList.get(position);
                deleteRecord(name);
                Log.d(logTag, "onClick: 点击删除一个数据name=" + name);
                recordList.remove(position);
                recordAdapter.notifyDataSetChanged();
                queryRecords("");
                break;
        }
    }

    /**
     * 从数据库中查询搜索记录的名字，然后显示出来
     */
    private void queryRecords(String name) {
        // Matches names that contain the given text anywhere, newest first by id.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        //根据输入框中的name去联想查询一些相似的数据
        Cursor cursor = database.rawQuery("select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + name + "%"});
        if (cursor != null) {
            //步骤一：创建recordList用来存储搜索记录字符串
            recordList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                //接着向下移动游标
                String recordname = cursor.getString(cursor.getColumnIndex("name"));
                // Keeps only the ten newest matches, though the loop still walks every row.
                if (recordList.size() < 10) {
                    recordList.add(recordname);
                }
            }
            Log.d(logTag, "queryDataafterDelete: temlist.size=" + recordList.size());
            // A fresh adapter is built on each call, with this activity as the RangeListener for
            // the delete icons.
            recordAdapter = new RecordAdapter(HomeSearchActivity.this, recordList,this);
            recordListView.setAdapter(recordAdapter);
            recordAdapter.notifyDataSetChanged();
        }
        System.out.println(cursor.getCount());
        // The clear button and the history label show only for an unfiltered query that found
        // rows. Otherwise they are made invisible, which keeps their space in the layout.
        if (name.equals("") && cursor.getCount() != 0) {
            noRecordLayout.setVisibility(View.GONE);
            clearLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        } else {
            if (tagList == null) {
                noRecordLayout.setVisibility(View.VISIBLE);
            } else {
                noRecordLayout.setVisibility(View.GONE);
            }
            clearLayout.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
            historyLabel.setVisibility(View.INVISIBLE);
        }
        cursor.close();
    }

    /**
     * SQLite gives the new row a larger id, and queryRecords orders by id descending, so the
     * inserted name appears first.
     */
    private void insertRecord(String name) {
        database = dbHelper.getWritableDatabase();
        database.execSQL("insert into records(name) values(?)", new Object[]{name});
        database.close();
    }

    /**
     * Exact match only. moveToNext returns true when at least one row exists.
     */
    private boolean hasRecord(String name) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select id as _id,name from records where name =?", new String[]{name});
        //判断是否有下一个
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    /**
     * 删除所有的历史记录，清空表中的所有数据
     */
    private void clearRecords() {
        // Deletes every row and switches the layout to the empty-history state. The caller then
        // queries again to reset the adapter.
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from records");
        database.close();
        clearLayout.setVisibility(View.INVISIBLE);
        clearButton.setVisibility(View.INVISIBLE);
        historyLabel.setVisibility(View.INVISIBLE);
        noRecordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 进行子项的删除，根据name来删除
     *
     * @param name 要删除的搜索记录
     */
    private void deleteRecord(String name) {
        // Deletes every row with exactly this name, duplicates included. Callers either insert it
        // again or query again afterwards.
        database = dbHelper.getWritableDatabase();
        database.execSQL("delete from records where name=?", new String[]{name});
    }
}
