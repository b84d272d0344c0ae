package com.galvivia.journie.android;

public final class R {

    public static final class drawable {
        /** 女孩6 */
        public static final int girl_6=0x7f0202e9;
        /** 女孩7 */
        public static final int girl_7=0x7f0202ea;
        /** 女孩8 */
        public static final int girl_8=0x7f0202eb;
        /** 女孩9 */
        public static final int girl_9=0x7f0202ec;
        /** 灰度 */
        public static final int gray=0x7f0205fd;
        public static final int green=0x7f0205fb;
        public static final int group_header=0x7f0202ed;
        public static final int guanyun=0x7f0202ee;
        /** 手写删除 */
        public static final int handwriting_backspace=0x7f0202ef;
        /** 手写删除 - 高亮 */
        public static final int handwriting_backspace_hl=0x7f0202f0;
        /** 手写删除 */
        public static final int handwriting_backspace_selector=0x7f0202f1;
        /** 手写盒子 */
        public static final int handwriting_box=0x7f0202f2;
        /** 手写盒子箭头 */
        public static final int handwriting_box_arrow=0x7f0202f3;
        /** 手写颜色 */
        public static final int handwriting_color=0x7f0202f4;
        /** 手写颜色 - 高亮 */
        public static final int handwriting_color_hl=0x7f0202f5;
        /** 手写删除 */
        public static final int handwriting_del_selector=0x7f0202f6;
        /** 手写删除 */
        public static final int handwriting_delete=0x7f0202f7;
        /** 手写删除-高亮 */
        public static final int handwriting_delete_hl=0x7f0202f8;
        /** 手写回车 */
        public static final int handwriting_enter=0x7f0202f9;
        /** 手写回车 - 高亮 */
        public static final int handwriting_enter_hl=0x7f0202fa;
        /** 手写回车按钮 */
        public static final int handwriting_enter_selector=0x7f0202fb;
        /** 手写笔 */
        public static final int handwriting_pen=0x7f0202fc;
        /** 手写笔 - 高亮 */
        public static final int handwriting_pen_hl=0x7f0202fd;
        public static final int heart_point_selector=0x7f0202fe;
        public static final int heart_two_on=0x7f0202ff;
        /** 主页标签 */
        public static final int home_btn=0x7f020300;
        /** 主页标签 - 高亮 */
        public static final int home_btn_hl=0x7f020301;
        /** 主页标签选择器 */
        public static final int home_btn_selector=0x7f020302;
        /** 主页爱心 */
        public static final int home_heart_default=0x7f020303;
        public static final int home_line=0x7f020304;
        public static final int home_new_diary_word=0x7f020305;
        /** 主页设置 */
        public static final int home_setting=0x7f020306;
        /** 主页设置图标 - 高亮 */
        public static final int home_setting_hl=0x7f020307;
        /** 主页设置按钮选择器 */
        public static final int home_setting_selector=0x7f020308;
        /** 主页换肤 */
        public static final int home_skin=0x7f020309;
        /** 皮肤库背景 */
        public static final int home_skin_background=0x7f02030a;
        /** 主页皮肤 - 高亮 */
        public static final int home_skin_hl=0x7f02030b;
        /** 主页换肤写日志 */
        public static final int home_skin_new_diary=0x7f02030c;
        public static final int home_skin_old_diary=0x7f02030d;
        public static final int home_skin_old_diary_hl=0x7f02030e;
        public static final int home_skin_old_diary_selector=0x7f02030f;
        /** 主页换肤选择器 */
        public static final int home_skin_selector=0x7f020310;
        public static final int hongjiu=0x7f020311;
        /** 怀旧 */
        public static final int huaijiu=0x7f020312;
        /** 灰度 */
        public static final int huidu=0x7f020313;
        /** IAP纸张列表默认背景 */
        public static final int iap_paper_list_item_default_bg=0x7f020314;
        /** IAP默认预览纸张 */
        public static final int iap_paper_show_01_1=0x7f020315;
        public static final int ic_dialog_alert=0x7f020316;
        public static final int ic_dialog_long_click=0x7f020317;
        public static final int ic_preference_first_normal=0x7f020318;
        public static final int ic_preference_first_pressed=0x7f020319;
        public static final int ic_preference_last_normal=0x7f02031a;
        public static final int ic_preference_last_pressed=0x7f02031b;
        public static final int ic_preference_normal=0x7f02031c;
        public static final int ic_preference_one_normal=0x7f02031d;
        public static final int ic_preference_one_pressed=0x7f02031e;
        public static final int ic_preference_pressed=0x7f02031f;
        public static final int ic_preference_single_normal=0x7f020320;
        public static final int ic_preference_single_pressed=0x7f020321;
        public static final int ic_preference_top_normal=0x7f020322;
        public static final int ic_preference_top_pressed=0x7f020323;
        public static final int indicator_autocrop=0x7f020324;
        public static final int input=0x7f020325;
        public static final int input_item_dot=0x7f020326;
        public static final int input_line_tile=0x7f020327;
        public static final int input_normal=0x7f020328;
        public static final int input_selected=0x7f020329;
        public static final int item_select_on=0x7f02032a;
        public static final int key_normal=0x7f02032b;
        public static final int key_pressed=0x7f02032c;
        public static final int keyboard_emo_manager_bg=0x7f02032d;
        public static final int keyboard_emo_type_bg=0x7f02032e;
        public static final int keyboard_emo_type_child_bg=0x7f02032f;
        public static final int keyboard_face_box=0x7f020330;
        /** 键盘表情删除 */
        public static final int keyboard_face_del_btn=0x7f020331;
        /** 键盘表情删除 - 高亮 */
        public static final int keyboard_face_del_btn_hl=0x7f020332;
        /** 键盘表情图标默认 */
        public static final int keyboard_face_icon=0x7f020333;
        /** 键盘表情格子 */
        public static final int keyboard_face_lattice=0x7f020334;
        /** 键盘表情管理 */
        public static final int keyboard_face_manage_btn=0x7f020335;
        /** 键盘表情管理 - 高亮 */
        public static final int keyboard_face_manage_btn_hl=0x7f020336;
        /** 键盘表情选择 */
        public static final int keyboard_face_select=0x7f020337;
        /** 键盘 */
        public static final int keyboard_keyboard_icon=0x7f020338;
        public static final int keyboard_laber=0x7f020339;
        /** 键盘开 */
        public static final int keyboard_on=0x7f02033a;
        /** 键盘缩回按钮 */
        public static final int keyboard_retract_icon=0x7f02033b;
        public static final int keypad=0x7f02033c;
        /** 蓝调 */
        public static final int landiao=0x7f02033d;
        /** 浪漫 */
        public static final int langman=0x7f02033e;
        /** 灰色 */
        public static final int light_gray=0x7f020600;
        public static final int line=0x7f02033f;
        public static final int list0=0x7f020340;
        public static final int list0_hl=0x7f020341;
        public static final int list1=0x7f020342;
        public static final int list1_hl=0x7f020343;
        public static final int list3=0x7f020344;
        public static final int list3_hl=0x7f020345;
        public static final int list4=0x7f020346;
        public static final int list4_hl=0x7f020347;
        public static final int list4_up_down_no=0x7f020348;
        public static final int list4_up_down_no_hl=0x7f020349;
        public static final int list5=0x7f02034a;
        public static final int list5_hl=0x7f02034b;
        public static final int list5_up=0x7f02034c;
        public static final int list5_up_hl=0x7f02034d;
        public static final int list6=0x7f02034e;
        public static final int list6_hl=0x7f02034f;
        public static final int list6_no_down=0x7f020350;
        public static final int list6_no_down_hl=0x7f020351;
        public static final int list7=0x7f020352;
        public static final int list7_hl=0x7f020353;
        public static final int list7_up_down_no=0x7f020354;
        public static final int list7_up_down_no_hl=0x7f020355;
        public static final int list7_up_no_down=0x7f020356;
        public static final int list7_up_no_down_hl=0x7f020357;
        public static final int list8=0x7f020358;
        public static final int list8_hl=0x7f020359;
        public static final int list8_no_down=0x7f02035a;
        public static final int list8_no_up=0x7f02035b;
        public static final int list8_no_up_hl=0x7f02035c;
        public static final int list_back_btn=0x7f02035d;
        public static final int list_back_btn_hl=0x7f02035e;
        public static final int list_background=0x7f02035f;
        /** 列表备份 */
        public static final int list_backup_icon=0x7f020360;
        /** 列表备份 */
        public static final int list_backup_list=0x7f020361;
        public static final int list_btn=0x7f020362;
        public static final int list_btn_hl=0x7f020363;
        public static final int list_dele_background=0x7f020364;
        public static final int list_down_btn=0x7f020365;
        public static final int list_left_tag=0x7f020366;
        /** 列表分隔 */
        public static final int list_line=0x7f0205f5;
        /** 列表logo */
        public static final int list_logo=0x7f020367;
        /** 列表logo-中文 */
        public static final int list_logo_cn=0x7f020368;
        public static final int list_logo_en=0x7f020369;
        public static final int list_none=0x7f02036a;
        public static final int list_none_cn=0x7f02036b;
        public static final int list_right_tag=0x7f02036c;
        public static final int list_right_tag_hl=0x7f02036d;
        public static final int list_right_tag_selector=0x7f02036e;
        /** 列表搜索 */
        public static final int list_search=0x7f02036f;
        public static final int list_selector_background=0x7f020370;
        /** Up */
        public static final int list_up_btn=0x7f020371;
        /** 位置标签 */
        public static final int location_logo_icon=0x7f020372;
        public static final int log_background=0x7f020373;
        public static final int log_btn=0x7f020374;
        public static final int log_btn_hl=0x7f020375;
        public static final int log_button=0x7f020376;
        public static final int log_close=0x7f020377;
        public static final int log_effect=0x7f020378;
        public static final int log_forget_password=0x7f020379;
        public static final int log_input_warn_box=0x7f02037a;
        public static final int log_inputbox=0x7f02037b;
        public static final int log_logo2_cn=0x7f02037c;
        public static final int log_logo_cn=0x7f02037d;
        public static final int log_point=0x7f02037e;
        public static final int log_point_btn=0x7f02037f;
        public static final int log_point_hl=0x7f020380;
        public static final int log_point_selector=0x7f020381;
        public static final int log_show_1=0x7f020382;
        public static final int log_show_2=0x7f020383;
        public static final int log_show_3=0x7f020384;
        public static final int log_skip=0x7f020385;
        public static final int log_skip_btn=0x7f020386;
        /** 跳过 - 高亮 */
        public static final int log_skip_hl=0x7f020387;
        public static final int lomo=0x7f020388;
        /** 管理 */
        public static final int manage_btn_right=0x7f020389;
        /** 管理 - 高亮 */
        public static final int manage_btn_right_hl=0x7f02038a;
        /** 管理选择器 */
        public static final int manage_btn_right_selector=0x7f02038b;
        /** 管理 */
        public static final int manage_btn_selector=0x7f02038c;
        public static final int map_my_pos=0x7f02038d;
        public static final int map_pos_des_bg=0x7f02038e;
        public static final int media_music_2=0x7f02038f;
        public static final int media_record_2=0x7f020390;
        /** 梦幻 */
        public static final int menghuan=0x7f020391;
        public static final int mm_checkbox_btn=0x7f020392;
        public static final int mm_checkbox_mini=0x7f020393;
        /** Check box选中状态的背景 */
        public static final int mm_checkbox_mini_checked=0x7f020394;
        /** Mini check box未选中状态的背景 */
        public static final int mm_checkbox_mini_normal=0x7f020395;
        public static final int mm_edit=0x7f020396;
        /** 输入框获取到焦点时的背景图片 */
        public static final int mm_edit_focused=0x7f020397;
        /** 输入框未获得焦点的背景图片 */
        public static final int mm_edit_normal=0x7f020398;
        /** ListItem的禁用状态的背景图片 */
        public static final int mm_listitem_disable=0x7f020399;
        /** ListItem的正常状态的背景图片 */
        public static final int mm_listitem_normal=0x7f02039a;
        /** ListItem的选中状态的背景图片 */
        public static final int mm_listitem_pressed=0x7f02039b;
        public static final int mm_submenu=0x7f02039c;
        public static final int mm_submenu_normal=0x7f02039d;
        public static final int mm_submenu_pressed=0x7f02039e;
        public static final int mm_title_act_btn_disable=0x7f02039f;
        public static final int mm_title_act_btn_focused=0x7f0203a0;
        public static final int mm_title_act_btn_normal=0x7f0203a1;
        public static final int mm_title_act_btn_pressed=0x7f0203a2;
        public static final int mm_title_back_focused=0x7f0203a3;
        public static final int mm_title_back_normal=0x7f0203a4;
        public static final int mm_title_back_pressed=0x7f0203a5;
        public static final int mm_title_bg=0x7f0203a6;
        public static final int mm_title_btn_back=0x7f0203a7;
        public static final int mm_title_btn_focused=0x7f0203a8;
        public static final int mm_title_btn_normal=0x7f0203a9;
        public static final int mm_title_btn_pressed=0x7f0203aa;
        public static final int mm_title_btn_right=0x7f0203ab;
        public static final int mm_trans=0x7f0203ac;
        public static final int moment_title_en=0x7f0203ad;
        /** 月份背景 */
        public static final int month_tag=0x7f0203ae;
        public static final int music_background=0x7f0203af;
        public static final int music_background_line=0x7f0203b0;
        public static final int music_background_line_hl=0x7f0203b1;
        /** 音乐按钮 */
        public static final int music_btn=0x7f0203b2;
        public static final int music_load=0x7f0203b3;
        public static final int new_diary=0x7f0203b4;
        public static final int new_diary_bottom_menu_paper_pop_bg=0x7f0203b5;
        public static final int new_diary_bottom_menu_share_pop_bg=0x7f0203b6;
        public static final int new_diary_bottom_menu_share_pop_mail=0x7f0203b7;
        public static final int new_diary_bottom_menu_share_pop_mid=0x7f0203b8;
        public static final int new_diary_bottom_menu_share_pop_renren=0x7f0203b9;
        public static final int new_diary_btn=0x7f0203ba;
        public static final int new_diary_btn_hl=0x7f0203bb;
        public static final int new_diary_btn_selector=0x7f0203bc;
        public static final int new_diary_content=0x7f0203bd;
        /** 爱心 */
        public static final int new_diary_heart=0x7f0203be;
        public static final int new_diary_hl=0x7f0203bf;
        /** 图片删除 */
        public static final int new_diary_pic_del=0x7f0203c0;
        public static final int new_diary_selector=0x7f0203c1;
        /** 新建日志分割线 */
        public static final int new_diary_small_line=0x7f0203c2;
        /** 新建日志下的顶部格 */
        public static final int new_diary_top_bar=0x7f0203c3;
        public static final int new_diary_top_tab=0x7f0203c4;
        public static final int new_diary_view_add_bg=0x7f0203c5;
        public static final int new_diary_word=0x7f0203c6;
        public static final int numbers_01_01=0x7f0203c7;
        public static final int numbers_01_02=0x7f0203c8;
        public static final int numbers_01_03=0x7f0203c9;
        public static final int numbers_01_04=0x7f0203ca;
        public static final int numbers_01_05=0x7f0203cb;
        public static final int numbers_01_06=0x7f0203cc;
        public static final int numbers_01_07=0x7f0203cd;
        public static final int numbers_01_08=0x7f0203ce;
        public static final int numbers_01_09=0x7f0203cf;
        public static final int numbers_01_10=0x7f0203d0;
        public static final int numbers_01_11=0x7f0203d1;
        public static final int numbers_02_01=0x7f0203d2;
        public static final int numbers_02_02=0x7f0203d3;
        public static final int numbers_02_03=0x7f0203d4;
        public static final int numbers_02_04=0x7f0203d5;
        public static final int numbers_02_05=0x7f0203d6;
        public static final int numbers_02_06=0x7f0203d7;
        public static final int numbers_02_07=0x7f0203d8;
        public static final int numbers_02_08=0x7f0203d9;
        public static final int numbers_02_09=0x7f0203da;
        public static final int numbers_02_10=0x7f0203db;
        public static final int numbers_02_11=0x7f0203dc;
        public static final int numbers_03_01=0x7f0203dd;
        public static final int numbers_03_02=0x7f0203de;
        public static final int numbers_03_03=0x7f0203df;
        public static final int numbers_03_04=0x7f0203e0;
        public static final int numbers_03_05=0x7f0203e1;
        public static final int numbers_03_06=0x7f0203e2;
        public static final int numbers_03_07=0x7f0203e3;
        public static final int numbers_03_08=0x7f0203e4;
        public static final int numbers_03_09=0x7f0203e5;
        public static final int numbers_03_10=0x7f0203e6;
        public static final int numbers_03_11=0x7f0203e7;
        public static final int numbers_04_01=0x7f0203e8;
        public static final int numbers_04_02=0x7f0203e9;
        public static final int numbers_04_03=0x7f0203ea;
        public static final int numbers_04_04=0x7f0203eb;
        public static final int numbers_04_05=0x7f0203ec;
        public static final int numbers_04_06=0x7f0203ed;
        public static final int numbers_04_07=0x7f0203ee;
        public static final int numbers_04_08=0x7f0203ef;
        public static final int numbers_04_09=0x7f0203f0;
        public static final int numbers_04_10=0x7f0203f1;
        public static final int numbers_04_11=0x7f0203f2;
        public static final int numbers_05_01=0x7f0203f3;
        public static final int numbers_05_02=0x7f0203f4;
        public static final int numbers_05_03=0x7f0203f5;
        public static final int numbers_05_04=0x7f0203f6;
        public static final int numbers_05_05=0x7f0203f7;
        public static final int numbers_05_06=0x7f0203f8;
        public static final int numbers_05_07=0x7f0203f9;
        public static final int numbers_05_08=0x7f0203fa;
        public static final int numbers_05_09=0x7f0203fb;
        public static final int numbers_05_10=0x7f0203fc;
        public static final int numbers_05_11=0x7f0203fd;
        public static final int numbers_06_01=0x7f0203fe;
        public static final int numbers_06_02=0x7f0203ff;
        public static final int numbers_06_03=0x7f020400;
        public static final int numbers_06_04=0x7f020401;
        public static final int numbers_06_05=0x7f020402;
        public static final int numbers_06_06=0x7f020403;
        public static final int numbers_06_07=0x7f020404;
        public static final int numbers_06_08=0x7f020405;
        public static final int numbers_06_09=0x7f020406;
        public static final int numbers_06_10=0x7f020407;
        public static final int numbers_06_11=0x7f020408;
        public static final int numbers_07_01=0x7f020409;
        public static final int numbers_07_02=0x7f02040a;
        public static final int numbers_07_03=0x7f02040b;
        public static final int numbers_07_04=0x7f02040c;
        public static final int numbers_07_05=0x7f02040d;
        public static final int numbers_07_06=0x7f02040e;
        public static final int numbers_07_07=0x7f02040f;
        public static final int numbers_07_08=0x7f020410;
        public static final int numbers_07_09=0x7f020411;
        public static final int numbers_07_10=0x7f020412;
        public static final int numbers_07_11=0x7f020413;
        public static final int numbers_08_01=0x7f020414;
        public static final int numbers_08_02=0x7f020415;
        public static final int numbers_08_03=0x7f020416;
        public static final int numbers_08_04=0x7f020417;
        public static final int numbers_08_05=0x7f020418;
        public static final int numbers_08_06=0x7f020419;
        public static final int numbers_08_07=0x7f02041a;
        public static final int numbers_08_08=0x7f02041b;
        public static final int numbers_08_09=0x7f02041c;
        public static final int numbers_08_10=0x7f02041d;
        public static final int numbers_08_11=0x7f02041e;
        public static final int numbers_09_01=0x7f02041f;
        public static final int numbers_09_02=0x7f020420;
        public static final int numbers_09_03=0x7f020421;
        public static final int numbers_09_04=0x7f020422;
        public static final int numbers_09_05=0x7f020423;
        public static final int numbers_09_06=0x7f020424;
        public static final int numbers_09_07=0x7f020425;
        public static final int numbers_09_08=0x7f020426;
        public static final int numbers_09_09=0x7f020427;
        public static final int numbers_09_10=0x7f020428;
        public static final int numbers_09_11=0x7f020429;
        public static final int numbers_10_01=0x7f02042a;
        public static final int numbers_10_02=0x7f02042b;
        public static final int off_btn=0x7f02042c;
        public static final int old_diary=0x7f02042d;
        public static final int old_diary_button=0x7f02042e;
        public static final int old_diary_edit=0x7f02042f;
        public static final int old_diary_hl=0x7f020430;
        public static final int operate_bar_bg=0x7f020431;
        public static final int operate_bar_horizontal_line=0x7f020432;
        public static final int operate_bar_vertical_line=0x7f020433;
        public static final int orange=0x7f0205fe;
        public static final int panel=0x7f020434;
        public static final int paper_box_left=0x7f020435;
        public static final int paper_box_left_hl=0x7f020436;
        public static final int paper_box_left_selector=0x7f020437;
        public static final int paper_box_middle=0x7f020438;
        public static final int paper_box_middle_hl=0x7f020439;
        public static final int paper_box_middle_selector=0x7f02043a;
        /** 涂鸦 */
        public static final int paper_doodling=0x7f02043b;
        public static final int paper_select_set_default_btn_bg=0x7f02043c;
        public static final int paper_select_set_fav_btn_bg=0x7f02043d;
        public static final int paper_select_set_manage_btn_bg=0x7f02043e;
        public static final int paper_select_top_bg=0x7f02043f;
        public static final int pause_icon=0x7f020440;
        public static final int pause_icon_hl=0x7f020441;
        public static final int pause_icon_selector=0x7f020442;
        /** 涂鸦笔大画笔 */
        public static final int pen_big=0x7f020443;
        /** 涂鸦笔小画笔 */
        public static final int pen_small=0x7f020444;
        public static final int pic_box=0x7f020445;
        public static final int pic_box_hl=0x7f020446;
        public static final int pic_box_selector=0x7f020447;
        public static final int pic_camera_cn=0x7f020448;
        public static final int pic_camera_cn_hl=0x7f020449;
        public static final int pic_camera_cn_selector=0x7f02044a;
        public static final int pic_cancel=0x7f02044b;
        public static final int pic_cancel_cn=0x7f02044c;
        public static final int pic_cancel_cn_hl=0x7f02044d;
        public static final int pic_cancel_cn_selector=0x7f02044e;
        public static final int pic_cancel_hl=0x7f02044f;
        public static final int pic_cancel_selector=0x7f020450;
        /** 图片编辑剪切 */
        public static final int pic_cut=0x7f020451;
        /** 图片编辑剪切 */
        public static final int pic_cut_cn_selector=0x7f020452;
        /** 图片编辑剪切 - 高亮 */
        public static final int pic_cut_hl=0x7f020453;
        /** 图片编辑背景 */
        public static final int pic_edit_bg=0x7f020454;
        /** 图片编辑底部menu */
        public static final int pic_edit_bottom=0x7f020455;
        public static final int pic_edit_navigation_up=0x7f020456;
        /** 图片编辑过滤 */
        public static final int pic_filer_highlight=0x7f020457;
        /** 图片编辑过滤 */
        public static final int pic_filter=0x7f020458;
        /** 图片编辑过滤 - 高亮 */
        public static final int pic_filter_hl=0x7f020459;
        /** 图片编辑过滤选择器 */
        public static final int pic_filter_selector=0x7f02045a;
        public static final int pic_navigation_down=0x7f02045b;
        public static final int pic_navigation_down_big=0x7f02045c;
        /** 图片编辑ok键 */
        public static final int pic_ok_selector=0x7f02045d;
        public static final int pic_photo_cn=0x7f02045e;
        public static final int pic_photo_cn_hl=0x7f02045f;
        public static final int pic_photo_cn_selector=0x7f020460;
        /** 图片编辑保存 */
        public static final int pic_save=0x7f020461;
        /** 图片编辑保存 - 高亮 */
        public static final int pic_save_hl=0x7f020462;
        /** 图片编辑保存选择器 */
        public static final int pic_save_selector=0x7f020463;
        public static final int pic_up_save_cn=0x7f020464;
        public static final int pic_up_save_cn_hl=0x7f020465;
        public static final int pic_up_save_cn_selector=0x7f020466;
        /** 播放返回 */
        public static final int play_back=0x7f020467;
        public static final int play_box=0x7f020468;
        /** preference背景 */
        public static final int preference_first_item=0x7f020469;
        public static final int preference_item=0x7f02046a;
        public static final int preference_last_item=0x7f02046b;
        public static final int preference_one_item=0x7f02046c;
        public static final int progress=0x7f02046d;
        public static final int progress_hl=0x7f02046e;
        /** 紫色 */
        public static final int purplse=0x7f0205fc;
        public static final int qingning=0x7f02046f;
        public static final int rainbow_overlay=0x7f020470;
        public static final int record=0x7f020471;
        public static final int record_1=0x7f020472;
        public static final int record_1234=0x7f020473;
        public static final int record_2=0x7f020474;
        public static final int record_3=0x7f020475;
        public static final int record_4=0x7f020476;
        public static final int record_apoints=0x7f020477;
        public static final int record_button_bg=0x7f020478;
        public static final int record_icon=0x7f020479;
        public static final int record_icon_hl=0x7f02047a;
        public static final int record_icon_selector=0x7f02047b;
        public static final int record_progress_cycle_bar_bg=0x7f02047c;
        public static final int record_schedule=0x7f02047d;
        public static final int record_skin_back_btn=0x7f02047e;
        public static final int record_skin_back_btn_hl=0x7f02047f;
        public static final int record_skin_edit_btn=0x7f020480;
        public static final int record_skin_edit_btn_hl=0x7f020481;
        public static final int record_skin_navigation_bar=0x7f020482;
        public static final int record_time_bg=0x7f020483;
        /** 红色 */
        public static final int red=0x7f0205f8;
        public static final int register_error_bg=0x7f020484;
        public static final int register_valid_check=0x7f020485;
        public static final int register_valid_error=0x7f020486;
        /** 提醒 */
        public static final int remind_1=0x7f020487;
        public static final int remind_10=0x7f020488;
        public static final int remind_10_button=0x7f020489;
        public static final int remind_2=0x7f02048a;
        public static final int remind_3=0x7f02048b;
        public static final int remind_4=0x7f02048c;
        public static final int remind_5=0x7f02048d;
        public static final int remind_6=0x7f02048e;
        public static final int remind_7=0x7f02048f;
        public static final int remind_8=0x7f020490;
        public static final int remind_9=0x7f020491;
        public static final int return_button=0x7f020492;
        /** 写涂鸦按钮背景 */
        public static final int rich_media_button_doodles_bg=0x7f020493;
        /** 写涂鸦按钮背景 - 高亮 */
        public static final int rich_media_button_doodles_bg_hl=0x7f020494;
        /** 写涂鸦按钮选择器 */
        public static final int rich_media_button_doodles_selector=0x7f020495;
        public static final int rich_media_button_music_bg=0x7f020496;
        public static final int rich_media_button_music_bg_hl=0x7f020497;
        public static final int rich_media_button_music_selector=0x7f020498;
        /** 写照片按钮背景 */
        public static final int rich_media_button_pic_bg=0x7f020499;
        /** 写照片按钮背景 - 高亮 */
        public static final int rich_media_button_pic_bg_hl=0x7f02049a;
        /** 写照片按钮选择器 */
        public static final int rich_media_button_pic_selector=0x7f02049b;
        /** 选择图片按钮背景 */
        public static final int rich_media_button_select_pic_bg=0x7f02049c;
        /** 选择图片按钮背景 - 高亮 */
        public static final int rich_media_button_select_pic_bg_hl=0x7f02049d;
        /** 选择图片按钮选择器 */
        public static final int rich_media_button_select_pic_selector=0x7f02049e;
        /** 录音按钮背景 */
        public static final int rich_media_button_sound_recording_bg=0x7f02049f;
    }
}
