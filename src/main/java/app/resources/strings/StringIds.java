package app.resources.strings;

import com.fenmevik.tvguide.R;

/**
 * Integer ids for string resources, one constant per name. Each value is a compile-time constant,
 * so javac copies the number into every class that reads it. Changing a value here without
 * recompiling those classes leaves them using the old number.
 */
public final class StringIds {

    /**
     * Values rise by one in the same order as the names. This run goes from 2131689472 to
     * 2131689510 (abc_toolbar_collapse_description), which is 39 consecutive ids.
     */
    public static final int abc_action_bar_home_description = 2131689472;
    public static final int abc_action_bar_up_description = 2131689473;
    public static final int abc_action_menu_overflow_description = 2131689474;
    public static final int abc_action_mode_done = 2131689475;
    public static final int abc_activity_chooser_view_see_all = 2131689476;
    public static final int abc_activitychooserview_choose_application = 2131689477;
    public static final int abc_capital_off = 2131689478;
    public static final int abc_capital_on = 2131689479;
    public static final int abc_font_family_body_1_material = 2131689480;
    public static final int abc_font_family_body_2_material = 2131689481;
    public static final int abc_font_family_button_material = 2131689482;
    public static final int abc_font_family_caption_material = 2131689483;
    public static final int abc_font_family_display_1_material = 2131689484;
    public static final int abc_font_family_display_2_material = 2131689485;
    public static final int abc_font_family_display_3_material = 2131689486;
    public static final int abc_font_family_display_4_material = 2131689487;
    public static final int abc_font_family_headline_material = 2131689488;
    public static final int abc_font_family_menu_material = 2131689489;
    public static final int abc_font_family_subhead_material = 2131689490;
    public static final int abc_font_family_title_material = 2131689491;
    public static final int abc_menu_alt_shortcut_label = 2131689492;
    public static final int abc_menu_ctrl_shortcut_label = 2131689493;
    public static final int abc_menu_delete_shortcut_label = 2131689494;
    public static final int abc_menu_enter_shortcut_label = 2131689495;
    public static final int abc_menu_function_shortcut_label = 2131689496;
    public static final int abc_menu_meta_shortcut_label = 2131689497;
    public static final int abc_menu_shift_shortcut_label = 2131689498;
    public static final int abc_menu_space_shortcut_label = 2131689499;
    public static final int abc_menu_sym_shortcut_label = 2131689500;
    public static final int abc_prepend_shortcut_label = 2131689501;
    public static final int abc_search_hint = 2131689502;
    public static final int abc_searchview_description_clear = 2131689503;
    public static final int abc_searchview_description_query = 2131689504;
    public static final int abc_searchview_description_search = 2131689505;
    public static final int abc_searchview_description_submit = 2131689506;
    public static final int abc_searchview_description_voice = 2131689507;
    public static final int abc_shareactionprovider_share_with = 2131689508;
    public static final int abc_shareactionprovider_share_with_application = 2131689509;
    public static final int abc_toolbar_collapse_description = 2131689510;
    /**
     * The run breaks here: 2131689511 to 2131689513 have no name in this class. Code that walks
     * every number from the first value to the last will meet ids with no constant.
     */
    public static final int appDeveloperName = 2131689514;
    public static final int appDeveloperUrl = 2131689515;
    public static final int appFacebookId = 2131689516;
    public static final int appName = R.string.appName;
    public static final int appUrl = 2131689518;
    public static final int appbar_scrolling_view_behavior = 2131689519;
    public static final int bottom_sheet_behavior = 2131689520;
    /**
     * Gap: 2131689521 to 2131689524 are unnamed.
     */
    public static final int character_counter_content_description = 2131689525;
    public static final int character_counter_pattern = 2131689526;
    public static final int common_google_play_services_enable_button = 2131689527;
    public static final int common_google_play_services_enable_text = 2131689528;
    public static final int common_google_play_services_enable_title = 2131689529;
    public static final int common_google_play_services_install_button = 2131689530;
    public static final int common_google_play_services_install_text = 2131689531;
    public static final int common_google_play_services_install_title = 2131689532;
    public static final int common_google_play_services_notification_channel_name = 2131689533;
    public static final int common_google_play_services_notification_ticker = 2131689534;
    public static final int common_google_play_services_unknown_issue = 2131689535;
    public static final int common_google_play_services_unsupported_text = 2131689536;
    public static final int common_google_play_services_update_button = 2131689537;
    public static final int common_google_play_services_update_text = 2131689538;
    public static final int common_google_play_services_update_title = 2131689539;
    public static final int common_google_play_services_updating_text = 2131689540;
    public static final int common_google_play_services_wear_update_text = 2131689541;
    public static final int common_open_on_phone = 2131689542;
    public static final int common_signin_button_text = 2131689543;
    public static final int common_signin_button_text_long = 2131689544;
    public static final int coreAboutButtonOthers = 2131689545;
    public static final int coreAboutButtonRate = 2131689546;
    public static final int coreAboutButtonShare = 2131689547;
    public static final int coreAboutPrivacyPolicy = 2131689548;
    public static final int coreAboutVersion = 2131689549;
    public static final int coreAboutYear = 2131689550;
    public static final int coreActionAbout = 2131689551;
    public static final int coreActionAdd = 2131689552;
    public static final int coreActionArchive = 2131689553;
    public static final int coreActionCopy = 2131689554;
    public static final int coreActionDelete = 2131689555;
    public static final int coreActionRate = 2131689556;
    public static final int coreActionRefresh = 2131689557;
    public static final int coreActionSearch = 2131689558;
    public static final int coreActionSettings = 2131689559;
    public static final int coreActionShare = 2131689560;
    public static final int coreActionShareToFriend = 2131689561;
    public static final int coreActionSubmit = 2131689562;
    public static final int coreDialogConfirmNo = R.string.coreDialogConfirmNo;
    public static final int coreDialogConfirmYes = R.string.coreDialogConfirmYes;
    public static final int coreDialogProgressMessage = R.string.coreDialogProgressMessage;
    public static final int coreDialogProgressTitle = 2131689566;
    public static final int coreMessageContentCopied = 2131689567;
    public static final int coreNightMode = 2131689568;
    public static final int coreNotificationLight = R.string.coreNotificationLight;
    public static final int coreNotificationTone = R.string.coreNotificationTone;
    public static final int coreNotificationToneSilence = R.string.coreNotificationToneSilence;
    public static final int coreNotificationVibrate = R.string.coreNotificationVibrate;
    public static final int coreShareFriendSubject = 2131689573;
    public static final int coreShareFriendText = 2131689574;
    public static final int coreShareFriendTitle = 2131689575;
    public static final int coreShareImageTitle = R.string.coreShareImageTitle;
    public static final int coreSharePopupAsImage = 2131689577;
    public static final int coreSharePopupAsText = 2131689578;
    public static final int coreSharePopupTitle = 2131689579;
    public static final int coreShareSignature1 = 2131689580;
    public static final int coreShareSignature2 = 2131689581;
    public static final int coreShareTitle = 2131689582;
    public static final int coreSocialLoginPopupText = 2131689583;
    public static final int coreSocialLoginPopupTitle = 2131689584;
    public static final int coreSubscriptionConfirmationDescription = 2131689585;
    public static final int coreSubscriptionConfirmationTitle = 2131689586;
    public static final int coreSubscriptionSettingsHeader = 2131689587;
    public static final int coreSubscriptionSettingsOff = 2131689588;
    public static final int coreSubscriptionSettingsOffDescription = 2131689589;
    public static final int coreSubscriptionSettingsOn = 2131689590;
    public static final int coreSubscriptionSettingsOnDescription = 2131689591;
    /**
     * Gap: the sixteen ids from 2131689592 to 2131689607 have no name here.
     */
    public static final int fab_transformation_scrim_behavior = 2131689608;
    public static final int fab_transformation_sheet_behavior = 2131689609;
    /**
     * Gap: 2131689610 to 2131689614 are unnamed.
     */
    public static final int fcm_fallback_notification_channel_label = 2131689615;
    /**
     * Gap: the twelve ids from 2131689616 to 2131689627 are unnamed.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131689628;
    /**
     * Gap: 2131689629 and 2131689630 are unnamed.
     */
    public static final int mtrl_chip_close_icon_content_description = 2131689631;
    /**
     * Gap: 2131689632 and 2131689633 are unnamed.
     */
    public static final int password_toggle_content_description = 2131689634;
    public static final int path_password_eye = 2131689635;
    public static final int path_password_eye_mask_strike_through = 2131689636;
    public static final int path_password_eye_mask_visible = 2131689637;
    public static final int path_password_strike_through = 2131689638;
    /**
     * s1 to s7 hold the consecutive ids 2131689665 through 2131689671. The 26 ids from 2131689639
     * to 2131689664 before them are unnamed.
     */
    public static final int s1 = 2131689665;
    public static final int s2 = 2131689666;
    public static final int s3 = 2131689667;
    public static final int s4 = 2131689668;
    public static final int s5 = 2131689669;
    public static final int s6 = 2131689670;
    public static final int s7 = 2131689671;
    public static final int search_menu_title = 2131689672;
    /**
     * This is the highest id in the class. The seventeen ids from 2131689673 to 2131689689 are
     * unnamed.
     */
    public static final int status_bar_notification_info_overflow = 2131689690;
}
