/*
 * Drives widgets and elements against the evmetia.stubs Engine state inside a Robolectric
 * activity, checking the widget lifecycle, coordinates, lookup and sizing. The widget lifecycle
 * runs in order: a widget is created, its init message is queued and is delivered only by the next
 * doStep, and release then sends destroy to every widget before the context's handles are dropped.
 * Coordinates are given in the parent's client area and are read back in screen terms. A widget is
 * found only in the context it was made in, and a top widget takes its size from the last bound
 * surface's point of view.
 */
package evmetia.nature.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MContext;
import evmetia.sleekui.MElement;
import evmetia.sleekui.MSurface;
import evmetia.sleekui.MWidget;
import evmetia.utils.MBitmapFactory;
import evmetia.utils.MColorSpace;
import evmetia.utils.MRect;

@RunWith(RobolectricTestRunner.class)
public class EngineThreeDWidgetTest {

	@Test
	public void widgetGetsInitAtTheNextStepAndDestroyWhenTheContextIsReleased() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MContext context = new MContext();
		// Each test checks that create returns 0, so the context has a handle before any widget is
		// made in it.
		assertEquals(0, context.create(null));
		final List<String> events = new ArrayList<String>();

		ThreeDWidget widget = ThreeDWidget.create(activity, context, ThreeDWidget.class.getName(), null,
				new MComDef.GUID(), new int[] { 65537 });
		int handle = widget.getHandle();
		widget.setOnMessageListener(new MWidget.OnMessageListener() {
			public boolean onInit() {
				return events.add("init");
			}

			public boolean onDestroy() {
				return events.add("destroy");
			}

			public boolean onDefaultMessage(int msg, Object param1, Object param2) {
				return false;
			}
		});
		widget.setDestroyListener(new ThreeDWidget.OnDestroyListener() {
			public void onDestroy(Object pWidget, boolean bSuccess) {
				events.add("destroyed " + bSuccess);
			}
		});
		assertEquals(widget, context.getTopWidget(handle));

		// The engine queues the init message when the widget is created, so nothing reaches the
		// listener until this step.
		context.doStep();
		assertEquals(Arrays.asList("init"), events);

		// Release delivers onDestroy first and then the destroy listener with success true, so the
		// order in the list is fixed.
		context.release();
		assertEquals(Arrays.asList("init", "destroy", "destroyed true"), events);
		assertNull(context.getTopWidget(handle));
		assertFalse(widget.isAttached());
	}

	@Test
	public void aScreenShotLeavesTheWidgetWhereItWasUnderAParentOffTheOrigin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MContext context = new MContext();
		assertEquals(0, context.create(null));
		ThreeDWidget parent = ThreeDWidget.create(activity, context, ThreeDWidget.class.getName(), null,
				new MComDef.GUID(), new int[] { 65537 });
		// The parent's origin moves to y 100, so its children's client coordinates are offset by
		// 100 on screen.
		parent.offSetPosition(0, 100);
		ThreeDWidget widget = ThreeDWidget.create(activity, context, ThreeDWidget.class.getName(), parent,
				new MComDef.GUID(), new int[] { 65537, 65538 });
		widget.moveTo(20, 30, false);
		// The rect is read in screen coordinates: (20, 30) in the parent's client area plus the
		// parent's origin (0, 100) gives (20, 130).
		assertEquals("20,130", widget.getRect().left + "," + widget.getRect().top);

		widget.getScreenShotBitmap();
		// Taking a screenshot must not leave the widget moved; its position is compared again
		// against the same value.
		assertEquals("20,130", widget.getRect().left + "," + widget.getRect().top);
	}

	@Test
	public void aReleasedElementIsNoLongerAttached() {
		MContext context = new MContext();
		assertEquals(0, context.create(null));
		MWidget widget = MWidget.create(context, ThreeDWidget.class.getName(), new MComDef.GUID(), 65537);
		// The engine makes an element on the first request for a res_id of its owner widget, so
		// this element is attached at once.
		MElement element = MElement.getElement(widget, 196609);
		assertTrue(element.isAttached());

		element.release();
		assertFalse(element.isAttached());
	}

	@Test
	public void aSubWidgetIsFoundInItsContextOnly() {
		MContext context = new MContext();
		MContext other = new MContext();
		assertEquals(0, context.create(null));
		assertEquals(0, other.create(null));
		MWidget top = MWidget.create(context, ThreeDWidget.class.getName(), new MComDef.GUID(), 65537);
		MWidget sub = top.create(ThreeDWidget.class.getName(), new MComDef.GUID(), new int[] { 65537, 65538 });

		// The handle is looked up per context, so the same handle is not found in another context.
		assertEquals(sub, MWidget.findWidget(context, sub.getHandle()));
		assertNull(MWidget.findWidget(other, sub.getHandle()));
	}

	@Test
	public void aWidgetOnAnOpenGLv2BitmapSurfaceCoversItsPointOfView() {
		MContext context = new MContext();
		assertEquals(0, context.create(null));
		// The surface's point of view is 0,0 to 240,400, and a top widget created afterwards
		// covers the last bound surface's view.
		assertNotNull(MSurface.createOpenGLv2(context, new MComDef.GUID(), 0, new MRect(0, 0, 240, 400),
				MBitmapFactory.createMBitmapBlank(240, 400, MColorSpace.MPAF_RGB32_A8R8G8B8)));

		MWidget widget = MWidget.create(context, ThreeDWidget.class.getName(), new MComDef.GUID(), 65537);
		// A width of 240 and a height of 400 come from right minus left and bottom minus top of
		// that view.
		assertEquals(240, widget.getWidth());
		assertEquals(400, widget.getHeight());
	}
}
