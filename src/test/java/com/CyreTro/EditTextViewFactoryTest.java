/*
 * Checks the text input overlay that the engine controls by key through EditTextViewFactory. The
 * activity registers the factory with the engine under the name "EditTextViewFactory". Each
 * factory call posts its work to the UI thread, so the tests idle the main looper before reading
 * the view. Typing in the overlay is expected to reach the engine as OnEditTextChanged with the
 * key and the whole text.
 */
package com.CyreTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.ShadowIdeal;
import com.melsaDex.Snake.mangolee.ru.Defence3D;
import com.melsaDex.Snake.mangolee.ru.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditTextViewFactoryTest {
	private RelativeLayout layout;
	private EditTextViewFactory factory;
	private EditTextView view;

	@Before
	public void createOverlay() {
		ShadowIdeal.reset();
		Defence3D activity = Robolectric.buildActivity(Defence3D.class).setup().get();
		layout = activity.findViewById(R.id.MainLayout);
		factory = (EditTextViewFactory) ShadowIdeal.JNI_OBJECTS.get("EditTextViewFactory");
		// Creating the view is posted to the UI thread, so it exists only after idle(). The new
		// overlay is then the layout's last child.
		factory.CreateInputView("name");
		idle();
		view = (EditTextView) layout.getChildAt(layout.getChildCount() - 1);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void overlayIsCreatedHiddenAndShownAgainUnderItsKey() {
		// The layout holds the GL view and this one overlay. A new overlay starts disabled.
		assertEquals(2, layout.getChildCount());
		assertEquals("name", view.m_KeyID);
		assertFalse(view.isEnabled());

		// Removing the overlay only hides it. Creating it again under the same key shows the same
		// view instead of adding a second child.
		factory.RemoveInputView("name");
		idle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		factory.CreateInputView("name");
		idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void engineSetsTheOverlayAndTypingReachesIt() {
		factory.setEditTextStr("name", "Ann");
		factory.setHintText("name", "Your name");
		// The four numbers act as view bounds, not padding: 10, 20, 110, 60 become left, top,
		// right and bottom.
		factory.setEditTextPadding("name", 10, 20, 110, 60);
		// The last color argument is the alpha, so (1, 2, 3, 4) is expected to equal Color.argb(4,
		// 1, 2, 3).
		factory.setEditTextColor("name", 1, 2, 3, 4);
		// Input type 1 is expected to become password text. A real InputType value such as
		// TYPE_CLASS_NUMBER is applied unchanged further down.
		factory.setInputType("name", 1);
		idle();
		assertEquals("Ann", factory.getEditTextStr("name"));
		assertEquals("Your name", factory.getHintText("name"));
		assertTrue(view.isEnabled());
		assertEquals(10, view.getLeft());
		assertEquals(20, view.getTop());
		assertEquals(110, view.getRight());
		assertEquals(60, view.getBottom());
		assertEquals(Color.argb(4, 1, 2, 3), view.getCurrentTextColor());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, view.getInputType());
		ShadowIdeal.CALLS.clear();
		// Appending "!" is expected to send the key together with the full text "Ann!", not just
		// the added character.
		view.append("!");
		assertEquals(List.of("OnEditTextChanged name Ann!"), ShadowIdeal.CALLS);

		factory.setInputType("name", InputType.TYPE_CLASS_NUMBER);
		factory.setEnable("name", false);
		factory.setVisible("name", false);
		idle();
		assertEquals(InputType.TYPE_CLASS_NUMBER, view.getInputType());
		assertFalse(view.isEnabled());
		assertEquals(View.INVISIBLE, view.getVisibility());
	}
}
