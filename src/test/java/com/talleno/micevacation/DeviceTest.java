/*
 * Robolectric tests of device-facing parts: the tutorial pager and its login button, the QR
 * scanner fed a real camera preview frame, push messages turned into notifications, and the boot
 * receiver. Each test builds its component through Robolectric and drives it with shadow hooks,
 * such as looper idling, camera preview callbacks and saved pending intents. It then asserts on
 * the public fields of the screens. The QR test relies on the order surfaceCreated, then
 * surfaceChanged, then a preview frame, the same order the system uses.
 */
package com.talleno.micevacation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import app.vacation.db.TutorialPage4Fragment;
import app.vacation.db.TutorialPage5Fragment;
import app.vacation.db.TutorialPage6Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * The Robolectric application, used for the package manager, the notification manager and
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void tutorialShowsThreePagesAndItsLoginButtonFadesIn() {
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		// Three fragment pages, in the order of the page classes 4, 5 and 6.
		assertEquals(3, tutorial.pagerAdapter.getCount());
		assertTrue(tutorial.pagerAdapter.getItem(0) instanceof TutorialPage4Fragment);
		assertTrue(tutorial.pagerAdapter.getItem(1) instanceof TutorialPage5Fragment);
		assertTrue(tutorial.pagerAdapter.getItem(2) instanceof TutorialPage6Fragment);

		// Runs the main looper clock past 1.1 seconds so the button's fade-in has reached full
		// alpha.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.VISIBLE, tutorial.loginButton.getVisibility());
		assertEquals(1f, tutorial.loginButton.getAlpha(), 0.01f);
		tutorial.loginButton.performClick();
		assertEquals(Login.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qrScannerShowsTheCameraOnTapAndTheDecodedText() throws Exception {
		// The scanner needs a camera, so the feature flag and one back-facing camera, rotated 90
		// degrees, are registered before the activity is built.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);

		ActivityController<QR> controller = Robolectric.buildActivity(QR.class).setup();
		QR qr = controller.get();
		// The scanner stays hidden until the tap text is clicked, and the result image is then
		// hidden too.
		assertEquals(View.GONE, qr.scanner.getVisibility());
		qr.tapText.performClick();
		assertEquals(View.VISIBLE, qr.scanner.getVisibility());
		assertEquals(View.INVISIBLE, qr.resultImage.getVisibility());

		// Robolectric makes no Surface: the test calls the holder's callbacks as the system would
		qr.scanner.surfaceCreated(qr.scanner.getHolder());
		// The Surface comes from its no-arg constructor; the proxy below returns it from
		// getSurface and forwards every other SurfaceHolder call to the scanner's own holder.
		Surface surface = ReflectionHelpers.callConstructor(Surface.class);
		SurfaceHolder real = qr.scanner.getHolder();
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(real, args));
		// After a portrait 480x640 size change, the scanner's camera must be previewing.
		qr.scanner.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
		// Private fields are read by reflection to reach the android Camera that the scanner
		// opened.
		Object cameraManager = ReflectionHelpers.getField(qr.scanner, "mCameraManager");
		Camera camera = ((com.google.zxing.client.android.camera.open.OpenCamera) ReflectionHelpers.getField(cameraManager, "openCamera")).getCamera();
		assertTrue(shadowOf(camera).isPreviewing());

		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is built at the camera's own preview size, so its length matches what the
		// decoder reads.
		shadowOf(camera).invokePreviewCallback(frame("TOUR MICE2099", size.width, size.height));
		// The result arrives asynchronously, so the test waits, up to 10 000 ms, for a non-empty
		// result text.
		TestSupport.idleUntil(() -> qr.resultText.getText().length() > 0, 10_000);
		assertEquals("TOUR MICE2099", qr.resultText.getText().toString());
		// A decoded code hides the scanner again and brings back the tap text.
		assertEquals(View.GONE, qr.scanner.getVisibility());
		assertEquals(View.VISIBLE, qr.tapText.getVisibility());

		// Pausing the activity must stop the camera preview.
		controller.pause();
		assertFalse(shadowOf(camera).isPreviewing());
	}

	/** A camera preview frame (NV21) that shows the text as a QR code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The code is drawn 20 px smaller than the short side of the frame, leaving a white border
		// around it.
		int side = Math.min(width, height) - 20;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 is a full-size Y plane followed by an interleaved VU plane a quarter as large per
		// channel. For a 640x480 preview that is 307200 luma bytes plus 153600 chroma bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luma 255 makes every pixel white.
		Arrays.fill(frame, 0, width * height, (byte) 255);
		// Chroma 128 is neutral, so the frame carries no colour.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// Centres the code: for a 640x480 preview and a 460 px code, left is 90 and top is 10.
		int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module becomes a black luma byte at row top + y, column left + x
					// of the Y plane.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void pushMessagesBecomeNotificationsThatOpenSplashWithTheirLink() {
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// A data message with a link but no m text posts no notification.
		service.onMessageReceived(new RemoteMessage.Builder("tour").addData("link", "promo/N1").build());
		assertNull(shadowOf(notifications).getNotification(0));

		// With m set, the text becomes a notification with id 0, titled with the app name.
		service.onMessageReceived(new RemoteMessage.Builder("tour").addData("m", "Bus leaves at 8").addData("link", "promo/N1").build());
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("Mice Vacations", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Bus leaves at 8", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// a second push before the first is tapped
		service.onMessageReceived(new RemoteMessage.Builder("tour").addData("m", "Spa opens at 9").addData("link", "promo/N2").build());
		// The second push takes over id 0, so the tap intent carries the newest link, N2.
		shown = shadowOf(notifications).getNotification(0);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
		// Launching Splash with the saved intent checks that the link extra reaches its link
		// field.
		Splash splash = Robolectric.buildActivity(Splash.class, tap).setup().get();
		assertEquals("promo/N2", splash.link);

		// A notification-style message, with a body and no data keys, is also shown, with its body
		// as the text.
		Bundle notification = new Bundle();
		notification.putString("gcm.n.e", "1");
		notification.putString("gcm.n.body", "Gate changed to D4");
		service.onMessageReceived(new RemoteMessage(notification));
		assertEquals("Gate changed to D4", shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void bootReceiverIsRegisteredAndStartsNothing() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(shadowOf(app).hasReceiverForIntent(boot));
		// Started services are cleared first because App starts StartMyService on every process
		// start. Only what the delivered broadcast starts is left to check.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
