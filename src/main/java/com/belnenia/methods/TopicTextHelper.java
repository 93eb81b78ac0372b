/*
 * Turns text marked with '#' into clickable, link-colored topic spans in a TextView.
 * setContentText scans for '#' marks and links the text between each mark and the next, provided
 * at least one character lies between them. Clicking a span opens DiscoveryTopicActivity with that
 * topic, or shows a toast when the topic equals the filter string. A single shared helper instance
 * is created lazily.
 */
package com.belnenia.methods;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belnenia.ui.discovery.DiscoveryTopicActivity;
import com.belnenia.util.StringUtil;
import com.belnenia.util.ToastUtil;

public class TopicTextHelper {
    private static TopicTextHelper INSTANCE = null;

    private TopicTextHelper() {
    }

    public static TopicTextHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TopicTextHelper();
        }
        return INSTANCE;
    }

    public void setContentText(Context context, TextView tv, String content) {
        // An empty filter string never matches a span, because every span text is at least three
        // characters long.
        setContentText(context, tv, content, "");
    }

    /**
     * Empty content leaves the TextView untouched, so it keeps its previous text.
     */
    public void setContentText(Context context, TextView tv, String content, String filterTopicStr) {
        if (!StringUtil.isEmptyString(content)) {
            SpannableString sp = null;
            int start = -1;
            while (true) {
                // Each pass finds the next '#' after start. For "#a# b #c#" the spans are "#a#" at
                // 0–2, "# b #" at 2–6 and "#c#" at 6–8: every pair of adjacent marks is linked,
                // and neighbouring spans share a mark.
                int end = content.indexOf("#", start + 1);
                // start is -1 only on the first pass, which just finds the first mark; the length
                // test skips "##" pairs that have nothing between them.
                if (start != -1 && end > start && (end - start) > 1) {
                    // The SpannableString is created only when the first span is found, so plain
                    // text avoids it.
                    if (sp == null) {
                        sp = new SpannableString(content);
                    }
                    TopicClickableSpan clickSpan = new TopicClickableSpan(context, content.substring(start, end + 1), filterTopicStr);
                    sp.setSpan(clickSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Stops when no further mark exists or the mark is the last character, since no
                // span can start there.
                if (end == -1 || (end + 1) >= content.length()) {
                    break;
                }
                start = end;
            }
            if (sp != null) {
                // LinkMovementMethod lets taps on a ClickableSpan reach its onClick; text without
                // spans is set as plain text.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(sp);
            } else {
                tv.setText(content);
            }
        }
    }

    /**
     * Link for one topic; clickStr includes both '#' marks.
     */
    private class TopicClickableSpan extends ClickableSpan {
        private Context context;
        private String clickStr;
        private String filterTopicStr;

        public TopicClickableSpan(Context context, String clickStr, String filterTopicStr) {
            super();
            this.context = context;
            this.clickStr = clickStr;
            this.filterTopicStr = filterTopicStr;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the paint's link color and turns off the underline.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (context != null) {
                // clickStr includes its '#' marks, so a filter string must include them too in
                // order to match.
                if (!clickStr.equals(filterTopicStr)) {
                    DiscoveryTopicActivity.startThisActivity(context, clickStr);
                } else {
                    ToastUtil.showShort("您已经在本话题内了");
                }
            }
        }
    }
}
