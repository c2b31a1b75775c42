package com.talrolio.quell;

public final class R {
    public static final class attr {
        /**  Initial bearing of the camera. 
         */
        public static final int cameraBearing = 0x7f010001;
        /**  Initial latitude of the camera's target. 
         */
        public static final int cameraTargetLat = 0x7f010002;
        /**  Initial longitude of the camera's target. 
         */
        public static final int cameraTargetLng = 0x7f010003;
        /**  Initial tilt of the camera. 
         */
        public static final int cameraTilt = 0x7f010004;
        /**  Initial zoom of the camera. 
         */
        public static final int cameraZoom = 0x7f010005;
        /**  Type of map tiles to be displayed. 
         */
        public static final int mapType = 0x7f010000;
        /**  Set this to false to disable the compass button 
         */
        public static final int uiCompass = 0x7f010006;
        /**  Set this to false to disable the rotate gestures 
         */
        public static final int uiRotateGestures = 0x7f010007;
        /**  Set this to false to disable the scroll gestures 
         */
        public static final int uiScrollGestures = 0x7f010008;
        /**  Set this to false to disable the tilt gestures 
         */
        public static final int uiTiltGestures = 0x7f010009;
        /**  Set this to false to disable the zoom controls 
         */
        public static final int uiZoomControls = 0x7f01000a;
        /**  Set this to false to disable the zoom gestures 
         */
        public static final int uiZoomGestures = 0x7f01000b;
        /**  Attaches this map's UI elements to the fragment's view's lifecycle 
         */
        public static final int useViewLifecycle = 0x7f01000c;
        /**  Draws this map on top of any other views 
         */
        public static final int zOrderOnTop = 0x7f01000d;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f040009;
        public static final int common_signin_btn_dark_text_default=0x7f040000;
        public static final int common_signin_btn_dark_text_disabled=0x7f040002;
        public static final int common_signin_btn_dark_text_focused=0x7f040003;
        public static final int common_signin_btn_dark_text_pressed=0x7f040001;
        public static final int common_signin_btn_default_background=0x7f040008;
        public static final int common_signin_btn_light_text_default=0x7f040004;
        public static final int common_signin_btn_light_text_disabled=0x7f040006;
        public static final int common_signin_btn_light_text_focused=0x7f040007;
        public static final int common_signin_btn_light_text_pressed=0x7f040005;
        public static final int common_signin_btn_text_dark=0x7f04000c;
        public static final int common_signin_btn_text_light=0x7f04000d;
        public static final int error_message=0x7f04000b;
        public static final int screen_background=0x7f04000a;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark=0x7f020000;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020001;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020003;
        public static final int common_signin_btn_icon_disabled_light=0x7f020004;
        public static final int common_signin_btn_icon_focus_dark=0x7f020005;
        public static final int common_signin_btn_icon_focus_light=0x7f020006;
        public static final int common_signin_btn_icon_light=0x7f020007;
        public static final int common_signin_btn_icon_normal_dark=0x7f020008;
        public static final int common_signin_btn_icon_normal_light=0x7f020009;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02000a;
        public static final int common_signin_btn_icon_pressed_light=0x7f02000b;
        public static final int common_signin_btn_text_dark=0x7f02000c;
        public static final int common_signin_btn_text_disabled_dark=0x7f02000d;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02000f;
        public static final int common_signin_btn_text_disabled_light=0x7f020010;
        public static final int common_signin_btn_text_focus_dark=0x7f020011;
        public static final int common_signin_btn_text_focus_light=0x7f020012;
        public static final int common_signin_btn_text_light=0x7f020013;
        public static final int common_signin_btn_text_normal_dark=0x7f020014;
        public static final int common_signin_btn_text_normal_light=0x7f020015;
        public static final int common_signin_btn_text_pressed_dark=0x7f020016;
        public static final int common_signin_btn_text_pressed_light=0x7f020017;
        public static final int quell1_icon=0x7f020018;
        public static final int quell1_icon170=0x7f020019;
    }
    public static final class id {
        public static final int billing_supported=0x7f05000a;
        public static final int buy_button=0x7f05000b;
        public static final int description=0x7f050006;
        public static final int hybrid=0x7f050004;
        public static final int item_choices=0x7f05000c;
        public static final int item_name=0x7f050008;
        public static final int item_quantity=0x7f050009;
        public static final int log=0x7f05000f;
        public static final int message=0x7f050005;
        public static final int none=0x7f050000;
        public static final int normal=0x7f050001;
        public static final int owned_items=0x7f05000e;
        public static final int payload_edit_button=0x7f05000d;
        public static final int payload_text=0x7f050007;
        public static final int satellite=0x7f050002;
        public static final int terrain=0x7f050003;
    }
    public static final class layout {
        public static final int billing_not_supported=0x7f030000;
        public static final int edit_payload=0x7f030001;
        public static final int item_row=0x7f030002;
        public static final int main=0x7f030003;
        public static final int main_iabtest=0x7f030004;
        public static final int main_library=0x7f030005;
    }
    public static final class string {
        public static final int android_test_canceled=0x7f060029;
        public static final int android_test_item_unavailable=0x7f06002b;
        public static final int android_test_purchased=0x7f06002a;
        public static final int android_test_refunded=0x7f06002c;
        public static final int app_id=0x7f06002d;
        public static final int app_name=0x7f060016;
        public static final int auth_client_availability_notification_title=0x7f06000f;
        public static final int auth_client_play_services_err_notification_msg=0x7f060010;
        public static final int auth_client_requested_by_msg=0x7f060011;
        public static final int billing_not_supported_message=0x7f060018;
        public static final int billing_not_supported_title=0x7f060017;
        public static final int buy=0x7f06001e;
        public static final int cannot_connect_message=0x7f06001a;
        public static final int cannot_connect_title=0x7f060019;
        public static final int common_google_play_services_enable_button=0x7f060006;
        public static final int common_google_play_services_enable_text=0x7f060005;
        public static final int common_google_play_services_enable_title=0x7f060004;
        public static final int common_google_play_services_install_button=0x7f060003;
        public static final int common_google_play_services_install_text_phone=0x7f060001;
        public static final int common_google_play_services_install_text_tablet=0x7f060002;
        public static final int common_google_play_services_install_title=0x7f060000;
        public static final int common_google_play_services_unknown_issue=0x7f060009;
        public static final int common_google_play_services_unsupported_text=0x7f06000b;
        public static final int common_google_play_services_unsupported_title=0x7f06000a;
        public static final int common_google_play_services_update_button=0x7f06000c;
        public static final int common_google_play_services_update_text=0x7f060008;
        public static final int common_google_play_services_update_title=0x7f060007;
        public static final int common_signin_button_text=0x7f06000d;
        public static final int common_signin_button_text_long=0x7f06000e;
        public static final int edit_payload=0x7f060020;
        public static final int edit_payload_accept=0x7f060022;
        public static final int edit_payload_clear=0x7f060023;
        public static final int edit_payload_title=0x7f060021;
        public static final int help_url=0x7f06001d;
        public static final int items_for_sale=0x7f060024;
        public static final int items_you_own=0x7f060025;
        public static final int learn_more=0x7f06001c;
        public static final int location_client_ulr_inactive_age_under_13=0x7f060012;
        public static final int location_client_ulr_inactive_age_unknown=0x7f060013;
        public static final int location_client_ulr_inactive_unknown_restriction=0x7f060014;
        public static final int potions=0x7f060028;
        public static final int recent_transactions=0x7f060026;
        public static final int restoring_transactions=0x7f06001b;
        public static final int select_item=0x7f06001f;
        public static final int two_handed_sword=0x7f060027;
        public static final int welcome=0x7f060015;
        public static final int xperiaplayoptimized_content=0x7f06002e;
    }
    public static final class style {
        public static final int app_theme=0x7f070000;
    }
    public static final class styleable {
        public static final int[] MapAttrs = {
        	0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
        	0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
        	0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Initial bearing of the camera.
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Initial latitude of the camera's target.
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Initial longitude of the camera's target.
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Initial tilt of the camera.
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Initial zoom of the camera.
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Type of map tiles to be displayed.
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Set this to false to disable the compass button
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Set this to false to disable the rotate gestures
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Set this to false to disable the scroll gestures
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Set this to false to disable the tilt gestures
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Set this to false to disable the zoom controls
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Set this to false to disable the zoom gestures
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Attaches this map's UI elements to the fragment's view's lifecycle
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.talrolio.quell.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          @attr description
          Draws this map on top of any other views
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    };
}
