/*
 * A title bar view that inflates apptitle_bar into itself, with a left slot, a title and a right
 * slot. The left slot holds either a back icon or a Cancel text button, and the right slot holds
 * either an icon panel with optional text or an OK text button. The setters keep each slot's two
 * variants exclusive: setLeftButton and setRightButton show the icon form, while the Cancel and OK
 * listener setters first hide the icon form and then reveal the text button. All child views are
 * looked up once, during construction.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.util.StringUtil;

public class AppTitleBar extends LinearLayout {
    private ImageView mTitleLeftBtn; 		//navigation_icon
    /**
     * The right icon and its text sit in this panel, and clicks are taken on the panel rather than
     * the icon.
     */
    private View mTitleRightPanl; 		//panl_more
    private ImageView mTitleRightBtn; 	//navigation_more
    private TextView mTitleRightTxt;    //more_text
    private TextView mTitleName; 		//navigation_title
    private Button mBtn_Cancel;
    private Button mBtn_Ok;

    public Button getBtn_Cancel() {
		return mBtn_Cancel;
	}
	public Button getBtn_Ok() {
		return mBtn_Ok;
	}
	public void setLeftBtnShow(boolean isShow) {
        if (mTitleLeftBtn != null ) {
        	if(isShow){
        		// The back icon and the Cancel button share the left slot. Showing the icon hides
        		// Cancel, hiding the slot hides both, and the icon's background is reset to the
        		// default selector each time.
        		mBtn_Cancel.setVisibility(View.GONE);  
        		mTitleLeftBtn.setVisibility(View.VISIBLE);
            	mTitleLeftBtn.setBackgroundResource(R.drawable.selecter_navigation_icon);
        	}
        	else{
        		mBtn_Cancel.setVisibility(View.GONE);
        		mTitleLeftBtn.setVisibility(View.GONE);
        	}
        }
        }
	/**
	 * Only the back icon is enabled or disabled here; the Cancel button is left as it is.
	 */
	public void setLeftBtnEnabled(boolean enable) {
        if (mTitleLeftBtn != null ) {
        	mTitleLeftBtn.setEnabled(enable);
        }
    }
	 /**
	  * The OK button is hidden in both cases. Hiding also hides the right text, while showing
	  * leaves the text's visibility as it was last set.
	  */
	 public void setRightBtnShow(boolean isShow) {
	        if (mTitleRightBtn != null ) {
	        	mBtn_Ok.setVisibility(View.GONE);
	        	if(isShow){
	        		mTitleRightPanl.setVisibility(View.VISIBLE);
	        		mTitleRightBtn.setVisibility(View.VISIBLE); 
	         	}
	        	else{
	        		mTitleRightPanl.setVisibility(View.GONE);
	        		mTitleRightBtn.setVisibility(View.GONE);
	        		mTitleRightTxt.setVisibility(View.GONE);
	        	}
	        }
   }


    /**
     * Both constructors inflate the layout, so the bar works from XML and from code.
     */
    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewLayout(context);
    }

    public AppTitleBar(Context context) {
        super(context);
        initViewLayout(context);
    }
    private void initViewLayout(Context context) {
    	// Attaching to this view makes the layout's children direct content of this LinearLayout.
    	LayoutInflater.from(context).inflate(R.layout.apptitle_bar, this, true);
    	
    	mTitleLeftBtn=((ImageView)findViewById(R.id.id_navigation_icon));
    	mTitleRightPanl=findViewById(R.id.panl_more);
    	mTitleRightBtn=((ImageView)findViewById(R.id.id_navigation_more));
    	mTitleRightTxt=((TextView)findViewById(R.id.txtMore_text));
    	mTitleName=((TextView)findViewById(R.id.id_navigation_title));
    	mBtn_Cancel=((Button)findViewById(R.id.btn_apptitle_cancel));
    	mBtn_Ok=((Button)findViewById(R.id.btn_apptitle_ok));
    }
    /**
     * Hides the back icon and shows Cancel in its place; any earlier listener is replaced.
     */
    public void setCancelBtnClickListener(View.OnClickListener l){
		setLeftBtnShow(false);
    	mBtn_Cancel.setVisibility(View.VISIBLE);  
    	mBtn_Cancel.setOnClickListener(l);
    }    	
    public void setCancelBtnClickListener(String btnTxt,View.OnClickListener l){
    	mBtn_Cancel.setText(btnTxt);
    	setCancelBtnClickListener(l);
    }

    public void setOKBtnClickListener(String btnTxt,View.OnClickListener l){
    	mBtn_Ok.setText(btnTxt);
    	setOKBtnClickListener(l);
    }  
    public void setOKBtnClickListener(View.OnClickListener l){
		setRightBtnShow(false);
    	mBtn_Ok.setVisibility(View.VISIBLE);  
    	mBtn_Ok.setOnClickListener(l);
    }    	
    public void setLeftButton(int resid) {
        setLeftButton(resid, null);
    }
    public void setLeftButton(View.OnClickListener click) {
        setLeftButton(-1, click);
    }
    /**
     * setLeftBtnShow(true) resets the icon to the default selector first, so a custom icon must be
     * passed on every call. For example, setLeftButton(click) after setLeftButton(R.drawable.x)
     * reverts to the selector. A null click keeps the previous listener.
     */
    public void setLeftButton(int resid, View.OnClickListener click) {
        if (mTitleLeftBtn != null) {
    		setLeftBtnShow(true);
            if (resid != -1) {
                mTitleLeftBtn.setBackgroundResource(resid);
            } 
            if (click != null) {
                mTitleLeftBtn.setOnClickListener(click);
            }
        }
    }

    public void setTitle(int strId) {
        String title = getContext().getString(strId);
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        if (mTitleName != null) {
            mTitleName.setText(title);
        }
    }
    /**
     * Returns an empty string when the title view is absent.
     */
    public CharSequence getTitle() {
        return mTitleName != null ? mTitleName.getText() : "";
    }

    public void setRightButton(int resid) {
        setRightButton(resid, "",null);
    }
    public void setRightButton(View.OnClickListener click) {
        setRightButton(-1,"", click);
    }
    public void setRightButton(int resid, View.OnClickListener click) {
        setRightButton(resid,"", click);
    }
    /**
     * A resid of -1 keeps the current icon, since the right side is not reset. An empty txt leaves
     * the text view unchanged, so earlier text can stay visible. The listener is set on the panel
     * even when null, which clears any earlier one.
     */
    public void setRightButton(int resid, String txt, View.OnClickListener click) {
        if (mTitleRightBtn != null) {
    		setRightBtnShow(true);
            if (resid != -1) {
                mTitleRightBtn.setBackgroundResource(resid);
            } 
            if (!StringUtil.isEmpty(txt)) {
            	mTitleRightTxt.setVisibility(View.VISIBLE);
            	mTitleRightTxt.setText(txt);;  
            }
            
            mTitleRightPanl.setOnClickListener(click);
        }
    }
}
