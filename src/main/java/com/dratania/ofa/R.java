package com.dratania.ofa;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	public static final class id {
		public static int bocop_content_view=0x7f060001;
		public static int bocop_titlebar_view=0x7f060000;
	}
}
