/*
 * Groups shared constants and plain data holders in static nested classes: MERR error codes, MFont
 * text attributes with flag and alignment values, Language ids, a four-int GUID and
 * MWidgetCreateParam. None of them has behaviour. Each AMUI error code is a base plus an offset,
 * so each subsystem has its own range, while the basic, file and kernel codes form small positive
 * ranges.
 */
package evmetia.sleekui;

public class MComDef {
/**
 * As a Java int, AMUI_BASE has only the sign bit set, so it equals Integer.MIN_VALUE. Every code
 * built on it is negative, while the BASIC, FILE and KERNEL codes further down are positive.
 */
public static class MERR {
	public static final int AMUI_NOERR =  0x00000000;    //!< No Error

	public static final int AMUI_BASE =  0x80000000 ;    //!< Indicate the Errors from AMUI, Error Base


	//--------------------------------------------------------------------------------------------------
	//  UI Kernel Error Base
	//--------------------------------------------------------------------------------------------------
	public static final int AMUI_UNHANDLED =  (AMUI_BASE + 0x00020001) ;
	/**
	 * The offset ranges group by subsystem: 0x0001xxxx display, 0x0002xxxx message, 0x0003xxxx
	 * animation and 0x0004xxxx XUL. UNHANDLED belongs to the message range and SKIPFRAME to the
	 * animation range.
	 */
	public static final int AMUI_SKIPFRAME =  (AMUI_BASE + 0x00030004) ;  //!< 跳针, 表示分量尚未准备好

	/**
	 * The general codes use offsets 1 through 0x11, each exactly once, but they are declared out
	 * of numeric order.
	 */
	public static final int 	AMUI_IDLE      = (AMUI_BASE + 0x00000001) ;  //!< 当前是空闲状态， 没有内容可以被处理或者显示
	public static final int 	AMUI_NOTREADY  = (AMUI_BASE + 0x00000003) ;  //!< 当前不可以做所要求的任务，可能此时系统处于不稳定状态或者其他。
	public static final int 	AMUI_BUSY      = (AMUI_BASE + 0x00000002) ;  //!< 表示当前不可以做所要求的任务
	public static final int 	AMUI_INVALIDPROP  = (AMUI_BASE + 0x00000004) ; //!< 表示给定的属性不合法（不存在）
	public static final int 	AMUI_PROPSIZE     = (AMUI_BASE + 0x00000006) ; //!< 表示给定的属性值的大小不合法。
	public static final int 	AMUI_PROPVALUE    = (AMUI_BASE + 0x00000005) ; //!< 表示给定的属性值不合法
	public static final int 	AMUI_HANDLE        = (AMUI_BASE + 0x0000000A) ; // !< 表示给定的句柄不合法
	public static final int 	AMUI_UID       = (AMUI_BASE + 0x00000007) ;  //!< 表示给定的UI库的UID不合法
	public static final int 	AMUI_UIFOLDER  = (AMUI_BASE + 0x00000008)  ; //!< UI库文件名不合法
	public static final int 	AMUI_TXTFILE   = (AMUI_BASE + 0x0000000E)  ; //!< 资源文件中.txt资源不存在
	public static final int 	AMUI_XBLFILE   = (AMUI_BASE + 0x0000000C)  ; //!< 资源文件中.xbl资源不存在
	public static final int 	AMUI_3DCFILE   = (AMUI_BASE + 0x0000000F)  ; //!< 资源文件中.3dc资源不存在
	public static final int 	AMUI_RESFILE   = (AMUI_BASE + 0x0000000D)  ; //!< 资源文件中资源不存在
	public static final int 	AMUI_SWITCHOFF  = (AMUI_BASE + 0x0000000B) ; //!< 交换缓冲区时发现没有事件等待
	public static final int         AMUI_RESID       = (AMUI_BASE + 0x00000009) ; //!< 引用数据资源逻辑索引
public static final int 	AMUI_PAINTOK               =  (AMUI_BASE + 0x00000011)  ; //!< 系统不需要进一步重绘
public static final int 	AMUI_TEXTUREOVERFLOW       =  (AMUI_BASE + 0x00000010)  ; //!< 图片贴图到达CacheSizeMax
 /**
  * These sit next to UNHANDLED in the message range, just above AMUI_MESSAGE at offset 0x20000.
  */
 public static final int 	AMUI_MSGPARAM       =  (AMUI_BASE + 0x00020002)  ; 
 public static final int 	AMUI_MSGBREAK       =  (AMUI_BASE + 0x00020003)  ; //!< 消息被外界处理

	
	//--------------------------------------------------------------------------------------------------
	//  Message Processing Error
	//--------------------------------------------------------------------------------------------------

	public static final int 	AMUI_MESSAGE = (AMUI_BASE + 0x00020000) ;  //!< MESSAGE消息引起的错误Base

	//--------------------------------------------------------------------------------------------------
	//  Animation basic Error Base
	//--------------------------------------------------------------------------------------------------

	public static final int 	AMUI_ANIMOBJECT = (AMUI_BASE + 0x00030002) ;   //!< Animation 对象相关的错误
	/**
	 * The animation range runs from AMUI_ANIMATION at 0x30000 through SKIPFRAME at 0x30004.
	 */
	public static final int         AMUI_ANIMPARAM   = (AMUI_BASE + 0x00030001) ;   //!< Animation属性相关的错误
	public static final int         AMUI_ANIMSTATE   = (AMUI_BASE + 0x00030003) ;   //!< Animation当前状态相关的错误
	public static final int         AMUI_ANIMATION  = (AMUI_BASE + 0x00030000) ;

	//--------------------------------------------------------------------------------------------------
	//  DisplayDriver Error
	//--------------------------------------------------------------------------------------------------

	public static final int 	AMUI_DISPLAY  = (AMUI_BASE + 0x10000)  ;  //!< HIF Display相关的错误Base
	public static final int 	AMUI_TEXTURE  = (AMUI_BASE + 0x10003) ;   //!< HIF 硬件Texture相关错误Base
	public static final int 	AMUI_DISPSURFACE  = (AMUI_BASE + 0x10001) ; //!< HIF DISPLAY Surface 相关错误Base
	public static final int 	AMUI_OBJECT  = (AMUI_BASE + 0x10004) ;    //!< HIF DISPLAY 对象相关错误Base

	public static final int 	AMUI_DISPDRIVER  = (AMUI_BASE + 0x10002) ; 	//!< Display Driver相关错误BASE

	// Extented Error

	public static final int  AMUI_XUL = (AMUI_BASE + 0x00040000) ;   //!< XUL扩展错误Base
	/**
	 * These are built on AMUI_XUL rather than AMUI_BASE. For example, AMUI_XULWIDGET equals
	 * AMUI_BASE + 0x40002, and changing AMUI_XUL moves all six codes.
	 */
	public static final int  AMUI_XULELEMENT = (AMUI_XUL + 0x003)  ;   //!< XUL ABC定义对象相关错误Base
	public static final int  AMUI_XULWIDGET = (AMUI_XUL + 0x002)  ;   //!< XUL Widget对象相关错误Base
	public static final int  AMUI_XULDISPLAY = (AMUI_XUL + 0x001)  ;  //!< XUL Display相关错误Base
	public static final int  AMUI_XULTEXTURE = (AMUI_XUL + 0x004)   ; //!< XUL Texture相关错误Base
	public static final int  AMUI_XULANIMATION = (AMUI_XUL + 0x005)  ;  //!< XUL Animation相关错误Base
	public static final int  AMUI_XULLAYOUT = (AMUI_XUL + 0x006)   ;   //!< XUL Layout相关错误Base

	/**
	 * These are written as literals rather than built on AMUI_BASE. They still carry the sign bit
	 * and lie at offsets 0x50000 to 0x50002 from it.
	 */
	public static final int MERR_AMUI_ACCESSDENIED                     =0x80050002;
	  public static final int MERR_AMUI_WAITTIMEOUT                      =0x80050001;
	  public static final int MERR_AMUI_SYNC                             =0x80050000;
	  
	
    /**
     * BASIC_BASE is 1, so UNKNOWN is 1 and GLOBAL_DATA_NOT_EXIST is 0xD. None of these collides
     * with MOK or NONE, which are 0.
     */
    public static final int BASIC_BASE               = 0x00000001;
    public static final int    UNKNOWN               = (BASIC_BASE + 0x0000);
    public static final int    INVALID_PARAM         = (BASIC_BASE + 0x0001);
    public static final int    UNSUPPORTED           = (BASIC_BASE + 0x0002);
    public static final int    NO_MEMORY             = (BASIC_BASE + 0x0003);
    public static final int    BAD_STATE             = (BASIC_BASE + 0x0004);
    public static final int    USER_CANCEL           = (BASIC_BASE + 0x0005);
    public static final int    EXPIRED               = (BASIC_BASE + 0x0006);
    public static final int    USER_PAUSE            = (BASIC_BASE + 0x0007);
    public static final int    BUFFER_OVERFLOW       = (BASIC_BASE + 0x0008);
    public static final int    BUFFER_UNDERFLOW      = (BASIC_BASE + 0x0009);
    public static final int    NO_DISKSPACE          = (BASIC_BASE + 0x000A);
    public static final int    COMPONENT_NOT_EXIST   = (BASIC_BASE + 0x000B);
    public static final int    GLOBAL_DATA_NOT_EXIST = (BASIC_BASE + 0x000C);
	
    public static final int FILE_BASE         = 0x00001000;
    /**
     * FILE_GENERAL equals FILE_BASE, 0x1000. FILE_NOT_EXIST (0x1001) is declared after FILE_EXIST
     * (0x1002).
     */
    public static final int    FILE_GENERAL   = FILE_BASE;
    public static final int       FILE_EXIST      =   (FILE_BASE + 0x0002);
    public static final int       FILE_NOT_EXIST  =   (FILE_BASE + 0x0001);
    public static final int       FILE_EOF        =   (FILE_BASE + 0x0003);
    public static final int       FILE_FULL       =   (FILE_BASE + 0x0004);
    public static final int       FILE_SEEK       =   (FILE_BASE + 0x0005);
    public static final int       FILE_READ       =   (FILE_BASE + 0x0006);
    public static final int       FILE_WRITE      =   (FILE_BASE + 0x0007);
    public static final int       FILE_OPEN       =   (FILE_BASE + 0x0008);
    public static final int       FILE_DELETE     =   (FILE_BASE + 0x0009);
    public static final int       FILE_RENAME     =   (FILE_BASE + 0x000A);
	
    public static final int KERNEL_BASE   = 0x00002000;
    public static final int    KERNEL_GENERAL     =   KERNEL_BASE;
	
    /**
     * NONE and MOK are both 0, the same value as AMUI_NOERR.
     */
    public static final int NONE         = 0;
	
    public static final int MOK          = 0;
	
    public static final int THREAD_CREATE       =   (KERNEL_BASE + 0x0001);
    public static final int THREAD_SET_PRIORITY =   (KERNEL_BASE + 0x0002);
}
public static class MFont {
/**
 * Each AMUI_FONTFLAG_ value is a distinct single bit, so several can be OR-ed into fiFlag. For
 * example, SIZE | COLOR gives 0x9.
 */
public static final int AMUI_FONTFLAG_SIZE = 0x0001 ;
public static final int AMUI_FONTFLAG_WEIGHT = 0x0002 ;
public static final int AMUI_FONTFLAG_ALIGN = 0x0004  ;
public static final int AMUI_FONTFLAG_COLOR = 0x0008  ;
public static final int AMUI_FONTFLAG_ITALIC = 0x0010 ;
public static final int AMUI_FONTFLAG_UNDERLINE = 0x0020 ;
public static final int AMUI_FONTFLAG_FACENAME = 0x0040 ;
/**
 * BASELINE is 0, so it cannot be detected with a bitwise AND. The other alignment values are
 * single bits.
 */
public static final int AMUI_TA_BASELINE = 0x0 ;
public static final int AMUI_TA_BOTTOM   = 0x1;
public static final int AMUI_TA_CENTER   = 0x2;
public static final int AMUI_TA_LEFT     = 0x8;
public static final int AMUI_TA_RIGHT    = 0x10;
public static final int AMUI_TA_TOP      = 0x20;
public int fiSize;
public int fiWeight;
public int fiAlign;
public int fiColor;
public boolean fiItalic;
public boolean fiUnderline;
public int fiFlag;
public String fiFaceName = "";
}
public static class Language {
/**
 * The ids run consecutively from 0 for NONE to 11 for DUTCH.
 */
public static final int AMUI_LANGUAGE_NONE      =  0;
public static final int AMUI_LANGUAGE_ENGLISH   =  1;
public static final int AMUI_LANGUAGE_CHINESE_SIMPLIFIED  =   2 ;
public static final int AMUI_LANGUAGE_CHINESE_TRADITIONAL =   3 ;
public static final int AMUI_LANGUAGE_JAPANESE            =   4 ;
public static final int AMUI_LANGUAGE_KOREAN              =   5 ;
public static final int AMUI_LANGUAGE_FRENCH     =     6 ;
public static final int AMUI_LANGUAGE_GERMAN     =     7 ;
public static final int AMUI_LANGUAGE_SPANISH    =     8 ;
public static final int AMUI_LANGUAGE_PORTUGUESE =    9 ;
public static final int AMUI_LANGUAGE_ITALIAN    =    10 ;
public static final int AMUI_LANGUAGE_DUTCH      =    11 ;
}
public static class GUID {
public int mData1;
public int mData2;
public int mData3;
public int mData4;
}
public static class MWidgetCreateParam {
/**
 * This field has package-private access, unlike the public fields around it, so code outside
 * evmetia.sleekui cannot set it directly.
 */
String class_name;                          // 具体的对象类来创建的类的名称, 具体看定义。     
public int[] res_id;
public GUID uilib_uid;
} 	
}
