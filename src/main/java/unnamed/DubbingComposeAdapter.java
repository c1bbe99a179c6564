/*
 * Binds a list of MetaData.Material rows into a grid where each row is either a text slot, edited
 * in a DubbingEditTxt with a live character counter, or an image slot that the user fills by
 * picking a picture and cropping it with UCrop. getView reuses one layout for both kinds and
 * switches which controls are visible through showTextMode, showAddMode and
 * showEditedImageControls. It also attaches fresh click listeners and a new ComposeTextWatcher on
 * every bind. Icon handlers record the acting row in currentPosition and selectedHolder before
 * launching the picker or cropper, and onActivityResult later reads those same fields, so a result
 * must arrive before another row takes over the selection. Text edits are filtered, truncated and
 * written back into the material by the watcher.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.mea.vbgvideo.view.DubbingEditTxt;
import com.iflytek.mea.vbgvideo.view.NoScrollGridView;
import com.iflytek.qxul.vbgvideo.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DubbingComposeAdapter extends ArrayAdapter implements ActivityResultListener {
    private static  final String TAG =DubbingComposeAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private String overLengthMessage;
    /**
     * Shared by all rows: set after the first over-limit toast so that further over-limit edits
     * stay quiet, and cleared when a row's count drops below its maximum or its text is emptied.
     */
    private boolean maxWarningShown=false;
    private ValueListener imageClickListener;
    private List<MetaData.Material> materials;
    private PopHintListener hintListener;
    private int layoutType;
    private boolean landscape;
    private String keyword;
    private ArrayList<String> dubIndexList;
    private Activity activity;
    private NoScrollGridView gridView;
    /**
     * Holder of the row whose icon was last clicked; the crop result and the delete action update
     * this holder's views, and enforceMaxLength reads its text as belonging to currentPosition.
     */
    private ComposeItemHolder selectedHolder;
    private volatile int textLength;
    MetaData.Material currentMaterial;
    /**
     * Length of the last watched text as counted by SpecialCharUtils.getTextLength; the counter
     * and the maximum are compared against this value, not the raw String length.
     */
    int charCount=0;
    /**
     * afterTextChanged tests single characters with String.contains, so every character of this
     * literal, brackets and backslashes included, counts as allowed punctuation, e.g. a trailing
     * space is not listed and gets removed.
     */
    String illegalChars="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";    private EditController dubbingParam;
    /**
     * Row that last received a touch or icon click; getView gives focus only to this row, and
     * onActivityResult and enforceMaxLength act on the material at this position.
     */
    private int currentPosition=0;
    /**
     * Position-to-material cache filled on a row's first bind and again on every text change in
     * that row.
     */
    private HashMap<Integer, MetaData.Material> materialMap=new HashMap<>();
    private boolean textEdited=false;
    private String maxValue;
    private String minValue;
    private String currentText;
    private int imageHeight;
    private int imageWidth;
    private int dubIndex;
    private int touchedPosition;
    private int scrollPosition;
    @Override
    public Object getItem(int position) {
        return  getMaterial(position);
    }



    public DubbingComposeAdapter(Activity context, int textViewResourceId, List<MetaData.Material> objects, NoScrollGridView gridView) {
        // The one list goes both to ArrayAdapter and to materials, so getCount and getMaterial
        // index the same data.
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.materials = objects;
        this.inflater = LayoutInflater.from(getContext());
        // Format string that is later filled with the minimum first and then the maximum.
        overLengthMessage=getContext().getResources().getString(R.string.inputhit);
        this.gridView= gridView;
    }
    public void setScrollPosition(int scrollPosition){
        this.scrollPosition= scrollPosition;
    }
    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public int getLayoutType() {
        return layoutType;
    }
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
    public void setImageClickListener(ValueListener imageClickListener){
        this.imageClickListener = imageClickListener;
    }
    public void setHintListener(PopHintListener hintListener){
        this.hintListener = hintListener;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    // 设置配音位置列表
    public void setDubIndexList(ArrayList<String> dubIndexPos) {
        // Entries must be integer strings, because getView parses each of them with
        // Integer.parseInt on every bind.
        this.dubIndexList = dubIndexPos;
    }

    public ArrayList<String> getDubIndexList(){
        return this.dubIndexList;
    }
    public void setDubbingParam(EditController dubbing) {
        this.dubbingParam = dubbing;
    }
    /**
     * Uses INVISIBLE rather than GONE so the row keeps its space while the picked image and its
     * icons are hidden.
     */
    private void hideImageControls(ComposeItemHolder holder){
        holder.selectImage.setVisibility(View.INVISIBLE);
        holder.selectedLayout.setVisibility(View.INVISIBLE);
        holder.replaceIcon.setVisibility(View.INVISIBLE);
        holder.editIcon.setVisibility(View.INVISIBLE);
        holder.deleteIcon.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Called on every bind, so each listener captures the row's current position and replaces the
     * listener left from the view's previous row. Each icon handler records position and holder
     * before acting, because onActivityResult and the delete code depend on them.
     */
    private void bindClickListeners(final ComposeItemHolder holder, final int position) {
        // 原图点击监听
        holder.origImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    // Float division of this row's size, so a zero height gives Infinity (or NaN
                    // when both are zero) instead of an exception, e.g. 1280/720 gives about 1.78.
                    float ratio = (float) Integer.parseInt(getMaterial(position).getWidth()) / Integer.parseInt(getMaterial(position).getHeight());
                    imageClickListener.onValueChanged(ratio, getMaterial(position).getEdit_ref());
                }
            }
        });
        // 编辑图标点击监听
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 编辑的监听");
                currentPosition = position; 
                selectedHolder = holder;
                MetaData.Material currentImage = getMaterial(currentPosition);
                // 目标URI
                Uri destinationUri = Uri.fromFile(new File(currentImage.getLocalImgPath()));
                UCrop.Options options = new UCrop.Options();
                UCrop.of(currentImage.getLocalUri(), destinationUri)
                        .withAspectRatio( Float.parseFloat(currentImage.getWidth()), Float.parseFloat(currentImage.getHeight()))
                        .withMaxResultSize(Integer.parseInt(currentImage.getWidth()), Integer.parseInt(currentImage.getHeight()))
                        .withOptions(options)
                        .start(activity);
            }
        });
        //替换图标点击监听
        holder.replaceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 替换的监听");
                // Runs while currentPosition and selectedHolder still point at the previously
                // selected row, so that row's text is cut to its maximum before the selection
                // moves here.
                enforceMaxLength(position,holder);
                currentPosition = position;
                selectedHolder = holder;
                openImagePicker();
            }
        });
        //删除图标点击监听
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 删除的监听");
                enforceMaxLength(position,holder);
                currentPosition = position;
                selectedHolder = holder;
                // This local shadows the currentMaterial field, so the thread deletes this row's
                // file even if a later getView reassigns the field.
                final MetaData.Material currentMaterial = getMaterial(currentPosition);
                // The file is deleted on a background thread while the row is reset at once on the
                // UI thread; the material is marked not added and the row returns to add mode
                // without waiting for the deletion.
                Thread deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File image = new File(currentMaterial.getLocalImgPath());
                        if (image.exists()) {
                            image.delete();
                        }
                    }
                });
                deleteThread.start();
                selectedHolder.selectImage.setImageBitmap(null);
                currentMaterial.setAdded(false);
                showAddMode(selectedHolder);

            }
        });
        //添加图标点击监听
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enforceMaxLength(position,holder);
                currentPosition = position;
                selectedHolder = holder;
                openImagePicker();
            }
        });

    }


    public MetaData.Material getMaterial(int position) {
        return materials.get(position);
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Type "type" maps to 0 (text mode) and "image" maps to 1; any other value, null included,
        // falls back to 0. Both kinds inflate the same layout, and the count of 2 keeps recycled
        // views within one kind.
        final MetaData.Material currentMaterial = getMaterial(position);
        final String materialType = currentMaterial.getType();
        if ("type".equals(materialType)) {
            return 0;
        } else if ("image".equals(materialType)) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int typeResult = getItemViewType(position);
        // Overwritten on each bind, so once getView returns the field holds the last bound row,
        // which is not necessarily the selected one.
        currentMaterial = getMaterial(position);
        boolean isEdited = currentMaterial.isAdded();
        final ComposeItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dubbing_compose_item, parent, false);
            holder = new ComposeItemHolder();
            holder.origImage = (ImageView) convertView.findViewById(R.id.orig_img);
            holder.indexText = (TextView) convertView.findViewById(R.id.index_tv);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.edit_tv);
            holder.replaceIcon = (ImageView) convertView.findViewById(R.id.replace_tv);
            holder.deleteIcon =  (ImageView) convertView.findViewById(R.id.delete_tv);
            holder.inputEdit= (DubbingEditTxt) convertView.findViewById(R.id.input_et);
            holder.addImage= (ImageView) convertView.findViewById(R.id.add_img);
            holder.numberText= (TextView) convertView.findViewById(R.id.number_tv);
            holder.bottomLine=  convertView.findViewById(R.id.bottomline);
            holder.topLine =convertView.findViewById(R.id.topline);
            //左边原图部分
            holder.numberLayout=(RelativeLayout)convertView.findViewById(R.id.number_layout);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
            holder.defaultImage=(ImageView)convertView.findViewById(R.id.default_img);
            holder.bottomView =convertView.findViewById(R.id.view_bottom);
            holder.leftLayout= (RelativeLayout)convertView.findViewById(R.id.left_layout);
            holder.replaceAnchor= (TextView)convertView.findViewById(R.id.replace_anchor);
            holder.selectedLayout =(RelativeLayout)convertView.findViewById(R.id.sicselected);
            convertView.setTag(holder);
        }
        else {
            holder = (ComposeItemHolder) convertView.getTag();
        }
        if(materialMap.get(position)==null){
            // Stored only on the first bind of a position; later changes are stored by the text
            // watcher.
            materialMap.put(position, getMaterial(position));
        }
        //记录当前layout的类型
        int layoutType =getLayoutType();

        ViewGroup.LayoutParams params= holder.origImage.getLayoutParams();

        // Landscape with layout type 2 makes the original preview 55 dp wide and 100 dp tall;
        // every other case makes it 100 dp wide and 55 dp tall.
        if(isLandscape()) {
            if (layoutType == 2) {

                params.height = dpToPx(getContext(), 100);
                params.width = dpToPx(getContext(), 55);
                holder.origImage.setLayoutParams(params);
            } else {
                Log.d(TAG, "getView: 1h");
                params.height = dpToPx(getContext(), 55);
                params.width= dpToPx(getContext(), 100);
                holder.origImage.setLayoutParams(params);
            }
        }else{
            params.height = dpToPx(getContext(), 55);
            params.width= dpToPx(getContext(), 100);
            holder.origImage.setLayoutParams(params);
        }
        //初始化配音对象
        holder.inputEdit.setDubbing(0,dubbingParam);
        //  给最后一项添加下边框
        if (position == getCount()-1) {
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setVisibility(View.GONE);
        }

        // 初始化底线和顶线可见性
        if (position == getCount() - 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // A single row is both first and last, so this restores the bottom line that the last-row
        // rule just hid.
        if (getCount() == 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // 设置项目的顶线可见性（第一项隐藏，其它显示）
        if (position == 0) {
            holder.topLine.setVisibility(View.INVISIBLE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        // Reset first, because a recycled view may still carry another row's expanded state; the
        // loop below expands it again when needed.
        holder.inputEdit.setExpanded(false);
        // Touching a row's text makes it current. When the content overflows, the parent is told
        // not to intercept, so the text scrolls instead of the grid, and interception is allowed
        // again on ACTION_UP. Returning false lets the EditText still handle the event.
        holder.inputEdit.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentPosition = position;
                touchedPosition=position;
                if(v.getId() == R.id.input){
                    if(isTextScrollable(holder.inputEdit.getEditText())){
                        //此方法意思为是否允许父View“抢夺”TouchEvent事件,其参数代表是否禁止。
                        // 也就是说requestDisallowInterceptTouchEvent(true);//不允许contentParent来拦截TouchEvent事件，
                        // 如果为false就可以拦截，也就可以自已操作滑动之类的事件了.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
        int dubPos;
        // Rebuilt from the string list on every bind; a non-numeric entry throws
        // NumberFormatException here.
        final List<Integer> dubIndexList = new ArrayList<>();
       ArrayList<String> dubpo = getDubIndexList();
        if(dubpo!=null && dubpo.size()>0) {
            for (int i = 0; i < dubpo.size(); i++) {
                dubPos = Integer.parseInt(dubpo.get(i));
                dubIndex = dubPos;
                dubIndexList.add(dubIndex);
            }
        }else{
            Log.d(TAG, "getView: dubindexlist is null");
        }
        if(dubIndexList != null) {
            for(int i = 0; i < dubIndexList.size(); i++) {
                //如果是配音项的前一个，则expanded为true
                if(position == dubIndexList.get(i) - 1) {
                    holder.inputEdit.setExpanded(true);
                }
            }
        }else{
            Log.d(TAG, "getView: dubposlist is null");
        }

        switch (typeResult) {
            case 0: {
                showTextMode(holder);
                // ComposeTextWatcher finds the material it updates through this tag, not through
                // its position.
                holder.inputEdit.setTag(currentMaterial);
                if (materialMap.get(position) != null) {
                    holder.inputEdit.getEditText().setText(currentMaterial.getText());
                    if (materialMap.get(position).getText() != null) {
                        if (currentMaterial.getText() != null) {
                            int textLength = SpecialCharUtils.getTextLength(currentMaterial.getText().toString());
                            // Counter shows the SpecialCharUtils length over the material's
                            // maximum, e.g. "12/30".
                            holder.numberText.setText(textLength + "/" + currentMaterial.getMax());
                        }
                    } else {
                        holder.inputEdit.getEditText().setHint("输入要替换的文本");
                        holder.numberText.setText("0/" + currentMaterial.getMax());
                    }
                } else {
                    holder.inputEdit.getEditText().setHint("输入要替换的文本");
                    holder.numberText.setText("0/" + currentMaterial.getMax());
                }
                break;
            }
            case 1: {
                // Edited image rows load the cropped local file without disk or memory caching, so
                // a re-crop to the same path shows up.
                if (isEdited) {
                    showEditedImageControls(holder);
                    Glide.with(getContext()).load(currentMaterial.getLocalImgPath()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.selectImage);
                } else {
                    showAddMode(holder);
                }
                // Parsed on every image-row bind, so non-numeric size strings throw here.
                imageHeight = Integer.parseInt(currentMaterial.getHeight());
                imageWidth = Integer.parseInt(currentMaterial.getWidth());
            }
            break;
            default:
                break;

        }
        //第0项显示气泡提示
        if (position == 0 && hintListener != null) {
            // Fires each time row 0 is bound, so the hint can be requested more than once as the
            // grid rebinds.
            hintListener.onPopHint(holder.defaultImage);
        }
        holder.indexText.setText("" + (position + 1));
        maxValue=currentMaterial.getMax();
        minValue=currentMaterial.getMin();
        currentText=holder.inputEdit.getEditText().getText().toString();
        //由于item可以回收，因此需要将没有获得光标的item的状态恢复一下，否则会出现多个item同时显示光标的现象
        if (currentPosition == position) {
            holder.inputEdit.getEditText().requestFocus();
            // Places the cursor at the end of the existing text.
            holder.inputEdit.getEditText().setSelection(holder.inputEdit.getEditText().getText().toString().length());
        } else {
            holder.inputEdit.getEditText().clearFocus();
        }
        System.currentTimeMillis();
        // 绑定监听器
        bindClickListeners(holder,position);
        holder.replaceAnchor.setVisibility(View.GONE);
        // The placeholder shows while loading and when loading fails, and is hidden once the
        // bitmap arrives; this source image is cached on disk, unlike the cropped image.
        Glide.with(getContext()).load(currentMaterial.getEdit_ref()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(holder.origImage) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                holder.defaultImage.setVisibility(View.VISIBLE);
            }
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                holder.origImage.setImageBitmap(resource);
                holder.origImage.setVisibility(View.VISIBLE);
                holder.defaultImage.setVisibility(View.GONE);
            }


            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                holder.origImage.setVisibility(View.INVISIBLE);
                holder.defaultImage.setVisibility(View.VISIBLE);
            }
        });
        //监听输入框内的文本变化
        if (holder.textWatcher != null) {
            holder.inputEdit.getEditText().removeTextChangedListener(holder.textWatcher);
        }
        holder.textWatcher = new ComposeTextWatcher(holder, position);
        holder.inputEdit.getEditText().addTextChangedListener(holder.textWatcher);
        return convertView;
    }
    /**
     * 判断EditText是否可以进行上下滚动
     * */
    private boolean isTextScrollable(EditText editText){
        int scrollY = editText.getScrollY(); //已滚动的距离
        //整个内容的高度-输入框的高度(除去padding)，得到可滚动的范围
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (0 == scrollRange) {
            return false;
        } else {
            // With a range of 120, scrollY 0 gives 0 < 119 and returns true; a range of 1 or less
            // at scrollY 0 returns false.
            return scrollY > 0 || scrollY < scrollRange-1;
        }
    }

    /**
     * Works from currentPosition and selectedHolder rather than from its parameters. Only
     * materials of type "text" are checked, using plain String length; text over the maximum is
     * cut to its first max characters, e.g. 14 characters with max 10 keeps 10, a toast shows min
     * and max, and the material takes the shortened text. Empty text and text within the limit are
     * left unchanged.
     */
    private void enforceMaxLength(int position,ComposeItemHolder holder) {
        if(selectedHolder!=null) {
            MetaData.Material material = getMaterial(currentPosition);
            if (material.getType().equals("text")) {
                int len = selectedHolder.inputEdit.getEditText().getText().toString().length();
                int max = Integer.parseInt(material.getMax());
                int min = Integer.parseInt(material.getMin());
                if (len != 0) {
                    if (len > max) {
                        String msg = String.format(overLengthMessage, min, max);
                        selectedHolder.inputEdit.getEditText().setText(selectedHolder.inputEdit.getEditText().getText().toString().substring(0, max));
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        material.setText(selectedHolder.inputEdit.getEditText().getText().toString());
                    }
                }
            }
        }
    }


    public static int dpToPx(Context context,float dp) {
        // Adds 0.5 before truncating so the result is rounded, e.g. 55 dp at density 1.5 is 82.5 +
        // 0.5, giving 83 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * Shows the counter and hides every add and image control, so a text row never shows image
     * actions.
     */
    private void showTextMode(ComposeItemHolder holder){
        holder.numberLayout.setVisibility(View.VISIBLE);
        holder.addImage.setVisibility(View.INVISIBLE);
        holder.addLayout.setVisibility(View.INVISIBLE);
        hideImageControls(holder);
    }

    /**
     * Asks for any openable image under request code 2; the result goes to the activity, which has
     * to pass it to onActivityResult for the crop step to start.
     */
    private void openImagePicker(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled pick or crop, leaves the row
        // unchanged.
        if(resultCode==Activity.RESULT_OK){
            // Both branches act on the row that was recorded in currentPosition when the picker or
            // cropper was launched.
            MetaData.Material  currentImage = getMaterial(currentPosition);
            Log.d(TAG, "onActivityResult: REQUEST_PHOTO=2");
            if(requestCode== 2){
                Uri uri = data.getData();
                if (uri != null) {
                    // Kept on the material so the edit icon can later crop the same source again.
                    currentImage.setLocalUri(uri);
                    Uri destinationUri = Uri.fromFile(new File(currentImage.getLocalImgPath()));
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionQuality(50);//创建新文件时候用于压缩。
                    // Aspect ratio and maximum output size both come from the material's width and
                    // height strings, e.g. 720 and 1280 give a 720:1280 crop of at most 720 by
                    // 1280 pixels.
                    UCrop.of(currentImage.getLocalUri(), destinationUri)
                            .withAspectRatio(Float.parseFloat(currentImage.getWidth()), Float.parseFloat(currentImage.getHeight()))
                            .withMaxResultSize(Integer.parseInt(currentImage.getWidth()), Integer.parseInt(currentImage.getHeight()))
                            .withOptions(options)
                            .start(activity);
                    Log.d(TAG, "REQUEST_PHOTO uri:"+uri);
                }
            }

            Log.d(TAG, "onActivityResult: REQUEST_CROP=69");
            // The cropped file lands at the material's local image path; the selected row switches
            // to edited mode, the material is marked added, and caching is skipped so a repeat
            // crop to the same path shows the new image.
            if(requestCode == UCrop.REQUEST_CROP){
                Log.d(TAG, "UCrop.REQUEST_PHOTO_CROP");
                final Uri resultUri = UCrop.getOutput(data);
                showEditedImageControls(selectedHolder);
                currentImage.setAdded(true);
                Glide.with(getContext()).load(resultUri.getPath()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(selectedHolder.selectImage);
                Log.d(TAG, "file uri:"+resultUri.getPath());
            }

        }
    }
   /**
    * Shows only the add button area; the counter and every image control are hidden.
    */
   private void showAddMode(ComposeItemHolder holder){
       holder.numberLayout.setVisibility(View.INVISIBLE);
       holder.addImage.setVisibility(View.VISIBLE);
       holder.addLayout.setVisibility(View.VISIBLE);
       hideImageControls(holder);
   }

    /**
     * Shows the picked image with its replace, edit and delete icons and hides the add area and
     * the counter.
     */
    private void showEditedImageControls(ComposeItemHolder holder){
        holder.numberLayout.setVisibility(View.INVISIBLE);
        holder.addImage.setVisibility(View.INVISIBLE);
        holder.addLayout.setVisibility(View.INVISIBLE);
        holder.selectImage.setVisibility(View.VISIBLE);
        holder.selectedLayout.setVisibility(View.VISIBLE);
        holder.replaceIcon.setVisibility(View.VISIBLE);
        holder.editIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Views of one inflated row, stored as the row view's tag; textWatcher remembers the listener
     * on inputEdit so that the next bind can remove it.
     */
    static class ComposeItemHolder {
        public TextView indexText;
        public ImageView selectImage;
        public ImageView origImage;
        public ImageView editIcon;
        public ImageView replaceIcon;
        public ImageView deleteIcon;
        public DubbingEditTxt inputEdit;
        public TextView numberText;
        public ImageView addImage;
        public LinearLayout addLayout;
        public View bottomLine;
        public View topLine;
        public RelativeLayout leftLayout;
        private TextView replaceAnchor; // 锚点
        private RelativeLayout selectedLayout;
        public ImageView defaultImage;
        public RelativeLayout numberLayout;
        public View bottomView;
        public ComposeTextWatcher textWatcher;

        private ComposeItemHolder() {}
    }
    /**
     * Created per bind with one holder and position; only afterTextChanged does any work.
     */
    class ComposeTextWatcher implements TextWatcher {
        private ComposeItemHolder holder;
        private int position;
        public ComposeTextWatcher(ComposeItemHolder holder,int position) {
            this.holder=holder;
            this.position=position;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            Log.d(TAG, "afterTextChanged: ");
            // Each change refreshes this row's cache entry and sets the shared edited flag.
            materialMap.put(position,getMaterial(position));
            textLength=editable.toString().length();
            charCount=SpecialCharUtils.getTextLength(editable.toString());
            textEdited=true;
            MetaData.Material material=(MetaData.Material)holder.inputEdit.getTag();
            int textMax;
            // A missing maximum becomes 0, treated as a limit of 0 characters.
            if(material.getMax()!=null){
                textMax=Integer.parseInt(material.getMax());
            }else{
                textMax=0;
            }
            int textMin=Integer.parseInt(material.getMin());
            if(textLength >0) {
             // Non-empty text marks the material as added and clears the counter until it is
             // rewritten below.
             material.setAdded(true);
             holder.numberText.setText("");
            // Only the last character is checked, e.g. typing a space after "ab" removes it and
            // leaves "ab"; deleting from the Editable here makes Android call afterTextChanged
            // again for the shorter text.
            if(!Character.isDigit(editable.charAt(textLength - 1)) && !Character.isLetter(editable.charAt(textLength - 1))&&!illegalChars.contains(""+editable.charAt(textLength - 1))){
               editable.delete(textLength - 1, textLength);
                                               }
                // Over the limit, the text is cut from the index SpecialCharUtils.getTruncateIndex
                // returns for textMax, and the toast shows once until the count falls below the
                // maximum; a count equal to the maximum leaves the flag as it was.
                if(charCount > textMax) {
                    //获得按最大长度截断的位置
                    int cutPos=SpecialCharUtils.getTruncateIndex(editable.toString(),textMax);
                    editable.delete(cutPos, textLength);
                    Log.d(TAG, "len>max :" +maxWarningShown);
                    if(!maxWarningShown) {
                        String msg = String.format(overLengthMessage, textMin, textMax);
                        Log.d(TAG, "len>max" + msg);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                          }
                   maxWarningShown=true;
                } else if(charCount < textMax) {
                    maxWarningShown = false;
                }
        }
             else{
                    maxWarningShown=false;
                    material.setAdded(false);
                }
            // The material always receives the editable's text as it stands after any deletions
            // above, and the counter is rewritten, e.g. "5/20".
            material.setText(editable.toString());
            holder.numberText.setText(charCount + "/" + textMax);
        }
    }
}
