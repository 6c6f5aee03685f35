/*
 * Checks the renderer that the GL view forwards to the engine. Surface creation reports the view's
 * size. A second creation first tears down the previous native surface. A frame for which
 * AppUpdate returns 0 finishes the activity. A second Defence3D launched later is not finished by
 * the same renderer.
 */
package com.selmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.engine.ShadowIdeal;
import com.melsaDex.Snake.mangolee.ru.Defence3D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdealRenderTest {
	@Test
	public void surfaceReachesTheEngineAndAFinishedFrameEndsTheGameOnce() {
		ShadowIdeal.reset();
		Defence3D activity = Robolectric.buildActivity(Defence3D.class).setup().get();
		IdealGLSurfaceView view = activity.getGlView();
		IdealRender render = ReflectionHelpers.getField(view, "mRenderer");
		String created = "OnSurfaceCreated " + view.getWidth() + " " + view.getHeight();

		ShadowIdeal.CALLS.clear();
		render.onSurfaceCreated(null, null);
		// The second creation is expected to record OnSurfaceDestroyed and then a fresh
		// OnSurfaceCreated, so engine surfaces are never created twice without teardown.
		render.onSurfaceCreated(null, null);
		// onSurfaceChanged reaches the engine with index 0 and the new size, here 640 by 480.
		render.onSurfaceChanged(null, 640, 480);
		assertEquals(List.of(created, "OnSurfaceDestroyed", created, "OnSurfaceChanged 0 640 480"), ShadowIdeal.CALLS);

		render.onDrawFrame(null);
		assertFalse(activity.isFinishing());
		ShadowIdeal.appUpdate = 0;
		render.onDrawFrame(null);
		assertTrue(activity.isFinishing());

		Defence3D next = Robolectric.buildActivity(Defence3D.class).setup().get();
		// After the first finish, further frames from the old renderer leave the new activity
		// running, so the end is triggered only once.
		render.onDrawFrame(null);
		assertFalse(next.isFinishing());
	}
}
