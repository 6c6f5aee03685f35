/*
 * Creates and manages EditTextViews by string key inside one parent ViewGroup. Init must run
 * before any other call: it creates the key map and the handler, and registers this object with
 * Ideal. Create, text, hint, colour and input-type changes are posted to the UI thread. Enable,
 * visibility and rect changes are packed into a Message that processMessage applies on the UI
 * thread. The text and hint getters read on the calling thread. UnInit detaches every view and
 * nulls the fields.
 */
package com.CyreTro;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.selmeria.Ideal;
import com.melsaDex.Snake.mangolee.ru.Defence3D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditTextViewFactory {
	private Defence3D m_Context = null;
	private ViewGroup m_ParentView = null;
	/**
	 * Key to view. Null before Init and after UnInit, so any lookup then throws
	 * NullPointerException.
	 */
	private Map<String,EditTextView> m_EditTextViews = null;
	private int m_InitEditNum = 5;
	
	private static final int SET_ENABLE=1;
	private static final int SET_VISIBLE=2;
	private static final int SET_RECT=3;
	
	private static final String STR_VISIBLE="visible";
	private static final String STR_ENABLE="enable";
	private static final String STR_LEFT="left";
	private static final String STR_RIGHT="right";
	private static final String STR_TOP="top";
	private static final String STR_BOTTOM="bottom";
	
	public  EditTextViewFactory(Defence3D context, ViewGroup parentView) {
		m_ParentView = parentView;		
		m_Context = context;
	}
	
	/**
	 * Call on the UI thread. A repeated key reuses its view and makes it visible again, so each
	 * key maps to at most one view.
	 */
	private EditTextView CreateEditText( String keyID ) {
		EditTextView inputView = m_EditTextViews.get(keyID);
		if (inputView == null) {
			inputView = new EditTextView(m_Context);
			inputView.m_KeyID = keyID;
			inputView.setSingleLine(true);
			m_EditTextViews.put(keyID, inputView);
			m_ParentView.addView(inputView);
		} else {
			inputView.setVisibility(View.VISIBLE);
		}
		
		return inputView;
	}
	
	public void Init() {
		m_EditTextViews = new HashMap<String, EditTextView>();
		Ideal.AddJniObject("EditTextViewFactory", this);
		// Bound to the Looper of the thread that calls Init. Messages sent to it go through the
		// same processMessage.
		m_MainHandler = new Handler(){
		    public void handleMessage(Message msg) {
		    	processMessage(msg);
		        super.handleMessage(msg);
		        };
		}; 
	}
	Handler m_MainHandler = null;
	
	private void processMessage(Message msg)
	{
		// msg.obj carries the key. An unknown key makes the whole message a no-op.
		String editIdx = msg.obj.toString();
		EditTextView editView = GetInputView(editIdx);
		if ( editView != null ) {
			Bundle bundle = null;
			switch(msg.what) {
				case SET_ENABLE:{
					bundle = msg.getData(); 
					boolean isEnable = bundle.getBoolean(STR_ENABLE);
					editView.setEnabled(isEnable);
				}
				break;
				
				case SET_VISIBLE:{
					bundle = msg.getData(); 
					boolean isVisible = bundle.getBoolean(STR_VISIBLE);
					editView.setVisible(isVisible);
					Editable txt = editView.getText();
					// Setting the text to its own value, then invalidating, makes the view refresh
					// after a visibility change.
					editView.setText(txt);
					editView.invalidate();
					Log.e("edit","id:"+editIdx+" v:"+isVisible);
				}
				break;
				
				case SET_RECT:{
					bundle = msg.getData(); 
					int left = bundle.getInt(STR_LEFT);
					int right = bundle.getInt(STR_RIGHT);
					int top = bundle.getInt(STR_TOP);
					int bottom = bundle.getInt(STR_BOTTOM);
					// The four bundle values are treated as an absolute rect. For example, left
					// 10, top 20, right 110, bottom 60 gives a 100x40 view.
					editView.setEditTextRect(left,top,right,bottom);
					editView.invalidate();
				}
				break;
			}
		}
	}
	
	/**
	 * Init must have run, or clear throws. After this, every method that uses the map or context
	 * throws until Init runs again.
	 */
	public void UnInit() {
		if ( m_ParentView != null ) {
			Iterator<EditTextView> it = m_EditTextViews.values().iterator();  
			while(it.hasNext()){
				EditTextView temp = it.next();
				m_ParentView.removeView(temp);
			}
		}
		m_EditTextViews.clear();
		m_EditTextViews = null;
		m_ParentView = null;
		m_Context = null;
	}
	
	 private EditTextView GetInputView(String key) {
		return m_EditTextViews.get(key);
	}
	
	 /**
	  * Runs on the caller's thread with no null check, so an unknown key throws
	  * NullPointerException.
	  */
	 public String getEditTextStr(String editIdx)
	 {
		 EditTextView editView = GetInputView(editIdx);
		 return editView.GetEditTextStr();
	 }		
		
	 public void setEditTextStr(final String editIdx,final String  editText)
	 {
		 m_Context.runOnUiThread(new Runnable(){@Override public void run() {
				EditTextView editView = GetInputView(editIdx);
				editView.setText(editText);
		 }});
	 }
	 
	 /**
	  * Throws NullPointerException for an unknown key, and also when no hint has been set, because
	  * getHint returns null.
	  */
	 public String getHintText(final String editIdx)
	 {
		 EditTextView editView = GetInputView(editIdx);
		 return editView.getHint().toString();		
	 }
	 
	 public void setHintText(final String editIdx,final String hintString)
	 {
		 m_Context.runOnUiThread(new Runnable(){@Override    public void run() {
				EditTextView editView = GetInputView(editIdx);
				editView.setHint(hintString); 
		 }});
	 }

	/**
	 * Creation is posted, so a later setter for the same key also posted to the UI thread sees the
	 * new view.
	 */
	public void CreateInputView( final String key ) {
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
			EditTextView editView = CreateEditText( key );
			editView.setIncludeFontPadding(false);
		}});
	}

	/**
	 * Only hides the view. It stays in the map and parent, and CreateInputView with the same key
	 * shows it again. The lookup runs on the UI thread, after any creation posted before it.
	 */
	public void RemoveInputView( final String key ) {
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
			EditTextView view = GetInputView(key);
			if ( view != null ) {
				view.setVisibility(View.INVISIBLE);
			}
		}});
	}
	
	/**
	 * The Message is applied through a posted Runnable and not sent to m_MainHandler, so it runs
	 * in order with the other posted calls.
	 */
	public void setEnable( String editIdx,boolean bEnable) {
		Message msg = Message.obtain();
		msg.obj = editIdx;
		Bundle data = new Bundle();
		data.putBoolean(STR_ENABLE, bEnable);
		msg.setData(data);
		msg.what = SET_ENABLE;
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
				processMessage(msg);
		 }});
	}
	
	public void setVisible( String editIdx,boolean bVisible) {
		Message msg = Message.obtain();
		msg.obj = editIdx;
		Bundle data = new Bundle();
		data.putBoolean(STR_VISIBLE, bVisible);
		msg.setData(data);
		msg.what = SET_VISIBLE;
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
				processMessage(msg);
		}});
	}
	
	/**
	 * The four values are an absolute rect, not padding. processMessage passes them to
	 * setEditTextRect, which also enables the view.
	 */
	public void setEditTextPadding( String editIdx, int nLeft, int nTop, int nRight, int nBottom ) {
		Message msg = Message.obtain();
		msg.obj = editIdx;
		Bundle data = new Bundle();
		data.putInt(STR_LEFT, nLeft);
		data.putInt(STR_RIGHT, nRight);
		data.putInt(STR_TOP, nTop);
		data.putInt(STR_BOTTOM, nBottom);
		msg.setData(data);
		msg.what = SET_RECT;
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
				processMessage(msg);
		}});
	}
	
	public void setEditTextColor(final  String editIdx, final int r, final int g, final int b, final int a) {
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
			EditTextView editView = GetInputView(editIdx);
			// Each channel is 0 to 255. For example, r 255, g 0, b 0, a 128 gives half-transparent
			// red, 0x80FF0000.
			editView.setTextColor( Color.argb(a, r, g, b) );
		}});
	}	
	
	public void setInputType(final String editIdx, int tempType) {
		// 1 maps to a password text field, TYPE_CLASS_TEXT 1 with TYPE_TEXT_VARIATION_PASSWORD
		// 0x80, which is 129. Any other value is passed through as raw InputType flags.
		if ( tempType == 1 )
			tempType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD;
		final int m_type = tempType;
		m_Context.runOnUiThread(new Runnable(){@Override public void run() {
			EditTextView editView = GetInputView(editIdx);			
			editView.setInputType(m_type);
		}});
	}
}
