/*
 * Holds no logic: each nested class is a namespace of static final int fields copied from R
 * constants, which pages read as AppResourceIds.Group.name, for example
 * AppResourceIds.Layout.balance_short. Groups are split by resource kind and also by naming habit,
 * so Id, Ids and id are three separate id groups, and Layout, LAYOUT, Layouts and layout are four
 * layout groups. One resource can sit under several names, and two names that differ only in case
 * can point at different resources. There is no instance and no state, so callers need no call
 * order.
 */
package com.nd.commplatform.res;

import android.content.Context;

import com.lantenor.herocn.R;

/**
 * Resource ids of the platform pages, grouped as the pages look them up. Each field is the id that
 * aapt gives the nd_ resource of that name in src/main/res.
 */
public class AppResourceIds {

	/**
	 * The ids are R constants, so nothing is looked up at run time.
	 */
	public static void init(Context context) {
	}

	/**
	 * Despite its name this group mixes kinds: one color and two drawables. Each field must be
	 * resolved with the lookup for its own kind, so COMMON_TEXT_ORANGE_COLOR goes to a color
	 * lookup and the other two go to drawable lookups.
	 */
	public static class BackgroundRes {
		public static final int COMMON_TEXT_ORANGE_COLOR = R.color.nd_COMMON_TEXT_ORANGE_COLOR;
		/**
		 * Same drawable as drawable.loading_hint; both names resolve to one resource, so replacing
		 * the image changes both.
		 */
		public static final int LOADING_HINT = R.drawable.nd_loading_hint;
		public static final int topBarBackground = R.drawable.nd_top_bar_background;
	}

	/**
	 * No field here repeats a resource of the lower-case drawable group or of BackgroundRes, so
	 * each image in this group has only this one name.
	 */
	public static class DrawableIds {
		public static final int COMMON_COMMON_FIRST_LIST_ITEM = R.drawable.nd_common_common_first_list_item;
		/**
		 * FIRST_BUTTON_ICON and SECOND_BUTTON_ICON form a numbered pair with the same stems as
		 * Id.FIRST_BUTTON and Id.SECOND_BUTTON, but these are drawables and those are view ids,
		 * separate constants of different kinds.
		 */
		public static final int FIRST_BUTTON_ICON = R.drawable.nd_first_button_icon;
		public static final int SECOND_BUTTON_ICON = R.drawable.nd_second_button_icon;
		public static final int achievement_icon = R.drawable.nd_achievement_icon;
		public static final int closeImage = R.drawable.nd_close_image;
		public static final int default_goods_icon = R.drawable.nd_default_goods_icon;
		public static final int default_icon_type1 = R.drawable.nd_default_icon_type1;
		public static final int default_icon_type2 = R.drawable.nd_default_icon_type2;
		public static final int default_portrait_large = R.drawable.nd_default_portrait_large;
		public static final int default_portrait_small = R.drawable.nd_default_portrait_small;
		/**
		 * The four flag_ drawables (discount, in stock, limited and sold out) are separate
		 * resources; the code that shows an item chooses among them.
		 */
		public static final int flag_discount = R.drawable.nd_flag_discount;
		public static final int flag_in_stock = R.drawable.nd_flag_in_stock;
		public static final int flag_limited = R.drawable.nd_flag_limited;
		public static final int flag_sold_out = R.drawable.nd_flag_sold_out;
		/**
		 * leftButtonBackground and rightButtonBackground share their left and right stems with
		 * Id.leftButtonId and Id.rightButtonId, but they are drawable ids, not view ids.
		 */
		public static final int leftButtonBackground = R.drawable.nd_left_button_background;
		public static final int platformImage = R.drawable.nd_platform_image;
		public static final int rightButtonBackground = R.drawable.nd_right_button_background;
		public static final int titleBarBackground = R.drawable.nd_title_bar_background;
	}

	/**
	 * View ids for findViewById. Names that differ only in case are different R fields:
	 * FIRST_BUTTON and first_button, SECOND_BUTTON and second_button, ERROR_TEXT and error_text,
	 * and PROGRESS_BAR and progress_bar each name two ids. A lookup with the wrong one of a pair
	 * finds no view and returns null, and code such as PrivacyHistoryContent.initView, which calls
	 * a method on the result at once, would then throw a NullPointerException.
	 */
	public static class Id {
		public static final int ACHIEVEMENT_HOLDER_ITEM = R.id.nd_ACHIEVEMENT_HOLDER_ITEM;
		public static final int ACHIEVEMENT_ROW = R.id.nd_ACHIEVEMENT_ROW;
		public static final int APP_HEADER = R.id.nd_APP_HEADER;
		public static final int APP_NAME = R.id.nd_APP_NAME;
		public static final int APP_SWITCH = R.id.nd_APP_SWITCH;
		public static final int BIG_AVATAR = R.id.nd_BIG_AVATAR;
		public static final int CHAT_ROW = R.id.nd_CHAT_ROW;
		public static final int CONTENT_LAYOUT = R.id.nd_CONTENT_LAYOUT;
		public static final int EMOTION_EDIT = R.id.nd_EMOTION_EDIT;
		public static final int EMOTION_VIEW = R.id.nd_EMOTION_VIEW;
		/**
		 * Upper-case partner of error_text; the two are separate ids, so a view tagged with one is
		 * not found through the other.
		 */
		public static final int ERROR_TEXT = R.id.nd_ERROR_TEXT;
		/**
		 * Distinct from first_button below; the same holds for SECOND_BUTTON and second_button.
		 */
		public static final int FIRST_BUTTON = R.id.nd_FIRST_BUTTON;
		public static final int FRIEND_ROW = R.id.nd_FRIEND_ROW;
		public static final int FRIEND_ROW_2 = R.id.nd_FRIEND_ROW_2;
		public static final int GIFT_ROW = R.id.nd_GIFT_ROW;
		public static final int ICON_IMAGE = R.id.nd_ICON_IMAGE;
		public static final int INVITE_ROW = R.id.nd_INVITE_ROW;
		public static final int INVITE_ROW_2 = R.id.nd_INVITE_ROW_2;
		public static final int LANDSCAPE_STUB = R.id.nd_LANDSCAPE_STUB;
		public static final int LEADERBOARD_HOLDER_ITEM = R.id.nd_LEADERBOARD_HOLDER_ITEM;
		public static final int NEW_MESSAGE_TEXT = R.id.nd_NEW_MESSAGE_TEXT;
		public static final int PORTRAIT_STUB = R.id.nd_PORTRAIT_STUB;
		public static final int PRODUCT_LIST_CONTENT_LIST = R.id.nd_PRODUCT_LIST_CONTENT_LIST;
		/**
		 * Distinct from progress_bar and from progress; these are three separate ids, each found
		 * only through its own constant.
		 */
		public static final int PROGRESS_BAR = R.id.nd_PROGRESS_BAR;
		public static final int REPORT_ROW = R.id.nd_REPORT_ROW;
		public static final int ROOT_VIEW = R.id.nd_ROOT_VIEW;
		public static final int SECOND_BUTTON = R.id.nd_SECOND_BUTTON;
		public static final int SHARE_ROW = R.id.nd_SHARE_ROW;
		public static final int SHARE_ROW_2 = R.id.nd_SHARE_ROW_2;
		public static final int SMALL_AVATAR = R.id.nd_SMALL_AVATAR;
		public static final int account_input = R.id.nd_account_input;
		public static final int account_text = R.id.nd_account_text;
		public static final int action_button = R.id.nd_action_button;
		/**
		 * addFriendCheck0 to addFriendCheck2 and addFriendOption0 to addFriendOption2 run in
		 * parallel by their digit, with three of each.
		 */
		public static final int addFriendCheck0 = R.id.nd_addFriendCheck0;
		public static final int addFriendCheck1 = R.id.nd_addFriendCheck1;
		public static final int addFriendCheck2 = R.id.nd_addFriendCheck2;
		public static final int addFriendOption0 = R.id.nd_addFriendOption0;
		public static final int addFriendOption1 = R.id.nd_addFriendOption1;
		public static final int addFriendOption2 = R.id.nd_addFriendOption2;
		public static final int agree_checkbox = R.id.nd_agree_checkbox;
		public static final int agreement_text = R.id.nd_agreement_text;
		public static final int auth_count = R.id.nd_auth_count;
		public static final int back_button = R.id.nd_back_button;
		/**
		 * PrivacyHistoryContent puts the click listener that opens page 1121 on this view.
		 * nd_balance_short must declare it, since the result of findViewById is used without a
		 * null check.
		 */
		public static final int balance_recharge = R.id.nd_balance_recharge;
		/**
		 * Looked up in the nd_balance_short layout and cast to TextView; showBalance writes the
		 * balance_short_format text into it on every refresh.
		 */
		public static final int balance_short_text = R.id.nd_balance_short_text;
		public static final int btn_buy = R.id.nd_btn_buy;
		public static final int btn_decrease = R.id.nd_btn_decrease;
		public static final int btn_increase = R.id.nd_btn_increase;
		public static final int buy_limit = R.id.nd_buy_limit;
		public static final int cancel_button = R.id.nd_cancel_button;
		/**
		 * content and contentId, like flag and flagId, header and headerId, name and nameId, time
		 * and timeId, and title and titleId, are pairs of separate ids: the Id suffix makes a
		 * different constant, not an alias.
		 */
		public static final int content = R.id.nd_content;
		public static final int contentId = R.id.nd_contentId;
		public static final int delete_button = R.id.nd_delete_button;
		public static final int desc = R.id.nd_desc;
		public static final int description_ext_view = R.id.nd_description_ext_view;
		public static final int description_header = R.id.nd_description_header;
		public static final int description_plus_image_view = R.id.nd_description_plus_image_view;
		public static final int dialogInput = R.id.nd_dialogInput;
		public static final int dialogMessage = R.id.nd_dialogMessage;
		public static final int dropdown_arrow = R.id.nd_dropdown_arrow;
		public static final int error_text = R.id.nd_error_text;
		public static final int first_button = R.id.nd_first_button;
		public static final int flag = R.id.nd_flag;
		public static final int flagId = R.id.nd_flagId;
		public static final int galleryId = R.id.nd_galleryId;
		public static final int goods_desc = R.id.nd_goods_desc;
		public static final int goods_icon = R.id.nd_goods_icon;
		public static final int goods_name = R.id.nd_goods_name;
		public static final int grade = R.id.nd_grade;
		public static final int grade_desc = R.id.nd_grade_desc;
		public static final int head = R.id.nd_head;
		public static final int header = R.id.nd_header;
		public static final int headerId = R.id.nd_headerId;
		public static final int invite_check = R.id.nd_invite_check;
		public static final int leftButtonId = R.id.nd_leftButtonId;
		public static final int list_blank_image = R.id.nd_list_blank_image;
		public static final int list_blank_text = R.id.nd_list_blank_text;
		public static final int list_footer_progress = R.id.nd_list_footer_progress;
		public static final int list_footer_text = R.id.nd_list_footer_text;
		public static final int list_view = R.id.nd_list_view;
		/**
		 * The nine login_ ids share a prefix; for any of them a layout does not declare,
		 * findViewById returns null.
		 */
		public static final int login_account = R.id.nd_login_account;
		public static final int login_button = R.id.nd_login_button;
		public static final int login_forgot = R.id.nd_login_forgot;
		public static final int login_more = R.id.nd_login_more;
		public static final int login_password = R.id.nd_login_password;
		public static final int login_quick = R.id.nd_login_quick;
		public static final int login_register = R.id.nd_login_register;
		public static final int login_remember = R.id.nd_login_remember;
		public static final int login_third_container = R.id.nd_login_third_container;
		public static final int message_list = R.id.nd_message_list;
		public static final int message_text = R.id.nd_message_text;
		public static final int name = R.id.nd_name;
		public static final int nameId = R.id.nd_nameId;
		public static final int nickname_input = R.id.nd_nickname_input;
		public static final int origin_price = R.id.nd_origin_price;
		public static final int password_confirm_password = R.id.nd_password_confirm_password;
		public static final int password_confirm_repeat = R.id.nd_password_confirm_repeat;
		public static final int password_confirm_submit = R.id.nd_password_confirm_submit;
		public static final int password_input = R.id.nd_password_input;
		/**
		 * The six password_reset_ ids (account, back, code, next, phone and status) share their
		 * stem with Layout.password_reset and with the StringIds password_reset_ strings.
		 */
		public static final int password_reset_account = R.id.nd_password_reset_account;
		public static final int password_reset_back = R.id.nd_password_reset_back;
		public static final int password_reset_code = R.id.nd_password_reset_code;
		public static final int password_reset_next = R.id.nd_password_reset_next;
		public static final int password_reset_phone = R.id.nd_password_reset_phone;
		public static final int password_reset_status = R.id.nd_password_reset_status;
		public static final int payPasswordSwitch = R.id.nd_payPasswordSwitch;
		/**
		 * pay_balance, pay_count, pay_price, pay_product and pay_total share stems with the
		 * StringIds pay_balance_format, pay_count_format, pay_price_format, pay_product_format and
		 * pay_total_format. pay_confirm is also the name of Layout.pay_confirm, a different
		 * constant of another kind.
		 */
		public static final int pay_balance = R.id.nd_pay_balance;
		public static final int pay_confirm = R.id.nd_pay_confirm;
		public static final int pay_count = R.id.nd_pay_count;
		public static final int pay_password = R.id.nd_pay_password;
		public static final int pay_price = R.id.nd_pay_price;
		public static final int pay_product = R.id.nd_pay_product;
		public static final int pay_total = R.id.nd_pay_total;
		/**
		 * The phone_code_ ids share their stem with Layout.phone_code, and phone_code_result_text
		 * shares its stem with Layout.phone_code_result.
		 */
		public static final int phone_code_back = R.id.nd_phone_code_back;
		public static final int phone_code_code = R.id.nd_phone_code_code;
		public static final int phone_code_next = R.id.nd_phone_code_next;
		public static final int phone_code_phone = R.id.nd_phone_code_phone;
		public static final int phone_code_result_text = R.id.nd_phone_code_result_text;
		public static final int phone_code_status = R.id.nd_phone_code_status;
		/**
		 * The eleven phone_input_ ids share their stem with Layout.phone_input and with the
		 * phone_input_ strings.
		 */
		public static final int phone_input_arrow_image = R.id.nd_phone_input_arrow_image;
		public static final int phone_input_close_image = R.id.nd_phone_input_close_image;
		public static final int phone_input_code = R.id.nd_phone_input_code;
		public static final int phone_input_footer_group = R.id.nd_phone_input_footer_group;
		public static final int phone_input_help = R.id.nd_phone_input_help;
		public static final int phone_input_hint_group = R.id.nd_phone_input_hint_group;
		public static final int phone_input_hint_text = R.id.nd_phone_input_hint_text;
		public static final int phone_input_logo_image = R.id.nd_phone_input_logo_image;
		public static final int phone_input_next = R.id.nd_phone_input_next;
		public static final int phone_input_phone = R.id.nd_phone_input_phone;
		public static final int phone_input_phone_row = R.id.nd_phone_input_phone_row;
		public static final int platform_hint = R.id.nd_platform_hint;
		public static final int price = R.id.nd_price;
		/**
		 * progress, progress_bar and progress_text are three separate ids, and PROGRESS_BAR is a
		 * fourth.
		 */
		public static final int progress = R.id.nd_progress;
		public static final int progress_bar = R.id.nd_progress_bar;
		public static final int progress_text = R.id.nd_progress_text;
		public static final int property_image = R.id.nd_property_image;
		public static final int property_label = R.id.nd_property_label;
		public static final int property_switch = R.id.nd_property_switch;
		public static final int quantity_edit = R.id.nd_quantity_edit;
		public static final int quantity_row = R.id.nd_quantity_row;
		public static final int quick_login_layout = R.id.nd_quick_login_layout;
		public static final int rightButtonId = R.id.nd_rightButtonId;
		public static final int sale_price = R.id.nd_sale_price;
		public static final int second_button = R.id.nd_second_button;
		public static final int selected_mark = R.id.nd_selected_mark;
		public static final int size_text = R.id.nd_size_text;
		public static final int sms_sent_confirm = R.id.nd_sms_sent_confirm;
		public static final int sms_sent_message = R.id.nd_sms_sent_message;
		public static final int submit_button = R.id.nd_submit_button;
		public static final int time = R.id.nd_time;
		public static final int timeId = R.id.nd_timeId;
		public static final int time_long = R.id.nd_time_long;
		public static final int time_period = R.id.nd_time_period;
		public static final int title = R.id.nd_title;
		public static final int titleId = R.id.nd_titleId;
		public static final int title_text = R.id.nd_title_text;
		public static final int user_header = R.id.nd_user_header;
		public static final int user_message_button = R.id.nd_user_message_button;
		public static final int user_mood = R.id.nd_user_mood;
		public static final int user_name = R.id.nd_user_name;
		public static final int user_switch = R.id.nd_user_switch;
		public static final int user_view = R.id.nd_user_view;
		public static final int username_input = R.id.nd_username_input;
		/**
		 * PrivacyRecoveryContent casts the view found under this id to LinearLayout and adds its
		 * WebView with MATCH_PARENT in both directions, so in nd_web this id has to be a
		 * LinearLayout.
		 */
		public static final int web_container = R.id.nd_web_container;
		/**
		 * PrivacyRecoveryContent casts this view to ProgressBar and switches it to VISIBLE on page
		 * start and to GONE on page finish.
		 */
		public static final int web_progress = R.id.nd_web_progress;
	}

	/**
	 * A separate id group whose three names share the invite stem with Layouts and Strings; none
	 * of them repeats an Id field.
	 */
	public static class Ids {
		public static final int inviteFriendListView = R.id.nd_inviteFriendListView;
		public static final int inviteHintText = R.id.nd_inviteHintText;
		public static final int inviteMessageInput = R.id.nd_inviteMessageInput;
	}

	/**
	 * Upper-case LAYOUT holds a single layout. NEW_MESSAGE_LAYOUT shares its stem with
	 * Id.NEW_MESSAGE_TEXT and StringIds.NEW_MESSAGE_COUNT_FORMAT.
	 */
	public static class LAYOUT {
		public static final int NEW_MESSAGE_LAYOUT = R.layout.nd_new_message_layout;
	}

	/**
	 * Layouts for inflate, several of them aliases. nd_list_footer sits under four names
	 * (COMMON_APPEND_LIST_FOOTER, LIST_FOOTER, Layouts.listFooter and layout.list_footer),
	 * nd_list_blank under four, nd_user_list_item under three and nd_list_view under two. A change
	 * to one of those files shows up under every alias.
	 */
	public static class Layout {
		/**
		 * Its name differs from the file it points to: it inflates nd_list_footer, the same file
		 * as LIST_FOOTER.
		 */
		public static final int COMMON_APPEND_LIST_FOOTER = R.layout.nd_list_footer;
		/**
		 * Despite the COMMON name, it points at nd_user_list_item, the same file as USER_LIST_ITEM
		 * and layout.user_list_item.
		 */
		public static final int COMMON_COMMON_LIST_ITEM = R.layout.nd_user_list_item;
		/**
		 * COMMON_LIST_BLANK_VIEW and LIST_BLANK are the same nd_list_blank file.
		 */
		public static final int COMMON_LIST_BLANK_VIEW = R.layout.nd_list_blank;
		public static final int COMMON_LIST_GOODS_ITEM = R.layout.nd_common_list_goods_item;
		public static final int LIST_BLANK = R.layout.nd_list_blank;
		public static final int LIST_FOOTER = R.layout.nd_list_footer;
		/**
		 * PrivacyHomeContent and PrivacyNotifyContent inflate this with a null parent and cast the
		 * root straight to ListView. The root element of nd_list_view must therefore be a
		 * ListView, or those pages fail with a ClassCastException; layout.fangle_list is the same
		 * file.
		 */
		public static final int LIST_VIEW = R.layout.nd_list_view;
		public static final int PRODUCT_LIST_INNER_CONTENT = R.layout.nd_product_list_inner_content;
		public static final int PROFILE_LAYOUT = R.layout.nd_profile_layout;
		public static final int USER_LIST_ITEM = R.layout.nd_user_list_item;
		/**
		 * WEB_PAGE and WEB_VIEW_LAYOUT are two further web layouts, distinct from web below, which
		 * is the one the recharge page inflates.
		 */
		public static final int WEB_PAGE = R.layout.nd_web_page;
		public static final int WEB_VIEW_LAYOUT = R.layout.nd_web_view_layout;
		public static final int account_history_item = R.layout.nd_account_history_item;
		public static final int addresser_detail = R.layout.nd_addresser_detail;
		public static final int addresser_info = R.layout.nd_addresser_info;
		public static final int addresser_list = R.layout.nd_addresser_list;
		/**
		 * PrivacyHistoryContent inflates this layout, so it must hold the balance_short_text and
		 * balance_recharge views.
		 */
		public static final int balance_short = R.layout.nd_balance_short;
		/**
		 * download_notification and download_progress are layouts. StringIds.download_progress is
		 * a string with the same name under another R class, so the two constants hold different
		 * ids.
		 */
		public static final int download_notification = R.layout.nd_download_notification;
		public static final int download_progress = R.layout.nd_download_progress;
		public static final int friend_panel = R.layout.nd_friend_panel;
		public static final int goods_detail = R.layout.nd_goods_detail;
		public static final int inputDialog = R.layout.nd_input_dialog;
		public static final int menu = R.layout.nd_menu;
		public static final int password_confirm = R.layout.nd_password_confirm;
		public static final int password_login = R.layout.nd_password_login;
		public static final int password_reset = R.layout.nd_password_reset;
		public static final int pay_confirm = R.layout.nd_pay_confirm;
		public static final int phone_code = R.layout.nd_phone_code;
		public static final int phone_code_result = R.layout.nd_phone_code_result;
		public static final int phone_input = R.layout.nd_phone_input;
		public static final int privacySettings = R.layout.nd_privacy_settings;
		public static final int register = R.layout.nd_register;
		public static final int sms_sent = R.layout.nd_sms_sent;
		public static final int third_account_bind = R.layout.nd_third_account_bind;
		public static final int third_login_web = R.layout.nd_third_login_web;
		/**
		 * Inflated by the recharge page, it must supply web_progress and web_container; that page
		 * creates its WebView in code and adds it to web_container.
		 */
		public static final int web = R.layout.nd_web;
		public static final int web_error = R.layout.nd_web_error;
	}

	/**
	 * Lower-camel layout group for the invite names; listBlankView and listFooter repeat
	 * nd_list_blank and nd_list_footer from Layout.
	 */
	public static class Layouts {
		public static final int inviteFriendItem = R.layout.nd_invite_friend_item;
		public static final int inviteFriendList = R.layout.nd_invite_friend_list;
		public static final int inviteMessage = R.layout.nd_invite_message;
		public static final int listBlankView = R.layout.nd_list_blank;
		public static final int listFooter = R.layout.nd_list_footer;
	}

	/**
	 * String ids for getString. A _format string's placeholders must accept the values its callers
	 * pass, in that order, or String.format throws an IllegalFormatException at run time; for
	 * example, balance_short_format gets a double and then a String.
	 */
	public static class StringIds {
		public static final int ACHIEVEMENT_LIST_TITLE = R.string.nd_ACHIEVEMENT_LIST_TITLE;
		public static final int ACHIEVEMENT_NO_DATA_HINT = R.string.nd_ACHIEVEMENT_NO_DATA_HINT;
		public static final int APPCENTER_PURCHASE_ECONOMICAL_TOP_STRING = R.string.nd_APPCENTER_PURCHASE_ECONOMICAL_TOP_STRING;
		public static final int APP_ID_MISSING = R.string.nd_APP_ID_MISSING;
		public static final int COMMON_I_SEE = R.string.nd_COMMON_I_SEE;
		public static final int COMMON_MONEY = R.string.nd_COMMON_MONEY;
		public static final int COMMON_NO_DATA = R.string.nd_COMMON_NO_DATA;
		public static final int EMOTION_HINT = R.string.nd_EMOTION_HINT;
		public static final int FIRST_TAG_LABEL = R.string.nd_FIRST_TAG_LABEL;
		public static final int FIRST_TAG_TEXT = R.string.nd_FIRST_TAG_TEXT;
		public static final int FRIEND_LOOKUP_TITLE = R.string.nd_FRIEND_LOOKUP_TITLE;
		public static final int LOAD_FAILED = R.string.nd_LOAD_FAILED;
		public static final int NEW_MESSAGE_COUNT_FORMAT = R.string.nd_NEW_MESSAGE_COUNT_FORMAT;
		public static final int NO_DATA_HINT = R.string.nd_NO_DATA_HINT;
		public static final int PARAM_OPEN_TITLE = R.string.nd_PARAM_OPEN_TITLE;
		public static final int PROFILE_TITLE = R.string.nd_PROFILE_TITLE;
		public static final int STRANGER_LIST_TITLE = R.string.nd_STRANGER_LIST_TITLE;
		public static final int TAG_TEXT_CMD103 = R.string.nd_TAG_TEXT_CMD103;
		public static final int account_bound_error = R.string.nd_account_bound_error;
		public static final int account_hint = R.string.nd_account_hint;
		public static final int account_invalid = R.string.nd_account_invalid;
		public static final int achievement_label = R.string.nd_achievement_label;
		public static final int achievement_locked = R.string.nd_achievement_locked;
		public static final int achievement_unlocked = R.string.nd_achievement_unlocked;
		public static final int addresser_title = R.string.nd_addresser_title;
		public static final int auth_count_format = R.string.nd_auth_count_format;
		public static final int back = R.string.nd_back;
		/**
		 * balance_not_enough_msg and balance_not_enough_title are separate from
		 * balance_short_format, the string PrivacyHistoryContent uses for its text.
		 */
		public static final int balance_not_enough_msg = R.string.nd_balance_not_enough_msg;
		public static final int balance_not_enough_title = R.string.nd_balance_not_enough_title;
		/**
		 * PrivacyHistoryContent passes the total (a double, price times count) and then
		 * SessionState.balance (a String). With price 2.5, count 4 and a balance stored as "12.0",
		 * the arguments are 10.0 and "12.0", so the first placeholder must take a floating-point
		 * number and the second a string.
		 */
		public static final int balance_short_format = R.string.nd_balance_short_format;
		public static final int bind = R.string.nd_bind;
		public static final int bind_account_title = R.string.nd_bind_account_title;
		/**
		 * Label of the fourth row of the More tab; tapping that row calls
		 * PhoneInputContent.startPhoneInput(false) rather than showing a page code.
		 */
		public static final int bind_phone = R.string.nd_bind_phone;
		public static final int bind_platform_hint = R.string.nd_bind_platform_hint;
		public static final int buy_limit_max_hint = R.string.nd_buy_limit_max_hint;
		public static final int buy_limit_per_user_format = R.string.nd_buy_limit_per_user_format;
		public static final int buy_min_quantity_hint = R.string.nd_buy_min_quantity_hint;
		public static final int cancel = R.string.nd_cancel;
		public static final int changePayPasswordFailed = R.string.nd_changePayPasswordFailed;
		public static final int changePayPasswordTitle = R.string.nd_changePayPasswordTitle;
		public static final int contact_action_format = R.string.nd_contact_action_format;
		public static final int download_failed = R.string.nd_download_failed;
		public static final int download_finished_title = R.string.nd_download_finished_title;
		/**
		 * download_progress and download_progress_with_total are two strings; the layout with the
		 * same name is Layout.download_progress.
		 */
		public static final int download_progress = R.string.nd_download_progress;
		public static final int download_progress_with_total = R.string.nd_download_progress_with_total;
		/**
		 * Three size strings by unit (kb, kb_mb and mb); the caller picks one.
		 */
		public static final int download_size_kb = R.string.nd_download_size_kb;
		public static final int download_size_kb_mb = R.string.nd_download_size_kb_mb;
		public static final int download_size_mb = R.string.nd_download_size_mb;
		public static final int download_title = R.string.nd_download_title;
		public static final int downloading_title = R.string.nd_downloading_title;
		/**
		 * enterCurrentPassword and enterPassword are separate strings, as are invalidPassword and
		 * password_invalid further down; each caller resolves only the one it names.
		 */
		public static final int enterCurrentPassword = R.string.nd_enterCurrentPassword;
		public static final int enterPassword = R.string.nd_enterPassword;
		/**
		 * force_update_msg has four variants, formed by adding _no_wifi, _no_size or both;
		 * update_msg below has the same four, so a change to one wording may need its three
		 * siblings too.
		 */
		public static final int force_update_msg = R.string.nd_force_update_msg;
		public static final int force_update_msg_no_size = R.string.nd_force_update_msg_no_size;
		public static final int force_update_msg_no_wifi = R.string.nd_force_update_msg_no_wifi;
		public static final int force_update_msg_no_wifi_no_size = R.string.nd_force_update_msg_no_wifi_no_size;
		public static final int friend_request_sent = R.string.nd_friend_request_sent;
		public static final int goods_detail_title = R.string.nd_goods_detail_title;
		public static final int invalidPassword = R.string.nd_invalidPassword;
		public static final int invalid_quantity = R.string.nd_invalid_quantity;
		public static final int item_action_format = R.string.nd_item_action_format;
		public static final int item_placeholder_name = R.string.nd_item_placeholder_name;
		public static final int leaderboard = R.string.nd_leaderboard;
		public static final int limit_hint_low_price = R.string.nd_limit_hint_low_price;
		public static final int limit_hint_max_amount = R.string.nd_limit_hint_max_amount;
		public static final int login_account_empty = R.string.nd_login_account_empty;
		/**
		 * login_button is also an Id name; the string and the view id are different constants.
		 */
		public static final int login_button = R.string.nd_login_button;
		public static final int login_password_empty = R.string.nd_login_password_empty;
		public static final int login_required = R.string.nd_login_required;
		public static final int menu_right_button = R.string.nd_menu_right_button;
		public static final int menu_title = R.string.nd_menu_title;
		public static final int message_row_format = R.string.nd_message_row_format;
		public static final int next = R.string.nd_next;
		public static final int nickname_hint = R.string.nd_nickname_hint;
		/**
		 * Positive-button label of the order dialog in PrivacyPage. The button is set with a null
		 * listener, so pressing it only closes the dialog.
		 */
		public static final int ok = R.string.nd_ok;
		public static final int password_confirm_title = R.string.nd_password_confirm_title;
		public static final int password_invalid = R.string.nd_password_invalid;
		public static final int password_mismatch = R.string.nd_password_mismatch;
		public static final int password_reset_empty_account = R.string.nd_password_reset_empty_account;
		public static final int password_reset_empty_code = R.string.nd_password_reset_empty_code;
		public static final int password_reset_empty_number = R.string.nd_password_reset_empty_number;
		public static final int password_reset_invalid_number = R.string.nd_password_reset_invalid_number;
		public static final int password_reset_title = R.string.nd_password_reset_title;
		public static final int pay_balance_format = R.string.nd_pay_balance_format;
		public static final int pay_count_format = R.string.nd_pay_count_format;
		public static final int pay_failed = R.string.nd_pay_failed;
		/**
		 * PrivacyPage fills it with the goods name, goods count, goods price and pay description.
		 * A null description is passed as an empty string, so the fourth placeholder never
		 * receives null from there.
		 */
		public static final int pay_for_another_format = R.string.nd_pay_for_another_format;
		public static final int pay_password_hint = R.string.nd_pay_password_hint;
		public static final int pay_price_format = R.string.nd_pay_price_format;
		public static final int pay_product_format = R.string.nd_pay_product_format;
		/**
		 * PrivacyNotifyContent formats one list row per record from four values in order: product
		 * name, count, the getPay91Bean value and time.
		 */
		public static final int pay_record_format = R.string.nd_pay_record_format;
		public static final int pay_success = R.string.nd_pay_success;
		public static final int pay_total_format = R.string.nd_pay_total_format;
		public static final int phone_code_empty_code = R.string.nd_phone_code_empty_code;
		public static final int phone_code_empty_number = R.string.nd_phone_code_empty_number;
		public static final int phone_code_failed_format = R.string.nd_phone_code_failed_format;
		public static final int phone_code_invalid_number = R.string.nd_phone_code_invalid_number;
		public static final int phone_code_success_format = R.string.nd_phone_code_success_format;
		public static final int phone_code_title = R.string.nd_phone_code_title;
		public static final int phone_input_empty_code = R.string.nd_phone_input_empty_code;
		public static final int phone_input_empty_number = R.string.nd_phone_input_empty_number;
		public static final int phone_input_invalid_number = R.string.nd_phone_input_invalid_number;
		public static final int phone_input_right_button = R.string.nd_phone_input_right_button;
		public static final int positiveButton = R.string.nd_positiveButton;
		public static final int price_format = R.string.nd_price_format;
		/**
		 * Label of the first row of the More tab, which opens page 1110.
		 */
		public static final int privacyTitle = R.string.nd_privacyTitle;
		public static final int purchase_request_failed = R.string.nd_purchase_request_failed;
		public static final int quick_login_none = R.string.nd_quick_login_none;
		public static final int recharge = R.string.nd_recharge;
		public static final int register_agreement = R.string.nd_register_agreement;
		public static final int register_agreement_link = R.string.nd_register_agreement_link;
		public static final int register_submit = R.string.nd_register_submit;
		public static final int register_title = R.string.nd_register_title;
		public static final int saveButton = R.string.nd_saveButton;
		public static final int saveSuccess = R.string.nd_saveSuccess;
		public static final int select_account_title = R.string.nd_select_account_title;
		public static final int setPayPasswordTitle = R.string.nd_setPayPasswordTitle;
		public static final int sms_login_done = R.string.nd_sms_login_done;
		public static final int sms_sent_success_format = R.string.nd_sms_sent_success_format;
		public static final int third_login_title = R.string.nd_third_login_title;
		/**
		 * time_long_format shares its stem with Id.time_long, but one is a string and the other a
		 * view id.
		 */
		public static final int time_long_format = R.string.nd_time_long_format;
		public static final int title_account_info_content = R.string.nd_title_account_info_content;
		public static final int title_account_recovery_content = R.string.nd_title_account_recovery_content;
		public static final int title_account_switch_content = R.string.nd_title_account_switch_content;
		public static final int title_bind_phone_content = R.string.nd_title_bind_phone_content;
		public static final int title_forgot_password_content = R.string.nd_title_forgot_password_content;
		public static final int title_friend_add_content = R.string.nd_title_friend_add_content;
		public static final int title_friend_blacklist_content = R.string.nd_title_friend_blacklist_content;
		public static final int title_friend_detail_content = R.string.nd_title_friend_detail_content;
		public static final int title_friend_group_content = R.string.nd_title_friend_group_content;
		public static final int title_friend_invite_content = R.string.nd_title_friend_invite_content;
		public static final int title_friend_manage_content = R.string.nd_title_friend_manage_content;
		public static final int title_friend_recommend_content = R.string.nd_title_friend_recommend_content;
		public static final int title_friend_remark_content = R.string.nd_title_friend_remark_content;
		public static final int title_friend_request_content = R.string.nd_title_friend_request_content;
		public static final int title_friend_search_content = R.string.nd_title_friend_search_content;
		public static final int title_friend_search_result_content = R.string.nd_title_friend_search_result_content;
		public static final int title_friend_sort_content = R.string.nd_title_friend_sort_content;
		public static final int title_friend_tag_content = R.string.nd_title_friend_tag_content;
		public static final int title_invite_contacts_content = R.string.nd_title_invite_contacts_content;
		public static final int title_invite_group_content = R.string.nd_title_invite_group_content;
		public static final int title_invite_list_content = R.string.nd_title_invite_list_content;
		public static final int title_invite_record_content = R.string.nd_title_invite_record_content;
		public static final int title_invite_result_content = R.string.nd_title_invite_result_content;
		public static final int title_invite_search_content = R.string.nd_title_invite_search_content;
		public static final int title_invite_settings_content = R.string.nd_title_invite_settings_content;
		public static final int title_invite_time_content = R.string.nd_title_invite_time_content;
		public static final int title_message_archive_content = R.string.nd_title_message_archive_content;
		public static final int title_message_detail_content = R.string.nd_title_message_detail_content;
		public static final int title_message_filter_content = R.string.nd_title_message_filter_content;
		public static final int title_message_notice_content = R.string.nd_title_message_notice_content;
		public static final int title_message_settings_content = R.string.nd_title_message_settings_content;
		public static final int title_password_login_content = R.string.nd_title_password_login_content;
		public static final int title_payment_confirm_content = R.string.nd_title_payment_confirm_content;
		public static final int title_payment_method_content = R.string.nd_title_payment_method_content;
		public static final int title_payment_record_content = R.string.nd_title_payment_record_content;
		/**
		 * PaymentResultContent hands this id to NdTitledContent as its title.
		 */
		public static final int title_payment_result_content = R.string.nd_title_payment_result_content;
		/**
		 * Each of the 21 title_privacy_ strings has a page class with the same stem. Eighteen of
		 * those classes pass theirs to NdTitledContent, while the history, notify and recovery
		 * pages set it in configureFrameView.
		 */
		public static final int title_privacy_ad_content = R.string.nd_title_privacy_ad_content;
		public static final int title_privacy_add_friend_content = R.string.nd_title_privacy_add_friend_content;
		public static final int title_privacy_block_content = R.string.nd_title_privacy_block_content;
		public static final int title_privacy_call_content = R.string.nd_title_privacy_call_content;
		public static final int title_privacy_card_content = R.string.nd_title_privacy_card_content;
		public static final int title_privacy_check_content = R.string.nd_title_privacy_check_content;
		public static final int title_privacy_detail_content = R.string.nd_title_privacy_detail_content;
		public static final int title_privacy_export_content = R.string.nd_title_privacy_export_content;
		/**
		 * Title of the balance-short page, PrivacyHistoryContent.
		 */
		public static final int title_privacy_history_content = R.string.nd_title_privacy_history_content;
		public static final int title_privacy_list_content = R.string.nd_title_privacy_list_content;
		public static final int title_privacy_location_content = R.string.nd_title_privacy_location_content;
		public static final int title_privacy_menu_content = R.string.nd_title_privacy_menu_content;
		public static final int title_privacy_message_content = R.string.nd_title_privacy_message_content;
		/**
		 * Used twice: as the title of the consumption records page and as the label of the More
		 * tab's second row, which opens that page (1107).
		 */
		public static final int title_privacy_notify_content = R.string.nd_title_privacy_notify_content;
		public static final int title_privacy_option_content = R.string.nd_title_privacy_option_content;
		public static final int title_privacy_pay_content = R.string.nd_title_privacy_pay_content;
		public static final int title_privacy_profile_content = R.string.nd_title_privacy_profile_content;
		/**
		 * Used twice: as the title of the recharge page and as the label of the More tab's third
		 * row, which opens that page (1121).
		 */
		public static final int title_privacy_recovery_content = R.string.nd_title_privacy_recovery_content;
		public static final int title_privacy_share_content = R.string.nd_title_privacy_share_content;
		public static final int title_privacy_tag_content = R.string.nd_title_privacy_tag_content;
		public static final int title_privacy_visibility_content = R.string.nd_title_privacy_visibility_content;
		public static final int title_quick_login_content = R.string.nd_title_quick_login_content;
		public static final int title_share_launcher = R.string.nd_title_share_launcher;
		public static final int title_sms_login_content = R.string.nd_title_sms_login_content;
		public static final int title_third_account_result_content = R.string.nd_title_third_account_result_content;
		public static final int unlimited = R.string.nd_unlimited;
		/**
		 * update_msg and its _no_wifi, _no_size and _no_wifi_no_size variants mirror the
		 * force_update_msg set.
		 */
		public static final int update_confirm = R.string.nd_update_confirm;
		public static final int update_msg = R.string.nd_update_msg;
		public static final int update_msg_no_size = R.string.nd_update_msg_no_size;
		public static final int update_msg_no_wifi = R.string.nd_update_msg_no_wifi;
		public static final int update_msg_no_wifi_no_size = R.string.nd_update_msg_no_wifi_no_size;
		public static final int update_notice_title = R.string.nd_update_notice_title;
		public static final int update_title = R.string.nd_update_title;
		public static final int user_info_format = R.string.nd_user_info_format;
		public static final int verify_failed_format = R.string.nd_verify_failed_format;
	}

	/**
	 * Invite strings in lower camel case, kept apart from StringIds. sendButton here and
	 * string.send are two separate strings.
	 */
	public static class Strings {
		public static final int defaultInviteMessage = R.string.nd_defaultInviteMessage;
		public static final int inviteFriendTitle = R.string.nd_inviteFriendTitle;
		public static final int inviteLimitReached = R.string.nd_inviteLimitReached;
		public static final int inviteNextButton = R.string.nd_inviteNextButton;
		public static final int inviteSentToast = R.string.nd_inviteSentToast;
		public static final int noFriendHint = R.string.nd_noFriendHint;
		public static final int sendButton = R.string.nd_sendButton;
	}

	public static class StyleRes {
		public static final int titleTextStyle = R.style.nd_titleTextStyle;
	}

	/**
	 * Lower-case color group with one entry; the other color id lives in BackgroundRes.
	 */
	public static class color {
		public static final int user_list_item_bg = R.color.nd_user_list_item_bg;
	}

	/**
	 * Lower-case drawable group: ten tab images and two others; loading_hint repeats
	 * BackgroundRes.LOADING_HINT.
	 */
	public static class drawable {
		/**
		 * The R_drawable_ fields come in _normal and _press pairs over five stems (first, friend,
		 * game, message and more); code that swaps a tab's image needs both fields of the pair.
		 */
		public static final int R_drawable_nd_platform_tab_first_normal = R.drawable.nd_platform_tab_first_normal;
		public static final int R_drawable_nd_platform_tab_first_press = R.drawable.nd_platform_tab_first_press;
		public static final int R_drawable_nd_platform_tab_friend_normal = R.drawable.nd_platform_tab_friend_normal;
		public static final int R_drawable_nd_platform_tab_friend_press = R.drawable.nd_platform_tab_friend_press;
		public static final int R_drawable_nd_platform_tab_game_normal = R.drawable.nd_platform_tab_game_normal;
		public static final int R_drawable_nd_platform_tab_game_press = R.drawable.nd_platform_tab_game_press;
		public static final int R_drawable_nd_platform_tab_message_normal = R.drawable.nd_platform_tab_message_normal;
		public static final int R_drawable_nd_platform_tab_message_press = R.drawable.nd_platform_tab_message_press;
		public static final int R_drawable_nd_platform_tab_more_normal = R.drawable.nd_platform_tab_more_normal;
		public static final int R_drawable_nd_platform_tab_more_press = R.drawable.nd_platform_tab_more_press;
		/**
		 * Same drawable as BackgroundRes.LOADING_HINT.
		 */
		public static final int loading_hint = R.drawable.nd_loading_hint;
		public static final int search_friend_bg = R.drawable.nd_search_friend_bg;
	}

	/**
	 * Lower-case id group for the bottom bar, friend section and search ids, separate from Id and
	 * Ids.
	 */
	public static class id {
		public static final int blank_view = R.id.nd_blank_view;
		public static final int message_input = R.id.nd_message_input;
		/**
		 * Same name as layout.nd_include_bottom_bar, but this one is a view id and that one a
		 * layout id.
		 */
		public static final int nd_include_bottom_bar = R.id.nd_include_bottom_bar;
		/**
		 * Five iv_category ids: App, Friend, MainPage, Message and More.
		 */
		public static final int nd_include_bottom_bar_iv_categoryApp = R.id.nd_include_bottom_bar_iv_categoryApp;
		public static final int nd_include_bottom_bar_iv_categoryFriend = R.id.nd_include_bottom_bar_iv_categoryFriend;
		public static final int nd_include_bottom_bar_iv_categoryMainPage = R.id.nd_include_bottom_bar_iv_categoryMainPage;
		public static final int nd_include_bottom_bar_iv_categoryMessage = R.id.nd_include_bottom_bar_iv_categoryMessage;
		public static final int nd_include_bottom_bar_iv_categoryMore = R.id.nd_include_bottom_bar_iv_categoryMore;
		/**
		 * Only the App and Message entries have tv_ ids; the other three entries have none.
		 */
		public static final int nd_include_bottom_bar_tv_categoryApp_new = R.id.nd_include_bottom_bar_tv_categoryApp_new;
		public static final int nd_include_bottom_bar_tv_categoryMessage_msg = R.id.nd_include_bottom_bar_tv_categoryMessage_msg;
		/**
		 * Only App and Message have btn_ ids, alongside their iv_ ids.
		 */
		public static final int nd_include_btn_bottom_bar_iv_categoryApp = R.id.nd_include_btn_bottom_bar_iv_categoryApp;
		public static final int nd_include_btn_bottom_bar_iv_categoryMessage = R.id.nd_include_btn_bottom_bar_iv_categoryMessage;
		public static final int nd_include_btn_category_plus_image_item_iv_image = R.id.nd_include_btn_category_plus_image_item_iv_image;
		public static final int nd_include_category_item_tv_name = R.id.nd_include_category_item_tv_name;
		public static final int nd_include_friend_header_tv_txt = R.id.nd_include_friend_header_tv_txt;
		public static final int nd_include_friend_section_list_item_layout_header = R.id.nd_include_friend_section_list_item_layout_header;
		public static final int nd_include_friend_section_list_item_layout_item = R.id.nd_include_friend_section_list_item_layout_item;
		public static final int search_input = R.id.nd_search_input;
		public static final int search_list = R.id.nd_search_list;
		public static final int section_indicator = R.id.nd_section_indicator;
		public static final int section_list = R.id.nd_section_list;
		public static final int section_switcher = R.id.nd_section_switcher;
	}

	/**
	 * Lower-case layout group. fangle_list is nd_list_view, the same file as Layout.LIST_VIEW, and
	 * list_blank, list_footer and user_list_item repeat files of Layout.
	 */
	public static class layout {
		public static final int fangle_list = R.layout.nd_list_view;
		public static final int friend_section_header = R.layout.nd_friend_section_header;
		public static final int friend_section_list_item = R.layout.nd_friend_section_list_item;
		public static final int list_blank = R.layout.nd_list_blank;
		public static final int list_footer = R.layout.nd_list_footer;
		/**
		 * Layout with the same name as id.nd_include_bottom_bar.
		 */
		public static final int nd_include_bottom_bar = R.layout.nd_include_bottom_bar;
		public static final int search_friend = R.layout.nd_search_friend;
		public static final int send_message = R.layout.nd_send_message;
		public static final int user_fangle_item = R.layout.nd_user_fangle_item;
		public static final int user_list_item = R.layout.nd_user_list_item;
	}

	/**
	 * Lower-case string group: tab names, search texts and send-message texts.
	 */
	public static class string {
		public static final int empty_friend_list = R.string.nd_empty_friend_list;
		public static final int nd_strFriend = R.string.nd_strFriend;
		public static final int nd_strGame = R.string.nd_strGame;
		public static final int nd_strMainPage = R.string.nd_strMainPage;
		public static final int nd_strMessage = R.string.nd_strMessage;
		/**
		 * Title of the More tab, set in PrivacyHomeContent.configureFrameView.
		 */
		public static final int nd_strMore = R.string.nd_strMore;
		public static final int no_dynamics = R.string.nd_no_dynamics;
		public static final int no_search_result = R.string.nd_no_search_result;
		public static final int search = R.string.nd_search;
		public static final int search_keyword_empty = R.string.nd_search_keyword_empty;
		public static final int search_title_type_one = R.string.nd_search_title_type_one;
		public static final int search_title_type_two = R.string.nd_search_title_type_two;
		/**
		 * A separate string from Strings.sendButton.
		 */
		public static final int send = R.string.nd_send;
		public static final int send_message_hint = R.string.nd_send_message_hint;
		public static final int send_message_success = R.string.nd_send_message_success;
		public static final int send_message_title = R.string.nd_send_message_title;
		public static final int user_dynamics_title = R.string.nd_user_dynamics_title;
	}
}
