package com.evsafen.rail;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_acrossnight = 2131165346;
        public static final int ic_breastfeeding = 2131165352;
        public static final int ic_check_box = 2131165362;
        public static final int ic_check_box_outline_blank = 2131165363;
        public static final int ic_flash = 2131165378;
        public static final int ic_flash_border = 2131165379;
        public static final int ic_handicapped = 2131165382;
        public static final int ic_label = 2131165392;
        public static final int ic_money = 2131165398;
        public static final int ic_person = 2131165411;
        public static final int ic_seat = 2131165422;

        private drawable() {
        }
    }

    public static final class string {
        public static final int appName = 2131820579;
        public static final int defaultQueryType = 2131820620;

        private string() {
        }
    }

    public static final class layout {
        public static final int jie_rail_layout_list_input = 2131427378;
        public static final int jie_rail_layout_list_station = 2131427379;
        public static final int jie_rail_layout_list_ticket = 2131427380;
        public static final int jie_rail_layout_list_train = 2131427381;
        public static final int jie_rail_layout_order_header = 2131427382;
        public static final int jie_rail_layout_tips_icon_desc_footer = 2131427383;

        private layout() {
        }
    }

    public static final class id {
        public static final int adLayout = 2131230792;
        public static final int arrowImageView = 2131230808;
        public static final int arrowLayout = 2131230809;
        public static final int bottomLineLayout = 2131230831;
        public static final int contentLayout = 2131230874;
        public static final int departureAndArrivalTimeTextView = 2131230900;
        public static final int descLayout = 2131230902;
        public static final int descTextView = 2131230903;
        public static final int editImageView = 2131230934;
        public static final int editLayout = 2131230935;
        public static final int headerLayout = 2131230984;
        public static final int iconImageLayout = 2131230996;
        public static final int iconLayout = 2131230998;
        public static final int infoTextView = 2131231011;
        public static final int inputButton = 2131231012;
        public static final int inputEiteText = 2131231013;
        public static final int inputLayout = 2131231014;
        public static final int itemLayout = 2131231018;
        public static final int lineLayout = 2131231030;
        public static final int pathTextView = 2131231169;
        public static final int priceTextView = 2131231184;
        public static final int statusLayout = 2131231268;
        public static final int statusTextView = 2131231269;
        public static final int tagTextView = 2131231278;
        public static final int textLayout = 2131231299;
        public static final int timeTextView = 2131231316;
        public static final int tipsIconImageView1 = 2131231317;
        public static final int tipsIconImageView2 = 2131231318;
        public static final int tipsIconImageView3 = 2131231319;
        public static final int tipsIconImageView4 = 2131231320;
        public static final int tipsIconImageView5 = 2131231321;
        public static final int tipsIconImageView6 = 2131231322;
        public static final int tipsIconLayout = 2131231323;
        public static final int tipsLayout = 2131231324;
        public static final int tipsTextView = 2131231325;
        public static final int titleDescLayout = 2131231327;
        public static final int titleLayout = 2131231329;
        public static final int titleTextView = 2131231330;
        public static final int topLineLayout = 2131231339;
        public static final int typeTextView = 2131231357;
        public static final int valueLayout = 2131231365;
        public static final int valueTextView = 2131231366;

        private id() {
        }
    }
}
