/*
 * Holds fixed integer identifiers in two nested holders: one of single named int constants, and
 * one of int arrays where each array is followed by index constants giving the zero-based position
 * of every entry. An index constant is only correct while its entry stays at that place.
 * Reordering or inserting into an array without renumbering its indices would make every lookup by
 * name read the wrong entry.
 */
package android.support.v7.e;

public final class a_2
{
	/**
	 * Each name maps to one fixed int, and the entries are not listed in numeric order, so a value
	 * cannot be inferred from where its name appears.
	 */
	public static final class a_3
	{
		public static final int fastscroll_default_thickness = 2131099773;
		public static final int fastscroll_margin = 2131099774;
		public static final int fastscroll_minimum_range = 2131099775;
		public static final int compat_button_inset_horizontal_material = 2131099726;
		public static final int compat_button_inset_vertical_material = 2131099727;
		public static final int compat_button_padding_horizontal_material = 2131099728;
		public static final int compat_button_padding_vertical_material = 2131099729;
		public static final int compat_control_corner_material = 2131099730;
		public static final int notification_large_icon_width = 2131099793;
		public static final int notification_subtext_size = 2131099800;
		public static final int notification_small_icon_background_padding = 2131099798;
		public static final int notification_small_icon_size_as_large = 2131099799;
		public static final int notification_action_text_size = 2131099789;
		public static final int notification_big_circle_margin = 2131099790;
		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099784;
		public static final int item_touch_helper_swipe_escape_max_velocity = 2131099785;
		public static final int item_touch_helper_swipe_escape_velocity = 2131099786;
		public static final int notification_content_margin_start = 2131099791;
		public static final int notification_large_icon_height = 2131099792;
		public static final int notification_main_column_padding_top = 2131099794;
		public static final int notification_media_narrow_margin = 2131099795;
		public static final int notification_right_icon_size = 2131099796;
		public static final int notification_right_side_padding_top = 2131099797;
		public static final int notification_top_pad = 2131099801;
		public static final int notification_top_pad_large_text = 2131099802;
		public static final int notification_action_icon_size = 2131099788;

	}
	/**
	 * Each array's index constants use the array's name as a prefix; e.g.
	 * CoordinatorLayout_statusBarBackground = 1 selects the second of the two entries in
	 * CoordinatorLayout.
	 */
	public static final class b_2
	{
		public static final int[] CoordinatorLayout = {2130903278, 2130903482};
		public static final int CoordinatorLayout_keylines = 0, CoordinatorLayout_statusBarBackground = 1;
		/**
		 * Index 0 is the platform attribute android.R.attr.layout_gravity, which is why its index
		 * name carries the android_ prefix; the six entries after it are indexed 1 to 6 in listed
		 * order.
		 */
		public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, 2130903281, 2130903282, 2130903283, 2130903327, 2130903336, 2130903337};
		public static final int CoordinatorLayout_Layout_android_layout_gravity = 0, CoordinatorLayout_Layout_layout_anchor = 1, CoordinatorLayout_Layout_layout_anchorGravity = 2, CoordinatorLayout_Layout_layout_behavior = 3,
		CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4, CoordinatorLayout_Layout_layout_insetEdge = 5, CoordinatorLayout_Layout_layout_keyline = 6;
		public static final int[] FontFamily = {2130903243, 2130903244, 2130903245, 2130903246, 2130903247, 2130903248};
		public static final int FontFamily_fontProviderAuthority = 0, FontFamily_fontProviderCerts = 1, FontFamily_fontProviderFetchStrategy = 2, FontFamily_fontProviderFetchTimeout = 3,
		FontFamily_fontProviderPackage = 4, FontFamily_fontProviderQuery = 5;
		/**
		 * The prefixed names (indices 0 to 2) and the unprefixed ones (3 to 5) address different
		 * entries, so android_fontWeight = 1 and fontWeight = 5 are not interchangeable.
		 */
		public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903241, 2130903249, 2130903250};
		public static final int FontFamilyFont_android_font = 0, FontFamilyFont_android_fontWeight = 1, FontFamilyFont_android_fontStyle = 2, FontFamilyFont_font = 3, 
		FontFamilyFont_fontStyle = 4, FontFamilyFont_fontWeight = 5;
		/**
		 * Eleven entries indexed 0 to 10 in array order: the two platform attributes come first,
		 * and RecyclerView_stackFromEnd = 10 names the last element.
		 */
		public static final int[] RecyclerView = {android.R.attr.orientation, android.R.attr.descendantFocusability, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903280, 2130903447, 2130903472, 2130903478};
		public static final int RecyclerView_android_orientation = 0, RecyclerView_android_descendantFocusability = 1, RecyclerView_fastScrollEnabled = 2, RecyclerView_fastScrollHorizontalThumbDrawable = 3, 
		RecyclerView_fastScrollHorizontalTrackDrawable = 4, RecyclerView_fastScrollVerticalThumbDrawable = 5, RecyclerView_fastScrollVerticalTrackDrawable = 6, RecyclerView_layoutManager = 7, 
		RecyclerView_reverseLayout = 8, RecyclerView_spanCount = 9, RecyclerView_stackFromEnd = 10;
	}
}
