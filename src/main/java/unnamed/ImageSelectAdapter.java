/*
 * Binds a list of materials to list rows and drives the editing done on each row. A row with type
 * "image" can pick an image, crop it into the material's local file, and show, replace or delete
 * it; every other row is an input box that filters and caps its text and shows a "length/max"
 * counter. Every row also loads a reference bitmap from the material's edit_ref. Each click stores
 * focusedPosition and selectedHolder before starting the picker or cropper, and the hosting
 * activity must pass its results to onActivityResult, which applies them to that stored row. A
 * 1-based selectedPosition string marks one row whose anchor and touch send Bundles to the
 * handlers set through the setters.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.iflytek.mea.vbgvideo.bean.MetaData;
import com.iflytek.qxul.vbgvideo.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class ImageSelectAdapter extends ArrayAdapter implements ActivityResultListener {

    private final static String TAG = ImageSelectAdapter.class.getSimpleName();
    private Activity activity;
    private List<MetaData.Material> materials;
    private LayoutInflater inflater;
    private ListView listView;

    /**
     * Set on every text change and read only inside the watcher, so it holds the length of the
     * last text edited in any row.
     */
    private volatile int textLength;
    private String limitFormat;
    /**
     * Stays true while a row sits at its limit, so the over-limit toast shows once per overflow
     * rather than on every extra keystroke.
     */
    private boolean maxExceeded = false;
    /**
     * Overwritten each time an image row is bound, so it holds the size of the last bound image
     * row, not of a chosen row.
     */
    private int imageWidth, imageHeight;
    /**
     * Starts at 0, so the first row takes input focus on its first bind until a click or touch
     * moves it.
     */
    private int focusedPosition = 0;
    /**
     * Paired with focusedPosition; onActivityResult and enforceTextLimit act on this holder, so
     * both must be set before the picker or cropper starts.
     */
    private ViewHolder selectedHolder;
    /**
     * Shared mutable field: getView sets it to each row as it binds it, and the replace-row touch
     * listener sets it again.
     */
    MetaData.Material currentItem;
    private ValueListener cropListener;
    private PopHintListener hintListener;
    private Handler customHandler, replaceHandler;
    private String maxLength, minLength, editContent;
    private int midIndex;
    private String editRef;
    private String dubbingText;
    private String selectedPosition;
    // 允许输入的标点符号
    String punctuationChars = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";

    /**
     * Parsed from selectedPosition, which is 1-based, so the matching row index is replacePos - 1.
     */
    private int replacePos;//替换的位置
    /**
     * The int default is 0, so until a value is set no row matches retryPos - 1 and the retry
     * block in getView does nothing.
     */
    private  int retryPos;

    public int getRetryPos() {
        return retryPos;
    }

    public void setRetryPos(int retryPos) {
        this.retryPos = retryPos;
    }

    public void setCropListener(ValueListener cropListener) {
        this.cropListener = cropListener;
    }

    public void setHintListener(PopHintListener hintListener) {
        this.hintListener = hintListener;
    }

    /**
     * Holds a decimal number as a string; "-1" hides the replace anchor, null leaves it untouched,
     * and any other value must parse as an int.
     */
    public void setSelectedPosition(String selectedPosition) {
        this.selectedPosition = selectedPosition;

    }
    public String getSelectedPosition(){
        return  selectedPosition;
    }

    public void setCustomHandler(Handler customHandler) {
        this.customHandler = customHandler;
    }

    public void setReplaceHandler(Handler replaceHandler) {

        this.replaceHandler = replaceHandler;
    }

    /**
     * The row layout id goes to the base class, but getView inflates compose_item for every row
     * whatever is passed here.
     */
    public ImageSelectAdapter(Activity activity, int rowLayoutId,
                              List<MetaData.Material> materials, ListView listView) {
        super(activity, rowLayoutId, materials);
        this.activity = activity;
        this.materials = materials;
        inflater = LayoutInflater.from(activity);
        // Read once; it is later formatted with min then max for the limit toast.
        limitFormat = getContext().getResources().getString(R.string.inputhit);
        this.listView = listView;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    public MetaData.Material getMaterial(int index) {
        return materials.get(index);
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    /**
     * Only "image" maps to type 1; "type", "text", null and any other value all map to 0, the
     * text-row type.
     */
    @Override
    public int getItemViewType(int position) {
        String type = getMaterial(position).getType();
        if("type".equals(type)) {
            return 0;
        } else if("image".equals(type)) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder rowViewHolder;
        int type = getItemViewType(position);
        currentItem = getMaterial(position);
        boolean added = currentItem.isAdded();
        // Every row type uses the same layout, so a recycled view of either type can be reused
        // once its visibilities are reset below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.compose_item, parent, false);
            rowViewHolder = new ViewHolder();

            rowViewHolder.origImage = (ImageView) convertView.findViewById(R.id.orig_img);
            rowViewHolder.indexText = (TextView) convertView.findViewById(R.id.index_tv);
            rowViewHolder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);
            rowViewHolder.editButton = (TextView) convertView.findViewById(R.id.edit_tv);
            rowViewHolder.replaceButton = (TextView) convertView.findViewById(R.id.replace_tv);
            rowViewHolder.deleteButton = (TextView) convertView.findViewById(R.id.delete_tv);
            rowViewHolder.inputEdit = (EditText) convertView.findViewById(R.id.input_et);
            rowViewHolder.addImage = (ImageView) convertView.findViewById(R.id.add_img);
            rowViewHolder.numberText= (TextView) convertView.findViewById(R.id.number_tv);
            rowViewHolder.bottomLine = convertView.findViewById(R.id.bottomline);
            rowViewHolder.numberLayout = (RelativeLayout) convertView.findViewById(R.id.number_layout);
            rowViewHolder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
            rowViewHolder.defaultImage = (ImageView) convertView.findViewById(R.id.default_img);
            rowViewHolder.bottomView = convertView.findViewById(R.id.view_bottom);
            rowViewHolder.leftLayout= (RelativeLayout) convertView.findViewById(R.id.left_layout);
            rowViewHolder.replaceAnchor= (TextView) convertView.findViewById(R.id.replace_anchor);
            convertView.setTag(rowViewHolder);
        } else {
            rowViewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the last row shows the bottom spacer and hides its separator line; every other row
        // gets the opposite.
        if (position == getCount() - 1) {
            rowViewHolder.bottomView.setVisibility(View.VISIBLE);
        } else {
            rowViewHolder.bottomView.setVisibility(View.GONE);
        }



        if (position == getCount() - 1) {
            rowViewHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            rowViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }


        if("-1".equals(getSelectedPosition())){
            rowViewHolder.replaceAnchor.setVisibility(View.GONE);
        } else if(getSelectedPosition()!=null) {
            replacePos = Integer.parseInt(getSelectedPosition());


            // Example: selectedPosition "3" shows the anchor on row 2 and sets midIndex to 3, the
            // same 1-based value.
            if(position==replacePos-1) {
                Log.d(TAG, "getView: pos="+position);
                rowViewHolder.replaceAnchor.setVisibility(View.VISIBLE);

                editRef = currentItem.getEdit_ref();
                midIndex = position + 1;
            } else {
                rowViewHolder.replaceAnchor.setVisibility(View.GONE);
            }
        }



        // populate quote data
        switch (type) {
            case 0:
                showTextMode(rowViewHolder);
                // The tag lets the shared TextWatcher find which material this input box now
                // belongs to after the view is recycled.
                rowViewHolder.inputEdit.setTag(currentItem);
                if (added) {
                    rowViewHolder.inputEdit.setText(currentItem.getText());
                    // The counter shows the stored text length against max, for example "5/20" for
                    // "hello" with a max of "20".
                    rowViewHolder.numberText.setText(currentItem.getText().length() + "/" + currentItem.getMax());
                } else {
                    rowViewHolder.inputEdit.setText("");
                    rowViewHolder.numberText.setText("0"+ "/" + currentItem.getMax());
                }
                break;
            case 1:
                Log.d(TAG, "getView:Image added= " + added);
                if (added) {
                    showImageControls(rowViewHolder);
                    Log.d(TAG, "item.getLocalImgPath():" + currentItem.getLocalImgPath());
                    // Both caches are skipped, so a file rewritten by a later crop at the same
                    // path is read again rather than served stale.
                    Glide.with(getContext()).load(currentItem.getLocalImgPath()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rowViewHolder.selectImage);

                } else {
                    showAddMode(rowViewHolder);
                }
                // These shared fields keep the size of the last bound image row. They feed the
                // 10088 bundle, and non-numeric values throw.
                imageHeight = Integer.parseInt(currentItem.getHeight());
                imageWidth = Integer.parseInt(currentItem.getWidth());
                break;
        }

        if (position == 0) {
            //set popupwindow anchor
            if (hintListener != null) {
                hintListener.onPopHint(rowViewHolder.defaultImage);
            }
        }
        rowViewHolder.indexText.setText(""+(position+1));
        //load image by url
        ViewHolder rowViewHolderRef = rowViewHolder;
        // A recycled holder may still have a load running for its earlier row, and clearing it
        // stops that bitmap from landing on this row.
        if (rowViewHolder.refTarget != null) {
            Glide.clear(rowViewHolder.refTarget);
        }
        // The callbacks toggle between the placeholder image and the reference image: placeholder
        // while loading and on failure, the bitmap once ready.
        rowViewHolder.refTarget = Glide.with(getContext()).load(currentItem.getEdit_ref()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                rowViewHolderRef.defaultImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                rowViewHolderRef.origImage.setImageBitmap(bitmap);
                rowViewHolderRef.origImage.setVisibility(View.VISIBLE);
                rowViewHolderRef.defaultImage.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                super.onLoadFailed(exception, errorDrawable);
                rowViewHolderRef.origImage.setVisibility(View.INVISIBLE);
                rowViewHolderRef.defaultImage.setVisibility(View.VISIBLE);
            }
        });

        maxLength = currentItem.getMax();
        minLength = currentItem.getMin();
        // Captured at bind time.
        editContent = rowViewHolder.inputEdit.getText().toString();


        // Keeps focus on the row last clicked or touched across rebinds and puts the cursor at the
        // end of its text.
        if (focusedPosition == position) {
            rowViewHolder.inputEdit.requestFocus();
            rowViewHolder.inputEdit.setSelection(rowViewHolder.inputEdit.getText().toString().length());
        } else {
            rowViewHolder.inputEdit.clearFocus();
        }
        // Taken at bind time; the anchor click below compares against this value, not the time of
        // the click.
        long currentTime = System.currentTimeMillis();

        if (!"-1".equals(getSelectedPosition())) {

            if (AppConfig.pendingShareName == null) {
                rowViewHolder.replaceAnchor.setBackgroundResource(R.drawable.roundrectgrey);
            } else {
                // The highlighted background is used only when pendingShareName is set and the
                // bind time lies between lastSyncTime and lastUpdateTime, both ends included.
                if (AppConfig.lastSyncTime <= currentTime && AppConfig.lastUpdateTime >= currentTime) {
                    rowViewHolder.replaceAnchor.setBackgroundResource(R.drawable.roundrect);
                } else {
                    rowViewHolder.replaceAnchor.setBackgroundResource(R.drawable.roundrectgrey);
                }
            }


            rowViewHolder.replaceAnchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.pendingShareName == null) {
                        //vip用户才能替换
                        Toast.makeText(activity, "vip用户才能替换主播哦", Toast.LENGTH_SHORT).show();
                    } else {

                        // Same check as the background above; on success message 10087 carries the
                        // row's current text and its max and min strings, so customHandler must be
                        // set first.
                        if (AppConfig.lastSyncTime <= currentTime && AppConfig.lastUpdateTime >= currentTime) {

                            Log.d(TAG, "mCustomizeLlevel: handler发出消息");
                            Message msg = Message.obtain();
                            msg.what = 10087;
                            Bundle bundle = new Bundle();
                            bundle.putString("edit", rowViewHolderRef.inputEdit.getText().toString());
                            bundle.putString("max", getMaterial(position).getMax());
                            bundle.putString("min", getMaterial(position).getMin());
                            msg.obj = bundle;
                            customHandler.sendMessage(msg);

                        } else {

                            Toast.makeText(activity, "vip用户才能替换主播哦", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        bindListeners(rowViewHolder, position);
        //在replacepos的位置上显示文本或提示文字
        if("-1".equals(getSelectedPosition())){
            rowViewHolder.replaceAnchor.setVisibility(View.GONE);
        } else if(getSelectedPosition()!=null) {
            replacePos = Integer.parseInt(getSelectedPosition());

            // The material is fetched for every row, so replacePos - 1 must be a valid index
            // whenever selectedPosition is set.
            MetaData.Material material=getMaterial(replacePos-1);
            Log.d(TAG, "getView:h.it.getText= "+material.getText());
            String text=material.getText();
            if(position==replacePos-1) {
                // Putting the stored text in the box and marking it added keeps the replace row's
                // content after a rebind; with no text only a hint is set.
                if (text != null) {
                    rowViewHolder.inputEdit.setText("" + text);
                    getMaterial(replacePos-1).setAdded(true);
                } else {
                    rowViewHolder.inputEdit.setHint("输入要替换的文本");
                }
            } else {
                rowViewHolder.inputEdit.setHint("输入要替换的文本");
            }
        }

        // -1 means no retry. Otherwise the matching row is retrypos - 1, and its text is read when
        // that row is bound.
        if(getRetryPos()!=-1) {
            Log.d(TAG, "getView: getRetrypos");
            int retrypos=getRetryPos();
            Log.d(TAG, "getView:retrypos= "+retrypos);
            // The text is read only for the matching row, so a retryPos of 0 never calls
            // getMaterial(-1).
            String text = position == retrypos - 1 ? getMaterial(retrypos - 1).getText() : null;
            Log.d(TAG, "getView: text="+text);
            if(position==retrypos-1) {
                if(text!=null){
                    Log.d(TAG, "getView:pos= "+position);
                    getMaterial(retrypos-1).setAdded(true);
                }else {
                    rowViewHolder.inputEdit.setHint("输入要替换的文本");
                }
            }

        }

        return convertView;
    }

    /**
     * Wires one row's buttons, touch and text watcher. Listeners close over this row's position
     * and holder, and each bind replaces them, so a recycled view always acts on the row it now
     * shows.
     */
    private void bindListeners(final ViewHolder holderref, final int positionref) {
        holderref.origImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cropListener != null) {
                    // Float division of this row's size, e.g. 1080 / 1920 = 0.5625. A height of 0
                    // gives Infinity or NaN instead of throwing.
                    float aspectRatio = (float) Integer.parseInt(getMaterial(positionref).getWidth()) / Integer.parseInt(getMaterial(positionref).getHeight());
                    cropListener.onValueChanged(aspectRatio, getMaterial(positionref).getEdit_ref());
                }
            }
        });
        // Crops the image already picked again, from its local Uri into its local file at the
        // material's width:height ratio with that size as the cap; the result arrives in
        // onActivityResult as UCrop.REQUEST_CROP.
        holderref.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: 编辑的监听");
                // Must run before the crop starts, since the crop result is applied to the row
                // these two fields point at.
                focusedPosition = positionref;
                selectedHolder = holderref;
                MetaData.Material mate = getMaterial(focusedPosition);

                Uri output=Uri.fromFile(new File(mate.getLocalImgPath()));

                UCrop.Options options = new UCrop.Options();

                UCrop.of(mate.getLocalUri(), output)
                        .withAspectRatio(
                                Float.parseFloat(mate.getWidth()),
                                Float.parseFloat(mate.getHeight())
                        )
                        .withMaxResultSize(
                                Integer.parseInt(mate.getWidth()),
                                Integer.parseInt(mate.getHeight())
                        )
                        .withOptions(options)
                        .start(activity);


            }
        });

        holderref.replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //先验证内容长度，超出范围更改内容，再跳转其他页面
                Log.d(TAG, "onClick: 替换的监听");
                // Runs before the fields below change, so it trims the previously focused row's
                // text, not this row's.
                enforceTextLimit(positionref, holderref);
                focusedPosition = positionref;
                selectedHolder = holderref;
                // Uses request code 2, which onActivityResult answers by starting the crop.
                openImagePicker();
            }
        });
        holderref.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: 删除的监听");
                enforceTextLimit(positionref, holderref);
                focusedPosition = positionref;
                selectedHolder = holderref;
                final MetaData.Material material = getMaterial(focusedPosition);
                // The file is deleted on a background thread while the row is cleared at once,
                // without waiting for the deletion.
                Thread delThread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File deleteFile=new File(material.getLocalImgPath());
                        if(deleteFile.exists()){
                            deleteFile.delete();
                        }
                    }
                });
                delThread.start();
                selectedHolder.selectImage.setImageBitmap(null);
                // Clearing added makes later binds show the add controls instead of reloading the
                // deleted file.
                material.setAdded(false);
                showAddMode(selectedHolder);
            }
        });
        holderref.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先验证内容长度，超出范围更改内容，再跳转其他页面
                enforceTextLimit(positionref, holderref);
                focusedPosition = positionref;
                selectedHolder = holderref;
                openImagePicker();
            }
        });

        //在动态生成的控件上设置监听器
        if (getSelectedPosition() != null && !"-1".equals(getSelectedPosition())) {
            replacePos = Integer.parseInt(getSelectedPosition());
            if (positionref == replacePos - 1) {
                // Only the replace row gets this listener; the other rows get the second listener
                // when a selection is set.
                holderref.inputEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acts only on ACTION_DOWN, so a single tap sends one message 10088 rather
                        // than one per move or release event.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            currentItem = getMaterial(replacePos - 1);
                            maxLength = currentItem.getMax();
                            minLength = currentItem.getMin();
                            Message msg = Message.obtain();
                            msg.what = 10088;
                            Bundle bundle = new Bundle();
                            bundle.putString("edit", holderref.inputEdit.getText().toString());
                            bundle.putString("max", maxLength);
                            bundle.putString("min", minLength);

                            bundle.putString("edit_ref", editRef);
                            bundle.putInt("midindex", midIndex);
                            // These are the sizes from the last bound image row, not necessarily
                            // from the replace row.
                            bundle.putInt("imageW", imageWidth);
                            bundle.putInt("imageH", imageHeight);
                            msg.obj = bundle;
                            replaceHandler.sendMessage(msg);

                            if (dubbingText != null) {

                                holderref.inputEdit.setText(dubbingText);
                            } else {
                                holderref.inputEdit.setHint("输入要替换的配音文字");
                            }

                            enforceTextLimit(positionref, holderref);
                            focusedPosition = positionref;
                            selectedHolder = holderref;
                        }


                        // Returning false lets the EditText handle the touch as usual, so it still
                        // takes focus and places the cursor.
                        return false;
                    }
                });
            } else {
                holderref.inputEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Runs on every touch event, not only on press: it sets a hint, trims the
                        // previously focused row, then focuses this one.
                        ViewHolder trr = holderref;
                        trr.inputEdit.setHint("输入要替换的文字");

                        enforceTextLimit(positionref, holderref);
                        focusedPosition = positionref;
                        selectedHolder = trr;
                        return false;
                    }
                });
            }
        }
        // Holders are reused, so the old watcher must be removed first; otherwise each rebind
        // would stack another watcher on the same box.
        if (holderref.inputWatcher != null) {
            holderref.inputEdit.removeTextChangedListener(holderref.inputWatcher);
        }
        holderref.inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is read before any deletion below, so the later max check uses the
                // length as typed.
                textLength = s.toString().length();
                MetaData.Material mat = (MetaData.Material) holderref.inputEdit.getTag();
                int max = 0;
                // A missing max counts as 0, while a missing or non-numeric min throws when
                // parsed.
                if (mat.getMax() != null) {
                    max = Integer.parseInt(mat.getMax());
                }
                int min = Integer.parseInt(mat.getMin());

                if (textLength > 0) {
                    mat.setAdded(true);
                    holderref.numberText.setText("");

                    // 如果是以数字、字母和标点为结尾的字符，正常显示即可，否则删除最后一个字符
                    if ((!Character.isDigit(s.charAt(textLength - 1))) && (!Character.isLetter(s.charAt(textLength - 1))) && (!punctuationChars.contains("" + s.charAt(textLength - 1)))) {

                        s.delete(textLength - 1, textLength);

                    }
                    // Example with max 10: typing an 11th character cuts the text back to 10 and
                    // shows the toast once; at exactly 10 the flag stays set, and it clears only
                    // when the text drops below 10.
                    if (textLength > max) {
                        //超出了文字最大数量，设置成最大数量
                        s.delete(max, textLength);
                        Log.d(TAG, "len>max :" + maxExceeded);
                        if (!maxExceeded) {
                            String usageHint = String.format(limitFormat, min, max);
                            Log.d(TAG, "len>max" + usageHint);
                            Toast.makeText(getContext(), usageHint, Toast.LENGTH_SHORT).show();
                        }
                        maxExceeded = true;


                    } else if (textLength < max) {
                        maxExceeded = false;
                    }
                } else {

                    maxExceeded = false;
                    mat.setAdded(false);
                }

                mat.setText(s.toString());

                // The counter is rebuilt from the final text, for example "7/20" for seven
                // characters and a max of "20".
                holderref.numberText.setText("" + s.toString().length() + "/" + max);
            }
        };
        holderref.inputEdit.addTextChangedListener(holderref.inputWatcher);
    }


    /**
     * Works on the row in focusedPosition and selectedHolder rather than on its arguments, and
     * does nothing until a row has been selected once. Only a material typed "text" is checked.
     */
    private void enforceTextLimit(final int positionref, final ViewHolder holderref) {
        if (selectedHolder != null) {
            MetaData.Material material = getMaterial(focusedPosition);
            if (material.getType().equals("text")) {
                int txtlen = selectedHolder.inputEdit.getText().toString().length();

                int text_max = Integer.parseInt(material.getMax());
                int text_min = Integer.parseInt(material.getMin());
                // Example: max 10 with 14 characters keeps the first 10, shows the limit toast and
                // saves the shortened text to the material; empty text is skipped.
                if (txtlen != 0) {
                    if (txtlen > text_max) {
                        //超出了文字最大数量，设置成最大数量
                        String usageHint = String.format(limitFormat, text_min, text_max);
                        selectedHolder.inputEdit.setText(selectedHolder.inputEdit.getText().toString().substring(0, text_max));
                        Toast.makeText(getContext(), usageHint, Toast.LENGTH_SHORT).show();
                        material.setText(selectedHolder.inputEdit.getText().toString());
                    }
                }
            }
        }
    }

    /**
     * The text controls stay in the layout, but the add and image controls are hidden with
     * INVISIBLE, which keeps their space so row height does not change.
     */
    private void showTextMode(ViewHolder holderref) {
        holderref.numberLayout.setVisibility(View.VISIBLE);
        holderref.addImage.setVisibility(View.INVISIBLE);
        holderref.addLayout.setVisibility(View.INVISIBLE);
        hideImageControls(holderref);
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");//只是图像
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult RESULT_OK=" + activity.RESULT_OK);
        Log.d(TAG, "onActivityResult requestCode=" + requestCode);

        if (resultCode == activity.RESULT_OK) {
            MetaData.Material material = getMaterial(focusedPosition);
            Log.d(TAG, "onActivityResult: REQUEST_PHOTO=2");

            // A picked image is stored as the source Uri and at once sent to UCrop, cropping into
            // the material's own local file at 50 percent compression; the crop returns later as a
            // separate result.
            if (requestCode == 2) {

                Uri uri = data.getData();
                if (uri != null) {
                    material.setLocalUri(uri);

                    Uri output=Uri.fromFile(new File(material.getLocalImgPath()));


                    UCrop.Options options = new UCrop.Options();
                    int qua = 50;
                    options.setCompressionQuality(qua);

                    UCrop.of(material.getLocalUri(), output)
                            .withAspectRatio(
                                    Float.parseFloat(material.getWidth()),
                                    Float.parseFloat(material.getHeight())
                            )
                            .withMaxResultSize(
                                    Integer.parseInt(material.getWidth()),
                                    Integer.parseInt(material.getHeight())
                            )
                            .withOptions(options)
                            .start(activity);


                    Log.d(TAG, "REQUEST_PHOTO" + " uri:" + uri);
                }
            }

            Log.d(TAG, "onActivityResult: REQUEST_CROP=" + UCrop.REQUEST_CROP);
            // A separate check from the one above, since the crop comes back in its own call with
            // UCrop.REQUEST_CROP.
            if (requestCode == UCrop.REQUEST_CROP) {
                Log.d(TAG, "UCrop.REQUEST_PHOTO_CROP");

                // The cropped file is loaded by its path with both caches skipped, so a new crop
                // at the same path is shown.
                final Uri uri = UCrop.getOutput(data);
                showImageControls(selectedHolder);
                material.setAdded(true);
                Glide.with(getContext()).load(uri.getPath()).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(selectedHolder.selectImage);

                Log.d(TAG, "file uri:" + uri.getPath());
            }
        }
    }

    /**
     * Shows the add controls for an image row with no image and hides the counter and image
     * buttons.
     */
    private void showAddMode(ViewHolder holderref) {
        holderref.numberLayout.setVisibility(View.INVISIBLE);
        holderref.addImage.setVisibility(View.VISIBLE);
        holderref.addLayout.setVisibility(View.VISIBLE);
        hideImageControls(holderref);
    }

    /**
     * Shows the picked image with its replace, edit and delete buttons and hides the add and
     * counter controls.
     */
    private void showImageControls(ViewHolder holderref) {
        holderref.numberLayout.setVisibility(View.INVISIBLE);
        holderref.addImage.setVisibility(View.INVISIBLE);
        holderref.addLayout.setVisibility(View.INVISIBLE);


        holderref.selectImage.setVisibility(View.VISIBLE);
        holderref.replaceButton.setVisibility(View.VISIBLE);
        holderref.editButton.setVisibility(View.VISIBLE);
        holderref.deleteButton.setVisibility(View.VISIBLE);
    }

    private void hideImageControls(ViewHolder holderref) {
        holderref.selectImage.setVisibility(View.INVISIBLE);
        holderref.replaceButton.setVisibility(View.INVISIBLE);
        holderref.editButton.setVisibility(View.INVISIBLE);
        holderref.deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Caches one row's views for reuse, plus the running reference-image target and the current
     * text watcher so a rebind can cancel or remove them before attaching new ones.
     */
    static class ViewHolder {
        public ImageView origImage;
        public TextView indexText;
        public ImageView selectImage;
        public TextView editButton;
        public TextView replaceButton;
        public TextView deleteButton;
        public EditText inputEdit;
        public TextView numberText;
        public ImageView addImage;
        public View bottomLine;
        public RelativeLayout numberLayout;
        public LinearLayout addLayout;
        public ImageView defaultImage;
        public View bottomView;
        public RelativeLayout leftLayout;
        private TextView replaceAnchor;
        public SimpleTarget<Bitmap> refTarget;
        public TextWatcher inputWatcher;

        private ViewHolder() {}
    }
}
