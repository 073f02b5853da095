/*
 * Caps an EditText's length with a TextWatcher. onTextChanged keeps the latest text; when
 * afterTextChanged finds it longer than maxWords, it removes the character before the cursor,
 * resets the text and cursor, and shows a toast with the limit.
 */
package garralin.tdtlibrary.util;

import com.garralin.cloudquery_leader.util.ToastUtil;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * EditText工具类
 *
 */
public class EditTextUtil {
	
	/**
	 * 
	* @Title: limitMaxWords 
	* @Description: 限制最大字数
	* @param context
	* @param editText
	* @param maxWords
	 */
	public static void limitMaxWords(final Context context, final EditText editText, final int maxWords){
		editText.addTextChangedListener(new TextWatcher()
		{
			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// Deletes from one before the selection start to the selection end, e.g. with
				// maxWords 10 an 11th character typed at the end is removed.
				if (StringUtil.isNotEmpty(temp) && temp.length() > maxWords)
				{
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editText.setText(s);
					editText.setSelection(tempSelection);
					
					ToastUtil.showMsgLongTime(context, "最多输入" + maxWords + "个文字");
				}
			}
		});
	}
}
