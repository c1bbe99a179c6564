/*
 * Generic title, tips and two-button dialog built on BaseDialog. Callers configure it through the
 * setters before showing it. onCreate then hides whatever was left empty, so text set after the
 * first show does not bring hidden parts back. Clicks on either button or its surrounding layout
 * all go through one listener logic: confirm reports index 0, cancel reports index 1, and the
 * dialog is then dismissed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.qxul.vbgvideo.R;

public class CommonDialog extends BaseDialog {

	protected TextView titleView;

	protected TextView tipsView;

	protected Button confirmButton;

	protected Button cancelButton;

	protected RelativeLayout confirmLayout;

	protected RelativeLayout cancelLayout;
	protected ItemClickListener confirmListener;

	protected ItemClickListener cancelListener;

	protected FrameLayout container;

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		// The animation style is set on the window at construction, so it applies to every show.
		getWindow().setWindowAnimations(R.style.popdialogWindowAnim);
	}

	/**
	 * Uses the TransparentDialog theme. The flag is stored for BaseDialog.onCreate and is also
	 * applied right away.
	 */
	public CommonDialog(Context context, boolean cancelOnTouchOutside) {
		this(context, R.style.TransparentDialog);

		this.cancelOnTouchOutside = cancelOnTouchOutside;
		setCanceledOnTouchOutside(cancelOnTouchOutside);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom view added through addCustomView takes the place of the tips text; without one,
		// the container is hidden.
		if (container.getChildCount() > 0) {
			tipsView.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
		// A cancel button with no text is treated as absent: the whole cancel area disappears and
		// the confirm area gets 30 pixels of horizontal padding.
		if (TextUtils.isEmpty(this.cancelButton.getText().toString())) {
			cancelButton.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			confirmLayout.setPadding(30,0,30,0);
		}
		if (TextUtils.isEmpty(this.titleView.getText().toString())) {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call builds a new listener with the same logic. Clicks on the surrounding layouts match
	 * neither button, so they trigger no callback but still dismiss the dialog.
	 */
	protected View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == confirmButton) {
					if(confirmListener != null) {
						confirmListener.onItemClick(v, 0);
					}
				} else if(v == cancelButton) {
					if(cancelListener != null) {
						cancelListener.onItemClick(v, 1);
					}
				}
				dismiss();
			}
		};
	}

	/**
	 * Writes into the layout's title view instead of the window title. If the text is still empty
	 * at onCreate, the view is hidden.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}

	/**
	 * Also makes the confirm button visible again after hideConfirmButton has hidden it.
	 */
	public void setConfirmButton(String btnText, ItemClickListener confirmListener) {
		confirmButton.setVisibility(View.VISIBLE);
		this.confirmButton.setText(btnText);
		this.confirmListener = confirmListener;
	}

	public void setCancelButton(String btnText,
							   ItemClickListener cancelListener) {
		this.cancelButton.setText(btnText);
		this.cancelListener = cancelListener;
	}

	public void setTips(String tip) {
		tipsView.setText(tip);
	}

	public void addCustomView(View view) {
		container.addView(view);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.common_dialog_layout;
	}

	public void alignTipsLeft(){
		tipsView.setGravity(Gravity.LEFT);
	}

	@Override
	protected void initViews(View contentView) {
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		tipsView = (TextView) contentView.findViewById(R.id.dialog_tips);

		container = (FrameLayout) contentView.findViewById(R.id.container);

		confirmButton = (Button) contentView.findViewById(R.id.dialog_confirm);
		cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel);
		confirmLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_confirmlayout);
		cancelLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_cancellayout);
		confirmButton.setOnClickListener(createClickListener());
		cancelButton.setOnClickListener(createClickListener());
		confirmLayout.setOnClickListener(createClickListener());
		cancelLayout.setOnClickListener(createClickListener());

	}

	public void hideConfirmButton(int type){
		confirmButton.setVisibility(View.GONE);
	}
	/**
	 * Showing is skipped when the context is an Activity that is finishing. Any other context
	 * always shows.
	 */
	@Override
	public void show() {
		if (!(getContext() instanceof Activity) || !((Activity) getContext()).isFinishing()) {
			super.show();
		}
	}
}
