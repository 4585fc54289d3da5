package com.ixrino.fourimagesoneword;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int bottom_animation = 2130837516;
        public static final int fadein = 2130837533;
        public static final int level_up = 2130837535;
        public static final int rotate = 2130837549;
        public static final int rotate_stars = 2130837550;
        public static final int top_animation = 2130837551;
    }

    public static final class color {
        private color() {
        }

        public static final int b = 2131034141;
        public static final int bb = 2131034146;
        public static final int bb1 = 2131034147;
        public static final int bg_win = 2131034148;
        public static final int black = 2131034149;
        public static final int bronze = 2131034156;
        public static final int colorAccent = 2131034167;
        public static final int colorRed = 2131034168;
        public static final int colorRedDark = 2131034169;
        public static final int gold = 2131034227;
        public static final int ic_launcher_background = 2131034230;
        public static final int lightBlue = 2131034231;
        public static final int purple_200 = 2131034865;
        public static final int purple_500 = 2131034866;
        public static final int purple_700 = 2131034867;
        public static final int teal_200 = 2131034880;
        public static final int teal_700 = 2131034881;
        public static final int white = 2131034884;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int coin = 2131099736;
        public static final int continue_btn = 2131099744;
        public static final int continue_btn2 = 2131099745;
        public static final int continue_btnH = 2131099746;
        public static final int continue_btnW = 2131099747;
        public static final int continue_btn_topM = 2131099748;
        public static final int downletters = 2131099800;
        public static final int downlettersSize = 2131099801;
        public static final int levelIcon = 2131099815;
        public static final int pics = 2131100426;
        public static final int star = 2131100427;
        public static final int topbar = 2131100436;
        public static final int topletters = 2131100437;
        public static final int toplettersSize = 2131100438;
        public static final int winning_rays = 2131100439;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int background = 2131165308;
        public static final int banned = 2131165309;
        public static final int bg_color = 2131165310;
        public static final int bg_round_loading = 2131165311;
        public static final int bg_stripes = 2131165312;
        public static final int bg_success = 2131165313;
        public static final int btn_blue = 2131165314;
        public static final int btn_blue_bg = 2131165315;
        public static final int btn_blue_pressed = 2131165316;
        public static final int btn_red = 2131165325;
        public static final int btn_share = 2131165326;
        public static final int btn_share_pressed = 2131165327;
        public static final int btn_white = 2131165328;
        public static final int btn_white_pressed = 2131165329;
        public static final int coin = 2131165330;
        public static final int coin_button_disabled = 2131165331;
        public static final int coin_rays = 2131165332;
        public static final int coinbg = 2131165333;
        public static final int coins_bg = 2131165334;
        public static final int coins_btn_bg = 2131165335;
        public static final int coins_btn_pressed = 2131165336;
        public static final int coins_button = 2131165337;
        public static final int crown = 2131165357;
        public static final int emptyboxes = 2131165363;
        public static final int et_custom = 2131165364;
        public static final int et_editinfo = 2131165365;
        public static final int fivestars = 2131165366;
        public static final int gift_rays = 2131165367;
        public static final int golden_btn = 2131165368;
        public static final int golden_btn_bg = 2131165369;
        public static final int golden_btn_pressed = 2131165370;
        public static final int golden_star = 2131165371;
        public static final int ic_add_a_photo_black_24dp = 2131165374;
        public static final int ic_arrow_left = 2131165376;
        public static final int ic_baseline_info_24 = 2131165377;
        public static final int ic_coin_btn = 2131165380;
        public static final int ic_coins_success_4 = 2131165381;
        public static final int ic_edit_black_24dp = 2131165382;
        public static final int ic_email_black_24dp = 2131165383;
        public static final int ic_face_black_24dp = 2131165384;
        public static final int ic_gift = 2131165385;
        public static final int ic_launcher_foreground = 2131165387;
        public static final int ic_lock_black_24dp = 2131165388;
        public static final int ic_person_black_24dp = 2131165396;
        public static final int ic_restore_black_24dp = 2131165397;
        public static final int ic_video_library_black_24dp = 2131165399;
        public static final int icon = 2131165400;
        public static final int letters = 2131165401;
        public static final int level_progressbar = 2131165402;
        public static final int lvl = 2131165403;
        public static final int no_ads = 2131165463;
        public static final int paypal = 2131165476;
        public static final int rating_btn = 2131165477;
        public static final int rating_btn_bg = 2131165478;
        public static final int rating_btn_pressed = 2131165479;
        public static final int rating_page_bg = 2131165480;
        public static final int save_changesbtn = 2131165481;
        public static final int sharebtn = 2131165482;
        public static final int success_star = 2131165483;
        public static final int topletters = 2131165487;
        public static final int white_bg = 2131165488;
        public static final int x = 2131165489;
    }

    public static final class font {
        private font() {
        }

        public static final int antic = 2131230720;
        public static final int bungee = 2131230721;
    }

    public static final class id {
        private id() {
        }

        public static final int LevelProgress = 2131296261;
        public static final int ProfileImage = 2131296264;
        public static final int ProfileImageEE = 2131296265;
        public static final int accountsettings = 2131296307;
        public static final int addPhoto = 2131296328;
        public static final int back0 = 2131296344;
        public static final int bg_win = 2131296349;
        public static final int bg_win2 = 2131296350;
        public static final int bigPicture = 2131296351;
        public static final int clickable_area = 2131296374;
        public static final int coin_btn = 2131296378;
        public static final int coin_pic = 2131296379;
        public static final int coins = 2131296380;
        public static final int constraintLayout = 2131296384;
        public static final int constraintLayout6 = 2131296385;
        public static final int continue_btn = 2131296390;
        public static final int correct = 2131296392;
        public static final int correctBar = 2131296393;
        public static final int description = 2131296407;
        public static final int down_letters = 2131296420;
        public static final int down_pics = 2131296421;
        public static final int editingWhat = 2131296434;
        public static final int emailLogin = 2131296436;
        public static final int forgetPassword = 2131296459;
        public static final int forgetPassword11 = 2131296460;
        public static final int general = 2131296463;
        public static final int have = 2131296472;
        public static final int header = 2131296473;
        public static final int how_cardView = 2131296479;
        public static final int how_header = 2131296480;
        public static final int how_icon = 2131296481;
        public static final int how_text = 2131296482;
        public static final int imageEdit = 2131296490;
        public static final int imageView = 2131296491;
        public static final int imageView2 = 2131296492;
        public static final int imageView4 = 2131296493;
        public static final int imageView5 = 2131296494;
        public static final int imgGG = 2131296495;
        public static final int leader = 2131296506;
        public static final int leaderboard = 2131296507;
        public static final int leave = 2131296508;
        public static final int lett1 = 2131296512;
        public static final int lett10 = 2131296513;
        public static final int lett11 = 2131296514;
        public static final int lett12 = 2131296515;
        public static final int lett2 = 2131296516;
        public static final int lett3 = 2131296517;
        public static final int lett4 = 2131296518;
        public static final int lett5 = 2131296519;
        public static final int lett6 = 2131296520;
        public static final int lett7 = 2131296521;
        public static final int lett8 = 2131296522;
        public static final int lett9 = 2131296523;
        public static final int level100 = 2131296524;
        public static final int level_progressbar = 2131296525;
        public static final int listOfSettings = 2131296531;
        public static final int login = 2131296533;
        public static final int lvl = 2131296534;
        public static final int lvl0 = 2131296535;
        public static final int lvlText = 2131296536;
        public static final int main_layout = 2131296538;
        public static final int newPassLayout = 2131296605;
        public static final int newPassword = 2131296606;
        public static final int oldPassLayout = 2131296614;
        public static final int oldPassword = 2131296615;
        public static final int passwordLogin = 2131296625;
        public static final int pay_btn = 2131296629;
        public static final int pic1 = 2131296632;
        public static final int pic2 = 2131296633;
        public static final int pic3 = 2131296634;
        public static final int pic4 = 2131296635;
        public static final int picture1 = 2131296636;
        public static final int picture2 = 2131296637;
        public static final int picture3 = 2131296638;
        public static final int picture4 = 2131296639;
        public static final int placeDetector = 2131296641;
        public static final int play = 2131296642;
        public static final int player_photo = 2131296643;
        public static final int playersLevel = 2131296644;
        public static final int players_list = 2131296645;
        public static final int playersusername = 2131296646;
        public static final int plus1 = 2131296647;
        public static final int policy = 2131296648;
        public static final int profile_photo = 2131296652;
        public static final int rads_text = 2131296656;
        public static final int rate = 2131296657;
        public static final int ratingText = 2131296658;
        public static final int rating_btn = 2131296659;
        public static final int reset = 2131296662;
        public static final int save = 2131296670;
        public static final int saveNew2 = 2131296671;
        public static final int shadow = 2131296709;
        public static final int share = 2131296710;
        public static final int skipText = 2131296717;
        public static final int star = 2131296734;
        public static final int star1 = 2131296735;
        public static final int star2 = 2131296736;
        public static final int star3 = 2131296737;
        public static final int textView = 2131296769;
        public static final int textView2 = 2131296770;
        public static final int textView3 = 2131296771;
        public static final int textView4 = 2131296772;
        public static final int toolbar = 2131296787;
        public static final int toolbar2 = 2131296788;
        public static final int top_letters = 2131296791;
        public static final int tople1 = 2131296792;
        public static final int tople10 = 2131296793;
        public static final int tople11 = 2131296794;
        public static final int tople2 = 2131296795;
        public static final int tople3 = 2131296796;
        public static final int tople4 = 2131296797;
        public static final int tople5 = 2131296798;
        public static final int tople6 = 2131296799;
        public static final int tople7 = 2131296800;
        public static final int tople8 = 2131296801;
        public static final int tople9 = 2131296802;
        public static final int up_pics = 2131296816;
        public static final int usernTT2 = 2131296818;
        public static final int usernTT3 = 2131296819;
        public static final int usernameLayout = 2131296820;
        public static final int usernameLogin = 2131296821;
        public static final int usernameLoginEdit = 2131296822;
        public static final int usernameTT = 2131296823;
        public static final int watchtxt = 2131296831;
        public static final int watchvideo = 2131296832;
        public static final int winning_background = 2131296834;
        public static final int winning_rays = 2131296835;
        public static final int x = 2131296841;
    }

    public static final class layout {
        private layout() {
        }

        public static final int account_settings_ticket = 2131492892;
        public static final int activity_account_settings = 2131492893;
        public static final int activity_coins_page = 2131492894;
        public static final int activity_edit_profile_settings = 2131492895;
        public static final int activity_final_screen = 2131492896;
        public static final int activity_login = 2131492897;
        public static final int activity_main = 2131492898;
        public static final int activity_main_page = 2131492899;
        public static final int activity_rating_page = 2131492900;
        public static final int activity_splash_screen = 2131492901;
        public static final int activity_users_list = 2131492902;
        public static final int loading_progress_dialog = 2131492922;
        public static final int player_leaderboard_ticket = 2131492980;
        public static final int remove_ads_dialog = 2131492981;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;
    }

    public static final class raw {
        private raw() {
        }

        public static final int insert_letter = 2131755009;
        public static final int levelup_count = 2131755010;
        public static final int remove_letter = 2131755011;
        public static final int success_level = 2131755012;
        public static final int wrong_word = 2131755013;
    }

    public static final class string {
        private string() {
        }

        public static final int PrivacyPolicy = 2131820544;
        public static final int TermsAndConditions = 2131820545;
        public static final int _0 = 2131820546;
        public static final int admobAppId = 2131820574;
        public static final int app_name = 2131820576;
        public static final int appear_leaderboard = 2131820578;
        public static final int contactEmail = 2131820607;
        public static final int correct = 2131820609;
        public static final int default_web_client_id = 2131820610;
        public static final int firebase_database_url = 2131820619;
        public static final int gcm_defaultSenderId = 2131820620;
        public static final int google_api_key = 2131820621;
        public static final int google_app_id = 2131820622;
        public static final int google_crash_reporting_api_key = 2131820623;
        public static final int google_storage_bucket = 2131820624;
        public static final int how_leaderboard = 2131820626;
        public static final int interstitialAd = 2131820628;
        public static final int levelmb = 2131820630;
        public static final int mind_giving_5stars = 2131820668;
        public static final int openAdId = 2131820741;
        public static final int project_id = 2131820747;
        public static final int publisherID = 2131820748;
        public static final int reach_level_100 = 2131820749;
        public static final int register_login = 2131820750;
        public static final int rewardedVideo = 2131820751;
        public static final int shareMessage = 2131820763;
        public static final int skip = 2131820766;
        public static final int sure = 2131820768;
        public static final int thankyoumessage = 2131820769;
        public static final int watch_video = 2131820770;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_4Images1Wordfix = 2131886594;
    }
}
