package com.caldeto.rcmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.Stubs;

/** Runs the app's screens in Robolectric as a user starts them, against the stand-ins. */
public class Host {

	public static void startStubs() {
		try {
			Stubs.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drops the app's service singletons, as a new process starts without them. */
	public static void resetServices() {
		try {
			for (Field field : ServiceFactory.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, its clock going on with the real one. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for the app to start the next screen, which must be of that class, and starts it. */
	public static <T extends Activity> T next(Class<T> screen) {
		return nextController(screen).get();
	}

	/** As next, with the controller that moves the screen through its life. */
	public static <T extends Activity> ActivityController<T> nextController(Class<T> screen) {
		Intent[] started = new Intent[1];
		waitFor(screen.getSimpleName(),
				() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup();
	}

	/**
	 * Robolectric does not carry out startActivityIfNeeded: once the caller, which finishes after asking, is
	 * finishing, this starts the screen that it asked for with the intent it used.
	 */
	public static <T extends Activity> T nextIfNeeded(Activity caller, Class<T> screen, Intent intent) {
		waitFor(screen.getSimpleName(), caller::isFinishing);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Once the screen that the caller started for a result finishes, hands its result back, as Android does. */
	public static void finishTo(Activity caller, Activity screen) {
		waitFor("the result of " + screen.getClass().getSimpleName(), screen::isFinishing);
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Forgets the screens that earlier steps started and nobody opened. */
	public static void clearStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}
}
