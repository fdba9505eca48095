package com.dalmera.pet.s1.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class PopScreen {

	/***
	 * 단말기 스크린 정보 취득 메소드 .
	 */
	public static Display getDefaultDisplay(Context context) {
		return ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/* 높이 800 기준으로 만들었을때, 픽셀을 조정해서 사용해서 디바이스 스크린에 맞게 자동조정해 주는 함수 (확대는 하지 않음) */
	public static int getHeight(Context context, float pos) {

		float orgHeight = 800.0f;

		Display display = PopScreen.getDefaultDisplay(context);

		float realHeight = display.getHeight();

		float scaleHeight = realHeight / orgHeight;
		float returnVal = pos * scaleHeight;
		// Only shrinks: on screens taller than 800 the position comes back unchanged, truncated to
		// an int.
		if (returnVal < pos)
			return (int) (returnVal);
		else
			return (int) (pos);

	}

}
