/*
 * Shows a static screen: it sets the title from the login_kaitong string and inflates the
 * login_kaitong layout, attaching no listeners and making no requests.
 */
package com.garsalix.edu.kindergartenv2.frags;

import android.view.View;
import android.view.ViewGroup;

import cn.dorneza.all.model.HttpStatus;

import com.garsalix.edu.kindergartenv2.HoloBaseFragment;
import com.garsalix.edu.kindergartenv2.R;

import org.holoeverywhere.LayoutInflater;

public class login_kaitongFrag extends HoloBaseFragment<HttpStatus>{
	@Override
	protected void Fragment_Load(){
		mTitle = getString(R.string.login_kaitong);
	}

	@Override
	public View LoadView(LayoutInflater inflater,ViewGroup container,int layout){
		return super.LoadView(inflater,container,R.layout.login_kaitong);
	}
}
