package com.syrotro.widget;

public final class R {
	public static final class attr {
		/** 
		Resource id of the {@link #DialController} attribute backgroundInnerRing.
@attr name com.syrotro.widget:backgroundInnerRing
		*/
		public static final int backgroundInnerRing=0x7f010008;
		/** 
		Resource id of the {@link #DialController} attribute backgroundMarker.
@attr name com.syrotro.widget:backgroundMarker
		*/
		public static final int backgroundMarker=0x7f010009;
		/** 
		Resource id of the {@link #DialController} attribute backgroundOuterRing.
@attr name com.syrotro.widget:backgroundOuterRing
		*/
		public static final int backgroundOuterRing=0x7f010007;
		/** 
		Resource id of the {@link #DialController} attribute enableVibrate.
@attr name com.syrotro.widget:enableVibrate
		*/
		public static final int enableVibrate=0x7f01000a;
		/** 
		Resource id of the {@link #DialController} attribute foreColor.
@attr name com.syrotro.widget:foreColor
		*/
		public static final int foreColor=0x7f010005;
		/** 
		Resource id of the {@link #DialController} attribute foreSize.
@attr name com.syrotro.widget:foreSize
		*/
		public static final int foreSize=0x7f010006;
		/** 
		Resource id of the {@link #DialController} attribute textDown.
@attr name com.syrotro.widget:textDown
		*/
		public static final int textDown=0x7f010001;
		/** 
		Resource id of the {@link #DialController} attribute textEnter.
@attr name com.syrotro.widget:textEnter
		*/
		public static final int textEnter=0x7f010004;
		/** 
		Resource id of the {@link #DialController} attribute textLeft.
@attr name com.syrotro.widget:textLeft
		*/
		public static final int textLeft=0x7f010002;
		/** 
		Resource id of the {@link #DialController} attribute textRight.
@attr name com.syrotro.widget:textRight
		*/
		public static final int textRight=0x7f010003;
		/** 
		Resource id of the {@link #DialController} attribute textUp.
@attr name com.syrotro.widget:textUp
		*/
		public static final int textUp=0x7f010000;
	}
	public static final class color {
        public static final int color_pressed=0x7f060000;
        public static final int color_bg_inner_ring_normal_center=0x7f060002;
        public static final int color_bg_inner_ring_normal_end=0x7f060003;
        public static final int color_bg_inner_ring_normal_start=0x7f060001;
        public static final int color_bg_inner_ring_normal_stroke=0x7f060004;
        public static final int color_bg_marker_center=0x7f060009;
        public static final int color_bg_marker_end=0x7f06000a;
        public static final int color_bg_marker_start=0x7f060008;
        public static final int color_bg_outer_ring_normal_center=0x7f060006;
        public static final int color_bg_outer_ring_normal_end=0x7f060007;
        public static final int color_bg_outer_ring_normal_start=0x7f060005;
	}
	public static final class dimen {
        public static final int stroke_width=0x7f070000;
	}
	public static final class drawable {
        public static final int bg_inner_ring=0x7f020079;
        public static final int bg_marker=0x7f02007a;
        public static final int bg_outer_ring=0x7f02007b;
	}
	/** 
	Attributes that can be used with a DialController.
	Includes the following attributes:<p>
	<table>
	<colgroup align="left" />
	<tr><th>Attribute</th></tr>
	<tr><td><code>{@link #DialController_backgroundInnerRing com.syrotro.widget:backgroundInnerRing}</code></td></tr>
	<tr><td><code>{@link #DialController_backgroundMarker com.syrotro.widget:backgroundMarker}</code></td></tr>
	<tr><td><code>{@link #DialController_backgroundOuterRing com.syrotro.widget:backgroundOuterRing}</code></td></tr>
	<tr><td><code>{@link #DialController_enableVibrate com.syrotro.widget:enableVibrate}</code></td></tr>
	<tr><td><code>{@link #DialController_foreColor com.syrotro.widget:foreColor}</code></td></tr>
	<tr><td><code>{@link #DialController_foreSize com.syrotro.widget:foreSize}</code></td></tr>
	<tr><td><code>{@link #DialController_textDown com.syrotro.widget:textDown}</code></td></tr>
	<tr><td><code>{@link #DialController_textEnter com.syrotro.widget:textEnter}</code></td></tr>
	<tr><td><code>{@link #DialController_textLeft com.syrotro.widget:textLeft}</code></td></tr>
	<tr><td><code>{@link #DialController_textRight com.syrotro.widget:textRight}</code></td></tr>
	<tr><td><code>{@link #DialController_textUp com.syrotro.widget:textUp}</code></td></tr>
	</table>
	@see #DialController_backgroundInnerRing
	@see #DialController_backgroundMarker
	@see #DialController_backgroundOuterRing
	@see #DialController_enableVibrate
	@see #DialController_foreColor
	@see #DialController_foreSize
	@see #DialController_textDown
	@see #DialController_textEnter
	@see #DialController_textLeft
	@see #DialController_textRight
	@see #DialController_textUp
	 */
	public static final class styleable {
		/** 
		Offsets of the attributes' values in the {@link #DialController} array.
		 */
        public static final int DialController_backgroundInnerRing=8;
        public static final int DialController_backgroundMarker=9;
        public static final int DialController_backgroundOuterRing=7;
        public static final int DialController_enableVibrate=10;
        public static final int DialController_foreColor=5;
        public static final int DialController_foreSize=6;
        public static final int DialController_textDown=1;
        public static final int DialController_textEnter=4;
        public static final int DialController_textLeft=2;
        public static final int DialController_textRight=3;
        public static final int DialController_textUp=0;
        public static final int[] DialController={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a
        };

	}
}
