/*
 * Shows its text cut to the first trimLength + 1 characters, followed by a grey " ... more"
 * suffix, and switches to the full text after the first tap. The public setText stores both the
 * original and the trimmed version. The private setText then hands whichever one the trim flag
 * selects to TextView. The trim length comes from the view's styled attributes and defaults to
 * 200. setTrimLength rebuilds the trimmed copy from the stored original.
 */
package com.elvatec.chatfind.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class ExpandableTextView extends TextView {

	private static final String VIEW_MORE = " ... more";
	private static final int DEFAULT_TRIM_LENGTH = 200;
	
	private CharSequence originalText;
	private CharSequence trimmedText;
	private BufferType bufferType;
	
	private boolean trim = true;
	private int trimLength;

	public ExpandableTextView(final Context context) {
		this(context, null);
	}

	public ExpandableTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		// Index 0 is the first attribute in the ExpandableTextView styleable; when it is absent,
		// 200 is used.
		trimLength = typedArray.getInt(0, DEFAULT_TRIM_LENGTH);
		typedArray.recycle();

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps only expand; once trim is false nothing sets it back, so there is no
				// collapse.
				if(trim) {
					trim = false;
					ExpandableTextView.this.setText();
					ExpandableTextView.this.requestFocusFromTouch();
				}
			}
		});
	}
	
	private void setText() {
		// Reuses the buffer type from the last public setText call.
		super.setText(getDisplayableText(), bufferType);
	}

	
	private CharSequence getDisplayableText() {
		return trim ? trimmedText : originalText;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Must come before getTrimmedText, because that method reads the originalText field and
		// not its argument.
		originalText = text;
		trimmedText = getTrimmedText(text);
		bufferType = type;
		setText();
	}
	
	private CharSequence getTrimmedText(CharSequence text) {
		// With trimLength 200, a 250-character text becomes characters 0 to 200 (201 characters)
		// plus the suffix. A text of exactly 200 characters is returned unchanged.
		if (originalText != null && originalText.length() > trimLength) {
			SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
			SpannableString ss = new SpannableString(VIEW_MORE);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#A8A29E")), 0, VIEW_MORE.length(), 0);
			ssBuilder.append(ss);
			return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ssBuilder);
		} else {
			return originalText;
		}
	}
	

	public CharSequence getOriginalText() {
		return originalText;
	}

	public void setTrimLength(int trimLength) {
		this.trimLength = trimLength;
		trimmedText = getTrimmedText(originalText);
		setText();
	}

	public int getTrimLength() {
		return trimLength;
	}
}
