/*
 * An EditText driven by a key id. It never draws itself, but it still accepts input and forwards
 * each change to the GL view. It starts disabled at a -1 rect until setEditTextRect gives it a
 * rect. That rect is saved, and onLayout forces the view back to it whenever the parent lays it
 * out anywhere else. The back key is consumed while the view has focus.
 */
package com.CyreTro;

import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.melsaDex.Snake.mangolee.ru.Defence3D;

public class EditTextView extends EditText{
	
	/**
	 * The saved rect that onLayout restores. It stays 0,0,0,0 until setEditTextRect sets it.
	 */
	private int m_OldLeft=0;
	private int m_OldRight=0;
	private int m_OldTop=0;
	private int m_OldBottom=0;
	/**
	 * Set by setEditTextRect so the next onLayout re-applies the saved rect once, even when the
	 * bounds already match.
	 */
	private boolean m_IsSetLayout=false;
    private Defence3D mContext = null;
    public String m_KeyID = null;
	public EditTextView(Defence3D context) {
		super(context);
		mContext = context;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setGravity(Gravity.CENTER_VERTICAL);
		invalidEditText();
	}

	// The view itself is never drawn
	@Override
	public void draw(Canvas canvas) {
		
	}
	
	/**
	 * Called only from the constructor, so the listener is attached once per view.
	 */
	private void invalidEditText()
	{
		// Starts with a -1 rect and disabled, so nothing is usable until setEditTextRect
		// supplies a real rect.
		layout(-1, -1, -1, -1);
		setEnabled(false);
		addTextChangedListener( new TextWatcher() {
			public void afterTextChanged(Editable s) {
				try
				{
					// Reports the whole text with this view's key after every edit. Any exception,
					// including a null key or GL view, is printed and not rethrown into the
					// widget.
					mContext.getGlView().onEditTextChanged(m_KeyID, s.toString());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
		});
	}
	/**
	 * INVISIBLE keeps the view's layout space. Hiding does not clear focusability, while showing
	 * sets it again.
	 */
	public void setVisible( boolean Visible )
	{
		if ( Visible == true )
		{
			setCursorVisible( true );
			setVisibility(View.VISIBLE);
			setFocusable(true);
		}
		else
		{
			setCursorVisible( false );
			setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * The arguments are an absolute rect. Negative extents clamp to 0, e.g. (10,20,110,60) gives
	 * 100x40. Calling this also enables the view.
	 */
	public void setEditTextRect( int nLeft, int nTop, int nRight, int nBottom )
	{
		setEnabled(true);
		int Width = nRight-nLeft;
		if ( Width <= 0 )
			Width = 0;
		setEditTextWidth(Width);
		int Height=nBottom-nTop;
		if ( Height <= 0 )
			Height = 0;
		setEditTextHeight(Height);
		m_IsSetLayout = true;
		setOldLayout(nLeft,nTop,nRight,nBottom);
		layout(nLeft,nTop,nRight,nBottom);
	}
	

	
	public String GetEditTextStr()
	{
		return getText().toString();
	}
	
	/**
	 * Setting width, min and max to the same value fixes the size whatever the text length.
	 */
	private void setEditTextWidth( int nWidth )
	{
		setWidth(nWidth);
		setMinWidth(nWidth);
		setMaxWidth(nWidth);
	}
	
	private void setEditTextHeight( int nHeight )
	{
		setHeight(nHeight);
		setMinHeight(nHeight);
		setMaxHeight(nHeight);
	}
	
	private void setOldLayout( int nLeft, int nTop, int nRight, int nBottom )
	{
		m_OldLeft=nLeft;
		m_OldTop=nTop;
		m_OldRight=nRight;
		m_OldBottom=nBottom;
	}
	
	@Override  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {   
		// If the parent placed the view elsewhere, it is laid out again at the saved rect. Before
		// any setEditTextRect this pulls it from -1 to 0,0,0,0.
		if ( left != m_OldLeft ||
			 top != m_OldTop ||
			 right != m_OldRight ||
			 bottom != m_OldBottom )
		{
			m_IsSetLayout = false;
			layout(m_OldLeft,m_OldTop,m_OldRight,m_OldBottom);
		}
		// Runs when bounds already match but setEditTextRect just ran. Clearing the flag first
		// stops the nested layout call from looping.
		if ( m_IsSetLayout == true )
		{
			m_IsSetLayout = false;
			layout(m_OldLeft,m_OldTop,m_OldRight,m_OldBottom);
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes BACK in both onKeyDown and onKeyUp, so the key does not reach
		// the activity while this view has focus.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
