/*
 * Base for centered dialogs sized as a fraction of the screen width. The constructor inflates the
 * subclass layout and passes it to initViews. onCreate later installs that view as content,
 * applies the outside-touch flag and sets the window width from widthRatio.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
	
	protected Context context;
	
	protected View contentView;
	
	/**
	 * Read in onCreate, so a subclass must change this before the dialog is first shown for the
	 * change to take effect.
	 */
	protected double widthRatio = 0.76;
	
	protected boolean cancelOnTouchOutside = true;

	/**
	 * initViews runs inside this constructor, before any subclass field initializers, so subclass
	 * code there must not depend on those values.
	 */
	protected BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
		initViews(contentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setGravity(Gravity.CENTER);
		
		setContentView(contentView);
		setCanceledOnTouchOutside(cancelOnTouchOutside);
		
		updateWidth();
	}
	
	protected abstract int getLayoutId();
	protected abstract void initViews(View contentView);
	
	protected void updateWidth(){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = widthFor(widthRatio);
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Ratios outside 0 to 1 give 0. Otherwise the result is the screen width in pixels times the
	 * ratio, rounded up: 1080 × 0.76 = 820.8 becomes 821.
	 */
	public int widthFor( double ratio ){
		if ( ratio < 0 || ratio > 1 ){
			return 0;
		}
		
		return (int) Math.ceil( context.getResources().getDisplayMetrics().widthPixels * ratio );
	}
}
