/*
 * Receives the tags Html.fromHtml passes to it and edits the growing output text. It records where
 * an mxgsa element starts and colours that range when the element closes, and it adds line breaks
 * or spacing for rule and table tags. The start field is the only state, so one handler should
 * serve one fromHtml call at a time.
 */
package com.alvatix.youli.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.alvatix.youli.R;

import org.xml.sax.XMLReader;

/**
 * 合伙人等级介绍（后台富文本）里 Html.fromHtml 不认识的标签：
 * &lt;mxgsa&gt; 强调文字，用主题色显示；&lt;hr&gt;、&lt;tr&gt; 换行；&lt;td&gt; 单元格之间空开。
 */
public class MxgsaTagHandler implements Html.TagHandler {

	private final Context context;
	/** 当前 mxgsa 标签开始的位置 */
	private int start = -1;

	public MxgsaTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Names are compared in lower case, so MXGSA and mxgsa behave the same.
		String name = tag.toLowerCase();
		if (name.equals("mxgsa")) {
			if (opening) {
				start = output.length();
			} else if (start >= 0) {
				int end = output.length();
				// Empty elements get no span.
				if (end > start) {
					output.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.top_color)),
							start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				start = -1;
			}
		} else if (name.equals("hr") || name.equals("tr")) {
			// Adds a break only when there is text that does not already end in one, so
			// consecutive rows never create blank lines.
			if (opening && output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
				output.append('\n');
			}
		} else if (name.equals("td") || name.equals("th")) {
			if (!opening) {
				// Two spaces after each cell keep the columns of a row apart on one line.
				output.append("  ");
			}
		}
	}
}
