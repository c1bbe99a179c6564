/*
 * Title bar that, after inflation, looks up its title, menu, bottom line and collect views. It
 * forwards menu taps to a RefreshListener and collect-area taps to an ImageClickListener. The
 * other methods set text, colors, icons and visibility on those views, so most of them need
 * onFinishInflate to have run first; only setTitle checks for a missing view.
 */
package com.iflytek.mea.vbgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.iflytek.qxul.vbgvideo.R;

import unnamed.ImageClickListener;
import unnamed.RefreshListener;

/**
 * 有分享按钮的标题栏
 */
public class TitleHeaderView extends RelativeLayout {

	private TextView menuText;
	private TextView titleText;
	private TextView bottomView;
	private RefreshListener viewClickListener;

	private LinearLayout collectLayout;
	private ImageView collectImage;

	private ImageClickListener imageClickListener;

	public void setMenuTextColor(int color) {
		menuText.setTextColor(color);
	}

	public TitleHeaderView(Context context) {
		super(context);
	}

	public TitleHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menuText = (TextView) findViewById(R.id.share_tv);
		titleText = (TextView) findViewById(R.id.headTilte_tv);
		bottomView = (TextView) findViewById(R.id.bottomview);
		collectImage = (ImageView) findViewById(R.id.image_collect);
		collectLayout = (LinearLayout) findViewById(R.id.collect_view);

		// The listener is read at tap time, so it may be set before or after inflation; with none
		// set, a tap does nothing.
		menuText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewClickListener != null) {
					viewClickListener.onRefresh();
				}
			}
		});

		collectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (imageClickListener != null) {
					imageClickListener.onImageClick();
				}
			}
		});
	}

	/**
	 * Makes the image visible before setting it, so any call reveals the collect icon.
	 */
	public void setCollection(int res) {
		collectImage.setVisibility(View.VISIBLE);
		collectImage.setImageResource(res);
	}

	/**
	 * Clears the menu text and draws the share icon at the right of the view at the drawable's own
	 * size.
	 */
	public void setShareImage() {
		menuText.setText("");
		menuText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.shareicon), null);
	}

	public void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setTitleColor(int res) {
		titleText.setTextColor(res);
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
	 */
	public void setBottomVisisilty(boolean show) {
		if (show) {
			bottomView.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
		}
	}

	public void setMenuText(String text) {
		menuText.setText(text);
	}

	public void setImageClickListener(ImageClickListener listener) {
		this.imageClickListener = listener;
	}

	public void setViewClickListener(RefreshListener listener) {
		this.viewClickListener = listener;
	}

	public void setMenuVisibility(int visibility) {
		menuText.setVisibility(visibility);
	}

	/**
	 * The disabled state uses the app's white color resource and the enabled state the platform's
	 * white; both are looked up on each call.
	 */
	public void setMuenuEnable(boolean enable) {
		menuText.setEnabled(enable);
		if (!enable) {
			menuText.setTextColor(getResources().getColor(R.color.white));
		} else {
			menuText.setTextColor(getResources().getColor(android.R.color.white));
		}
	}
}
