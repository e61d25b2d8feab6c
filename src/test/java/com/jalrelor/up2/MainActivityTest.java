/*
 * Robolectric tests drive MainActivity through the Host rule and check what the screen and the
 * game WebView do. The first test follows startup: after launch nothing is loaded yet and the game
 * view is hidden. The permission answer then loads the game URL with the progress view shown, and
 * the page-loaded report hides the progress and shows the game. The second checks that pause and
 * resume reach the game WebView and that window focus turns on sticky immersive mode. It also
 * checks that a layout pass sets the content's first child to the root view's height.
 */
package com.jalrelor.up2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Host host = new Host();

    @Test
    public void startLoadsTheGameOnThePermissionAnswerAndShowsItWhenLoaded() {
        host.launch();
        assertEquals("af-dev-key", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
        assertNotNull(host.page());
        assertNull(shadowOf(host.gameView()).getLastLoadedUrl());
        assertEquals(View.GONE, host.main.findViewById(R.id.oglView).getVisibility());
        // A non-empty list of bound connections shows that launch has already bound a service.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        host.answerPermissions();
        assertEquals("https://game.example/index.php/enter/play/demo/1619", shadowOf(host.gameView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, host.main.findViewById(R.id.progress).getVisibility());

        host.reportPageLoaded();
        assertEquals(View.GONE, host.main.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, host.gameView().getVisibility());
    }

    @Test
    public void lifecycleReachesTheGamePageAndFocusAndKeyboardResizeTheScreen() {
        host.start();
        host.main.onPause();
        assertTrue(shadowOf(host.gameView()).wasOnPauseCalled());
        host.main.onResume();
        assertTrue(shadowOf(host.gameView()).wasOnResumeCalled());

        host.main.onWindowFocusChanged(true);
        assertTrue((host.main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        View game = ((ViewGroup) host.main.findViewById(android.R.id.content)).getChildAt(0);
        // Dispatching the global layout by hand runs whatever layout listener the activity
        // registered on the game view.
        game.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(game.getRootView().getHeight(), game.getLayoutParams().height);
    }
}
