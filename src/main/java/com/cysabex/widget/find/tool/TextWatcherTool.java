/*
 * Formats and checks text typed into Android fields through TextWatcher classes that share one
 * ITextChange callback type. Two of them, PhoneNumInputTextWatcherListener and IdCardWatcher,
 * rebuild the text with spaces at fixed positions and move the cursor to match. The Verify
 * watchers trim the text, show or hide a clear view, and report a valid value or an error string
 * to the callback, tagged with the caller's flag. Each one relies on Android calling
 * beforeTextChanged, onTextChanged and afterTextChanged in that order for one edit: the first two
 * record state and the last one uses it. Calling setText from afterTextChanged runs the whole
 * sequence again from inside the outer call.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.acpbase.common.util.StringTool;

import java.util.regex.Pattern;

/**
 * 显示输入框上的x
 * 
 *
 */
public class TextWatcherTool {

	/**
	 * Receives results from the Verify watchers and IdCardWatcher; flag is the value given to the
	 * watcher's constructor, passed back unchanged.
	 */
	public interface ITextChange {
		/**
		 * flag 标示(由于多个文本输入事件可以在同一个Acitivty中使用该类给出flag区别)
		 * @param flag
		 * @param content
		 */
		public void onTextChange(int flag, String content);
		public void onInputError(int flag, String error);
	}


	/**
	 * 手机号或银行卡号输入监听器
	 */
	public static class PhoneNumInputTextWatcherListener implements TextWatcher {
		private int preTextLength = 0;
		private int onTextLength = 0;
		/**
		 * Set by onTextChanged and read by afterTextChanged; only a true value lets
		 * afterTextChanged reformat the text.
		 */
		private boolean isChanged = false;
		private int location = 0;
		/**
		 * Holds the text after the edit: beforeTextChanged empties it and onTextChanged appends
		 * the new text.
		 */
		private StringBuilder buffer = new StringBuilder();
		/**
		 * Count of spaces in the text before the edit, compared with the count after reformatting
		 * to decide how far to move the cursor.
		 */
		int spaceNumberA = 0;
		private char[] tempChar;
		private int flag = 0;
		private TextView textView1;
		private TextView textView2;
		private View viewA;
		private View viewB;

		public PhoneNumInputTextWatcherListener(TextView textView, int flag) {
			this.textView1 = textView;
			this.flag = flag;
		}

		public PhoneNumInputTextWatcherListener(TextView textView, View viewA, View viewB) {
			this.textView1 = textView;
			this.viewA = viewA;
			this.viewB = viewB;
		}

		public PhoneNumInputTextWatcherListener(TextView textView1, TextView textView2, int flag) {
			this.textView1 = textView1;
			this.textView2 = textView2;
			this.flag = flag;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trace: the field holds "138" and the user types 1 at the end. The buffer "1381" gets
			// a space at index 3, giving "138 1". There is now one space and there were none
			// before, so the cursor moves from 4 to 5.
			if (isChanged) {
				location = textView1.getSelectionEnd();
				int index = 0;
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				index = 0;
				int spaceNumberB = 0;
				while (index < buffer.length()) {
					// Indexes count the spaces already inserted, so positions 3 and 8 give 3-4-4
					// groups, e.g. "13812345678" becomes "138 1234 5678".
					if (index == 3 || index == 8) {
						buffer.insert(index, ' ');
						spaceNumberB++;
					}
					index++;
				}

				// The cursor only moves right when spaces were added. When spaces are removed it
				// stays where it is, and it is then clamped to the new length.
				if (spaceNumberB > spaceNumberA) {
					location += (spaceNumberB - spaceNumberA);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}

				// This nested setText runs the watcher again. onTextChanged sees isChanged still
				// true and resets it, so the nested afterTextChanged does not reformat.
				textView1.setText(str);
				Editable etable = (Editable) textView1.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			spaceNumberA = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ')
					spaceNumberA++;
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// textView2 is set only by the third constructor, so flag 2 needs that constructor.
			if (flag == 2) {
				if (s.length() >= 1) {
					textView2.setVisibility(View.VISIBLE);
				} else {
					textView2.setVisibility(View.INVISIBLE);
				}
			}
			// The constructor that takes viewA and viewB leaves flag at 0, which selects this
			// branch. Flag 1 toggles no views.
			if (flag != 1 && flag != 2) {
				if (s.toString().trim() != null && !"".equals(s.toString().trim())) {
					viewA.setVisibility(View.VISIBLE);
					viewB.setVisibility(View.VISIBLE);
				} else {
					viewA.setVisibility(View.GONE);
					viewB.setVisibility(View.GONE);
				}
			}
			onTextLength = s.length();
			buffer.append(s.toString());
			// No reformatting happens when the length is unchanged (one character replaced) or
			// when the text is shorter than 3 characters.
			if (onTextLength == preTextLength || onTextLength < 3) {
				isChanged = false;
				return;
			}
			else if (!isChanged) {
				isChanged = true;
			} else {
				isChanged = false;
			}
		}

	}

	public static class StrInputTextWatcherListener implements TextWatcher {
		private TextView tv;
		private Context context;

		public StrInputTextWatcherListener(TextView textView, Context context) {
			this.tv = textView;
			this.context = context;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any character, even a space, shows tv. INVISIBLE keeps the view's layout space when
			// the field is empty.
			if (s.length() >= 1) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.INVISIBLE);
			}
			int strlength = s.length();
		}

	}

	public static class VerifyPhoneWatcher implements TextWatcher {
		public EditText et;
		public TextView tvDelete;
		public ITextChange textChangeCallback;
		public String preString;
		public String afterString;
		public int flag;

		public VerifyPhoneWatcher(EditText et, TextView tvDelete, int flag, ITextChange textChange) {
			this.et = et;
			this.tvDelete = tvDelete;
			this.textChangeCallback = textChange;
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preString = s.toString().trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (tvDelete != null) {
				if (s.toString().trim().length() > 0) {
					tvDelete.setVisibility(View.VISIBLE);
				} else {
					tvDelete.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A callback fires only when the trimmed text is exactly 11 characters. Shorter or
			// longer input produces neither success nor error.
			String phoneNum = s.toString().trim();
			if (StringTool.isNull(phoneNum) || phoneNum.length() != 11) {
				return;
			}
			boolean isPhoneNumOK = validatId(phoneNum);
			if (isPhoneNumOK) {
				textChangeCallback.onTextChange(flag, phoneNum);
			} else {
				textChangeCallback.onInputError(flag, "手机不正确");
			}
		}

		public static boolean validatId(String poneNum) {
			// The number must be 11 digits starting with 13, 14, 15, 17 or 18. After 15, the class
			// [^4,\D] rejects 4, so "15412345678" is reported as an error.
			String regex = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[0-9])|(17[0-9]))\\d{8}$";
			return StringTool.matchingText(regex, poneNum);
		}
	}

	public static class VerifyCheckCodeWatcher implements TextWatcher {
		public EditText et;
		public TextView tvDelete;
		public ITextChange textChangeCallback;
		public String preString;
		public String afterString;
		public int flag;

		public VerifyCheckCodeWatcher(EditText et, TextView tvDelete, int flag, ITextChange textChange) {
			this.et = et;
			this.tvDelete = tvDelete;
			this.textChangeCallback = textChange;
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preString = s.toString().trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (tvDelete != null) {
				if (s.toString().trim().length() > 0) {
					tvDelete.setVisibility(View.VISIBLE);
				} else {
					tvDelete.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String checkCode = s.toString().trim();
			// validatId returns true for every input, so each code that passes this check reaches
			// onTextChange.
			if (StringTool.isNull(checkCode)) {
				return;
			}
			boolean isCodeOk = validatId(checkCode);
			if (isCodeOk) {
				textChangeCallback.onTextChange(flag, checkCode);
			} else {
				textChangeCallback.onInputError(flag, "验证码不正确");
			}
		}

		public static boolean validatId(String checkCode) {
			return true;
		}
	}

	public static class VerifyIDWatcher implements TextWatcher {
		public EditText et;
		public TextView tvDelete;
		public ITextChange textChangeCallback;
		public String preString;
		public String afterString;
		public int flag;

		public VerifyIDWatcher(EditText et, TextView tvDelete, int flag, ITextChange textChange) {
			this.et = et;
			this.tvDelete = tvDelete;
			this.textChangeCallback = textChange;
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preString = s.toString().trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (tvDelete != null) {
				if (s.toString().trim().length() > 0) {
					tvDelete.setVisibility(View.VISIBLE);
				} else {
					// Whitespace-only input is cleared, but only when tvDelete was given. Empty text is
					// left alone, since setText calls this watcher again with it.
					tvDelete.setVisibility(View.GONE);
					if (s.length() > 0) {
						et.setText("");
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String id = s.toString().trim();
			int idLength = id.length();
			// The length test uses the untrimmed text and validation uses the trimmed text. An
			// 18-digit number followed by a space is 19 characters long, so it returns here
			// without a callback.
			if (StringTool.isNull(id) || (s.length() != 15 && s.length() != 18)) {
				return;
			}
			boolean isIdOK = validatId(id);
			if (isIdOK) {
				textChangeCallback.onTextChange(flag, id);
			} else {
				textChangeCallback.onInputError(flag, "身份证不正确");
			}
		}

		/**
		 * A value passes only when both patterns match: the first limits it to 15 to 18 letters or
		 * digits, and the second accepts 18 digits, 17 digits plus x or X, or 15 digits.
		 */
		public static boolean validatId(String certNo) {
			String regex2 = "^([a-zA-Z0-9]){15,18}$";
			boolean bln2 = StringTool.matchingText(regex2, certNo);
			// 验证18位或15位身份证
			String reg1 = "\\d{18}|\\d{17}[xX]{1}|\\d{15}";
			boolean bln1 = StringTool.matchingText(reg1, certNo);
			if (bln2 && bln1) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class VerifyNameWatcher implements TextWatcher {
		public EditText et;
		public TextView tvDelete;
		public String preString;
		public String afterString;
		public ITextChange textChangeCallback;
		public int flag;

		public VerifyNameWatcher(EditText et, TextView tvDelete, int flag, ITextChange textChange) {
			this.et = et;
			this.tvDelete = tvDelete;
			this.textChangeCallback = textChange;
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preString = s.toString().trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (tvDelete != null) {
				if (s.toString().trim().length() > 0) {
					tvDelete.setVisibility(View.VISIBLE);
				} else {
					tvDelete.setVisibility(View.GONE);
					// Empty text is left alone, since setText calls this watcher again with it.
					if (s.length() > 0) {
						et.setText("");
					}
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			afterString = s.toString().trim();
			// The callback receives the cleaned name, not the text shown. For example, a name
			// written with a middle dot between two characters is reported with the dot removed.
			String name = checkName(afterString);
			if (StringTool.isNull(name)) {
				return;
			}
			boolean isNameOK = validateName(name);
			if (isNameOK) {
				textChangeCallback.onTextChange(flag, name);
			} else {
				textChangeCallback.onInputError(flag, "姓名不合法");
				// Clearing the field runs the watcher again with empty text. checkName then
				// returns an empty string and the method returns before validating.
				et.setText("");
			}
		}

		/**
		 * A name is valid only if it has at most 20 characters and each one is in the CJK Unified
		 * Ideographs range U+4E00 to U+9FFF. Latin letters or digits fail.
		 */
		public boolean validateName(String name) {
			String REG_CHINESE = "^[\u4e00-\u9fff]+$";
			if (name.length() > 20)
				return false;
			if (!StringTool.matchingText(REG_CHINESE, name)) {

				return false;
			} else {

				return true;
			}
		}

		private String checkName(String name) {
			String regEx = "[\\s.·-]"; // 去掉空白、点、间隔号和连字符
			Pattern p = Pattern.compile(regEx);
			return p.matcher(name).replaceAll("").trim();
		}

	}

	/**
	 * 文本输入监听器
	 */
	public static class IdCardWatcher implements TextWatcher {
		private TextView textView1;
		private TextView textView2;
		private ITextChange textChangeCallback;
		private int preTextLength = 0;
		private int onTextLength = 0;
		private boolean isChanged = false;
		private int location = 0;
		private StringBuilder buffer = new StringBuilder();
		int spaceNumberA = 0;
		private char[] tempChar;
		private int flag = 0;

		public IdCardWatcher(EditText textView, TextView textView2, int flag) {
			this.textView1 = textView;
			this.textView2 = textView2;
			this.flag = flag;
		}

		/**
		 * flag stays 0 with this constructor, so every callback is tagged 0.
		 */
		public IdCardWatcher(EditText textView, TextView textView2, ITextChange textChange) {
			this.textView1 = textView;
			this.textView2 = textView2;
			this.textChangeCallback = textChange;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This runs on every pass, including the nested one caused by setText below, so one
			// reformatting edit reports twice. The first report is the unspaced text, the second
			// the spaced text.
			if (textChangeCallback != null) {
				textChangeCallback.onTextChange(flag, s.toString());
			}
			if (isChanged) {
				location = textView1.getSelectionEnd();
				int index = 0;
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				index = 0;
				int spaceNumberB = 0;
				while (index < buffer.length()) {
					// The spaces give a 6-4-4-rest grouping, e.g. "123456789012345678" becomes
					// "123456 7890 1234 5678".
					if (index == 6 || index == 11 || index == 16) {
						buffer.insert(index, ' ');
						spaceNumberB++;
					}
					index++;
				}

				if (spaceNumberB > spaceNumberA) {
					location += (spaceNumberB - spaceNumberA);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}

				// As in the phone watcher, the nested pass finds isChanged true and resets it, so
				// the text is formatted once per edit.
				textView1.setText(str);
				Editable etable = (Editable) textView1.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			preTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			spaceNumberA = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ')
					spaceNumberA++;
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (textView2 != null) {
				if (s.toString().trim().length() > 0) {
					textView2.setVisibility(View.VISIBLE);
				} else {
					textView2.setVisibility(View.GONE);
				}
			}

			onTextLength = s.length();
			buffer.append(s.toString());
			// Same rule as the phone watcher: no reformatting for same-length edits or for text
			// under 3 characters.
			if (onTextLength == preTextLength || onTextLength < 3) {
				isChanged = false;
				return;
			} else if (!isChanged) {
				isChanged = true;
			} else {
				isChanged = false;
			}
		}

	}
}
