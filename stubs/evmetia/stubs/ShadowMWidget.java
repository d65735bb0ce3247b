/*
 * Stand-in for the native 3D renderer (the engine libraries amui, arcplatform, arcimgutilsbase and
 * arcimgutils), which can't be had: a Robolectric shadow answering the natives of MWidget with the
 * plain state kept in Engine. Registered in src/test/resources/robolectric.properties (shadows=).
 */
package evmetia.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import evmetia.sleekui.MComDef;
import evmetia.sleekui.MWidget;

@Implements(MWidget.class)
public class ShadowMWidget extends ShadowMUIObject {
	@RealObject
	private MWidget realWidget;

	/** The uilib's widget res_id as a top widget; MSG_INIT follows at the next step. */
	@Implementation
	protected int _createTopWidget(int context, MComDef.GUID uiLib_uid, int res_id) {
		return Engine.createWidget(realWidget, context, 0, uiLib_uid, new int[] { res_id });
	}

	/** res_scene_node is the res_id path from the top widget down; its last entry is this one. */
	@Implementation
	protected int _create(int context, int Widget, MComDef.GUID uiLib_uid, int[] res_scene_node) {
		return Engine.createWidget(realWidget, context, Widget, uiLib_uid, res_scene_node);
	}

	/** 0 for a top widget or a handle the engine doesn't hold. */
	@Implementation
	protected static int _getParent(int widget, int widget_type) {
		Engine.Obj o = Engine.obj(widget);
		return o == null ? 0 : o.parent;
	}
}
