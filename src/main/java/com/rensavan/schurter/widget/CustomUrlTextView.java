/*
 * Shows HTML text whose links open through WebViewActivity. setHtmlText swaps each URLSpan for a
 * UrlClickSpan over the same range. It then adds spans for plain web addresses that are not
 * already covered. Last, it installs LinkClickMovement so the spans receive taps. The linkClick
 * flag, set from that movement method, lets performClick swallow the one click that belongs to a
 * link.
 */
package com.rensavan.schurter.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.rensavan.schurter.activitys.WebViewActivity;

import java.util.regex.Matcher;

/**
 * 显示 HTML 文本的 TextView：其中的链接（&lt;a href&gt; 和正文里的网址）点击后在应用内网页打开
 */
public class CustomUrlTextView extends TextView {

    /**
     * Zero keeps the default link colour from super.updateDrawState, so a resource that resolves
     * to 0 is also treated as unset.
     */
    private int linkColor = 0;
    /** LinkClickMovement 在触发链接前置为 true，这次点击就不再当作整个控件的点击 */
    private boolean linkClick = false;

    public CustomUrlTextView(Context context) {
        super(context);
    }

    public CustomUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomUrlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param colorRes 链接文字的颜色资源
     */
    public void setLinkColor(int colorRes) {
        this.linkColor = getResources().getColor(colorRes);
    }

    public void setLinkClick(boolean linkClick) {
        this.linkClick = linkClick;
    }

    public void setHtmlText(String html) {
        if (html == null) {
            html = "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // Removing the span and re-adding one at the same start and end keeps the link text
            // but sends the tap to the in-app page.
            builder.removeSpan(span);
            builder.setSpan(new UrlClickSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 正文里直接写出的网址也可点击
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            // Matches that overlap a span set above are skipped, so anchor text that is itself an
            // address is not linked twice.
            if (builder.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
                String url = matcher.group().contains("://") ? matcher.group() : "http://" + matcher.group();
                builder.setSpan(new UrlClickSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
        setMovementMethod(LinkClickMovement.getInstance());
    }

    @Override
    public boolean performClick() {
        if (linkClick) {
            // The flag is cleared here, so only one click is swallowed and the next plain click
            // reaches the listeners.
            linkClick = false;
            return true;
        }
        return super.performClick();
    }

    private class UrlClickSpan extends ClickableSpan {
        private final String url;

        UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            WebViewActivity.doIntent(widget.getContext(), url, true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (linkColor != 0) {
                ds.setColor(linkColor);
            }
        }
    }
}
