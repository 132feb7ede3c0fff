/*
 * Follows a place's 360 button into the panorama viewer, then calls the viewer's GL renderer
 * methods by hand with a GL10 that only records method names. The recorded calls show that the
 * texture was created and the sphere drawn; the bitmap is recycled after upload and dropped when
 * back is pressed.
 */
package com.evnevo.macautourism;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A place's 360 button opens the viewer, which hands its image to GL as a spherical panorama. */
@RunWith(RobolectricTestRunner.class)
public class Pano360Test {

	/** A GL10 that does nothing and records the names of the calls made on it. */
	public static GL10 gl(List<String> calls) {
		// Primitive return types need a non-null value, so int methods return 0 and boolean
		// methods return false. Every other return type, void included, gets null.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			calls.add(m.getName());
			return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
		});
	}

	@Test
	public void detailsPanoramaButtonShowsThePlaceAsASphere() throws Exception {
		// Copies the bundled data so place 3 and its image exist for the detail screen.
		ExpMacauTest.copyData(RuntimeEnvironment.getApplication());
		// The detail screen reads ID and NAME, and the NAME value reappears as the viewer's title.
		Intent in = new Intent().putExtra("ID", 3).putExtra("NAME", "A-Ma Temple");
		ExpMacauDetailActivity detail = Robolectric.buildActivity(ExpMacauDetailActivity.class, in).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img360).getVisibility());
		detail.findViewById(R.id.img360).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExpMacau360ViewActivity.class.getName(), next.getComponent().getClassName());

		ExpMacau360ViewActivity pano = Robolectric.buildActivity(ExpMacau360ViewActivity.class, next).setup().get();
		assertEquals("A-Ma Temple", ((TextView) pano.findViewById(R.id.head_title)).getText().toString());
		assertTrue(pano.bitmap.getWidth() > 0);
		// the GL thread's callbacks, in their order
		List<String> calls = new ArrayList<String>();
		GL10 gl = gl(calls);
		// Calls are made in the order the GL thread would make them: create, resize to 480x800,
		// then one frame.
		pano.onSurfaceCreated(gl, null);
		pano.onSurfaceChanged(gl, 480, 800);
		pano.onDrawFrame(gl);
		// By the end of the first frame the bitmap has been uploaded and recycled.
		assertTrue(pano.bitmap.isRecycled());
		assertTrue(calls.contains("glGenTextures"));
		// drawn as a sphere: one strip per stack
		assertEquals(32, Collections.frequency(calls, "glDrawArrays"));

		pano.findViewById(R.id.head_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(pano).getNextStartedActivity().getComponent().getClassName());
		// Back releases the bitmap reference and finishes the viewer.
		pano.onBackPressed();
		assertNull(pano.bitmap);
		assertTrue(pano.isFinishing());
	}
}
