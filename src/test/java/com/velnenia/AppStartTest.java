package com.velnenia;

import static org.junit.Assert.assertEquals;

import com.velnenia.ui.InformationPage;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.WelcomeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J01: the app starts from its launcher and routes the user. */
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

	@Test
	public void verifiedUserReachesSipHomeOnNextStart() {
		assertEquals(InformationPage.class, App.signUp("49", "1701000001").getClass());
		App.reset();
		assertEquals(SipHome.class, App.start().getClass());
		System.out.println("route: " + App.route);
	}
}
