/*
 * A clickable span that keeps the paint's link color but draws no underline. Its onClick does
 * nothing.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineLinkSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor); // 设置超链接颜色，我这里没有设置，使用的是默认自带颜色
        ds.setUnderlineText(false); // 去掉下划线
    }

    @Override
    public void onClick(View widget) {
    }
}
