package edu.cyrino.magazine;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int clr_back=0x7f060000;
    }
    public static final class dimen {
        public static final int banner_wording_right_padding=0x7f040000;
        public static final int button_text_size=0x7f040001;
        public static final int title_text_size=0x7f040002;
    }
    public static final class drawable {
        public static final int banner=0x7f020000;
        public static final int downloadbutton=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int logo=0x7f020003;
        public static final int splash_image=0x7f020004;
        public static final int wording=0x7f020005;
    }
    public static final class id {
        public static final int PDFThumb=0x7f080014;
        public static final int PDFView=0x7f08000e;
        public static final int annot_combo=0x7f080020;
        public static final int annot_text=0x7f080021;
        public static final int bar_cmd=0x7f080015;
        public static final int bar_find=0x7f08000f;
        public static final int btn_act=0x7f08001a;
        public static final int btn_close=0x7f08001d;
        public static final int btn_edit=0x7f08001c;
        public static final int btn_end=0x7f080018;
        public static final int btn_ink=0x7f080016;
        public static final int btn_next=0x7f080012;
        public static final int btn_prev=0x7f080011;
        public static final int btn_rect=0x7f080017;
        public static final int btn_remove=0x7f080019;
        public static final int btn_save=0x7f08001b;
        public static final int btn_saveas=0x7f080013;
        public static final int content=0x7f080008;
        public static final int delete=0x7f08000d;
        public static final int dlg_show_note=0x7f080002;
        public static final int free=0x7f08000b;
        public static final int image=0x7f080009;
        public static final int pager=0x7f080001;
        public static final int rad_copy=0x7f080004;
        public static final int rad_group=0x7f080003;
        public static final int rad_highlight=0x7f080005;
        public static final int rad_strikeout=0x7f080007;
        public static final int rad_underline=0x7f080006;
        public static final int read_download_or_cancel=0x7f08000c;
        public static final int switcher=0x7f080000;
        public static final int thumbs=0x7f08001f;
        public static final int title=0x7f08000a;
        public static final int txt_find=0x7f080010;
        public static final int view=0x7f08001e;
    }
    public static final class layout {
        public static final int activity_screen_slide=0x7f030000;
        public static final int dlg_text=0x7f030001;
        public static final int fragment_screen_slide_page=0x7f030002;
        public static final int magazine_rowgrid=0x7f030003;
        public static final int main=0x7f030004;
        public static final int pdf_reader=0x7f030005;
        public static final int pop_combo=0x7f030006;
        public static final int pop_edit=0x7f030007;
        public static final int splash_activity=0x7f030008;
    }
    public static final class string {
        public static final int ab_pdfreader_curl=0x7f05001b;
        public static final int ab_pdfreader_horizontal=0x7f050019;
        public static final int ab_pdfreader_vertical=0x7f05001a;
        public static final int app_name=0x7f05000b;
        public static final int cancel=0x7f05000f;
        public static final int delete=0x7f050010;
        public static final int download=0x7f05000e;
        public static final int download_complete_toast=0x7f050012;
        public static final int downloading_toast=0x7f050013;
        public static final int error_download_cancel_failed=0x7f050016;
        public static final int error_download_not_found=0x7f050017;
        public static final int error_getting_magazines=0x7f050018;
        public static final int error_media_not_mounted=0x7f050015;
        public static final int error_no_connection=0x7f050014;
        public static final int free=0x7f050011;
        public static final int pdf_activity_label=0x7f05000c;
        public static final int read=0x7f05000d;
        public static final int s_act=0x7f050008;
        public static final int s_edit=0x7f05000a;
        public static final int s_end=0x7f050004;
        public static final int s_find=0x7f050007;
        public static final int s_ink=0x7f050000;
        public static final int s_next=0x7f050006;
        public static final int s_prev=0x7f050005;
        public static final int s_rect=0x7f050001;
        public static final int s_remove=0x7f050002;
        public static final int s_save=0x7f050003;
        public static final int s_saveas=0x7f050009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
