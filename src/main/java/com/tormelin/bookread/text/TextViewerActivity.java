package com.tormelin.bookread.text;

import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.LogUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * The text reader: shows the text of the book file named by the extra "absolutePath", to be
 * scrolled through. The file is read as UTF-8, or as GBK when it is not UTF-8.
 */
public class TextViewerActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setTextSize(18);
		text.setText(readText(new File(getIntent().getStringExtra("absolutePath"))));
		ScrollView page = new ScrollView(this);
		page.addView(text);
		setContentView(page);
	}

	private static String readText(File file)
	{
		byte[] bytes = new byte[(int) file.length()];
		try
		{
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try
			{
				in.readFully(bytes);
			}
			finally
			{
				in.close();
			}
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		}
		catch (CharacterCodingException e)
		{
			return new String(bytes, Charset.forName("GBK"));
		}
		catch (IOException e)
		{
			LogUtils.e(e);
			return "";
		}
	}
}
