package com.renbenix.ui.widget;

public final class R {
    public static final class color {
        public static final int menu_item_bg = 2131296258;
        public static final int menu_item_text_normal = 2131296257;
        public static final int menu_item_text_selected = 2131296256;
        public static final int menu_item_with_value_bg = 2131296259;
        public static final int seek_bar_button_bg = 2131296261;
        public static final int seek_bar_layout_bg = 2131296260;
    }

    public static final class dimen {
        public static final int menu_item_big_text_size = 2131165191;
        public static final int menu_item_size = 2131165189;
        public static final int menu_item_text_size = 2131165190;
        public static final int menu_item_with_value_size = 2131165192;
        public static final int menu_item_with_value_text_margin = 2131165193;
        public static final int menu_item_with_value_text_number_size = 2131165195;
        public static final int menu_item_with_value_text_size = 2131165194;
        public static final int seekbar_button_height = 2131165201;
        public static final int seekbar_layout_height = 2131165200;
        public static final int seekbar_line_width = 2131165199;
        public static final int seekbar_margin_left = 2131165202;
        public static final int seekbar_margin_right = 2131165203;
        public static final int seekbar_nail_radius = 2131165197;
        public static final int seekbar_nail_stroke_width = 2131165198;
        public static final int seekbar_thumb_radius = 2131165196;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837957;
        public static final int menu_item_btn_delete = 2130838133;
        public static final int menu_item_btn_delete_click = 2130838134;
        public static final int menu_item_btn_delete_normal = 2130838135;
        public static final int menu_item_text = 2130838136;
        public static final int progress = 2130838502;
        public static final int progress1 = 2130838503;
        public static final int progress2 = 2130838504;
        public static final int progress3 = 2130838505;
        public static final int progress4 = 2130838506;
        public static final int progress5 = 2130838507;
        public static final int progress6 = 2130838508;
        public static final int progress7 = 2130838509;
        public static final int progress8 = 2130838510;
        public static final int progress_bg = 2130838511;
        public static final int seek_bar_cancel = 2130838520;
        public static final int seek_bar_cancel_click = 2130838521;
        public static final int seek_bar_cancel_normal = 2130838522;
        public static final int seek_bar_confirm = 2130838523;
        public static final int seek_bar_confirm_click = 2130838524;
        public static final int seek_bar_confirm_normal = 2130838525;
    }

    public static final class id {
        public static final int adjust_layout = 2131100094;
        public static final int cancel_btn = 2131100092;
        public static final int center_line = 2131100091;
        public static final int confirm_btn = 2131100093;
        public static final int delete_view = 2131100574;
        public static final int divider = 2131099764;
        public static final int down_line = 2131100575;
        public static final int effect_scroll = 2131100573;
        public static final int hue_seek_bar = 2131100095;
        public static final int icon = 2131099753;
        public static final int image_layout = 2131100571;
        public static final int light_seek_bar = 2131100097;
        public static final int mask = 2131100576;
        public static final int name = 2131100572;
        public static final int operation_view = 2131100090;
        public static final int sat_seek_bar = 2131100096;
        public static final int seek_bar = 2131100465;
        public static final int value = 2131100577;
    }

    public static final class layout {
        public static final int hsl_seekbar_layout = 2130903142;
        public static final int menu_item = 2130903239;
        public static final int menu_item_big = 2130903240;
        public static final int menu_item_big_with_padding = 2130903241;
        public static final int menu_item_with_value = 2130903242;
        public static final int progress_dialog = 2130903294;
        public static final int seekbar_layout = 2130903312;
    }

    public static final class string {
        public static final int app_name = 2131230729;
    }
}
