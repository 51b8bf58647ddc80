package com.umeng.socialize.core;

public final class R
{
	private R()
	{
	}

	public final static class style
	{
		private style()
		{
		}

		public static final int Theme_UMDefault = 2131689841;
		public static final int umeng_socialize_popup_dialog = 2131690010;
	}

	public static final class string
	{
		private string()
		{
		}

		public static final int umeng_socialize_sharetodouban = 2131624152;
		public static final int umeng_socialize_sharetolinkin = 2131624153;
		public static final int umeng_socialize_sharetorenren = 2131624154;
		public static final int umeng_socialize_sharetosina = 2131624155;
		public static final int umeng_socialize_sharetotencent = 2131624156;
		public static final int umeng_socialize_sharetotwitter = 2131624157;
	}

	public static final class layout
	{
		private layout()
		{
		}

		public static final int umeng_socialize_oauth_dialog = 2131427640;
		public static final int umeng_socialize_share = 2131427641;
		public static final int socialize_share_menu_item = 2131427632;
	}

	public static final class id
	{
		private id()
		{
		}

		public static final int umeng_share_btn = 2131231927;
		public static final int umeng_share_icon = 2131231928;
		public static final int progress_bar_parent = 2131231806;
		public static final int socialize_text_view = 2131231848;
		public static final int webView = 2131231953;
		public static final int umeng_socialize_titlebar = 2131231935;
		public static final int umeng_socialize_share_titlebar = 2131231933;
		public static final int umeng_back = 2131231924;
		public static final int umeng_del = 2131231925;
		public static final int umeng_web_title = 2131231937;
		public static final int root = 2131231814;
		public static final int umeng_socialize_share_bottom_area = 2131231931;
		public static final int umeng_title = 2131231936;
		public static final int socialize_image_view = 2131231847;
		public static final int umeng_image_edge = 2131231926;
		public static final int umeng_socialize_follow = 2131231929;
		public static final int umeng_socialize_follow_check = 2131231930;
		public static final int umeng_socialize_share_edittext = 2131231932;
		public static final int umeng_socialize_share_word_num = 2131231934;
	}

	public static final class drawable
	{
		private drawable()
		{
		}

		public static final int umeng_socialize_copyurl = 2131165741;
		public static final int umeng_socialize_menu_default = 2131165745;
		public static final int umeng_socialize_share_music = 2131165749;
		public static final int umeng_socialize_share_video = 2131165750;
		public static final int umeng_socialize_share_web = 2131165751;
		public static final int umeng_socialize_back_icon = 2131165738;
		public static final int umeng_socialize_delete = 2131165742;
		public static final int umeng_socialize_copy = 2131165740;
		public static final int umeng_socialize_btn_bg = 2131165739;
		public static final int umeng_socialize_more = 2131165746;
		public static final int umeng_socialize_edit_bg = 2131165743;
	}
}
