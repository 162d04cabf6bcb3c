/*
 * Drives the sign-in screen. It inflates the authentication layout and wires the connect button.
 * On a click it stores the activation code and phone number in preferences, and the pin only if
 * the checkbox is ticked, then asks the location service for locations with those credentials. The
 * service answers through the ILocationRetrieverServiceListener callbacks, which either cache the
 * locations and open LocationActivity or show an error alert. Both callbacks act only while the
 * controller is active and the progress dialog was not cancelled; otherwise they reset the cancel
 * flag so the next attempt is handled.
 */
package com.caldeto.rcmobile.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.location.service.ILocationRetrieverServiceListener;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.location.view.LocationActivity;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.List;

public class AuthenticationViewController extends ViewController implements ILocationRetrieverServiceListener
{
	private LocationService locationService;
	private View rootLayoutView;

	private EditText activationCodeEditText;
	private EditText phoneNumberEditText;
	private EditText pinEditText;
	private Button connectButton;
	private CheckBox rememberPinCheckBox;
	private PreferencesService preferencesService;

	public AuthenticationViewController(Activity activity)
    {
		super(activity);
		
		// initServices runs first so preferencesService and locationService are set before the
		// connect button can use them.
		initServices();
		initViews();
	}

	private void initViews()
	{
	    // Inflated with a null parent, so the layout is attached only when the activity passes
	    // getRootView to setContentView.
	    rootLayoutView = getLayoutInflater().inflate(R.layout.authentication, null);

		initInputViews();
		initConnectButton();
	}

	private void initInputViews()
	{
		activationCodeEditText = (EditText) rootLayoutView.findViewById(R.id.activationCodeEditText);
		phoneNumberEditText = (EditText) rootLayoutView.findViewById(R.id.phoneNumberEditText);
		pinEditText = (EditText) rootLayoutView.findViewById(R.id.pinEditText);
		rememberPinCheckBox = (CheckBox) rootLayoutView.findViewById(R.id.rememberPinCheckBox);
	}

	private void initServices()
    {
	    preferencesService = ServiceFactory.getPreferencesService();
	    // Any remembered pin and the stored location MAC are cleared each time this
	    // controller is built.
	    preferencesService.clearProperty(PreferencesService.PIN);
	    preferencesService.clearProperty(PreferencesService.LOCATION_MAC);
	    
	    locationService = ServiceFactory.getLocationService();
    }
	
	private void initConnectButton()
	{
		connectButton = (Button) rootLayoutView.findViewById(R.id.connect_button); 
        connectButton.setOnClickListener(new View.OnClickListener()
        {
				@Override
				public void onClick(View v)
				{
					doOnConnectButtonClick();
				}
        });
	}
	
	public void doOnConnectButtonClick()
    {
		showCancelableProgressDialog(R.string.please_wait, R.string.authenticating);
		
		preferencesService.setActivationCode(activationCodeEditText.getText().toString());
		preferencesService.setPhoneNumber(phoneNumberEditText.getText().toString());
		
		// The typed pin is always used for this request; the checkbox only decides whether it is
		// also saved, with null stored when unticked.
		String pin = pinEditText.getText().toString();
		if (rememberPinCheckBox.isChecked())
		{
			preferencesService.setPin(pin);
		}
		else 
		{
			preferencesService.setPin(null);
		}

		// Credentials are read back from preferences, so they carry the activation code and phone
		// number saved just above; the pin is then set from the field directly.
		Credentials credentials = preferencesService.getPreferences().getCredentials();
		credentials.setPin(pin);
		locationService.setCredentials(credentials);
		// The location service keeps one listener, which other screens replace, so this
		// controller registers again for the fetch that it starts.
		locationService.addLocationListener(this);
		locationService.retrieveLocations(credentials);
    }

	public void startLocationActivity()
	{
		Intent locationsIntent = new Intent(activity, LocationActivity.class);
		activity.startActivity(locationsIntent);
	}

	@Override
    public View getRootView()
    {
	    return rootLayoutView;
    }

	@Override
    public void receivedLocationsSuccessfully(List<Location> locations)
    {
		// A reply that arrives after the user cancelled the dialog, or after the controller
		// stopped being active, is dropped, and clearing the flag lets the next connect attempt be
		// handled normally.
		if (isActive() && !progressDialogHasBeenCanceled) 
		{
			locationService.setCachedLocations(locations);
			defaultHandler.sendDismissProgressDialogMsg();
			startLocationActivity();
		}
		else 
		{
			progressDialogHasBeenCanceled = false;
		}
    }

	@Override
    public void receivedLocationsWithError(SoapServiceResponse soapServiceResponse)
    {
		if (isActive() && !progressDialogHasBeenCanceled) 
		{
			defaultHandler.sendDismissProgressDialogMsg();
			String resultData = soapServiceResponse.getResultData();
			// A missing or empty server message falls back to the connection-check text, so the
			// alert never shows a blank reason.
			if (resultData == null || "".equals(resultData)) {
				resultData = activity.getString(R.string.authentication_error_verify_connection);
			}
			defaultHandler.sendShowOkAlertMsg(R.string.authentication_error_title, R.string.authentication_error, resultData);
			Log.e("CaldeTo", resultData);
		}
		else 
		{
			progressDialogHasBeenCanceled = false;
		}
    }
}
