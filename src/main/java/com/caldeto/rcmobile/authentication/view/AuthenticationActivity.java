/*
 * Hosts the sign-in screen: onCreate builds an AuthenticationViewController, lets it adjust the
 * window display settings, then shows the controller's inflated root view as the content.
 */
package com.caldeto.rcmobile.authentication.view;

import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

public class AuthenticationActivity extends CaldeToActivity
{
	private AuthenticationViewController loginViewController;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The controller must exist before the two calls below, which both use it.
		initViews();
		loginViewController.configureWindowDisplaySettings(this);

		setContentView(loginViewController.getRootView());
	}

	private void initViews()
	{
		loginViewController = new AuthenticationViewController(this);
	}
}
