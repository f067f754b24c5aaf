package com.velnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velnenia.ui.InformationPage;
import com.velnenia.ui.ScreenHomeDemo;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.WelcomeScreen;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The app starts from its launcher and routes the user (also the run of ./start). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@After
	public void tearDown() {
		App.reset();
	}

	@Test
	public void newUserReachesWelcomeScreen() {
		App.start();
		assertEquals(WelcomeScreen.class, App.settle(3000).getClass());
		System.out.println("route: " + App.route);
	}

	/**
	 * Signed up but no code entered: back to the code screen, where the stored PIN still verifies; verified: SipHome,
	 * which fetches the profile picture the server holds.
	 */
	@Test
	public void signedUpUserIsRoutedOnNextStart() throws Exception {
		Fixtures.partner("1709000001");
		Fixtures.upload("profile_pic.php", Fixtures.jpeg("pic.jpg"), "username", "491709000001");
		assertEquals(ScreenHomeDemo.class, App.enterNumber("49", "1709000001").getClass());
		String issued = Settings.VERIFY_CODE;
		App.reset();
		assertEquals(ScreenHomeDemo.class, App.start().getClass());
		System.out.println("route: " + App.route);
		App.type(R.id.verfycode_edit, issued);
		assertEquals(InformationPage.class, App.click(R.id.Continur_firstbtn_two).getClass());
		String pic = Utils.getProfilePic(App.top());
		File local = new File(Utils.getFolderPath() + pic.substring(pic.lastIndexOf('/') + 1));
		local.delete();
		App.reset();
		assertEquals(SipHome.class, App.start().getClass());
		System.out.println("route: " + App.route);
		assertTrue(pic, pic.contains("/profiles/491709000001_") && local.exists());
	}
}
