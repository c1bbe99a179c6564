/*
 * A grid section that shows one category's templates, fetched page by page from a server, and
 * opens a detail screen when an item is tapped. The caller sets the category id, and the title
 * once the view is inflated, then calls refreshFirstPage to load page 1 and loadNextPage for later
 * pages. Both requests share the list, the page counter and a loading flag, so only one runs at a
 * time. Each reply updates the adapter and the visibility of the title and the whole view, and
 * reports progress to an optional SizeListener through numeric codes.
 */
package com.iflytek.mea.vbgvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.bean.TemplateData;
import com.iflytek.qxul.vbgvideo.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import unnamed.AppConfig;
import unnamed.HttpManager;
import unnamed.JsonUtils;
import unnamed.SizeListener;
import unnamed.TemplateGridAdapter;

public class RecommedThirdCatagoryView
        extends RelativeLayout {
    private static final String TAG = RecommedThirdCatagoryView.class.getSimpleName();
    private TextView titleView;
    private GridView gridView;
    private LinearLayout titleLayout;
    /**
     * Backing list shared with the adapter, so every change must be followed by
     * notifyDataSetChanged. Next-page loads append to it, a refresh replaces it, and any failed
     * request clears it.
     */
    private ArrayList<TemplateData.ResultBean.TemplateDTOsBean> templateList;
    private String catagoryTitle;
    private String categoryId;
    private TemplateGridAdapter adapter;
    private int scene;
    /**
     * Next page to request. It starts at 1, goes up by one after each page that arrives with a
     * list, is set back to 1 when a next-page request fails, and is set to 2 by refreshFirstPage.
     * For example, refresh loads page 1, then
     * loadNextPage asks for page 2, then page 3.
     */
    private int pageIndex = 1;
    /**
     * Fixed at 20 and sent as pageSize with every request.
     */
    private int pageSize = 20;
    /**
     * Set in onBefore and cleared in onAfter of both requests. Either load method returns early
     * while it is true.
     */
    private boolean loading = false;
    /**
     * Receives onSizeChanged(value, mode). Value is the list size when positive; -1 means more
     * pages remain, -2 means no next page, -3 means the request failed, and -4 is sent after each
     * next-page request ends. Mode is 1 for loadNextPage and 0 for refreshFirstPage.
     */
    private SizeListener refreshListener;
    private LinearLayout loadingLayout;
    private ImageView promptImage;
    /**
     * Orientation code sent to the detail screen: 2 for a portrait resolution and 1 otherwise.
     */
    private int resolutionIndex;
    /**
     * Copy of the tapped item's VIP flag: 1 when the item reports 1, and 0 for any other value.
     */
    private int isVipTemplate = 0;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setRefreshListener(SizeListener listener) {
        refreshListener = listener;
    }

    public RecommedThirdCatagoryView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommedThirdCatagoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommedThirdCatagoryView(Context context) {
        super(context);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are bound only here, so setCatagoryTitle and both loaders need inflation to have
        // finished first.
        titleView = (TextView) this.findViewById(R.id.third_catagory_tilte);
        gridView = (GridView) this.findViewById(R.id.third_catagory_gv);
        titleLayout = (LinearLayout) this.findViewById(R.id.tilte_layout);
        templateList = new ArrayList<>();
        // The adapter is given the same list object that the loaders change in place.
        adapter = new TemplateGridAdapter(getContext(), templateList);
        gridView.setAdapter(adapter);

        loadingLayout = (LinearLayout) this.findViewById(R.id.loading_work_layout);
        promptImage= (ImageView) this.findViewById(R.id.propt_img);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                    long l) {
                // The position indexes templateList directly because the adapter was built on that
                // same list.
                TemplateData.ResultBean.TemplateDTOsBean item = templateList.get(i);
                if(item.getIs_vip_template()==1){
                    isVipTemplate=1;
                }else{
                    isVipTemplate=0;
                }
                String metadata = item.getMetadata();
                if (metadata != null) {
                    Log.d(TAG, "metadata onResponse: metadata=" + metadata);
                    MetaData metaData =
                            JsonUtils.jsonToObject(metadata, MetaData.class);
                    if (metaData != null) {
                        String resolution = metaData.getResolution();
                        if (resolution != null) {
                            Log.d(TAG, "metadata onResponse:reoslution= " + resolution);
                            // Splits "width*height" at the first '*'. For example, "720*1280"
                            // gives width 720 and height 1280.
                            String widthStr =
                                    resolution.substring(0, resolution.indexOf("*"));
                            String heightStr =
                                    resolution.substring((resolution.indexOf("*") + 1),
                                            resolution.length());
                            int sourceWidth = Integer.parseInt(widthStr);
                            int sourceHeight = Integer.parseInt(heightStr);
                            Log.d(TAG,
                                    "metadata onResponse: " + sourceWidth + "," + sourceHeight);
                            // Landscape or square gives 1 and portrait gives 2. So 1280*720 and
                            // 720*720 give 1, and 720*1280 gives 2.
                            if (sourceWidth > sourceHeight) {
                                resolutionIndex = 1;
                            } else if (sourceWidth == sourceHeight) {
                                resolutionIndex = 1;
                            } else {
                                resolutionIndex = 2;
                            }
                        } else {
                            // Missing metadata, unparsable metadata or a missing resolution all
                            // fall back to 1.
                            resolutionIndex = 1;
                        }
                    } else {
                        resolutionIndex = 1;
                    }
                } else {
                    resolutionIndex = 1;
                }

                // Passes the item's fields, the current scene and the orientation code to the
                // detail activity.
                Intent intent = new Intent(getContext(), TemplateDetailActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("cover", item.getCover());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("desc", item.getDescription());
                intent.putExtra("tags", item.getTags());
                intent.putExtra("scene", scene);
                intent.putExtra("reoslutionIndex", resolutionIndex);
                // The "ceshi" extra is always 5 from this view.
                intent.putExtra("ceshi", 5);
                intent.putExtra("is_vip_template", isVipTemplate);
                getContext().startActivity(intent);
            }
        });
        gridView.setFocusable(false);
    }

    public void setCatagoryTitle(String catagoryTitle) {
        // Needs titleView, which exists only after onFinishInflate.
        this.catagoryTitle = catagoryTitle;
        this.titleView.setText(this.catagoryTitle);
    }

    public void loadNextPage() {
        // Without a category id nothing is requested and no callback fires.
        if (TextUtils.isEmpty(this.categoryId)) {
            return;
        }
        if (loading) {
            return;
        }
        // Uses the current pageIndex. For example, category "7" at page 3 appends
        // "categoryId=7&pageIndex=3&pageSize=20" to templatesByPagePath.
        String url = AppConfig.templatesByPagePath + "categoryId=" + categoryId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        HttpManager.getInstance(getContext()).get(url, new StringCallback() {
            @Override public void onBefore(Request request) {
                super.onBefore(request);
                Log.d(TAG, "onBefore:showLoading ");
                loading = true;
            }

            @Override public void onAfter() {
                super.onAfter();
                loading = false;
                // Runs after success or failure and hides the whole view whenever the list ends up
                // empty.
                if (templateList.size() == 0) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }

                if (refreshListener != null) {
                    // Sent after every next-page request, whether it succeeded or failed.
                    refreshListener.onSizeChanged(-4, 1);
                }
            }

            @Override public void onError(Call call, Exception e) {
                // A failed request empties the entire list, including pages loaded earlier, and
                // the view then hides in onAfter. Paging starts again from page 1.
                templateList.clear();
                pageIndex = 1;
                adapter.notifyDataSetChanged();
                if (refreshListener != null) {
                    refreshListener.onSizeChanged(-3, 1);
                }
            }

            @Override public void onResponse(Call call, String response) {
                Log.d(TAG, catagoryTitle + " load onSuccess:" + response);
                TemplateData tpldata = JsonUtils.jsonToObject(response,
                        TemplateData.class);
                // A reply counts only if it parses, its desc equals the expected text and its code
                // is "0000". Otherwise the list, pageIndex and listener stay untouched.
                if (tpldata != null && "成功".equals(tpldata.getDesc()) && "0000".equals(
                        tpldata.getCode())) {
                    List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOList =
                            tpldata.getResult().getTemplateDTOs();
                    int hasNextPage = tpldata.getResult().getHasNextPage();
                    // True when the server reports hasNextPage 0.
                    boolean b = hasNextPage == 0;
                    if (templateDTOList != null) {
                        Log.d(TAG, "catagory size:" + templateDTOList.size());
                        // Advances even when the returned list is empty, as long as it is not
                        // null.
                        pageIndex++;
                        templateList.addAll(templateDTOList);
                        adapter.notifyDataSetChanged();

                        if (refreshListener != null) {
                            // Reports the new total. For example, 20 items already shown plus 20
                            // new ones gives 40.
                            refreshListener.onSizeChanged(templateList.size(), 1);
                        }
                    }
                    if (templateList.size() == 0) {
                        titleLayout.setVisibility(GONE);
                    } else {
                        titleLayout.setVisibility(VISIBLE);
                    }
                    if (refreshListener != null) {
                        // Sends -2 when no next page exists and -1 otherwise, even when the
                        // template list was null.
                        if (b) {
                            refreshListener.onSizeChanged(-2, 1);
                        } else {
                            refreshListener.onSizeChanged(-1, 1);
                        }
                    }
                }
            }
        });
    }

    public void setCatagoryId(String id) {
        this.categoryId = id;
    }

    public void refreshFirstPage() {
        if(TextUtils.isEmpty(this.categoryId)){
            return;
        }
        // Always asks for page 1, whatever pageIndex currently holds.
        String url = AppConfig.templatesByPagePath+ "categoryId=" + categoryId + "&pageIndex=1&pageSize="+ pageSize;
        if (loading) {
            return;
        }
        HttpManager.getInstance(getContext()).get(url, new StringCallback() {
            @Override public void onBefore(Request request) {
                super.onBefore(request);
                loading = true;
            }

            @Override public void onAfter() {
                super.onAfter();
                // Unlike loadNextPage, this onAfter sends no code to the listener.
                loading = false;
                if (templateList.size() == 0) {
                    setVisibility(GONE);
                } else {
                    setVisibility(VISIBLE);
                }
            }

            @Override public void onError(Call call, Exception e) {
                templateList.clear();
                pageIndex = 1;
                adapter.notifyDataSetChanged();
                if(refreshListener!=null) {
                    // Same clearing as a failed next-page load, but reported with mode 0.
                    refreshListener.onSizeChanged(-3, 0);
                }
            }

            @Override public void onResponse(Call call, String response) {
                Log.d(TAG, "mCatagoryTitle refresh onSuccess:" + response);
                TemplateData tpldata = JsonUtils.jsonToObject(response,
                        TemplateData.class);
                if (tpldata != null && "成功".equals(tpldata.getDesc()) && "0000".equals(
                        tpldata.getCode())) {
                    List<TemplateData.ResultBean.TemplateDTOsBean> templateDTOList =
                            tpldata.getResult().getTemplateDTOs();
                    int hasNextPage = tpldata.getResult().getHasNextPage();
                    boolean b = hasNextPage == 0;
                    if (templateDTOList != null) {
                        // Page 1 has just arrived, so the next loadNextPage asks for page 2. The
                        // list is replaced, not appended.
                        pageIndex = 2;
                        templateList.clear();
                        templateList.addAll(templateDTOList);
                        adapter.notifyDataSetChanged();

                        if (refreshListener != null) {
                            // Mode 0 marks this size as coming from a refresh.
                            refreshListener.onSizeChanged(templateList.size(), 0);
                        }
                    }
                    if (templateList.size() == 0) {
                        titleLayout.setVisibility(GONE);
                    } else {
                        titleLayout.setVisibility(VISIBLE);
                    }
                    if (refreshListener != null) {
                        if (b) {
                            refreshListener.onSizeChanged(-2, 0);
                        } else {
                            refreshListener.onSizeChanged(-1, 0);
                        }
                    }
                }
            }
        });
    }
}
