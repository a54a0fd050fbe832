package com.velnevik.ui.pattern;

public final class R {
    private R() {
    }

    public static final class drawable{
    	private drawable() {
		}
    	public final static int pin_pincode_error_pre=2131231825;
    	public final static int pin_pincode_line_erro=2131231826;
    	public final static int pin_pincode_line_nor=2131231827;
    	public final static int pin_pincode_little=2131231828;
    	public final static int pin_pincode_nor=2131231829;
    	public final static int pin_pincode_pre=2131231830;
    	
    	public final static int jq_pattern_item_selector_lock=2131231683;
        public final static int jq_pattern_item_normal_lock=2131231681;
        public final static int jq_pattern_item_press_lock=2131231682;
    }
    public static final class layout{
    	private layout() {
		}
    	public final static int jq_pattern_pin_item=2131427956;
    }
    public static final class color{
    	private color() {
		}
    	public final static int lock_orange=2131099918;
    	public final static int lock_red=2131099919;
    	public final static int lock_transparent=2131099921;
    	public final static int lock_white=2131099922;
    }
    public static final class id{
       private  id() {
		}
       public final static int item_setlock_little_iv=2131297541;
    }
    public static final class string{
    	private string() {
		}
    	public final static int lock_toast_ic_password_too_short=2131757038;
    	
    }
    public static final class style{
    	private style() {
		}
    	public final static int DisableText=2131820762;
    	public final static int NormalText=2131820784;
    	public final static int WarningText=2131820930;
    	public final static int ButtonText=2131820737;
    }
}
