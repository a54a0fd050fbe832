package com.velnevik.icolleague2.baseutil;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 登录页密码输入使用的应用内键盘（不经过系统输入法）：数字和字母，可随机排列按键
 */
public class KeyboardUtil {

	private static final String KEY_DELETE = "⌫";
	private static final String KEY_DONE = "OK";
	private static final String KEY_SHIFT = "⇧";

	private static PopupWindow sPopupWindow;

	private static boolean sRandomKey;

	private static boolean sUpperCase;

	/**
	 * 是否随机排列按键，下次显示时生效
	 */
	public static void setRandomKey(boolean randomKey) {
		sRandomKey = randomKey;
	}

	public static boolean isShowing() {
		return sPopupWindow != null && sPopupWindow.isShowing();
	}

	public static void hideKeyboard() {
		if (sPopupWindow != null) {
			try {
				sPopupWindow.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sPopupWindow = null;
		}
	}

	/**
	 * 在 activity 底部显示键盘，输入到 editText
	 */
	public static void showKeyboard(Activity activity, EditText editText) {
		hideKeyboard();
		if (activity == null || editText == null || activity.isFinishing()) {
			return;
		}
		sUpperCase = false;
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#D2D5DB"));
		buildKeys(activity, root, editText);
		sPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sPopupWindow.setOutsideTouchable(false);
		sPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private static void buildKeys(final Activity activity, final LinearLayout root, final EditText editText) {
		root.removeAllViews();
		List<String> digits = new ArrayList<>();
		for (char c = '0'; c <= '9'; c++) {
			digits.add(String.valueOf(c));
		}
		List<String> letters = new ArrayList<>();
		for (char c = 'a'; c <= 'z'; c++) {
			letters.add(String.valueOf(sUpperCase ? Character.toUpperCase(c) : c));
		}
		if (sRandomKey) {
			SecureRandom random = new SecureRandom();
			Collections.shuffle(digits, random);
			Collections.shuffle(letters, random);
		}
		addRow(activity, root, editText, digits);
		addRow(activity, root, editText, letters.subList(0, 10));
		addRow(activity, root, editText, letters.subList(10, 19));
		List<String> last = new ArrayList<>();
		last.add(KEY_SHIFT);
		last.addAll(letters.subList(19, 26));
		last.add(KEY_DELETE);
		addRow(activity, root, editText, last);
		List<String> bottom = new ArrayList<>();
		bottom.add(KEY_DONE);
		addRow(activity, root, editText, bottom);
	}

	private static void addRow(final Activity activity, final LinearLayout root, final EditText editText, List<String> keys) {
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
		for (final String key : keys) {
			Button button = new Button(activity);
			button.setText(key);
			button.setAllCaps(false);
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onKey(activity, root, editText, key);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(margin, margin, margin, margin);
			row.addView(button, params);
		}
		root.addView(row);
	}

	private static void onKey(Activity activity, LinearLayout root, EditText editText, String key) {
		Editable editable = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		if (KEY_DONE.equals(key)) {
			hideKeyboard();
		} else if (KEY_DELETE.equals(key)) {
			if (start != end) {
				editable.delete(Math.min(start, end), Math.max(start, end));
			} else if (start > 0) {
				editable.delete(start - 1, start);
			}
		} else if (KEY_SHIFT.equals(key)) {
			sUpperCase = !sUpperCase;
			buildKeys(activity, root, editText);
		} else {
			editable.replace(Math.min(start, end), Math.max(start, end), key);
		}
	}
}
