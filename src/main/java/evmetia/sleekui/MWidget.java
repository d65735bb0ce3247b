package evmetia.sleekui;

import java.util.ArrayList;

import evmetia.utils.MBitmap;
import evmetia.utils.MRect;

public class MWidget extends MUIObject
{
    public static class MCommandInfo
    {
        public int index;
        public MWidget cmdWidget;
        public int resId;
        /**
         * Read by messageProcess() to resolve cmdWidget. It is not visible outside MWidget.
         */
        private int handle;
    }
    public static class MButtonPushInfo
    {
        public int index;
        public MWidget btn;
        public int resId;
        /**
         * Read by messageProcess() to resolve btn.
         */
        private int handle;
    }
    /** TouchBind callback*/
    public static interface OnTouchBindListener
    {
        /**
         * when phase changed, call this
         */
        public boolean OnTouchAnimPhaseChange(MTouchBind touchBind);
        


        /**
         * when traverse changed, call this
         */
        public boolean OnTouchAnimTraverse(MTouchBind touchBind);
        

        /**
         * when the whole TouchBind process is end, call this
         */
        public boolean OnTouchAnimEnd(MTouchBind touchBind);        
    }    
    /**
     * Only getters are exposed for these fields, and direction has none.
     */
    public static class MTouchBind
    {
        int newIndex;
        int oldIndex;
        int direction;
        int animID; 
        public  int getNewIndex(){return newIndex;}
        public  int getOldIndex() {return oldIndex;}
        public int getAnimId(){return animID;}
    }
    private static final int AMUI_NTF_TOUCHANIM_PHASECHANGE = 0xB000;
    private static final int AMUI_NTF_TOUCHANIM_END = 0xB002;
    private static final int AMUI_NTF_TOUCHANIM_TRAVERSE = 0xB008;
    
    /**
     * notification sent when a button is pushed.
     */
    private static final int AMUI_NTF_BN_PUSHED = 0xA001;

    /**
     * notification sent when a grid view item has to be created.
     */
    private static final int AMUI_NTF_GV_CREATEITEM = 0xA074;

    /**
     * notification sent when a list view item has to be created.
     */
    private static final int AMUI_NTF_LV_CREATEITEM = 0xA083;

    /**
     * MWidget.onMessage for MMessage.what initWidget.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_INIT = 0x1000;

    /**
     * MWidget.onMessage for MMessage.what destroyWidget.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_DESTROY = 0x1001;

    /**
     * MWidget.onMessage for MMessage.what createUserWidget.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_CREATEUSERWIDGET = 0x1002;

    /**
     * MWidget.onMessage for MMessage.what setFocus.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_SETFOCUS = 0x1004;

    /**
     * MWidget.onMessage for MMessage.what killFocus.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_KILLFOCUS = 0x1005;

    /**
     * MWidget.onMessage for MMessage.what setCaputure.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_CAPTURE = 0x1006;

    /**
     * MWidget.onMessage for MMessage.what releaseCaputure.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_RELEASECAPTURE = 0x1007;

    /**
     * MWidget.onMessage for MMessage.what keyDownEvent.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_KEYDOWN = 0x1008;

    /**
     * MWidget.onMessage for MMessage.what keyUpEvent.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_KEYUP = 0x1009;
    /**
     * MWidget.onMessage for MMessage.what command.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_COMMAND = 0x100E;

    /**
     * MWidget.onMessage for MMessage.what uiChange.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_UICHANGE = 0x100F;

    /**
     * MWidget.onMessage for MMessage.what animation.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_ANIMATION = 0x1010;
    /**
     * param1 is the key frame event id and param2 the animation id.
     */
    private static final int AMUI_MSG_KEYFRAME = 0x1030;
    /**
     * MWidget.onMessage for MMessage.what TouchEvent.
     * Return true to prevent DefaultMessageProc() further processing.
     */
    private static final int AMUI_MSG_TOUCHEVENT = 0x1400;

    private MContext mContext;
    private OnMessageListener mOnMessageListener;
    private OnTouchBindListener mOnTouchAnimListener;
    private OnTouchListener mOnTouchListener;
    private OnAnimationListener mOnAnimationListener;
    private OnKeyListener mOnKeyListener;
    private OnFocusChangeListener mOnFocusChangeListener;
    private OnCaptureChangeListener mOnCaptureChangeListener;
    private OnCommandListener mOnCommandListener;
    private OnButtonPushListener mOnButtonPushListener;
    private  ArrayList<MWidget> mWidgetList;
    private  ArrayList<MAnimation> mAnimationList;
    
    public MWidget getParent(){
        // The native layer reports 0 for no parent, and that maps to null.
        int parent = _getParent(mHandle, mType);
         return parent ==0?null: findWidget(mContext, parent);
    }

    /**
     * not a public API.
     */
    protected final int[] getResourceSceneNode(final int res_id) {
        // Builds the resource path from the root down to this widget, then appends res_id. If the
        // root has resID 1, its child 5 and this widget 9, then res_id 12 gives [1, 5, 9, 12]. The
        // array always has one more slot than the chain length.
        ArrayList<Integer> res_id_list = new ArrayList<Integer>();
        MWidget widget = this;
        while (widget != null)
        {
            res_id_list.add(widget.getResID());
            widget = widget.getParent();
        }
        int size = res_id_list.size();
        int ret[] = new int[size + 1];
        int i = 0;
        for (i = 0; i < size; i++)
        {
            ret[i] = res_id_list.get(size - i - 1);
        }

        // After the loop i equals size, so res_id always lands in the final slot.
        ret[i] = res_id;
        return ret;
    }
    /**
     * Matches by identity, not equals(), and removes only the first occurrence.
     */
    protected void removeSubWidgetFromList(MWidget subwidget){
        for(int i=0;i< mWidgetList.size();i++){
            if(mWidgetList.get(i) == subwidget){
                mWidgetList.remove(i);
                break;
            }
        }
    }
    /**
     * do not call this method explicitly.
     */
    
    public void release()
    {
        super.release();
    }

    /**
     * the MContext that this Widget attached.
     */
    public final MContext getContext()
    {
        return mContext;
    }

    /**
     * developers needn't to care about this.<br>
     * do not use this explicitly.
     */
    protected MWidget()
    {
        // TYPE_WIDGET is also passed to _getParent() in findWidget().
        mType = TYPE_WIDGET;
        mWidgetList = new ArrayList<MWidget>();
        mAnimationList = new ArrayList<MAnimation>();
    }

    /**
     * bundle onInit, onDestroy and onDefautAction method.
     */
    public final OnMessageListener getOnMessageListener()
    {
        return mOnMessageListener;
    }

    /**
     * set a OnMessageListener.
     */
    public final void setOnMessageListener(OnMessageListener l)
    {
        this.mOnMessageListener = l;
    }

    /**
     * bundle onTouch method.
     */
    public final OnTouchListener getOnTouchListener()
    {
        return mOnTouchListener;
    }

    /**
     * set a OnTouchListener.
     */
    public final void setOnTouchListener(OnTouchListener l)
    {
        this.mOnTouchListener = l;
    }

    /**
     * set a OnCommandListener.
     */
    public final void setOnCommandListener(OnCommandListener l)
    {
        this.mOnCommandListener = l;
    }

    /**
     * @return a OnCommandListener.
     */
    public OnCommandListener getOnCommandListener()
    {
        return this.mOnCommandListener;
    }

    /**
     * set a OnButtonPushListener.
     */
    public final void setOnButtonPushListener(OnButtonPushListener l)
    {
        this.mOnButtonPushListener = l;
    }

    /**
     * return a OnButtonPushListener.
     */
    public OnButtonPushListener getOnButtonPushListener()
    {
        return this.mOnButtonPushListener;
    }

    /**
     * bundle onKeyDown and onKeyUp method.
     */
    public final OnKeyListener getOnKeyListener()
    {
        return mOnKeyListener;
    }

    /**
     * set a OnAnimationListener.
     */
    public void setOnAnimationListener(OnAnimationListener l)
    {
        this.mOnAnimationListener = l;
    }

    /**
     * return a OnAnimationListener.
     */
    public OnAnimationListener getOnAnimationListener()
    {
        return this.mOnAnimationListener;
    }

    /**
     * set a OnKeyListener.
     */
    public final void setOnKeyListener(OnKeyListener l)
    {
        this.mOnKeyListener = l;
    }

    /**
     * set a OnFocusChangeListener.
     */
    public final void setOnFocusChangeListener(OnFocusChangeListener l)
    {
        this.mOnFocusChangeListener = l;
    }

    /**
     * return a OnFocusChangeListener.
     */
    public final OnFocusChangeListener getOnFocusChangeListener()
    {
        return this.mOnFocusChangeListener;
    }

    /**
     * set a OnCaptureChangeListener.
     */
    public final void setOnCaptureChangeListener(OnCaptureChangeListener l)
    {
        this.mOnCaptureChangeListener = l;
    }

    /**
     * return a OnCaptureChangeListener.
     */
    public final OnCaptureChangeListener getOnCaptureChangeListener()
    {
        return this.mOnCaptureChangeListener;
    }

    private native int _createTopWidget(int context,
            MComDef.GUID uiLib_uid, int res_id);

    /**
     * create a Widget under a specified Context, and attach the obj to the
     * Widget.
     */
    public static MWidget create(MContext context, String classname,
            MComDef.GUID uiLib_uid, int res_id)
    {
        if (context == null)
            return null;
        MWidget widget = null;
        try
        {
            // The class must extend MWidget and have an accessible no-argument constructor. Any
            // exception, including a failed cast, makes this method return null without touching
            // the context.
            Class<?> c = Class.forName(classname);
            widget = (MWidget) c.newInstance();
        }
        catch (Exception e)
        {
            widget = null;
            return widget;
        }
        widget.mContext = context;
        // The widget is registered with the context before the native call. A nonzero return
        // counts as failure, and the registration is undone before null is returned.
        context.addTopWidget(widget);
        int ret = widget._createTopWidget(context.getHandle(), uiLib_uid, res_id);
        if (ret != 0)
        {
            context.removeTopWidget(widget);
            widget = null;
        }
        return widget;
    }

    private native int _create(int context, int parent,
            MComDef.GUID uiLib_uid, int[] res_scene_node);

    /**
     * create a Widget as the sub Widget of a specified Widget(the obj) under a specified Context
     */
    public static MWidget create(MContext context,String classname, MWidget parent,
            MComDef.GUID uiLib_uid, int[] res_scene_node)
    {
        MWidget widget = null;
        // Returns null without creating anything if the context is null or if res_scene_node is
        // null or empty.
        if (context == null || res_scene_node == null
                || res_scene_node.length == 0)
            return widget;
        try
        {
            Class c = Class.forName(classname);
            widget = (MWidget) c.newInstance();
        }
        catch (Exception e)
        {
            widget = null;
            return widget;
        }
        widget.mContext = context;
        // A null parent makes the new widget a top widget, and 0 is passed as the native parent
        // handle. Otherwise it joins the parent's child list before the native call and is removed
        // again on a nonzero return.
        if(parent==null){
            context.addTopWidget(widget);
        }
        else{
            parent.mWidgetList.add(widget);
        }
        int ret;
        if(parent==null)
            ret = widget._create(context.getHandle(), 0,uiLib_uid, res_scene_node);
        else
            ret = widget._create(context.getHandle(), parent.getHandle(),uiLib_uid, res_scene_node);
        if (ret != 0)
        {
            if(parent==null)
                context.removeTopWidget(widget);
            else{
                parent.mWidgetList.remove(widget);
            }
            widget = null;
        }
        return widget;
    }

    /**
     * create a Widget as the sub Widget of a specified Widget(the Widget) under a specified Context
     */
    public static MWidget create(MContext context,MWidget widget,MWidget parent,
            MComDef.GUID uiLib_uid, int[] res_scene_node)
    {
        // Same as the overload above, except that the caller supplies the instance instead of a
        // class name. A null widget also yields null.
        if (context == null || res_scene_node == null
                || res_scene_node.length == 0||widget==null)
            return null;
        
        // The caller's instance is bound to the context and linked into the tree in place, so no
        // new object is created.
        widget.mContext = context;
        if(parent==null){
            context.addTopWidget(widget);
        }
        else{
            parent.mWidgetList.add(widget);
        }
        int ret;
        if(parent==null)
            ret = widget._create(context.getHandle(), 0,uiLib_uid, res_scene_node);
        else
            ret = widget._create(context.getHandle(), parent.getHandle(),uiLib_uid, res_scene_node);
        if (ret != 0)
        {
            if(parent==null)
                context.removeTopWidget(widget);
            else{
                parent.mWidgetList.remove(widget);
            }
            widget = null;
        }
        return widget;
    }
    
    /**
     * Duplicates are not checked, so getAnimation() only ever finds the earlier of two entries
     * with the same ID.
     */
    public final void addAnimationToList(MAnimation animation){
        mAnimationList.add(animation);
    }
    /**
     * Linear search in insertion order that returns the first animation with a matching ID, or
     * null if none matches.
     */
    public final MAnimation getAnimation(int id){
        int size = mAnimationList.size();
        MAnimation animation;
        for(int i=0;i<size;i++){
            animation = mAnimationList.get(i);
            if(animation.getID() == id)
                return animation;
        }
        return null;
    }
    /**
     * create a Widget as the sub Widget of the Widget(this)
     */
    public final MWidget create(String classname, MComDef.GUID uiLib_uid, int[] res_scene_node)
    {
        return create(mContext, classname,this, uiLib_uid, res_scene_node);
    }

    /**
     * find one sub Widget of the obj by the specified handle
     * 
     * @param handle
     * @return The sub Widget
     */
    public final MWidget findSubWidget(int handle)
    {
        MWidget child;
        for(int i=0;i<mWidgetList.size();i++){
            child = mWidgetList.get(i);
            if(handle == child.mHandle)
                return child;
        }       
        return null;
    }

    /**
     * find one Widget by the specified handle, walking down from its top Widget
     * 
     * @return The Widget
     */
    public static MWidget findWidget(MContext context, int handle)
    {
        if (context == null)
            return null;
        MWidget widget;
        // Collects the chain of handles from this one up to its top widget, nearest first. With
        // handle 30, parent 20 and top 10 the list is [30, 20, 10]. The walk then starts at the
        // context's top widget 10 and descends through direct children 20, then 30. The type
        // TYPE_WIDGET passed here is the same one the constructor stores in mType.
        int phandle = _getParent(handle, TYPE_WIDGET);
        if(phandle!=0){
            ArrayList<Integer> handle_list = new ArrayList<Integer>();
            handle_list.add(handle);
            while(phandle!=0){
                handle_list.add(phandle);
                phandle = _getParent(phandle,TYPE_WIDGET);
            }
            int i = handle_list.size()-1;
            widget = context.getTopWidget(handle_list.get(i));
            i--;
            while(i>=0 && widget!=null){
                widget = widget._getSubWidgetbyHandle(handle_list.get(i));
                i--;
            }
        }
        else{
            // A handle with no parent is looked up only among the context's top widgets.
            widget = context.getTopWidget(handle);
        }
        return widget; 
    }
    /**
     * Searches direct children only and returns null when the handle is not among them.
     */
    private MWidget _getSubWidgetbyHandle(int handle)
    {
        MWidget child;
        for(int i=0;i<mWidgetList.size();i++){
            child = mWidgetList.get(i);
            if(child.getHandle() == handle)
                return child;
        }       
        return null;
    }
    private native int _getFocus(int widget);

    /**
     * return the Widget who get the focus.
     */
    public final MWidget getFocus(MContext context)
    {
        // The native focus handle is resolved through the given context, so the result is null if
        // that context does not hold the widget.
        int handle = _getFocus(getHandle());
        return MWidget.findWidget(context, handle);
    }

    /**
     * return the Widget who get the focus.
     */
    public final MWidget getFocus()
    {
        return getFocus(mContext);
    }

    /**
     * get all the sub Widgets with the specified Widget resID. One more Widget
     * may have the same resID, so use the ArrayList<MWidget> to contain the result.
     */
    public ArrayList<MWidget> getSubWidget(int res_id)
    {
        ArrayList<MWidget> sub_widget_list = new ArrayList<MWidget>();
        MWidget child;
        int size = mWidgetList.size();      
        for(int i=0;i<size;i++){
            child = mWidgetList.get(i);
            if(child.getResID() == res_id)
                sub_widget_list.add(child);
        }
        return sub_widget_list;
    }

    /**
     * return the subWidget list
     */
    public ArrayList<MWidget> getSubWidgetList()
    {
        return mWidgetList;
    }

    private native int _getElementCount();

    private native int _getElementHandle(int index);

    /**
     * get all the Element of the Widget.
     */
    public ArrayList<MElement> getElementList()
    {
        ArrayList<MElement> element_list = new ArrayList<MElement>();
        int size = _getElementCount();
        for (int i = 0; i < size; i++)
        {
            int element_handle = _getElementHandle(i);
            MElement element = new MElement();
            element.attach(element_handle);
            element_list.add(element);
        }
        return element_list;
    }

    /**
     * default message processing by the java layer.<br>
     * dispatches each message to its handler; unknown messages go to
     * onDefaultMessage().
     */
    protected boolean messageProcess(int msg_id, Object param1, Object param2)
    {
        // Cases that return pass back the handler's or listener's result. Cases that break always
        // return false, so those messages are never marked as consumed. Unknown ids go to
        // onDefaultMessage().
        switch (msg_id)
        {
            case AMUI_MSG_INIT:
            {
                onInit();
                break;
            }
            case AMUI_MSG_DESTROY:
            {
                onDestroy();
                break;
            }
            case AMUI_MSG_CREATEUSERWIDGET:
            {
                // The user widget is created as a sub widget of this widget, with a single-entry
                // scene path holding the resource id.
                MComDef.MWidgetCreateParam createParam = (MComDef.MWidgetCreateParam) param1;
                create(createParam.class_name,createParam.uilib_uid, createParam.res_id);
                break;
            }
            case AMUI_MSG_TOUCHEVENT:
            {
                MMotionEvent event = (MMotionEvent) param1;
                return onTouchEvent(event);
            }
            case AMUI_MSG_SETFOCUS:
            {
                onFocus();
                break;
            }
            case AMUI_MSG_KILLFOCUS:
            {
                onFocusLost();
                break;
            }
            case AMUI_MSG_CAPTURE:
            {
                onCapture();
                break;
            }
            case AMUI_MSG_RELEASECAPTURE:
            {
                onCaptureReleased();
                break;
            }
            case AMUI_MSG_KEYDOWN:
            {
                int keyCode = (Integer) param1;
                return onKeyDown(keyCode);
            }
            case AMUI_MSG_KEYUP:
            {
                int keyCode = (Integer) param1;
                return onKeyUp(keyCode);
            }
            case AMUI_MSG_COMMAND:
            {
                // param1 = (int)  resID
                MCommandInfo cmdInfo = (MCommandInfo)param2;
                // The private handle is resolved to its Java widget, which is null if no
                // registered widget has it. param1 carries the command's resource id.
                cmdInfo.cmdWidget = findWidget(this.getContext(),cmdInfo.handle);
                int command_id = (Integer)param1;                
                cmdInfo.resId = command_id;
                return this.onCommand(cmdInfo);
            }
            case AMUI_MSG_UICHANGE:
            {
                MComDef.GUID ui_library_id = (MComDef.GUID)param1;
                 OnUIChange(ui_library_id);
                break;
            }
            case AMUI_MSG_ANIMATION:
            {
                int state= (Integer)param1;
                int animid = (Integer)param2;
                 OnAnimationState(state,animid);
                break;
            }
            case AMUI_MSG_KEYFRAME:
            {
                int eventId= (Integer)param1;
                int animationId = (Integer)param2;
                 OnKeyFrame(eventId,animationId);
                break;
            }          
            case AMUI_NTF_BN_PUSHED:
            {
                MButtonPushInfo pushInfo = (MButtonPushInfo)param2;
                // The pushed button is looked up by handle in the same way. pushInfo.resId is
                // passed through as delivered.
                pushInfo.btn = findWidget(this.getContext(),pushInfo.handle);
                return onButtonPush(pushInfo);
            }
            case AMUI_NTF_GV_CREATEITEM:
            {
                // param1 = MWidgetCreateParam, param2 need to be a new MWidget.
                MComDef.MWidgetCreateParam sub_widget_create_param = (MComDef.MWidgetCreateParam) param1;
                // param1 describes the item to create as a sub widget of this widget. When param2
                // is an MWidget and the item was created, it is attached to the new sub widget's
                // native handle.
                MWidget sub_widget = create(sub_widget_create_param.class_name,
                                                    sub_widget_create_param.uilib_uid,
                                                    sub_widget_create_param.res_id);
                if (param2 instanceof MWidget && sub_widget != null)
                {
                    ((MWidget) param2).attach(sub_widget.getHandle());
                }
                break;
            }
            case AMUI_NTF_LV_CREATEITEM:
            {
                // param1 = MWidgetCreateParam, param2 need to be a new MWidget.
                MComDef.MWidgetCreateParam sub_widget_create_param = (MComDef.MWidgetCreateParam) param1;
                // Same handling as the grid view item above.
                MWidget sub_widget = create(sub_widget_create_param.class_name,
                                                    sub_widget_create_param.uilib_uid,
                                                    sub_widget_create_param.res_id);
                if (param2 instanceof MWidget && sub_widget != null)
                {
                    ((MWidget) param2).attach(sub_widget.getHandle());
                }
                break;
            }
            // All three touch-animation notifications share one path, and OnTouchBind picks the
            // listener method by msg_id.
            case AMUI_NTF_TOUCHANIM_PHASECHANGE:
            case AMUI_NTF_TOUCHANIM_END:
            case AMUI_NTF_TOUCHANIM_TRAVERSE:
            {
                MWidget.MTouchBind touchBind = (MWidget.MTouchBind)param1;
                OnTouchBind(msg_id,touchBind);
                break;
            }
            default:
            {
                return onDefaultMessage(msg_id, param1, param2);
            }
        }
        return false;
    }

    /**
     * Animations are looked up only in this widget's own list, and an unknown id is ignored.
     */
    private void OnAnimationState(int state, int animid)
    {
        MAnimation animation = this.getAnimation(animid);
        if(animation==null)       
            return;
        animation.OnAnimationState(state);
    }
    /**
     * Key frame events for an unregistered animation id are ignored.
     */
    private void OnKeyFrame(int eventId, int animid)
    {
        MAnimation animation = this.getAnimation(animid);
        if(animation==null)
            return;
        animation.OnKeyFrame(eventId);
    }
    /**
     * Returns false when no touch listener is set.
     */
    protected boolean onTouchEvent(MMotionEvent event){
        if (mOnTouchListener != null)
        {
            return mOnTouchListener.onTouch(this, event);
        }
        return false;
    }

    protected void OnUIChange(MComDef.GUID ui_library){   
    }
    protected void onInit()
    {
        if (mOnMessageListener != null)
        {
            mOnMessageListener.onInit();
        }
    }

    /**
     * The order matters. The listener runs first, then the widget is unlinked from its parent's
     * list or from the context, and detach() comes last. getParent() reads mHandle through the
     * native layer, so the unlink has to run while the handle is still attached.
     */
    protected void onDestroy()
    {
        if (mOnMessageListener != null)
        {
            mOnMessageListener.onDestroy();
        }
        MWidget parent = this.getParent();
        if(parent!=null)
            parent.removeSubWidgetFromList(this);
        else if(this.mContext!=null){
            this.mContext.removeTopWidgetFromList(this);
        }
        this.detach();
    }

    /**
     * when have nothing to do in messageProcess() method, it can call this
     * method to deal the message.
     */
    protected boolean onDefaultMessage(int msg, Object param1, Object param2)
    {
        if (mOnMessageListener != null)
        {
            return mOnMessageListener.onDefaultMessage(msg, param1, param2);
        }
        return false;
    }

    protected void onFocusLost()
    {
        if (mOnFocusChangeListener != null)
        {
            mOnFocusChangeListener.onFocusChange(this, false);
        }
    }

    protected void onFocus()
    {
        if (mOnFocusChangeListener != null)
        {
            mOnFocusChangeListener.onFocusChange(this, true);
        }
    }

    protected void onCapture()
    {
        if (mOnCaptureChangeListener != null)
        {
            mOnCaptureChangeListener.onCaptureChange(this, true);
        }
    }

    protected void onCaptureReleased()
    {
        if (mOnCaptureChangeListener != null)
        {
            mOnCaptureChangeListener.onCaptureChange(this, false);
        }
    }

    protected boolean onKeyDown(int keyCode)
    {
        if (mOnKeyListener != null)
        {
            return this.mOnKeyListener.onKeyDown(this, keyCode);
        }
        return false;
    }

    protected boolean onKeyUp(int keyCode)
    {
        if (mOnKeyListener != null)
        {
            return this.mOnKeyListener.onKeyUp(this, keyCode);
        }
        return false;
    }

    protected boolean onCommand(MCommandInfo cmdInfo)
    {
        if (mOnCommandListener != null)
        {
            return this.mOnCommandListener.onCommand(this, cmdInfo);
        }
        return false;
    }

    protected boolean onButtonPush(MButtonPushInfo pushInfo)
    {
        if (mOnButtonPushListener != null)
        {
            return this.mOnButtonPushListener.onButtonPush(this, pushInfo);
        }
        return false;
    }
    public final OnTouchBindListener getOnTouchBindListener()
    {
        return this.mOnTouchAnimListener;
    }
    public final void setOnTouchBindListener(OnTouchBindListener l)
    {
        this.mOnTouchAnimListener = l;
    }
    /**
     * Listener return values are ignored and this always returns false. An unrecognised msg is
     * silently dropped.
     */
    protected boolean OnTouchBind(int msg, MTouchBind param){
        if (mOnTouchAnimListener != null)
        {
            if(msg == AMUI_NTF_TOUCHANIM_PHASECHANGE)
                mOnTouchAnimListener.OnTouchAnimPhaseChange(param);
            else if(msg == AMUI_NTF_TOUCHANIM_END)
                mOnTouchAnimListener.OnTouchAnimEnd(param);
            else if(msg == AMUI_NTF_TOUCHANIM_TRAVERSE)
                mOnTouchAnimListener.OnTouchAnimTraverse(param);
        }
        return false;
    }

    public interface OnButtonPushListener
    {
        public boolean onButtonPush(MWidget button, MButtonPushInfo pushInfo);
    }

    public interface OnCommandListener
    {
        public boolean onCommand(MWidget cmd, MCommandInfo cmdInfo);
    }

    public interface OnFocusChangeListener
    {
        public void onFocusChange(MWidget widget, boolean focused);
    }

    public interface OnCaptureChangeListener
    {
        public void onCaptureChange(MWidget widget, boolean captured);
    }

    public interface OnMessageListener
    {
        public boolean onInit();

        public boolean onDestroy();

        public boolean onDefaultMessage(int msg, Object param1, Object param2);
    }

    public interface OnKeyListener
    {
        public boolean onKeyDown(MWidget widget, int keyCode);

        public boolean onKeyUp(MWidget widget, int keyCode);
    }
    public interface OnAnimationListener
    {
        /**
         * when animation  start , call this
         */
        public void OnStart(MAnimation animation);
        
        /**
         * when animation  resume , call this
         */
        public void OnResume(MAnimation animation);

        /**
         * when animation  pause , call this
         */
        public void OnPause(MAnimation animation);

        

        /**
         * when animation cancel, call this
         */
        public void OnCancel(MAnimation animation);        
        /**
         * when animation keyframe update , call this
         */
        public void OnKeyFrame(MAnimation animation, int keyframeindex);

        /**
         * when animation end normaly , call this
         */
        public void OnEnd(MAnimation animation); 
        
    }

    public interface OnTouchListener
    {
        public boolean onTouch(MWidget widget, MMotionEvent ev);
    }

    public native int postMessage(final int type, final int param1, final int param2);

    public native int blockMessage(final int msg_id);

    private native int _getLayout(Integer layout_type);

    private static native int _getParent(int widget, int widget_type);

    public native int captureInput();

    public native int releaseInputCapture();

    public native void setDisplayCrop(MRect rect);

    public native MRect getDisplayCrop();

    public native int setAutoCrop(boolean auto_size);

    public native boolean renderToBuffer(MRect srcrect, int[] buffer, MBitmap bitmap);

    public native int renderToTexture(MRect srcrect, int iSurface, int[] output_size);

    public native int setFocus();

    public native int setEnable(boolean isenable);

    public native boolean isEnable();

    public native int setActive();

    public native int getIndex();

}
