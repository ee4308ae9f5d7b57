/*
 * Activity that runs only BaseActivity's onCreate and sets no content view of its own.
 */
package com.eltetor.ui;

import android.os.Bundle;

import com.eltetor.base.BaseActivity;

public class IdentityApproveActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
}
