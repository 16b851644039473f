/*
 * Bundles one screen's UI helpers: fragment navigation inside R.id.main_content, back-key handling
 * with a press-twice-to-exit rule, one shared styled toast, reusable alert, confirm, prompt and
 * wait dialogs, and static activity launchers. Instance methods act on the Activity and
 * FragmentManager given at construction and share mCurrentFragment. showFirstFrag and showFragment
 * set it, onBackPressed forwards the back key to it, and ClearFragments resets it. The root
 * fragment tagged "FirstFrag" is placed without a back stack entry, while showFragment pushes
 * later screens. popFragment therefore either pops one of those screens or, with an empty stack,
 * starts the exit sequence.
 */
package com.garsalix.edu.kindergartenv2.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;
import com.garsalix.edu.kindergartenv2.dialog.ProgressWaitDialog;
import com.garsalix.edu.kindergartenv2.dialog.PromptDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class ToastUtil {
	/**
	 * One toast shared by all instances, so each new message cancels the one still on screen
	 * instead of queuing behind it.
	 */
	private static Toast mToast = null;
    private FragmentManager mFragmentManager;
    private static int mBackClickCount;
    private Activity mContext;
    private ProgressWaitDialog mWaitingDialog;
    private AlertDialog mAlertDialog;
    private PromptDialog mPromptDialog;
    private AlertDialog mConfirmDialog;
    /**
     * Receives the back key in onBackPressed; while it is null, the back key pops the stack
     * directly.
     */
    private HoloBaseFragment<?> mCurrentFragment;
    
    public FragmentManager getFragmentManager(){
    	return mFragmentManager; 
    }
    
    public void setFragmentManager(FragmentManager currentManager){
    	this.mFragmentManager = currentManager; 
    }
    
    public void setCurrentFragment(HoloBaseFragment<?> fragment){
    	this.mCurrentFragment = fragment; 
    }
    
    /**
     * Takes the fragment manager from the activity's support library.
     */
    public  ToastUtil(Activity context){
    	this(context,context.getSupportFragmentManager());
    }
    public ToastUtil(Activity context,FragmentManager fm){
    	this.mContext=context;
        this.mFragmentManager = fm;
        mWaitingDialog=null;
        mAlertDialog=null;
        mConfirmDialog=null;
    }
    
    
    /**
     * Returns null when fm is null or no fragment has the tag; a fragment of another type under
     * that tag makes the cast throw ClassCastException.
     */
    public HoloBaseFragment<?> findFragmentByTag(FragmentManager fm, String tagName) {  
        if(fm != null){  
            Fragment frm = fm.findFragmentByTag(tagName);
            if(frm != null){  
                return (HoloBaseFragment<?>)frm;  
            }  
        }  
        return null;  
    } 
    
    /**
     * Always builds a new instance that replaces whatever is in main_content and adds no back
     * stack entry, so popFragment never pops it. A null args becomes an empty bundle, and the
     * method returns true unconditionally.
     */
    public <T extends HoloBaseFragment<?>> boolean showFirstFrag(Class<T> classz, Bundle args) {
        AppUtil.hideSoftInput(mContext);
        
        if(args == null){
            args = new Bundle();
        }
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        mCurrentFragment = org.holoeverywhere.app.Fragment.instantiate(classz, args);
        mCurrentFragment.setRetainInstance(false);
        mCurrentFragment.setArguments(args);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.replace(R.id.main_content, mCurrentFragment,"FirstFrag");
        // Allowing state loss lets this run after the activity has saved its state, but the change
        // is then not kept if the activity is restored.
        trans.commitAllowingStateLoss();
        return true;
    }
    
    /**
     * Removes only the fragment tagged "FirstFrag" and does nothing if there is none.
     */
    public void RemoveMainFrag(){
    	
        if (mFragmentManager != null) {
            HoloBaseFragment<?> fragment=findFragmentByTag(mFragmentManager,"FirstFrag");
            if(fragment != null){
            	FragmentTransaction trans = mFragmentManager.beginTransaction();
            	trans.remove(fragment);
            	trans.commitAllowingStateLoss();
            }
        }
    }    
    public <T extends org.holoeverywhere.app.Fragment> void showFragment(
            Class<T> classz) {
        showFragment(classz, null);
    }

    public <T extends org.holoeverywhere.app.Fragment> void showFragment(
            Class<T> classz, Bundle args) {
        showFragment(classz, args, false);
    }
    public <T extends org.holoeverywhere.app.Fragment> void showWaitingFragment(
            Class<T> classz, Bundle args,boolean is_FRAGMENT_OPEN) {
    	showWaitingDialog();
        showFragment(classz, args,is_FRAGMENT_OPEN);
    }

    public <T extends org.holoeverywhere.app.Fragment> void showFragment(
            Class<T> classz, Bundle args, boolean is_FRAGMENT_OPEN) {
        AppUtil.hideSoftInput(mContext);
        
        // The tag defaults to the class name; an args key "tagFrame" overrides it, so one class
        // can live under several tags. For example, showFragment(A.class, {tagFrame:"x"}) reuses
        // whatever fragment is tagged "x".
        String tagFrame = classz.getName();
        if (args!=null&&args.containsKey("tagFrame")){
        	tagFrame = args.getString("tagFrame");
        }
        mCurrentFragment=findFragmentByTag(mFragmentManager,tagFrame);
        FragmentTransaction trans = mFragmentManager.beginTransaction();
    	// The four custom animations are, in order, enter, exit, pop-enter and pop-exit.
    	if(is_FRAGMENT_OPEN)
        	trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    		else
    			trans.setCustomAnimations(
    			R.anim.fragment_slide_right_enter,
    		                R.anim.fragment_slide_left_exit, 
    		                 R.anim.fragment_slide_left_enter,
    		                R.anim.fragment_slide_right_exit);

        if (mCurrentFragment  != null ){
        	// A reused fragment gets the new args copied into its existing bundle; if it has no
        	// bundle, the new args are not applied.
        	Bundle oldArgs=mCurrentFragment.getArguments();
        	if(oldArgs!=null){
        		oldArgs.clear();
        		if(args!=null)
        			oldArgs.putAll(args);
        	}
            // An already added fragment is only shown, which adds no back stack entry; otherwise
            // it is put back and pushed under its tag.
            if (mCurrentFragment.isAdded()) {    // If shown already
                trans.show(mCurrentFragment);
            } else {
                    trans.replace(R.id.main_content, mCurrentFragment, tagFrame);
                    trans.addToBackStack(tagFrame);
            }
        }else{
        	mCurrentFragment=(HoloBaseFragment<?>) org.holoeverywhere.app.Fragment
			                .instantiate(classz, args) ;
        	// Unlike the root fragment, fragments opened here are retained across configuration
        	// changes.
        	mCurrentFragment.setRetainInstance(true);
        	mCurrentFragment.setArguments(args);
            trans.replace(R.id.main_content, mCurrentFragment,tagFrame);
            trans.addToBackStack(tagFrame);
        }
         trans.commitAllowingStateLoss();
         
    }
    /**
     * Removes the root, then pops synchronously until the stack is empty. The current fragment is
     * cleared even without a manager, so the next back press goes straight to popFragment.
     */
    public void ClearFragments(){
    	
        if (mFragmentManager != null) {
        	RemoveMainFrag();
        	while(mFragmentManager.getBackStackEntryCount()>0)
        		mFragmentManager.popBackStackImmediate();
        	
        }
    	mCurrentFragment=null;
    }
    

	
    public void onBackPressed() {
    	 if (mCurrentFragment != null )
    		 mCurrentFragment.onBackPressed();
    	 else
    		 popFragment();
    	
    }
    public interface IPopBackAsk{
    	boolean onPopBack();
    }
    
    /**
     * A null callback pops unconditionally; otherwise the callback's return value decides whether
     * to pop.
     */
    public void popFragment(IPopBackAsk popBack) {
        AppUtil.hideSoftInput(mContext);
        if (popBack == null || popBack.onPopBack()) {
            popFragment();
        }
    }
    
    /**
     * Set for the duration of one pop so a nested call made meanwhile is ignored; every branch
     * clears it again.
     */
    boolean isAreadyClicked=false;
    public void popFragment() {
    	if(!isAreadyClicked){
    		isAreadyClicked = true;
    	    AppUtil.hideSoftInput(mContext);
            int size = mFragmentManager.getBackStackEntryCount();
            if (size > 0) {
                mFragmentManager.popBackStackImmediate();
                isAreadyClicked=false;

            }else{
            	// The static counter carries across instances. The first press with an empty back
            	// stack only warns, and a second press within 2.5 s exits. The timer runs on its
            	// own thread and resets the count to 0 after 2500 ms, so a slower second press
            	// warns again; the timer then ends its thread.
            	switch (mBackClickCount++) {
    			case 0:
    	            ToastUtil.showMessage(R.string.press_again_exit);
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        mBackClickCount = 0;
                        timer.cancel(); }
                    }, 2500);
    				break;
    			case 1:
    				AppUtil.AppExit();
    				break;
    			}
                isAreadyClicked=false;

            }
    	}
        
    }


    /**
     * Formats numToFormat into the string resource through StringUtil before showing it.
     */
    public static void showMessage(int resId,int numToFormat) {
        CharSequence msg = StringUtil.getString(resId,numToFormat);
        showMessage(msg);
    }
    public static void showMessage(int resId) {
        CharSequence msg = StringUtil.getString(resId);
        showMessage(msg);
    }
    public static void showMessage(CharSequence text) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        // Built on the application context. The styling assumes the default toast view is a
        // LinearLayout holding android.R.id.message, then adds a background, 50/20 px padding and
        // white text.
        mToast = Toast.makeText(AppUtil.getAppContext(), text, Toast.LENGTH_SHORT);
        LinearLayout layout = (LinearLayout) mToast.getView();
        layout.setBackgroundResource(R.drawable.base_tip_bg);
        layout.setPadding(50, 20, 50, 20);
        TextView message = (TextView) layout.findViewById(android.R.id.message);
        message.setTextColor(Color.WHITE);

        mToast.show();
    }
    /**
     * Built once with a single OK button and no click action; later calls only swap the message.
     */
    public void Alert(CharSequence msg){
        if(mAlertDialog==null){
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setNegativeButton(android.R.string.ok, null);
			mAlertDialog = builder.create();
        }
        mAlertDialog.setMessage(msg);
    	mAlertDialog.show();
    }
    
    /**
     * One PromptDialog is reused, and each call replaces its close listener before showing it
     * through the stored fragment manager.
     */
    public void Prompt(PromptDialog.DialogCloseListener dialogCloseListener){
        if(mPromptDialog==null)
        	mPromptDialog = new PromptDialog();
        mPromptDialog.setDialogCloseListener(dialogCloseListener);
        mPromptDialog.show(mFragmentManager);
    }
    
    /**
     * OK sits on the negative button and Cancel on the positive one. The builder's listener
     * applies only when the dialog is first built, so the setButton call rebinds OK to the current
     * listener on every call.
     */
    public void Confirm(String msg,OnDailogClickListener okListener){
        if(mConfirmDialog==null){
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setNegativeButton(android.R.string.ok, okListener);
            builder.setPositiveButton(android.R.string.cancel, null);
			mConfirmDialog = builder.create();
        }
    	mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.ok), okListener);
    	mConfirmDialog.setMessage(msg);
    	mConfirmDialog.show();
    }
    public void Confirm(int resid,OnDailogClickListener okListener){
    	String msg=mContext.getString(resid);
    	Confirm(msg,okListener);
    }
    
    /**
     * An empty base type; callers subclass it and implement onClick to receive the OK press.
     */
    public static abstract class OnDailogClickListener implements DialogInterface.OnClickListener{
    }
    
	public void showPostDialog() {

		showWaitingDialog(R.string.action_post_waiting);

	}
	public void showWaitingDialog() {
		showWaitingDialog(-1);
	}
	/**
	 * One ProgressWaitDialog is created on first use and reused; dismissWaitingDialog does nothing
	 * before the first show.
	 */
	public void showWaitingDialog(int resid) {
		
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressWaitDialog(mContext);
		}
		mWaitingDialog.show(resid);
	}
	public void dismissWaitingDialog() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
		}
	}

    /**
     * A null class is ignored and nothing is launched.
     */
    public static void startActivity (Context act, Class<?> classz) {
    	if(classz != null)
    		startActivity(act, classz, null);
    }
    
    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity; the flag is added to
     * the caller's own intent, and a null intent is ignored.
     */
    public static void startActivity (Context act, Intent it) {
    	if(it != null) {
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		act.startActivity (it);
    	}
    }
    public static void startActivity (Context act, Class<?> classz, Bundle bundle) {
    	if(classz != null){
    		Intent it = new Intent (act, classz);
    		if(bundle != null)
    			it.putExtras(bundle);
    		startActivity(act, it);
    	}
    }
    
    /**
     * Passes the intent through unchanged, with no new-task flag added, unlike the startActivity
     * helpers.
     */
    public static void startActivityForResult(Activity act, Intent it, int requestCode) {
    	act.startActivityForResult(it, requestCode);
    }
}
